/*
 * Lists lookbooks saved for offline use, read from the local "lookbook" table through DataStore,
 * and opens a chosen one in LookbookItemsActivity. The title-bar button toggles an edit mode in
 * which the adapter shows delete controls. The open DataStore is handed to the adapter along with
 * the rows.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.draletia.base.db.DataStore;
import com.zalnera.base.data.DatafieldBean;
import app.adapter.OfflineLookbookAdapter;
import com.cysavik.base.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 离线lookbook列表
 * 
 */
public class Off_LookbookActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ImageButton menuButton;
	private ImageButton searchButton;
	private TextView titleView;
	private ListView lookbookListView;
	private OfflineLookbookAdapter adapter;
	private DataStore dbHelper;
	private DatafieldBean tableInfo;
	private List lookbooks;
	private boolean editMode = false;

	@Override
	public final void initLayout() {
		setContentView(R.layout.activity_off_lookbook);
	}

	@Override
	public final void findViews() {
		menuButton = (ImageButton) findViewById(R.id.ibtn_mune);
		titleView = (TextView) findViewById(R.id.tv_title);
		searchButton = (ImageButton) findViewById(R.id.ibtn_search);
		lookbookListView = (ListView) findViewById(R.id.lv_lookbook);
	}

	@Override
	public final void loadData() {
	}

	@Override
	public final void initViews() {
		searchButton.setImageResource(R.drawable.del_selector);
		titleView.setText("我的离线");
		// Describes the table and the four columns that each row map carries.
		tableInfo = new DatafieldBean();
		tableInfo.table = "lookbook";
		tableInfo.listfield = new ArrayList<String>();
		tableInfo.listfield.add("lookbook_id");
		tableInfo.listfield.add("title");
		tableInfo.listfield.add("uname");
		tableInfo.listfield.add("pcnt");
		dbHelper = new DataStore(this, tableInfo);
		// The store is left open and passed to the adapter with the rows. When queryAll returns
		// null no adapter is set, and the edit toggle then only flips the flag.
		dbHelper.open();
		lookbooks = dbHelper.queryAll();
		if (lookbooks != null) {
			adapter = new OfflineLookbookAdapter(lookbooks, this, dbHelper);
			adapter.setShowDelete(editMode);
			lookbookListView.setAdapter(adapter);
		}

	}

	@Override
	public final void setListeners() {
		menuButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		lookbookListView.setOnItemClickListener(this);

	}

	@Override
	public final void afterInit() {
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.ibtn_mune:
			this.finish();
			break;
		case R.id.ibtn_search:
			// Edit mode starts off; each tap flips it and redraws the rows.
			editMode = !editMode;
			if (adapter != null) {
				adapter.setShowDelete(editMode);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;

		}
	}

	@Override
	public void onItemClick(final AdapterView parent, final View view,
			final int post, final long id) {
		launchIntent = new Intent(this, LookbookItemsActivity.class);
		// Each row is a map keyed by column name. lookbook_id and pcnt are both passed on as
		// strings, and a row missing either value throws NullPointerException.
		launchIntent.putExtra("lookbook_id", ((Map) lookbooks.get(post))
				.get("lookbook_id").toString());
		launchIntent.putExtra("pcnt", ((Map) lookbooks.get(post)).get("pcnt")
				.toString());
		startActivity(launchIntent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

}
