/*
 * Creates a lookbook row for the current user in the local table named by AppConfig.lookbookTable,
 * using the entered title. It then reads the row back to get its "_id" and opens
 * Edit_lookbookActivity with that id before closing itself. The DataStore is opened in
 * setupHeader, which must have run before the submit click inserts and queries through it.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.draletia.base.db.DataStore;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.User;
import com.cysavik.util.AppConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建lookbook
 */
public class Create_lookbookActivity extends BaseActivity {

	private ImageButton menuButton;
	private TextView titleView;
	ImageButton searchButton;
	private EditText titleInput;
	private DataStore lookbookStore;
	private Map formData;
	private List results;
	boolean creating = false;

	@Override
	public final void initLayout() {
		setContentView(R.layout.activity_create_lookbook);
	}

	@Override
	public final void bindViews() {
		menuButton = ((ImageButton) findViewById(R.id.ibtn_mune));
		titleView = ((TextView) findViewById(R.id.tv_title));
		searchButton = ((ImageButton) findViewById(R.id.ibtn_search));
		titleInput = ((EditText) findViewById(R.id.et_title));
	}

	@Override
	public final void initData() {
	}

	@Override
	public final void setupHeader() {
		titleView.setText(R.string.create_title);
		searchButton.setVisibility(View.INVISIBLE);
		// The store must be open before onClick calls insert or query on it.
		this.lookbookStore = new DataStore(this, AppConfig.lookbookTable);
		this.lookbookStore.open();
	}

	@Override
	public final void bindListeners() {
		this.menuButton.setOnClickListener(this);
		this.searchButton.setOnClickListener(this);
		this.titleInput.addTextChangedListener(new TitleTextWatcher(this));
	}

	@Override
	public final void afterListeners() {
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		default:
			break;

		case R.id.ibtn_mune:
			finish();
			break;

		case R.id.ibtn_search:
			// An empty title only shows a toast, and nothing is written.
			if (StringUtils.isEmpty(titleInput.getText().toString())) {
				ToastUtils.show(this, "请输入标题");
				break;
			} else {
				// A new map is built for each submit. islock is 0, and both upd and update are 1.
				formData = new HashMap();
				formData.put("user_id", User.getCurrentUser().getUserId());
				formData.put("title", titleInput.getText().toString());
				formData.put("islock", 0);
				formData.put("upd", 1);
				formData.put("update", 1);
				lookbookStore.insert(formData);
				titleInput.setText("");
				intent = new Intent(Create_lookbookActivity.this,Edit_lookbookActivity.class);
				// The same map is passed to the query so it can find the row just inserted. get(0)
				// needs at least one row, and the row's "_id" becomes the string extra
				// "lookbook_id".
				results = lookbookStore.query(formData,
						"user_id", "title", "", true);
				intent.putExtra("lookbook_id", ((Map) results.get(0)).get("_id").toString());
				startActivity(intent);
				// This screen closes after starting the editor, so back navigation skips the
				// creation form.
				finish();
			}
			break;
		}
	}

}
