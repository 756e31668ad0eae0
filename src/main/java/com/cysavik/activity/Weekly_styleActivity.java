/*
 * Lists style topics. initData binds an empty list to WeeklyStyleAdapter, loadData sends the
 * "weekly_style" request, and onResponse posts the reply as a Message to WeeklyStyleHandler. The
 * adapter also receives this activity as its ActivityCloser, so it can end the screen through
 * closeActivity.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cysavik.adapter.WeeklyStyleAdapter;
import com.cysavik.model.StyleTopic;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.callback.ActivityCloser;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题分类
 */
public class Weekly_styleActivity extends BaseActivity implements ActivityCloser{
	
	private ImageButton menuButton;
	private TextView titleView;
	private ImageButton searchButton;
	private ListView listView;
	private Message message;
	StyleTopic firstTopic,secondTopic;
	/**
	 * This raw List is the instance handed to the adapter in initData.
	 */
	List topics;
	private Handler handler = new WeeklyStyleHandler(this);
	WeeklyStyleAdapter adapter;
	

	@Override
	public final void initContentView() {
		setContentView(R.layout.activity_weekly_style);
	}

	@Override
	public final void initViews() {
		menuButton = (ImageButton) findViewById(R.id.ibtn_mune);
		titleView = (TextView) findViewById(R.id.tv_title);
		searchButton = (ImageButton) findViewById(R.id.ibtn_search);
		listView = (ListView) findViewById(R.id.lv_weekly_styles);
		
	}

	@Override
	public final void loadData() {
		// requestParams is inherited from BaseActivity and is not set on this screen before
		// sending.
		sendRequest("weekly_style", requestParams);
	}

	@Override
	public final void initData() {
		titleView.setText("专题分类");
		searchButton.setVisibility(View.GONE);
		topics = new ArrayList();
		adapter = new WeeklyStyleAdapter(topics, this, this);
		listView.setAdapter(adapter);
	}

	@Override
	public final void initListeners() {
		menuButton.setOnClickListener(this);
	}

	@Override
	public final void initOthers() {
		
	}
	
	@Override
	public final void onResponse(String flag, String result) {
		// Only the "weekly_style" flag sets what to 1; the result string always travels as obj.
		message = new Message();
		if(flag.equals("weekly_style"))
			message.what = 1;
		message.obj = result;
		handler.sendMessage(message);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_mune:
			finish();
			break;
		}
	}

	@Override
	public final void closeActivity() {
		// Called back by the adapter to finish this screen.
		finish();
	}
	
}
