/*
 * A bare BaseActivity screen that only inflates activity_test; every other lifecycle hook and the
 * click handler do nothing.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.view.View;

import com.cysavik.base.activity.BaseActivity;

public class TestActivity extends BaseActivity {

	/**
	 * 获取布局
	 */
	@Override
	public final void initLayout() {
		
		setContentView(R.layout.activity_test);
	}

	@Override
	public final void initViews() {
	}

	@Override
	public final void initListeners() {
		
	}

	@Override
	public final void initData() {
		
	}

	@Override
	public final void bindListeners() {
		
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public final void setupWindow() {
	}

}
