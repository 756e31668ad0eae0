/*
 * Shows one lookbook fetched from the "lookbook_items" endpoint. onCreate counts today's view in
 * per-user preferences, builds the adapter around the shared lookbookInfo object, and starts
 * loadItems. A successful answer is copied into that same object, and showItems then sets the
 * title, attaches or refreshes the list, toggles the unlock button and scrolls to the requested
 * photo. Rapid look switches the screen to landscape and the back button returns it to portrait.
 * onConfigurationChanged makes the list rebuild its rows for the new orientation.
 */
package com.cysavik.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.LookbookItemAdapter;
import app.calendar.AppConstants;
import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import com.cysavik.R;
import com.cysavik.model.JSONResult;
import com.cysavik.model.LookbookInfo;
import com.cysavik.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;

import java.lang.reflect.Type;

import okhttp3.FormBody;
import okhttp3.Request;
import util.DateUtils;

/**
 * Shows one lookbook: the header row, its photo and text items through LookbookItemAdapter, and
 * the unlock button while a non-VIP user sees a capped list. Extras: lookbook_id, photo_id (item
 * to scroll to), create (preview from the editor).
 */
public class LookbookItemsActivity extends AppCompatActivity implements View.OnClickListener {
    private String lookbookId;
    private String photoId;
    private LookbookInfo lookbookInfo = new LookbookInfo();
    private LookbookItemAdapter adapter;
    private ListView listView;
    private TextView titleView;
    private View unlockButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookbook_items);
        lookbookId = getIntent().getStringExtra("lookbook_id");
        photoId = getIntent().getStringExtra("photo_id");
        findViewById(R.id.back_button).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.list_view);
        unlockButton = findViewById(R.id.unlock_button);
        // Static field, set before the adapter is constructed, so it applies to every
        // LookbookItemAdapter until other code changes it.
        LookbookItemAdapter.loadMode = 1;
        adapter = new LookbookItemAdapter(lookbookInfo, this, getIntent().getBooleanExtra("create", false));
        // Each onCreate adds one to the count, so the adapter receives the count that includes
        // this opening.
        adapter.viewedCount = countView();
        // The adapter handles the unlock tap (dialog, leaves rapid look).
        unlockButton.setOnClickListener(adapter);
        loadItems();
    }

    /**
     * Adds this opening to today's lookbook view count, kept in the same preferences that
     * ImageGridActivity reads, and returns the new count.
     */
    private int countView() {
        User user = User.getCurrentUser();
        // The preference file is per user: a logged-in user's id, or "0" when nobody is logged in,
        // is prefixed to the key. For example, user 42 reads "42_" followed by the key.
        SharedPreferences preferences = getSharedPreferences((user.logined() ? user.getUserId() : "0") + "_" + AppConstants.VIEWS_COUNT_KEY, MODE_PRIVATE);
        int count = preferences.getInt(AppConstants.VIEWS_COUNT_FIELD, 0);
        // A stored date other than today resets the count before the increment. A stored 5 from
        // yesterday therefore becomes 1, and the first view of a day always yields 1.
        if (!DateUtils.today().equals(preferences.getString(AppConstants.VIEWS_DATE_FIELD, ""))) count = 0;
        count++;
        // The date is rewritten on every view so that the next call compares against today;
        // apply() saves the change without blocking.
        preferences.edit().putInt(AppConstants.VIEWS_COUNT_FIELD, count).putString(AppConstants.VIEWS_DATE_FIELD, DateUtils.today()).apply();
        return count;
    }

    private void loadItems() {
        // Without a lookbook id no request is sent, and the list never gets its adapter.
        if (StringUtils.isEmpty(lookbookId)) return;
        FormBody body = new FormBody.Builder()
                .add("lookbook_id", lookbookId)
                .add("lookbook", "1")
                .add("thumb", "1")
                .build();
        Request request = new Request.Builder().url(ApiUrls.buildV5Url("lookbook_items")).post(body).build();
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                // Drops the answer if the screen is already closing, so finished views are not
                // touched.
                if (StringUtils.isEmpty(result) || isFinishing()) return;
                try {
                    Type type = new TypeToken<JSONResult<LookbookInfo>>() {
                    }.getType();
                    JSONResult<LookbookInfo> jr = new Gson().fromJson(result, type);
                    if (jr != null && jr.code == 0 && jr.data != null && jr.data.lookbook != null) {
                        // The adapter keeps the LookbookInfo it was built with, so its fields are
                        // replaced in place.
                        lookbookInfo.lookbook = jr.data.lookbook;
                        // An answer without items keeps the previous item list instead of clearing
                        // it.
                        if (jr.data.item != null) lookbookInfo.item = jr.data.item;
                        showItems();
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
            }
        }));
    }

    private void showItems() {
        titleView.setText(lookbookInfo.lookbook.title);
        // The first load attaches the adapter; later loads only refresh the rows it already shows.
        if (listView.getAdapter() == null) listView.setAdapter(adapter);
        else adapter.notifyDataSetChanged();
        // A capped list (getCount below items + header + trailing row) offers the unlock.
        unlockButton.setVisibility(adapter.getCount() < lookbookInfo.item.size() + 2 ? View.VISIBLE : View.GONE);
        // Row 0 is the header, so item i sits at list position i + 1. An item at index 2 is
        // selected as row 3.
        if (!StringUtils.isEmpty(photoId)) {
            for (int i = 0; i < lookbookInfo.item.size(); i++) {
                if (photoId.equals(lookbookInfo.item.get(i).id)) {
                    listView.setSelection(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Any orientation other than landscape, including undefined, counts as portrait.
     */
    public boolean isPortrait() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Rapid look shows the rows in landscape. */
    public void showRapidLook() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void exitRapidLook() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Makes the list ask the adapter for every row again under the new configuration.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            // In landscape (rapid look) back only returns to portrait; a second press in portrait
            // closes the screen.
            if (!isPortrait()) exitRapidLook();
            else finish();
        }
    }
}
