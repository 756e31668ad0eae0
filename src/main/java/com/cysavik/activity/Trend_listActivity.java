/*
 * Shows a paged list of trends for a cookbook or a category passed in the launching intent, and
 * offers a popup for sharing that cookbook or category to Weibo, WeChat and QQ. Every list request
 * is tagged "trend_list". onResponse wraps the reply text in a Message and hands it to
 * TrendListHandler, so the list is updated through that handler. Pull-to-refresh and scroll-end
 * both post a delayed request on the same handler. Weibo sharing also goes through the handler, as
 * message 2, once a valid token is available. initListeners calls methods on the share views that
 * initData looks up, so initData must run first.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.cysavik.adapter.TrendListAdapter;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.callback.ActivityCallback;
import com.cysavik.model.Category;
import com.cysavik.model.CookbookInfo;
import com.cysavik.model.Trend;
import com.cysavik.model.TrendFilter;
import app.calendar.WeiboTokenStore;
import app.calendar.ShareUtils;
import com.cysavik.views.ActivityLifecycle;
import com.cysavik.views.OnHeaderRefreshListener;
import com.cysavik.views.OnLoadMoreListener;
import com.cysavik.views.PullToRefreshView;
import com.cysavik.views.TopHeaderListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, refresh, load-more, Weibo authorization and QQ
 * callbacks, so onComplete is overloaded. The Object version handles QQ share results and the
 * Bundle version handles Weibo authorization.
 */
public class Trend_listActivity extends BaseActivity implements AbsListView.OnScrollListener, ActivityCallback, OnHeaderRefreshListener, ActivityLifecycle, OnLoadMoreListener, com.sina.weibo.sdk.auth.WeiboAuthListener, com.tencent.tauth.IUiListener {
	private ImageButton menuButton;
	private TextView titleView;
	private TextView subtitleView;
	private ImageButton searchButton;
	PullToRefreshView refreshView;
	private TopHeaderListView listView;
	TrendFilter trendFilter;
	/**
	 * Holds Trend objects; the item-click handler casts entries to Trend and ignores positions at
	 * or beyond its size.
	 */
	List trendList;//趋势列表集合
	TrendListAdapter trendAdapter;
	private Message message;
	View footerView;
	ImageView footerProgress;
	TextView footerText;
	private LinearLayout footerLayout;
	ViewGroup.LayoutParams footerLayoutParams;
	private Bundle shareParams;

	Category category;
	CookbookInfo cookbook;
	
	private TextView sinaShareView;//分享新浪
	private TextView weixinFriendView;//分享微信朋友
	private TextView weixinMomentsView;//分享微信朋友圈
	private TextView qqFriendView;//QQ好友
	private TextView qqZoneView;//QQ空间
	private TextView cancelView;//取消
	
	PopupWindow sharePopup;//分享框
	/**
	 * Sent as the "page" parameter of every list request; onHeaderRefresh sets it back to 1.
	 */
	int page=1;//当前页

