/*
 * Shows the terms text read from the "clause.txt" asset under a fixed header title, with a back
 * button that closes the screen.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnera.base.util.StringUtils;
import com.cysavik.base.activity.BaseActivity;
import app.calendar.AssetReader;

public class ClauseActivity extends BaseActivity {

	private ImageButton menuButton;
	private TextView titleView;
	private ImageButton searchButton;
	private TextView clauseView;
	private String clauseText;

	@Override
	public final void initLayout() {
		setContentView(R.layout.activity_clause);
	}

	@Override
	public final void bindViews() {
		menuButton = ((ImageButton) findViewById(R.id.ibtn_mune));
		titleView = ((TextView) findViewById(R.id.tv_title));
		searchButton = ((ImageButton) findViewById(R.id.ibtn_search));
		clauseView = ((TextView) findViewById(R.id.tv_clause));
	}

	@Override
	public final void initData() {
		// If the asset read yields an empty string, the text view keeps whatever the layout gave
		// it.
		this.clauseText = AssetReader.readAssetText("clause.txt", this);
		if (!StringUtils.isEmpty(this.clauseText))
			this.clauseView.setText(this.clauseText);
	}

	@Override
	public final void setupHeader() {
		this.titleView.setText("使用条款与隐私策略");
		// The right-hand header button is removed because this screen has no action for it.
		this.searchButton.setVisibility(View.GONE);
	}

	@Override
	public final void bindListeners() {
		menuButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View paramView) {
		// Any click other than the back button returns without doing anything.
		switch (paramView.getId()) {
		default:
			return;
		case R.id.ibtn_mune:
			finish();
			return;
		}
	}

	@Override
	public final void afterListeners() {
		
	}

}
