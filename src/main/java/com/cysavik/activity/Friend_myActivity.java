/*
 * Shows the user's friends in a pull-to-refresh list split into two tabs, "1" (flwing) and "2"
 * (flw), each with its own list. The starting tab and both tab counts come from the launching
 * Intent, and the counts are appended to the tab labels. switchTab binds a new FriendAdapter over
 * the chosen list, restyles the tabs, resets page to 1 and loads "friend_my". Replies are posted
 * to handler as Messages. The footer gates next-page loads on scroll, and a tapped row opens
 * UserHomeActivity for that user's uid.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysavik.adapter.FriendAdapter;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.bean.FriendItem;
import com.cysavik.bean.FriendListBean;
import com.cysavik.views.ActivityLifecycle;
import com.cysavik.views.OnHeaderRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.loopj.android.http.RequestParams;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的朋友
 */
public class Friend_myActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OnHeaderRefreshListener, ActivityLifecycle {
	private ImageButton backButton;
	private ImageButton searchButton;
	private TextView titleView;
	private TextView flwingTab;
	private TextView flwTab;
	private View flwingIndicator;
	private View flwIndicator;

	/**
	 * Kept as a String because it comes from an Intent extra and is sent as is; onItemClick parses
	 * it to an int.
	 */
	String type = "1";// 1-flwing, 2-flw
	/**
	 * Taken from the "flwing_cnt" extra and shown after the tab label.
	 */
	private String flwingCount;
	private String flwCount;
	int page = 1;//页码

	private ListView listView;
	private Message message;
	FriendListBean userData;

	PullToRefreshListView refreshList;
	FriendAdapter flwingAdapter;
	List flwingList;

	FriendAdapter flwAdapter;
	List flwList;

	View footerView;
	private LinearLayout footerLayout;
	ViewGroup.LayoutParams footerLayoutParams;
	ImageView footerProgress;

	@Override
	public final void initLayout() {
		setContentView(R.layout.activity_friend_my);
	}

	@Override
	public final void initViews() {
		backButton = (ImageButton) findViewById(R.id.ibtn_mune);
		titleView = (TextView) findViewById(R.id.tv_title);
		searchButton = (ImageButton) findViewById(R.id.ibtn_search);
		flwingTab = (TextView) findViewById(R.id.tv_flwing);
		flwTab = (TextView) findViewById(R.id.tv_flw);
		flwingIndicator = findViewById(R.id.view_flwing);
		flwIndicator = findViewById(R.id.view_flw);
		refreshList = (PullToRefreshListView) findViewById(R.id.pl_flwing_flw);
		listView = refreshList.getRefreshableView();
	}

	@Override
	public final void setupViews() {

	}

	@Override
	public final void initData() {
		// Replaces the default "1"; if the extra is absent this becomes null.
		type = getIntent().getStringExtra("type");
		flwingCount = getIntent().getStringExtra("flwing_cnt");
		flwCount = getIntent().getStringExtra("flw_cnt");
		flwList = new ArrayList();
		flwingList = new ArrayList();
		titleView.setText("我的朋友");
		searchButton.setVisibility(View.GONE);
		refreshList.setRefreshing();
		footerView = LayoutInflater.from(this).inflate(R.layout.refresh_footer, null);
		listView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		footerLayout = (LinearLayout) footerView.findViewById(R.id.ll_footer);
		footerLayoutParams = footerLayout.getLayoutParams();
		// Appends the count in brackets, e.g. " (12)"; a missing extra appends the text null.
		flwTab.append(" (" + flwCount + ")");
		flwingTab.append(" (" + flwingCount + ")");
		footerProgress = (ImageView) footerView.findViewById(R.id.pull_to_load_progress);
		startLoadingAnimation(footerProgress);
		// With no "type" extra, no tab is selected and no first request is sent.
		if (type != null) {
			switchTab(type);
		}
	}

	@Override
	public final void initListeners() {
		backButton.setOnClickListener(this);
		flwTab.setOnClickListener(this);
		flwingTab.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		refreshList.setOnRefreshListener(new FriendMyRefreshListener(this));
	}

	@Override
	public final void finishSetup() {

	}

	private void switchTab(String t) {
		// Every tab switch restarts paging at 1 before the request below.
		page = 1;
		type = t;
		requestParams = new RequestParams();
		// Any value other than "1" selects the flw tab.
		if (type.equals("1")) {
			// The new adapter wraps the existing flwingList, so rows already in it stay visible.
			flwingAdapter = new FriendAdapter(flwingList, this);
			listView.setAdapter(flwingAdapter);
			flwTab.setTextColor(getResources().getColor(R.color.textcolor2));
			flwingTab.setTextColor(getResources().getColor(R.color.black));
			flwingIndicator.setVisibility(View.VISIBLE);
			flwIndicator.setVisibility(View.INVISIBLE);
		} else {
			flwAdapter = new FriendAdapter(flwList, this);
			listView.setAdapter(flwAdapter);
			flwingTab.setTextColor(getResources().getColor(R.color.textcolor2));
			flwTab.setTextColor(getResources().getColor(R.color.black));
			flwingIndicator.setVisibility(View.INVISIBLE);
			flwIndicator.setVisibility(View.VISIBLE);
		}
		requestParams.put("type", t);
		requestParams.put("page", page);
		loadData("friend_my", requestParams);
	}

	// 以当前的类型和页码请求列表
	private void requestPage() {
		// Asks for the page in page with the current type, keeping the adapter and tab styling.
		requestParams = new RequestParams();
		requestParams.put("type", type);
		requestParams.put("page", page);
		loadData("friend_my", requestParams);
	}

	Handler handler = new FriendMyHandler(this);

	@Override
	public final void onResponse(String url, String response) {
		// what stays 0 for any URL other than "friend_my".
		message = new Message();
		if (url.equals("friend_my")) {
			message.what = 1;
		}

		message.obj = response;
		handler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_mune:
			finish();
			break;
		case R.id.tv_flwing:
			switchTab("1");
			break;
		case R.id.tv_flw:
			switchTab("2");
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Position 0 is not a data row and footer taps are ignored; position 5 reads list element
		// 4.
		if (position != 0 && view != footerView) {
			// Integer.valueOf turns "1" or "2" into the case value.
			switch (Integer.valueOf(type)) {
			// 1-flwing, 2-flw
			case 1:
				toIntent = new Intent(this, UserHomeActivity.class);
				toIntent.putExtra("uid", ((FriendItem) flwingList.get(position - 1)).uid);
				break;
			case 2:
				toIntent = new Intent(this, UserHomeActivity.class);
				toIntent.putExtra("uid", ((FriendItem) flwList.get(position - 1)).uid);
				break;
			default:
				break;
			}
			startActivity(toIntent);
		}
	}

	@Override
	public final void onRefresh() {
		// Reloads the current tab from page 1 after 300 ms on handler's thread.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				switchTab(type);
			}
		}, 300);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// getCount includes the footer, so this holds once the list stops with its final row in
		// view.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
			Log.e("onScrollStateChanged==>", scrollState + "滚动到底部");
			if (footerView.getVisibility() == View.VISIBLE) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The page bump happens when the delayed task runs, just before the
						// request for that page.
						page = page + 1;
						requestPage();
					}
				}, 300);
			}
		}
	}

}
