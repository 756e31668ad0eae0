/*
 * Builds a scrolling calendar of fixed month grids, made entirely in code and listed newest month
 * first. Taps on past days and today are reported through an OnDateClickListener. getItem computes
 * each month from the current time, and getView fills a recycled or newly built grid for it,
 * asking DailyDbHelper for the flag of each day shown. onClick reads the date string back from the
 * tapped cell's tag. Date strings are zero-padded, so comparing them as plain strings against
 * today puts them in day order.
 */
package calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cysavik.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import app.calendar.DailyDbHelper;
import app.common.DensityUtils;

/**
 * One month grid per row: position 0 is the current month and each following position is one
 * month earlier. Days with lookbooks (flag 1) are highlighted, days without (flag -1) are grey;
 * tapping a day up to today reports it as "yyyy-MM-dd".
 */
public class CalendarAdapter extends BaseAdapter implements View.OnClickListener {

    /** Ten years of months. */
    private static final int MONTH_COUNT = 120;

    public interface OnDateClickListener {
        void onDateClick(String date);
    }

    private final Context context;
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnDateClickListener listener;

    public CalendarAdapter(Context context) {
        this.context = context;
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return MONTH_COUNT;
    }

    /** The first day of the month shown at this position. */
    @Override
    public Object getItem(int position) {
        // The month is recomputed from the clock on every call, so positions shift if the month
        // changes while the list is on screen.
        Calendar month = Calendar.getInstance();
        // The day is set to 1 before stepping back, so the result is the first of the month, which
        // getView needs for its weekday offset. For example, position 2 gives the first day of the
        // month two months back.
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -position);
        return month;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view always comes from createMonthView, so it has the same children. Every
        // cell's text, background and click handling are rewritten below, so the previous month's
        // days do not carry over.
        LinearLayout monthView = convertView != null ? (LinearLayout) convertView : createMonthView();
        Calendar month = (Calendar) getItem(position);
        int year = month.get(Calendar.YEAR);
        int monthNo = month.get(Calendar.MONTH) + 1;
        ((TextView) monthView.getChildAt(0)).setText(String.format(Locale.US, "%d-%02d", year, monthNo));

        String today = String.format(Locale.US, "%tF", Calendar.getInstance());
        // This is the Sunday-based column of day 1. A month starting on a Wednesday (DAY_OF_WEEK
        // 4) gives offset 3, so cells 0 to 2 are blank and cell 3 shows 1.
        int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        int primary = ContextCompat.getColor(context, R.color.colorPrimary);
        // 42 cells make six weeks, enough for a 31-day month that starts on a Saturday (offset 6,
        // last day in cell 36).
        for (int cell = 0; cell < 42; cell++) {
            // Child 0 is the title and child 1 is the weekday header, so the week rows start at
            // child 2. For example, cell 9 sits in child 3, column 2.
            TextView dayView = (TextView) ((LinearLayout) monthView.getChildAt(2 + cell / 7)).getChildAt(cell % 7);
            int day = cell - offset + 1;
            // Cells before day 1 or past the month's last day are blanked and made unclickable.
            if (day < 1 || day > days) {
                dayView.setText("");
                dayView.setBackgroundColor(Color.TRANSPARENT);
                dayView.setOnClickListener(null);
                dayView.setClickable(false);
                continue;
            }
            String date = String.format(Locale.US, "%d-%02d-%02d", year, monthNo, day);
            // Each day shown costs one DailyDbHelper lookup every time the month is bound.
            int flag = DailyDbHelper.getInstance().getFlag(date);
            dayView.setText(String.valueOf(day));
            dayView.setTypeface(null, date.equals(today) ? Typeface.BOLD : Typeface.NORMAL);
            dayView.setBackgroundColor(flag == 1 ? primary : Color.TRANSPARENT);
            // Both strings are yyyy-MM-dd with zero padding, so their text order is their date
            // order. Days after today turn light grey and get no listener.
            if (date.compareTo(today) > 0) {
                dayView.setTextColor(Color.LTGRAY);
                dayView.setOnClickListener(null);
                dayView.setClickable(false);
            } else {
                // On clickable days, flag 1 shows white on the primary background, -1 shows grey,
                // and any other value shows in the primary colour.
                dayView.setTextColor(flag == 1 ? Color.WHITE : flag == -1 ? Color.GRAY : primary);
                // Only cells that get a date tag here also get the listener, so the cast in
                // onClick finds a date string.
                dayView.setTag(date);
                dayView.setOnClickListener(this);
            }
        }
        return monthView;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onDateClick((String) v.getTag());
        }
    }

    // Title, weekday header, then six weeks of seven day cells.
    private LinearLayout createMonthView() {
        LinearLayout monthView = new LinearLayout(context);
        monthView.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtils.dpToPx(context, 8F);
        monthView.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(null, Typeface.BOLD);
        title.setPadding(0, padding, 0, padding);
        monthView.addView(title);
        // getShortWeekdays is indexed from Calendar.SUNDAY (1) to SATURDAY (7), so SUNDAY + col
        // maps columns 0 to 6 onto Sunday to Saturday. This matches the offset used in getView.
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        int cellHeight = DensityUtils.dpToPx(context, 40F);
        // Row 0 becomes the weekday header. Rows 1 to 6 are the week rows, which getView reaches
        // as children 2 to 7.
        for (int row = 0; row < 7; row++) {
            LinearLayout rowView = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                if (row == 0) {
                    cell.setText(weekdays[Calendar.SUNDAY + col]);
                    cell.setTextColor(Color.GRAY);
                }
                // Zero width with weight 1 splits each row into seven equal columns, each 40dp
                // high.
                rowView.addView(cell, new LinearLayout.LayoutParams(0, cellHeight, 1F));
            }
            monthView.addView(rowView);
        }
        return monthView;
    }
}
