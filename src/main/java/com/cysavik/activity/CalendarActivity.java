/*
 * Lists calendar months and opens a day screen for a tapped date. onCreate finds the views,
 * registers for the refresh broadcast and calls initDatas. initDatas attaches CalendarAdapter and,
 * when a last key exists and the bookmark preference allows, scrolls to that key's month after a
 * delay. A refresh broadcast only asks the adapter to redraw, and onDestroy undoes the
 * registration.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysavik.receiver.DFBroadcastReceiver;

import app.calendar.DailyDbHelper;
import app.common.Logger;

import calendar.CalendarAdapter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.util.Calendar;

public class CalendarActivity extends AppCompatActivity
        implements View.OnClickListener, DFBroadcastReceiver.ReceiveCallback {

    private ListView listView;
    private ImageButton backButton;
    private TextView titleView;
    private ImageButton todayButton;
    private CalendarAdapter adapter;
    private LocalBroadcastManager broadcastManager;
    private DFBroadcastReceiver receiver;

    /**
     * Expects a key of the form year-month-day; any other number of dash-separated parts is
     * ignored, and only year and month are used. The target position is the number of months back
     * from the current month: in the same year, current month 5 and target month 3 give 2; one
     * year back, current month 2 and target month 11 give 2 + 12 - 11 = 3.
     */
    private void scrollToDate(final String date) {
        Logger.logVerbose("dev", date);
        String[] dates = date.split("-");
        if (dates.length != 3) {
            return;
        }
        int sPosition = 0;
        int year = Integer.parseInt(dates[0]);
        int month = Integer.parseInt(dates[1]);

        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1 to compare with the one-based month in the
        // key.
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        Logger.logVerbose("dev", "year:" + curYear + " " + curMonth);

        if (curYear == year) {
            sPosition = curMonth - month;
        }else{
            sPosition = curMonth + ((curYear - year) * 12 - month);
        }

        // Scrolls over 200 ms and leaves the target row at the top of the list.
        listView.smoothScrollToPositionFromTop(sPosition, 0, 200);

    }

    public void initDatas() {
        try {
            adapter = new CalendarAdapter(this);
            listView.setAdapter(adapter);
            // Each tapped date string is passed unchanged to SomeDayActivity as PARAM_DATE.
            adapter.setOnDateClickListener(new CalendarAdapter.OnDateClickListener() {

                @Override
                public void onDateClick(String date) {
                    Intent it = new Intent(CalendarActivity.this,
                            SomeDayActivity.class);
                    it.putExtra("PARAM_DATE", date);
                    startActivity(it);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        todayButton.setVisibility(View.GONE);
        titleView.setText(R.string.calendar);
        // The position is restored only when a last key exists and the bookmark preference is 1,
        // which is also its default when unset.
        if (DailyDbHelper.getInstance().lastKey != null
                && getSharedPreferences("userinfo", MODE_PRIVATE).getInt("bookmark", 1) == 1) {
            // Copied to a final local so the runnable, posted one second later on this thread's
            // looper, scrolls to the key read now.
            final String lastkey = DailyDbHelper.getInstance().lastKey;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    scrollToDate(lastkey);
                }
            }, 1000L);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_calendar);
        listView = (ListView) findViewById(R.id.outList);
        backButton = (ImageButton) findViewById(R.id.bt_backup);
        titleView = (TextView) findViewById(R.id.calendar_title);
        todayButton = (ImageButton) findViewById(R.id.bt_right);
        backButton.setOnClickListener(this);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new DFBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.cysavik_ACTION_REFRESH_CALENDAR");
        broadcastManager.registerReceiver(receiver, filter);

        initDatas();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_backup:
                finish();
                break;
        }
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals("cn.cysavik_ACTION_REFRESH_CALENDAR")) {
                // Redraws the rows in place without recreating the adapter.
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(receiver);
    }
}
