/*
 * Message center with two tabs on one pull-to-refresh list: tab 1 shows system notifications and
 * tab 2 private messages. switchTab and loadList post paged requests, and onResponse turns each
 * reply into a handler message (1 notifications, 2 messages, 3 mark-as-read). The handler shares
 * this class's page, tab, list and footer fields. Scrolling to the footer while its spinner is
 * visible requests the next page, and pulling the header schedules a refresh task. Tapping a
 * notification marks it read when unread and opens the screen its numeric type points to; tapping
 * a message opens a chat.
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

import com.zalnera.base.util.StringUtils;
import com.cysavik.adapter.MsgAdapter;
import com.cysavik.adapter.NotifAdapter;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.Brand;
import com.cysavik.model.Sub;
import com.cysavik.model.DFMessage;
import com.cysavik.model.NotifItem;
import com.cysavik.model.NotifSender;
import com.cysavik.model.NotifTarget;
import com.cysavik.model.User;
import com.cysavik.model.UserHome;
import com.cysavik.util.AppConfig;
import com.cysavik.views.ActivityLifecycle;
import com.cysavik.views.OnHeaderRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.loopj.android.http.RequestParams;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息界面(未读消息，系统通知)
 * 
 */
public class NotifMsgActivity extends BaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		OnHeaderRefreshListener, ActivityLifecycle {

	private UserHome userHome;
	private ImageButton menuButton;
	private TextView titleView;
	private ImageButton searchButton;
	private TextView notifTabView;
	private TextView msgTabView;
	private ImageView notifIcon;
	private ImageView msgIcon;
	private View notifIndicator;
	private View msgIndicator;
	PullToRefreshListView refreshList;
	private ListView listView;
	/**
	 * Current tab: 1 for notifications, 2 for messages; onItemClick and loadList choose their list
	 * and request from it.
	 */
	int tab = 1;
	/**
	 * One-based page of the current tab; reset to 1 on every tab switch and raised by one for each
	 * bottom-of-list load.
	 */
	int page = 1;
	private Message message;
	NotifAdapter notifAdapter;
	MsgAdapter msgAdapter;
	View footerView;
	private LinearLayout footerContainer;
	ViewGroup.LayoutParams footerParams;
	ImageView footerProgress;
	TextView footerText;
	/**
	 * Both lists are created once in initViews and keep their contents across tab switches; only
	 * the adapter wrapping them is replaced.
	 */
	List notifications;
	List messages;
	NotifSender sender;

	NotifTarget target;
	ImageView loadProgress;
	/**
	 * Data index of the last tapped row, which is the list position minus one.
	 */
	int position;
	private Sub selectedCategory;
	private Brand selectedBrand;
	Handler handler = new NotifMsgHandler(this);

	/**
	 * Resets paging, swaps in a new adapter over the shared list for the chosen tab, restyles the
	 * tab headers and posts the page-1 request. Any id other than 1 is treated as the messages
	 * tab, and the message badge is hidden either way. Showing the footer spinner at the end is
	 * what lets onScrollStateChanged load further pages.
	 */
	private void switchTab(final int id) {
		page = 1;
		tab = id;
		params = new RequestParams();
		params.put("page", page);
		if (id == 1) {
			notifAdapter = new NotifAdapter(notifications, this);
			listView.setAdapter(notifAdapter);
			msgTabView.setTextColor(getResources().getColor(
					R.color.textcolor2));
			notifTabView
					.setTextColor(getResources().getColor(R.color.black));
			notifIndicator.setVisibility(View.VISIBLE);
			msgIndicator.setVisibility(View.INVISIBLE);
			msgIcon.setVisibility(View.GONE);
			postRequest("notif_list", params);
		} else {
			msgAdapter = new MsgAdapter(messages, this);
			listView.setAdapter(msgAdapter);
			notifTabView.setTextColor(getResources().getColor(
					R.color.textcolor2));
			msgTabView
					.setTextColor(getResources().getColor(R.color.black));
			notifIndicator.setVisibility(View.INVISIBLE);
			msgIndicator.setVisibility(View.VISIBLE);
			msgIcon.setVisibility(View.GONE);
			postRequest("msg_list", params);
		}
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
	}

	// 按当前页码请求当前标签的列表
	void loadList() {
		params = new RequestParams();
		params.put("page", page);
		if (tab == 1) {
			postRequest("notif_list", params);
		} else {
			postRequest("msg_list", params);
		}
	}

	@Override
	public final void onResponse(final String actName, final String json) {
		message = new Message();
		if (actName.equals("notif_list")) {
			message.what = 1;
		} else if (actName.equals("msg_list")) {
			message.what = 2;
		} else if ("notif_set_read".equals(actName)) {
			message.what = 3;
		}
		message.obj = json;
		handler.sendMessage(message);
	}

	@Override
	public final void initLayout() {
		setContentView(R.layout.activity_notifmsg);
	}

