/*
 * Lets the user pick one cover image for a lookbook from a grid of image paths passed in the
 * launching Intent, stores the choice through the database helper and hands it back to the caller.
 * initViews binds the widgets, initDatas reads the extras and opens the helper, setDatas fills the
 * grid and setListener wires the clicks. initDatas writes to titleView and actionButton, so
 * initViews must have run before it.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.base.activity.BaseActivity;
import com.zalnera.base.data.SQLiteManager;

import app.adapter.ImagePathAdapter;
import app.calendar.AppConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetcoverActivity extends BaseActivity implements
AdapterView.OnItemClickListener {

	/**返回按钮*/
	private ImageButton backButton;
	/**标题*/
	private TextView titleView;
	/**功能按钮*/
	private ImageButton actionButton;
	/**封面图片列表*/
	private GridView gridView;
	private ImagePathAdapter adapter;
	private List paths;
	private String lookbookId;
	private SQLiteManager dbManager;
	private Map values;

	@Override
	public void ResumeDatas() {
	}

	@Override
	public void initDatas() {
		lookbookId = getIntent().getStringExtra("lookbook_id");
		// May be null when the extra is absent; setDatas then leaves the grid without an adapter
		// and nothing can be picked.
		paths = getIntent().getStringArrayListExtra("paths");
		titleView.setText("设置封面图片");
		actionButton.setVisibility(View.GONE);
		dbManager = new SQLiteManager(this, AppConstants.createLookbookIdFields);
		dbManager.onSetup();
	}

	@Override
	public void initViews() {
		backButton = (ImageButton) findViewById(R.id.btn_back);
		titleView = (TextView) findViewById(R.id.title);
		actionButton = (ImageButton) findViewById(R.id.btn_action);
		gridView = (GridView) findViewById(R.id.gridview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * Puts lookbookId under _ID and the picked path under "cover", names _ID as the key column for
	 * Update, then returns the same path under "cover" with result code 103 and closes. The
	 * position indexes paths directly because the adapter is built from that same list.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		values = new HashMap();
		values.put(BaseColumns._ID, lookbookId);
		values.put("cover", paths.get(position));
		dbManager.Update(values, BaseColumns._ID);
		
		intent = new Intent();
		intent.putExtra("cover", (String) paths.get(position));
		setResult(103, intent);
		finish();
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.setcover_view);
	}

	@Override
	public void setDatas() {
		if (paths != null) {
			adapter = new ImagePathAdapter(paths, this);
			gridView.setAdapter(adapter);
		}
	}

	@Override
	public void setListener() {
		backButton.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
	}
}
