/*
 * Lists the brands and styles the user follows in a pull-to-refresh list with two tabs, brand
 * (type 2) and style (type 1), each with its own list. switchTab is the entry for the first load,
 * tab clicks and pull-to-refresh. It resets page to 1, binds a new FollowAdapter over that tab's
 * list, restyles the tabs and sends "follow_my" with type and page. Replies are posted to handler
 * as Messages. Stopping at the bottom with the footer visible requests the next page through
 * requestPage. A tapped row is turned into a Sub or Brand and handed to RetrieveActivity.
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

import com.cysavik.adapter.FollowAdapter;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.Brand;
import com.cysavik.model.Sub;
import com.cysavik.bean.FollowItem;
import com.cysavik.bean.FollowListBean;
import com.cysavik.views.ActivityLifecycle;
import com.cysavik.views.OnHeaderRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.loopj.android.http.RequestParams;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的订阅：品牌与风格
 */
public class Follow_myActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OnHeaderRefreshListener, ActivityLifecycle {
	private ImageButton backButton;
	private ImageButton searchButton;
	private TextView titleView;
	private TextView brandTab;
	private TextView styleTab;
	private View brandIndicator;
	private View styleIndicator;

	/**
	 * Picks the request type, the active list and the click branch; it starts on brand, and only 1
	 * and 2 are handled.
	 */
	int type = 2;// 1 -style  2 -brand
	int page = 1;//页码

	private ListView listView;
	private Message message;
	/**
	 * Rebuilt on each style-row click and passed as the "category" extra.
	 */
	private Sub categoryItem;
	/**
	 * Rebuilt on each brand-row click and passed as the "brand" extra.
	 */
	private Brand brandItem;

	PullToRefreshListView refreshList;
	FollowListBean unusedItem;
	FollowAdapter styleAdapter;
	/**
	 * Rows of the style tab; onItemClick casts each element to FollowItem.
	 */
	List styleList;

	FollowAdapter brandAdapter;
	List brandList;

	/**
	 * Load-more footer; hidden at first, its visibility gates the next-page request in
	 * onScrollStateChanged.
	 */
	View footerView;
	private LinearLayout footerLayout;
	ViewGroup.LayoutParams footerLayoutParams;
	ImageView footerProgress;

	@Override
	public final void initLayout() {
		setContentView(R.layout.activity_follow_my);
	}

	@Override
	public final void initViews() {
		backButton = (ImageButton) findViewById(R.id.ibtn_mune);
		titleView = (TextView) findViewById(R.id.tv_title);
		searchButton = (ImageButton) findViewById(R.id.ibtn_search);
		brandTab = (TextView) findViewById(R.id.tv_brand);
		styleTab = (TextView) findViewById(R.id.tv_style);
		brandIndicator = findViewById(R.id.view_brand);
		styleIndicator = findViewById(R.id.view_style);
		refreshList = (PullToRefreshListView) findViewById(R.id.pl_brand_style);
		listView = refreshList.getRefreshableView();
	}

	@Override
	public final void setupViews() {

	}

	@Override
	public final void initData() {
		titleView.setText("我的订阅");
		searchButton.setVisibility(View.GONE);
		brandList = new ArrayList();
		styleList = new ArrayList();
		// Shows the refresh spinner at once for the request that switchTab sends below.
		refreshList.setRefreshing();
		footerView = LayoutInflater.from(this).inflate(R.layout.refresh_footer, null);
		// Added before switchTab calls setAdapter, which older platform versions require for
		// footer views.
		listView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		footerLayout = (LinearLayout) footerView.findViewById(R.id.ll_footer);
		footerLayoutParams = footerLayout.getLayoutParams();
		footerProgress = (ImageView) footerView.findViewById(R.id.pull_to_load_progress);
		startLoadingAnimation(footerProgress);
		// Opens on the brand tab and sends the first request.
		switchTab(2);
	}