	@Override
	public final void findViews() {
		menuButton = (ImageButton) findViewById(R.id.ibtn_mune);
		titleView = (TextView) findViewById(R.id.tv_title);
		searchButton = (ImageButton) findViewById(R.id.ibtn_search);
		notifTabView = (TextView) findViewById(R.id.tv_notif);
		msgTabView = (TextView) findViewById(R.id.tv_msg);
		notifIcon = (ImageView) findViewById(R.id.iv_notif);
		msgIcon = (ImageView) findViewById(R.id.iv_msg);
		notifIndicator = findViewById(R.id.view_notif);
		msgIndicator = findViewById(R.id.view_msg);
		refreshList = (PullToRefreshListView) findViewById(R.id.pl_notif_msg);
		listView = refreshList.getRefreshableView();
	}

	@Override
	public final void loadData() {
	}

	@Override
	public final void initViews() {
		userHome = (UserHome) getIntent()
				.getSerializableExtra("user_home");
		AppConfig.currentActivityName = "NotifMsgActivity";
		titleView.setText("消息中心");
		searchButton.setVisibility(View.GONE);
		notifIcon.setVisibility(View.GONE);
		msgIcon.setVisibility(View.GONE);
		
		// The badge shows only when the passed-in count is non-empty and parses as an integer
		// above 0; a non-numeric count makes Integer.valueOf throw NumberFormatException.
		if(userHome != null && userHome.info != null && !StringUtils.isEmpty(userHome.info.unreadMsgCount)
				&& Integer.valueOf(userHome.info.unreadMsgCount) > 0){
			msgIcon.setVisibility(View.VISIBLE);
		}
		refreshList.setRefreshing();
		footerView = LayoutInflater.from(NotifMsgActivity.this).inflate(
					R.layout.refresh_footer, null);
		// The footer is added before switchTab sets an adapter, which older ListView versions
		// require, and it starts hidden.
		listView.addFooterView(footerView);
		footerProgress = (ImageView) footerView
				.findViewById(R.id.pull_to_load_progress);
		footerText = (TextView) footerView
				.findViewById(R.id.pull_to_load_text);
		// Created before switchTab(1) because the new adapters wrap these lists.
		notifications = new ArrayList();
		messages = new ArrayList();
		footerView.setVisibility(View.GONE);

		// 获取底部布局
		footerContainer = (LinearLayout) footerView.findViewById(R.id.ll_footer);

		footerParams = footerContainer.getLayoutParams();
		// The same progress view as footerProgress, looked up a second time to start its
		// animation.
		loadProgress = (ImageView) footerView
				.findViewById(R.id.pull_to_load_progress);
		startLoadingAnimation(loadProgress);
		switchTab(1);
	}

	@Override
	public final void setListeners() {
		menuButton.setOnClickListener(this);
		msgTabView.setOnClickListener(this);
		notifTabView.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		refreshList.setOnRefreshListener(new NotifRefreshListener(this));
	}

	@Override
	public final void afterInit() {

	}

