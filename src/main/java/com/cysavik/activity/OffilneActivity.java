/*
 * Lists lookbook rows read from a local SQLite database and switches the adapter between normal
 * and delete mode. initViews registers for two local broadcast actions, wires the back button,
 * toggle button and list, and then calls loadData. loadData opens the database once and builds a
 * new adapter from a full query. A broadcast with any action reloads the list, and tapping a row
 * opens LookbookItemsActivity for that row.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.OfflineLookbookAdapter;
import app.calendar.AppConstants;
import app.ui2.OfflineLookbookFragment;

import com.cysavik.receiver.DFBroadcastReceiver;
import com.zalnera.base.data.SQLiteManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.util.List;
import java.util.Map;

public class OffilneActivity extends AppCompatActivity implements View.OnClickListener, ListView.OnItemClickListener, DFBroadcastReceiver.ReceiveCallback {
    private static final String TAG = OfflineLookbookFragment.class.getSimpleName();
    private SQLiteManager database;
    private List lookbookList;
    private ImageButton backButton;
    private ImageButton toggleButton;
    private TextView titleView;
    private ListView listView;
    private OfflineLookbookAdapter adapter;
    /**
     * The flag outlives reloads, because loadData applies it to each new adapter.
     */
    private boolean editMode = false;
    private LocalBroadcastManager localBroadcast;
    private DFBroadcastReceiver receiver;

    private void initViews() {
        localBroadcast = LocalBroadcastManager.getInstance(this);
        receiver = new DFBroadcastReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.cysavik.offline.lookbook.UPDATE");
        filter.addAction("cn.cysavik_ACTION_DELETE_OFFLINE_LOOKBOOK");

        localBroadcast.registerReceiver(receiver, filter);

        this.backButton = (ImageButton) this.findViewById(R.id.back_button);
        this.titleView = (TextView) this.findViewById(R.id.title_view);
        this.toggleButton = (ImageButton) this.findViewById(R.id.toggle_button);
        this.listView = (ListView) findViewById(R.id.offline_list_view);
        backButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        toggleButton.setImageResource(R.drawable.btn_edit_selector);
        titleView.setText("离线");
        loadData();
    }

    private void toggleEditMode() {
        editMode = !editMode;
        // The flag flips even when there is no adapter yet, so a later loadData still picks up the
        // current mode.
        if (adapter == null)
            return;
        adapter.setShowDelete(this.editMode);
        adapter.notifyDataSetChanged();
    }

    private void loadData() {
        // The database is created and set up only on the first load. Later reloads reuse it.
        if (this.database == null) {
            this.database = new SQLiteManager(this, AppConstants.getDatabasePath());
            this.database.onSetup();
        }
        // Each load runs the full query again. A null result leaves the previous adapter and list
        // in place.
        this.lookbookList = this.database.SearchAll(null, null, null, null, true, "");
        if (lookbookList != null) {
            adapter = new OfflineLookbookAdapter(lookbookList, this, database);
            adapter.setShowDelete(this.editMode);
            this.listView.setAdapter(adapter);
        }

    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        // Both registered actions lead to the same full reload.
        if (intent.getAction() == null)
            return;
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.toggle_button:
                toggleEditMode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offilne_layout);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView reports -1 as the id of header and footer views, so only real rows open.
        if (id > -1) {
            Intent intent = new Intent(this, LookbookItemsActivity.class);
            // Each row is a Map. Its lookbook_id and pcnt values are passed on as strings.
            intent.putExtra("lookbook_id", ((Map) lookbookList.get(position)).get("lookbook_id").toString());
            intent.putExtra("pcnt", ((Map) lookbookList.get(position)).get("pcnt").toString());
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registration in initViews.
        localBroadcast.unregisterReceiver(receiver);
    }
}