	@Override
	public final void initListeners() {
		backButton.setOnClickListener(this);
		brandTab.setOnClickListener(this);
		styleTab.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		refreshList.setOnRefreshListener(new FollowMyRefreshListener(this));
	}

	@Override
	public final void finishSetup() {
	}

	private void switchTab(int t) {
		page = 1;
		type = t;
		// requestParams is inherited; a new instance per call keeps older keys out of this
		// request.
		requestParams = new RequestParams();
		if (type == 2) {
			// The new adapter wraps the existing brandList, so rows already loaded stay shown
			// after switching back.
			brandAdapter = new FollowAdapter(brandList, this);
			listView.setAdapter(brandAdapter);
			styleTab.setTextColor(getResources().getColor(R.color.textcolor2));
			brandTab.setTextColor(getResources().getColor(R.color.black));
			brandIndicator.setVisibility(View.VISIBLE);
			styleIndicator.setVisibility(View.INVISIBLE);
		} else {
			styleAdapter = new FollowAdapter(styleList, this);
			listView.setAdapter(styleAdapter);
			brandTab.setTextColor(getResources().getColor(R.color.textcolor2));
			styleTab.setTextColor(getResources().getColor(R.color.black));
			brandIndicator.setVisibility(View.INVISIBLE);
			styleIndicator.setVisibility(View.VISIBLE);
		}
		requestParams.put("type", t);
		requestParams.put("page", page);
		// The first page of a tab goes out through sendRequest, while later pages in requestPage
		// use loadData; both name "follow_my", which onResponse matches.
		sendRequest("follow_my", requestParams);
	}

	// 以当前的类型和页码请求列表
	private void requestPage() {
		// Keeps the current adapter and tab styling and asks only for the page in page.
		requestParams = new RequestParams();
		requestParams.put("type", type);
		requestParams.put("page", page);
		loadData("follow_my", requestParams);
	}

	Handler handler = new FollowMyHandler(this);

	@Override
	public final void onResponse(String url, String response) {
		// what stays 0 when the URL is not "follow_my", letting handler tell the list reply apart.
		message = new Message();
		if (url.equals("follow_my")) {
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
		case R.id.tv_brand:
			switchTab(2);
			break;
		case R.id.tv_style:
			switchTab(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Position 0 is not a data row and footer taps are skipped; rows are one place past their
		// list index, so position 4 reads element 3.
		if (position != 0 && view != footerView) {
			toIntent = new Intent(this, RetrieveActivity.class);
			switch (type) {
			// 1 -style  2 -brand 
			case 1:
				// A style row becomes a Sub carrying only the style id and name.
				categoryItem = new Sub();
				categoryItem.style_id = ((FollowItem) styleList.get(position - 1)).styleId;
				categoryItem.name = ((FollowItem) styleList.get(position - 1)).name;
				toIntent.putExtra("category", categoryItem);
				break;
			case 2:
				// A brand row becomes a Brand with id, name and the row image as logo.
				brandItem = new Brand();
				brandItem.brand_id = ((FollowItem) brandList.get(position - 1)).brandId;
				brandItem.name = ((FollowItem) brandList.get(position - 1)).name;
				brandItem.logo = ((FollowItem) brandList.get(position - 1)).image;
				toIntent.putExtra("brand", brandItem);
				break;
			default:
				break;
			}
			startActivity(toIntent);
		}
	}

	@Override
	public final void onRefresh() {
		// After 300 ms on handler's thread, the current tab is reloaded from page 1.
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

		// getCount counts the footer too, so the test holds when the list comes to rest with its
		// final row, the footer, in view.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			Log.e("onScrollStateChanged==>", scrollState + "滚动到底部");
			// With the footer hidden, reaching the bottom sends nothing.
			if (footerView.getVisibility() == View.VISIBLE) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// page is raised only when the delayed task runs, then that page is asked
						// for with the current type.
						page = page + 1;
						requestPage();
					}
				}, 300);
			}
		}
	}

}