	/**
	 * Receives this activity; it is sent message 1 for "trend_list" replies and message 2 when a
	 * Weibo token is ready, and it also runs the delayed refresh and load-more runnables.
	 */
	private Handler handler = new TrendListHandler(this);

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_trend_list);

	}

	@Override
	public void findViews() {
		menuButton = (ImageButton) findViewById(R.id.ibtn_mune);
		titleView = (TextView) findViewById(R.id.tv_title);
		subtitleView = (TextView) findViewById(R.id.tv_smalltitle);
		searchButton = (ImageButton) findViewById(R.id.ibtn_search);
		refreshView = (PullToRefreshView) findViewById(R.id.pl_trend_list);
		listView = (TopHeaderListView) findViewById(R.id.slv_trend_list);
	}

	@Override
	public void loadData() {
		// Inflated with listView as parent only for layout parameters; attachToRoot is false
		// because setTopHeader takes the view.
		View head_view= getLayoutInflater().inflate(R.layout.trenditemhead, listView, false);
		listView.setTopHeader(head_view);
		// Wraps trendList itself, so the list has to exist already; initData creates it.
		trendAdapter=new TrendListAdapter(trendList, this,this);
		listView.setAdapter(trendAdapter);
		// A cookbook takes precedence over a category, and if both are null only the page is sent.
		// For example, cookbook id 7 on page 1 gives cookbook_id=7 and page=1, with no style_id.
		requestParams = new RequestParams();
		if (cookbook != null) {
			requestParams.put("cookbook_id", cookbook.id);
		} else if (category != null) {
			requestParams.put("style_id", category.id);
		}
		requestParams.put("page", page);
		// The reply comes back through onResponse with this tag and is forwarded as message 1.
		sendRequest("trend_list", requestParams);
	}

	// 按当前页请求趋势列表
	private void loadTrendList() {
		// Builds the same parameters as loadData but sends them with sendBackgroundRequest;
		// refresh and load-more use this path.
		requestParams = new RequestParams();
		if (cookbook != null) {
			requestParams.put("cookbook_id", cookbook.id);
		} else if (category != null) {
			requestParams.put("style_id", category.id);
		}
		requestParams.put("page", page);
		sendBackgroundRequest("trend_list", requestParams);
	}

	@Override
	public void initData() {
		// When both extras are present, the cookbook wins for the title, the request and every
		// share branch.
		category = (Category) getIntent().getSerializableExtra("category");
		seasonId = getIntent().getStringExtra("season_id");
		cookbook = (CookbookInfo) getIntent().getSerializableExtra("cookbook");
		// The search button is reused as the share button; its click opens sharePopup.
		searchButton.setImageResource(R.drawable.share_selector);
		if (cookbook != null) {
			titleView.setText(cookbook.title);
			if (!StringUtils.isEmpty(cookbook.subtitle)) {
				subtitleView.setVisibility(View.VISIBLE);
				subtitleView.setText(cookbook.subtitle);
			}
		} else if (category != null) {
			titleView.setText(category.title);
			if (!StringUtils.isEmpty(category.subtitle)) {
				subtitleView.setVisibility(View.VISIBLE);
				subtitleView.setText(category.subtitle);
			}
		}
		trendList = new ArrayList();
		//分享所需要视图的初始化 begin
		final View sharePopupView = getLayoutInflater().inflate(R.layout.share_more, null, false);
		sharePopup = new PopupWindow(sharePopupView);
		sharePopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		sharePopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup receives focus and key input while it is shown.
		sharePopup.setFocusable(true);
		
		// When a touch is lifted above the top of sharepoplayout, the popup is dismissed. With
		// that top at 600, lifting at y 450 dismisses it and lifting at 700 does not. Every touch
		// returns true, so all of them are consumed.
		sharePopupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = sharePopupView.findViewById(R.id.sharepoplayout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismissSharePopup();
					}
				}
				return true;
			}
		});
		
		sinaShareView=(TextView) sharePopupView.findViewById(R.id.tv_sharesina);
		weixinFriendView=(TextView) sharePopupView.findViewById(R.id.tv_shareweixinf);
		weixinMomentsView=(TextView) sharePopupView.findViewById(R.id.tv_shareweixinp);
		qqFriendView=(TextView) sharePopupView.findViewById(R.id.tv_shareQQF);
		qqZoneView=(TextView) sharePopupView.findViewById(R.id.tv_shareQQZeno);
		cancelView=(TextView) sharePopupView.findViewById(R.id.tv_sharecancel);
		
		sinaShareView.setText("分享到新浪微博");
		weixinFriendView.setText("分享给微信好友");
		weixinMomentsView.setText("分享到微信朋友圈");
		qqFriendView.setText("分享给QQ好友");
		qqZoneView.setText("分享到QQ空间");
		//分享所需要视图的初始化 end
		refreshView.init();
		// The footer starts GONE. onScrollEnd checks the visibility of footerProgress to decide
		// whether to load more.
		footerView = LayoutInflater.from(this).inflate(R.layout.refresh_footer, null);
		listView.addFooterView(footerView);

		footerProgress = (ImageView) footerView.findViewById(R.id.pull_to_load_progress);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		footerView.setVisibility(View.GONE);
		footerLayout = (LinearLayout) footerView.findViewById(R.id.ll_footer);
		footerLayoutParams = footerLayout.getLayoutParams();
		startProgressAnimation(footerProgress);
	}

	@Override
	public void initListeners() {
		menuButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		//下拉刷新和上拉加载更多
		refreshView.setActivityLifecycle(this);
		refreshView.setOnHeaderRefreshListener((OnHeaderRefreshListener) this);
		// Both pull directions are enabled; the footer pull is served by the load-more listener
		// set at the end of this method.
		refreshView.enableHeaderRefresh();
		refreshView.enableFooterRefresh();
		cancelView.setOnClickListener(this);
		qqFriendView.setOnClickListener(this);
		qqZoneView.setOnClickListener(this);
		sinaShareView.setOnClickListener(this);
		weixinFriendView.setOnClickListener(this);
		weixinMomentsView.setOnClickListener(this);
		//滚动
		listView.setOnScrollListener(trendAdapter);
		//点击趋势打开趋势详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < trendList.size()) {
					Trend trend = (Trend) trendList.get(position);
					// Passes the tapped trend's trend_id and season to the detail screen.
					startActivity(new Intent(Trend_listActivity.this, Trend_infoActivity.class)
							.putExtra("trend_id", trend.trend_id).putExtra("season", trend.season));
				}
			}
		});
		//滑动更多
		refreshView.setOnLoadMoreListener(this);
	}

	@Override
	public void onHeaderRefresh() {
		// After 300 ms the page is reset to 1 and reloaded; both steps run inside the runnable, so
		// they happen together.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page=1;
				loadTrendList();
			}
		}, 300);
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void f() {

	}

	private String seasonId;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollEnd(Object o) {
		// Loads only when the last row is visible and the footer spinner is showing. getCount
		// includes the footer, so 20 trends plus the footer give a count of 21, and a last visible
		// position of 20 triggers the load.
		if (((AbsListView) o).getLastVisiblePosition() == ((AbsListView) o).getCount() - 1
				&& footerProgress.getVisibility() == View.VISIBLE) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The page is not changed here; the request uses whatever value page currently
					// holds.
					loadTrendList();
				}
			}, 300);
		}
	}
	//分享结束框
	private void dismissSharePopup() {
		if (sharePopup != null) {
			sharePopup.dismiss();
		}
	}
	//接口返回的数据交给handler处理
	@Override
	public void onResponse(String tag, String result) {
		// A fresh Message is used per reply. Tags other than "trend_list" leave what at 0 but are
		// still sent with the result.
		message = new Message();
		if(tag.equals("trend_list")){//趋势列表页面
			message.what = 1;
		}
		message.obj = result;
		handler.sendMessage(message);

	}

	/**
	 * A callback for weibo sdk.
	 */
	com.sina.weibo.sdk.net.RequestListener weiboRequestListener = new WeiboShareRequestListener(this);
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the Weibo SSO handler once authorization has been started, and to
		// the QQ SDK once a Tencent instance exists. Results with request code 10100 and result
		// code 10101 are additionally passed to handleResultData.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (tencent != null) {
			com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, this);
		}

		if (requestCode == 10100 && resultCode == 10101) {
			com.tencent.tauth.Tencent.handleResultData(data, this);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_mune:
			// The menu button closes this screen.
			finish();
			break;
		case R.id.ibtn_search:
			if(sharePopup!=null){
				// The popup is shown at the bottom of the clicked view's window.
				sharePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.tv_sharesina:
			// With a non-null token whose isSessionValid() returns true, message 2 is sent at once. Otherwise
			// ssoHandler starts authorization, and onComplete(Bundle) below sends the same message 2 once
			// the new token passes isSessionValid().
			if (accessToken != null && accessToken.isSessionValid()) {
				handler.sendEmptyMessage(2);
			} else {
				ssoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(this, com.cysavik.base.activity.CysavikApplication.weiboAuthInfo);
				ssoHandler.authorize(this);
			}
			// The popup closes straight away, whether the share message was sent or authorization
			// was started.
			dismissSharePopup();
			break;
		case R.id.tv_shareweixinf:
			// A cookbook shares its own image URL, while a category passes an empty image. Both
			// branches record the share as "weixin"/"cookbook". This case and the next one differ
			// only in the last argument to shareToTrend, 0 or 1.
			if (cookbook != null) {
				ShareUtils.shareToTrend(cookbook.imageUrl, cookbook.id,cookbook.title,cookbook.subtitle, 0);
				recordShare("weixin", "cookbook", cookbook.id);
			} else {
				ShareUtils.shareToTrend("", category.id,category.title,category.subtitle, 0);
				recordShare("weixin", "cookbook", category.id);
			}
			dismissSharePopup();
			break;
		case R.id.tv_shareweixinp:
			if (cookbook != null) {
				ShareUtils.shareToTrend(cookbook.imageUrl, cookbook.id,cookbook.title,cookbook.subtitle, 1);
				recordShare("weixin", "cookbook", cookbook.id);
			} else {
				ShareUtils.shareToTrend("", category.id,category.title,category.subtitle, 1);
				recordShare("weixin", "cookbook", category.id);
			}
			dismissSharePopup();
			break;
		case R.id.tv_shareQQF:
			// The title and summary carry the same text. The target URL ends in the id plus
			// ".html", so cookbook id 42 gives ".../trend/cookbook/42.html". A category uses the
			// site logo as its image.
			shareParams = new Bundle();
			if (cookbook != null) {
				shareParams.putString("title", "推荐#潮流衣橱#趋势指南:"+cookbook.title+" "+cookbook.subtitle);
				shareParams.putString("targetUrl", "http://www.trendapp.example"+"/trend/cookbook"+"/"+cookbook.id+".html");
				shareParams.putString("summary", "推荐#潮流衣橱#趋势指南:"+cookbook.title+" "+cookbook.subtitle);
				shareParams.putString("imageUrl",
						cookbook.imageUrl);
			} else {
				shareParams.putString("title",  "推荐#潮流衣橱#趋势指南:"+category.title+" "+category.subtitle);
				shareParams.putString("targetUrl", "http://www.trendapp.example"+"/trend/style"+"/"+category.id+".html");
				shareParams.putString("summary",  "推荐#潮流衣橱#趋势指南:"+category.title+" "+category.subtitle);
				shareParams.putString("imageUrl",
						"http://www.trendapp.example" + "/img/logo2.gif");
			}
			shareParams.putString("appName", "潮流衣橱"); 
			shareParams.putInt(
					"req_type",
					1);
			// The cflag value, 2 here and 1 in the next case, is the only difference between the
			// two QQ share cases.
			shareParams.putInt("cflag", 2);
			// The Tencent instance is created on the first QQ share and reused after that.
			if (tencent != null) {
				tencent.shareToQQ(this, shareParams, this);
			} else {
				tencent = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID",
						getApplicationContext());
				tencent.shareToQQ(this, shareParams, this);
			}
			dismissSharePopup();
			break;
		case R.id.tv_shareQQZeno:
			shareParams = new Bundle();
			if (cookbook != null) {
				shareParams.putString("title", "推荐#潮流衣橱#趋势指南:"+cookbook.title+" "+cookbook.subtitle);
				shareParams.putString("targetUrl", "http://www.trendapp.example"+"/trend/cookbook"+"/"+cookbook.id+".html");
				shareParams.putString("summary", "推荐#潮流衣橱#趋势指南:"+cookbook.title+" "+cookbook.subtitle);
				shareParams.putString("imageUrl",
						cookbook.imageUrl);
			} else {
				shareParams.putString("title",  "推荐#潮流衣橱#趋势指南:"+category.title+" "+category.subtitle);
				shareParams.putString("targetUrl", "http://www.trendapp.example"+"/trend/style"+"/"+category.id+".html");
				shareParams.putString("summary",  "推荐#潮流衣橱#趋势指南:"+category.title+" "+category.subtitle);
				shareParams.putString("imageUrl",
						"http://www.trendapp.example" + "/img/logo2.gif");
			}
			shareParams.putString("appName", "潮流衣橱"); 
			shareParams.putInt(
					"req_type",
					1);
			shareParams.putInt("cflag", 1);
			if (tencent != null) {
				tencent.shareToQQ(this, shareParams, this);
			} else {
				tencent = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID",
						getApplicationContext());
				tencent.shareToQQ(this, shareParams, this);
			}
			dismissSharePopup();
			break;
		case R.id.tv_sharecancel:
			dismissSharePopup();
			break;
		default:
			break;
		}

	}
	
	// 腾讯QQ
	@Override
	public void onComplete(Object arg0) {
		// A null result shows a failure toast. A JSON result whose "ret" is "0" shows success and
		// records the share, and any other "ret" shows failure. A result without "ret" shows no
		// toast, and a parse error is only printed.
		if (arg0 == null) {
			ToastUtils.show(Trend_listActivity.this, "分享失败！");
			return;
		}
		try {
			JSONObject jo = new JSONObject(arg0.toString());
			if(jo.has("ret")){
				String ret = jo.getString("ret");
				if (ret.equals("0")) {
					ToastUtils.show(Trend_listActivity.this, "分享成功！");
					if (cookbook != null) {
						recordShare("weixin", "cookbook", cookbook.id);
					} else {
						recordShare("weixin", "cookbook", category.id);
					}
				} else {
					ToastUtils.show(Trend_listActivity.this, "分享失败！");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(com.tencent.tauth.UiError arg0) {
	}

	// 新浪微博授权
	@Override
	public void onComplete(Bundle values) {
		// The token is saved and the share message sent only when isSessionValid() holds. Otherwise only the
		// "code" value is logged, with "" when it is absent.
		accessToken = com.sina.weibo.sdk.auth.Oauth2AccessToken.parseAccessToken(values);
		if (accessToken.isSessionValid()) {
			Log.e("values", "values");
			// The token is stored before message 2 is sent, so later taps on the Weibo option find
			// a valid token and skip authorization.
			WeiboTokenStore.saveWeiboToken(this, accessToken);
			handler.sendEmptyMessage(2);
		} else {
			String code = values.getString("code", "");
			Log.e("WeiboAuthListener==>", code);
		}
	}

	@Override
	public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
	}
}
