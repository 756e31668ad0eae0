/*
 * Shows past picks for one date: the "date" intent extra, with "#" replaced by "-", becomes the
 * subtitle and the argument of a TimelineFragment placed into fl_content. initData creates that
 * fragment and setupMenu swaps it in, so initData must run first; the menu button closes the
 * screen.
 */
package com.cysavik.activity;

import com.cysavik.R;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.ui2.TimelineFragment;

/**
 * 往日精选界面
 */
public class ReviewActivity extends HomeActivity{
	private String date;
	private ImageButton menuButton;
	private TextView titleText,smallTitleText;
	private ImageButton  searchButton;
	private TimelineFragment  reviewFragment;

	@Override
	public void switchFragment(Fragment fragment) {
		// Replaces whatever fl_content holds with the given fragment; commit schedules the change
		// rather than applying it at once.
		FragmentTransaction typesTransaction = getSupportFragmentManager().beginTransaction();
		typesTransaction.replace(R.id.fl_content, fragment);
		typesTransaction.commit();
	}
	
	@Override
	public void setLayout() {
		setContentView(R.layout.activity_review);
	}

	@Override
	public void initViews() {
		menuButton=(ImageButton) findViewById(R.id.ibtn_mune);
		titleText=(TextView) findViewById(R.id.tv_title);
		searchButton=(ImageButton) findViewById(R.id.ibtn_search);
		smallTitleText=(TextView) findViewById(R.id.tv_smalltitle);
	}
	
	@Override
	public void setupMenu() {
		/** 设置第一次启动时要切换的fragment */
		switchFragment(reviewFragment);
	}
	
	@Override
	public void initData() {
		searchButton.setVisibility(View.GONE);
		titleText.setText("往日精选");
		// The date extra must be present, because a null date makes date.replace throw
		// NullPointerException. Each "#" becomes "-", so "a#b#c" shows as "a-b-c".
		date=getIntent().getStringExtra("date");
		Log.e("date==>",date);
		smallTitleText.setVisibility(View.VISIBLE);
		smallTitleText.setText(date.replace("#", "-"));
		// the day's lookbooks are asked for by the date as shown (yyyy-MM-dd)
		reviewFragment=TimelineFragment.newInstance(date.replace("#", "-"));
	}

	@Override
	public void bindListeners() {
		menuButton.setOnClickListener(this);
	}
	
	@Override
	public void refreshUserInfo() {

	}
	
	
	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.ibtn_mune:
			finish();
			break;
		}
	}
}