	@Override
	public final void onHeaderRefresh() {
		// The refresh work runs 300 ms later on the handler.
		handler.postDelayed(new NotifHeaderRefreshTask(this), 300);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.tv_notif:
			switchTab(1);
			break;
		case R.id.tv_msg:
			switchTab(2);
			break;
		case R.id.ibtn_mune:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(final AdapterView parent, final View view,
			final int post, final long id) {
		// Position 0 and the footer row do nothing, and every other row maps to data index post - 1.
		// For example, list position 1 opens notifications.get(0).
		if (post == 0 || post - 1 >= (tab == 1 ? notifications : messages).size()) {
			return;
		}
		position = post - 1;
		
		switch (tab) {
		case 1:
			// An unread notification (isRead parsing to 0) that also has a targetId is marked read
			// on the server, and the reply returns as message 3. A non-numeric isRead throws
			// NumberFormatException.
			if (!StringUtils.isEmpty(((NotifItem) notifications.get(post - 1)).isRead) && !StringUtils.isEmpty(((NotifItem) notifications.get(post - 1)).targetId) &&
					Integer.valueOf(((NotifItem) notifications.get(post - 1)).isRead) == 0) {
				params = new RequestParams();

				params.put("id", ((NotifItem) notifications.get(post - 1)).id);
				postRequest("notif_set_read", params);
			}

			if (!StringUtils.isEmpty(((NotifItem) notifications.get(post - 1)).type)) {
				// The type string selects the target screen: an empty type does nothing and a
				// non-numeric one throws. Types 1 to 5 and 10 open with no login check, while 6 to
				// 9 first send a logged-out user to LoginActivity.
				switch (Integer.valueOf(((NotifItem) notifications.get(post - 1)).type)) {
				case 1:// 类别
					if(!StringUtils.isEmpty(((NotifItem) notifications.get(post - 1)).targetId)) {
					launchIntent = new Intent(this, RetrieveActivity.class);
					selectedCategory = new Sub();
					selectedCategory.style_id = ((NotifItem) notifications.get(post - 1)).targetId;
					launchIntent.putExtra("category", selectedCategory);
					this.startActivity(launchIntent);
					}
					break;
				case 2:// 品牌
					if(!StringUtils.isEmpty(((NotifItem) notifications.get(post - 1)).targetId)) {
					launchIntent = new Intent(this, RetrieveActivity.class);
					selectedBrand = new Brand();
					selectedBrand.brand_id = ((NotifItem) notifications.get(post - 1)).targetId;
					launchIntent.putExtra("brand", selectedBrand);
					this.startActivity(launchIntent);
					}
					break;
				case 3:
					if(!StringUtils.isEmpty(((NotifItem) notifications.get(post - 1)).targetId)) {
					launchIntent = new Intent(this,
							LookbookItemsActivity.class);
					launchIntent.putExtra("lookbook_id", ((NotifItem) notifications.get(post - 1)).targetId);
					this.startActivity(launchIntent);
					}
					break;
				case 4:// 图片
					// Photo types 4, 7 and 9 need both lookbookId and targetId, and the lookbook
					// opens at the photo named by targetId.
					if(!StringUtils.isEmpty(((NotifItem) notifications.get(post - 1)).lookbookId) && !StringUtils.isEmpty(((NotifItem) notifications.get(post - 1)).targetId)) {
					launchIntent = new Intent(this,
							LookbookItemsActivity.class);
					launchIntent.putExtra("lookbook_id", ((NotifItem) notifications.get(post - 1)).lookbookId);
					launchIntent.putExtra("photo_id", ((NotifItem) notifications.get(post - 1)).targetId);
					this.startActivity(launchIntent);
					}
					break;
				case 5:// 用户
					if(!StringUtils.isEmpty(((NotifItem) notifications.get(post - 1)).targetId)) {
					launchIntent = new Intent(this, UserHomeActivity.class);
					launchIntent.putExtra("uid", ((NotifItem) notifications.get(post - 1)).targetId);
					this.startActivity(launchIntent);
					}
					break;
				case 6:
					if(!User.getCurrentUser().logined()){
						openActivity(LoginActivity.class);
					}else{
					if(!StringUtils.isEmpty(((NotifItem) notifications.get(post - 1)).targetId)) {
					launchIntent = new Intent(this,
							LookbookItemsActivity.class);
					launchIntent.putExtra("lookbook_id", ((NotifItem) notifications.get(post - 1)).targetId);
					this.startActivity(launchIntent);
					}
					}
					break;
				case 7:
					if(!User.getCurrentUser().logined()){
						openActivity(LoginActivity.class);
					}else{
					if(!StringUtils.isEmpty(((NotifItem) notifications.get(post - 1)).lookbookId) && !StringUtils.isEmpty(((NotifItem) notifications.get(post - 1)).targetId)) {
					launchIntent = new Intent(
							this,
							LookbookItemsActivity.class);
					launchIntent.putExtra("lookbook_id",
							((NotifItem) notifications.get(post - 1)).lookbookId);
					launchIntent.putExtra("photo_id",
							((NotifItem) notifications.get(post - 1)).targetId);
					this.startActivity(launchIntent);
					}
					}
					break;
				case 8:
					if(!User.getCurrentUser().logined()){
						openActivity(LoginActivity.class);
					}else{
					if(!StringUtils.isEmpty(((NotifItem) notifications.get(post - 1)).targetId)) {
					launchIntent = new Intent(this,
							LookbookItemsActivity.class);
					launchIntent.putExtra("lookbook_id", ((NotifItem) notifications.get(post - 1)).targetId);
					this.startActivity(launchIntent);
					}
					}
					break;
				case 9:
					if(!User.getCurrentUser().logined()){
						openActivity(LoginActivity.class);
					}else{
					if(!StringUtils.isEmpty(((NotifItem) notifications.get(post - 1)).lookbookId) && !StringUtils.isEmpty(((NotifItem) notifications.get(post - 1)).targetId)) {
					launchIntent = new Intent(
							this,
							LookbookItemsActivity.class);
					launchIntent.putExtra("lookbook_id",
							((NotifItem) notifications.get(post - 1)).lookbookId);
					launchIntent.putExtra("photo_id",
							((NotifItem) notifications.get(post - 1)).targetId);
					this.startActivity(launchIntent);
					}
					}
					break;
				case 10:// 查看专题
					// Unlike the other types, a topic opens even when targetId is empty.
					launchIntent = new Intent(this,
							TopicActivity.class);
					launchIntent.putExtra("topic_id", ((NotifItem) notifications.get(post - 1)).targetId);
					this.startActivity(launchIntent);
					break;
				default:
					break;
				}
			}
			break;
		case 2:
			// Message rows pass the whole DFMessage object to the chat screen.
			launchIntent = new Intent(this, ChatActivity.class);
			launchIntent.putExtra("msg", (DFMessage) messages.get(post - 1));
			this.startActivity(launchIntent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(final AbsListView view,
			final int scrollState) {
		// Acts only when scrolling stops with the last row, the footer, in view. A visible footer
		// spinner marks that more may load. The page is then raised and fetched 300 ms later, so
		// from page 1 the next request asks for page 2.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			Log.e("onScrollStateChanged==>", scrollState + "滚动到底部");
			if (this.footerProgress.getVisibility() == View.VISIBLE) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						page++;
						loadList();
					}
				}, 300);
			}
		}
	}

}
