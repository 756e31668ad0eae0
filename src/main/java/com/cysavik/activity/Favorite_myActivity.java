/*
 * Shows the user's liked items in a pull-to-refresh list with two tabs: lookbooks (type 1) and
 * photos (type 2), each backed by its own list. The first load, tab clicks and pull-to-refresh all
 * go through switchTab. It resets page to 1, binds a new adapter over that tab's list, restyles
 * the tabs and requests "favorite_my" with the type and page. Each reply is wrapped in a Message
 * and posted to handler. Stopping at the bottom while the footer is visible raises page and asks
 * for the next page of the current type.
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

import com.cysavik.adapter.LookbookAdapter2;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.bean.LookbookItem;
import com.cysavik.bean.LookbookListBean;
import com.cysavik.views.ActivityLifecycle;
import com.cysavik.views.OnHeaderRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.loopj.android.http.RequestParams;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的喜欢
 */
public class Favorite_myActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OnHeaderRefreshListener, ActivityLifecycle {
	private ImageButton backButton;
	private ImageButton searchButton;
	private TextView titleView;
	private TextView photoTab;
	private TextView lookbookTab;
	private View photoIndicator;
	private View lookbookIndicator;

	/**
	 * Chooses both the type sent to the server and which list, adapter and item-click branch are
	 * active; only 1 and 2 are handled.
	 */
	int type = 1;// 1-lookbook, 2-photo
	/**
	 * Page of the current tab; switchTab resets it to 1 and each load-more raises it by one.
	 */
	int page = 1;

	private ListView listView;
	private Message message;

	PullToRefreshListView refreshList;
	LookbookListBean unusedDataList;
	LookbookAdapter2 lookbookAdapter;
	/**
	 * Rows of the lookbook tab; onItemClick casts each element to LookbookItem, so the list must
	 * hold only that type.
	 */
	List lookbookList;

	LookbookAdapter2 photoAdapter;
	List photoList;

	/**
	 * Load-more footer under the list; it starts hidden, and its visibility decides in
	 * onScrollStateChanged whether a next page is asked for.
	 */
	View footerView;
	private LinearLayout footerLayout;
	ViewGroup.LayoutParams footerLayoutParams;
	ImageView footerProgress;

	@Override
	public final void initLayout() {
		setContentView(R.layout.activity_favorite_my);
	}

	@Override
	public final void initViews() {
		backButton = (ImageButton) findViewById(R.id.ibtn_mune);
		titleView = (TextView) findViewById(R.id.tv_title);
		searchButton = (ImageButton) findViewById(R.id.ibtn_search);
		photoTab = (TextView) findViewById(R.id.tv_photo);
		lookbookTab = (TextView) findViewById(R.id.tv_lookbook);
		photoIndicator = findViewById(R.id.view_photo);
		lookbookIndicator = findViewById(R.id.view_lookbook);
		refreshList = (PullToRefreshListView) findViewById(R.id.pl_lookbook_photo);
		listView = refreshList.getRefreshableView();
	}

	@Override
	public final void setupViews() {
	}

	@Override
	public final void initData() {
		titleView.setText("我的喜欢");
		searchButton.setVisibility(View.GONE);
		lookbookList = new ArrayList();
		photoList = new ArrayList();
		// Shows the pull-to-refresh spinner at once for the request that switchTab starts at the
		// end of this method.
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
		// Opens on the photo tab, and that call also sends the first request.
		switchTab(2);
	}

	@Override
	public final void initListeners() {
		backButton.setOnClickListener(this);
		lookbookTab.setOnClickListener(this);
		photoTab.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		refreshList.setOnRefreshListener(new FavoriteMyRefreshListener(this));
	}

	@Override
	public final void finishSetup() {

	}

	private void switchTab(int t) {
		page = 1;
		type = t;
		// requestParams is inherited; building a new one per request keeps earlier keys out of
		// this one.
		requestParams = new RequestParams();
		if (type == 2) {
			// The new adapter wraps the same photoList object, so rows already in that list stay
			// shown after switching tabs.
			photoAdapter = new LookbookAdapter2(photoList, this, 1);
			listView.setAdapter(photoAdapter);
			lookbookTab.setTextColor(getResources().getColor(R.color.textcolor2));
			photoTab.setTextColor(getResources().getColor(R.color.black));
			photoIndicator.setVisibility(View.VISIBLE);
			lookbookIndicator.setVisibility(View.INVISIBLE);
		} else {
			lookbookAdapter = new LookbookAdapter2(lookbookList, this, 2);
			listView.setAdapter(lookbookAdapter);
			photoTab.setTextColor(getResources().getColor(R.color.textcolor2));
			lookbookTab.setTextColor(getResources().getColor(R.color.black));
			photoIndicator.setVisibility(View.INVISIBLE);
			lookbookIndicator.setVisibility(View.VISIBLE);
		}
		requestParams.put("type", t);
		requestParams.put("page", page);
		loadData("favorite_my", requestParams);
	}

	// 以当前的类型和页码请求列表
	private void requestPage() {
		// Unlike switchTab, this keeps the current adapter and tab styling and only asks for the
		// page now held in page.
		requestParams = new RequestParams();
		requestParams.put("type", type);
		requestParams.put("page", page);
		loadData("favorite_my", requestParams);
	}

	Handler handler = new FavoriteMyHandler(this);

	@Override
	public final void onResponse(String url, String response) {
		// what stays 0 for any other URL, so handler can tell a "favorite_my" reply apart from
		// others.
		message = new Message();
		if (url.equals("favorite_my")) {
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
		case R.id.tv_photo:
			switchTab(2);
			break;
		case R.id.tv_lookbook:
			switchTab(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Position 0 is not a data row and footer clicks are ignored; data rows sit one place
		// later than their list index, so position 3 reads element 2.
		if (position != 0 && view != footerView) {
			toIntent = new Intent(this, LookbookItemsActivity.class);
			switch (type) {
			// 1-lookbook, 2-photo
			case 1:
				toIntent.putExtra("lookbook_id", ((LookbookItem) lookbookList.get(position - 1)).lookbookId);
				break;
			case 2:
				// The photo tab also passes photo_id so the next screen knows which photo in the
				// lookbook was picked.
				toIntent.putExtra("lookbook_id", ((LookbookItem) photoList.get(position - 1)).lookbookId);
				toIntent.putExtra("photo_id", ((LookbookItem) photoList.get(position - 1)).photoId);
				break;
			default:
				break;
			}
			startActivity(toIntent);
		}
	}

	@Override
	public final void onRefresh() {
		// After 300 ms on handler's thread, the current tab restarts from page 1 with a new
		// adapter and a fresh request.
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

		// getCount includes the footer row, so with a count of 12 this holds only when the list
		// comes to rest with position 11 in view.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
			Log.e("onScrollStateChanged==>", scrollState + "滚动到底部");
			// While the footer stays hidden, reaching the bottom sends nothing.
			if (footerView.getVisibility() == View.VISIBLE) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// page is raised inside the delayed task, so each qualifying stop at the
						// bottom asks for one more page.
						page = page + 1;
						requestPage();
					}
				}, 300);
			}
		}
	}

}
