/*
 * Shows the lookbooks of one weekly issue, passed in as a serialized Week extra, and lets the user
 * share that issue to Sina Weibo, WeChat friends or moments, QQ friends or QQ Zone from a bottom
 * popup. Network replies arrive in onResponse and are forwarded to the handler as messages. A
 * Weibo share needs a valid access token first: without one, SSO login runs, and its onComplete
 * stores the token and posts message 2, the same message a tap posts when a token is already
 * valid. QQ results come back through the IUiListener callbacks, fed from onActivityResult.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnera.base.util.ToastUtils;
import app.adapter.LookbookListAdapter;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.Lookbook;
import com.cysavik.model.LookbookList;
import com.cysavik.model.Week;
import com.cysavik.util.AppConfig;
import app.calendar.WeiboTokenStore;
import app.calendar.ShareUtils;

import com.loopj.android.http.RequestParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每周精彩链表
 * 
 */
public class Lookbook_list_weeklyActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, com.sina.weibo.sdk.auth.WeiboAuthListener, com.tencent.tauth.IUiListener {
	private ImageButton menuButton;
	private ImageButton shareButton;
	private TextView titleView;
	private TextView shareSinaView;
	private TextView shareWeixinFriendView;
	private TextView shareWeixinMomentsView;
	private TextView shareQqFriendView;
	private TextView shareQqZenoView;
	private TextView shareCancelView;
	PopupWindow sharePopup;
	private Bundle shareParams;
	ListView lookbookListView;
	Week week;
	LookbookList lookbookList;
	private Message message;
	LookbookListAdapter adapter;
	/**
	 * The handler and the Weibo request listener are built with this activity at field
	 * initialisation, before any lifecycle callback runs.
	 */
	private Handler handler = new LookbookWeeklyHandler(this);
	com.sina.weibo.sdk.net.RequestListener weiboRequestListener = new WeiboShareRequestListener(this);

	/**
	 * Null-guarded because sharePopup is only created in initViews; each share row calls this
	 * after starting its share, so the popup closes whatever the outcome.
	 */
	private void dismissSharePopup() {
		if (sharePopup != null) {
			sharePopup.dismiss();
		}
	}

	@Override
	public final void onComplete(final Bundle values) {
		accessToken = com.sina.weibo.sdk.auth.Oauth2AccessToken.parseAccessToken(values);
		if (accessToken.isSessionValid()) {
			Log.e("values", "values");
			WeiboTokenStore.saveWeiboToken(this, accessToken);
			if (week != null) {
				handler.sendEmptyMessage(2);
			}
		} else {
			String code = values.getString("code", "");
			Log.e("WeiboAuthListener==>", code);
		}
	}

	@Override
	public final void onWeiboException(final com.sina.weibo.sdk.exception.WeiboException exception) {
	}

	@Override
	public final void onError(com.tencent.tauth.UiError error) {

	}

	@Override
	public final void onComplete(Object responseObj) {
		if (responseObj == null) {
			ToastUtils.show(this, "分享失败！");
		} else {
			try {
				JSONObject response = new JSONObject(responseObj.toString());
				if (response.has("ret")) {
					if (response.getString("ret").equals("0")) {
						ToastUtils.show(Lookbook_list_weeklyActivity.this, "分享成功！");
						if (week != null) {
							reportShare("qq", "subject", week.id);
						}
					} else {
						ToastUtils.show(Lookbook_list_weeklyActivity.this, "分享失败！");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onResponse(final String actName, final String json) {
		message = new Message();
		if (actName.equals("lookbook_list_weekly")) {
			message.what = 1;
		}
		message.obj = json;
		handler.sendMessage(message);

	}

	@Override
	public final void initLayout() {
		setContentView(R.layout.activity_lookbook_list_weekly);
	}

	@Override
	public final void findViews() {
		menuButton = (ImageButton) findViewById(R.id.ibtn_mune);
		titleView = (TextView) findViewById(R.id.tv_title);
		shareButton = (ImageButton) findViewById(R.id.ibtn_search);
		lookbookListView = (ListView) findViewById(R.id.slv_lookbook_list_weekly);
	}

	@Override
	public final void loadData() {
		params = new RequestParams();
		// weekly_id is added only when week was set from the launching intent; otherwise the
		// request goes out without it.
		if (week != null) {
			params.put("weekly_id", week.id);
		}
		sendRequest("lookbook_list_weekly", params);
		lookbookListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Reaching the last row only logs; this screen does not load further pages.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					Log.e("onScrollStateChanged==>", scrollState + "滚动到底部");
				}

			}

		});
	}

	@Override
	public final void initViews() {
		// week may be null when the intent lacks the extra; the title, the share paths and the
		// Weibo callback all check it before use.
		week = (Week) getIntent().getSerializableExtra("week");
		shareButton.setImageResource(R.drawable.share_selector);
		if (week != null) {
			titleView.setText(week.title);
		}

		View popupView = getLayoutInflater().inflate(R.layout.share_more, null,
				false);
		sharePopup = new PopupWindow(popupView);
		sharePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		sharePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		sharePopup.setFocusable(true);

		// A touch that reaches the popup's root while it is showing closes it; returning false
		// leaves the event unconsumed.
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (sharePopup != null && sharePopup.isShowing()) {
					dismissSharePopup();
					return false;
				}
				return false;
			}
		});

		shareSinaView = (TextView) popupView.findViewById(R.id.tv_sharesina);
		shareWeixinFriendView = (TextView) popupView
				.findViewById(R.id.tv_shareweixinf);
		shareWeixinMomentsView = (TextView) popupView
				.findViewById(R.id.tv_shareweixinp);
		shareQqFriendView = (TextView) popupView.findViewById(R.id.tv_shareQQF);
		shareQqZenoView = (TextView) popupView.findViewById(R.id.tv_shareQQZeno);
		shareCancelView = (TextView) popupView
				.findViewById(R.id.tv_sharecancel);

		// Labels are set in code, overriding whatever text the share_more layout holds.
		shareSinaView.setText("分享到新浪微博");
		shareWeixinFriendView.setText("分享给微信好友");
		shareWeixinMomentsView.setText("分享到微信朋友圈");
		shareQqFriendView.setText("分享给QQ好友");
		shareQqZenoView.setText("分享到QQ空间");
	}

	@Override
	public final void setListeners() {
		// Every button and share row routes to this activity's onClick, where they are told apart
		// by view id.
		shareButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		lookbookListView.setOnItemClickListener(this);
		shareCancelView.setOnClickListener(this);
		shareQqFriendView.setOnClickListener(this);
		shareQqZenoView.setOnClickListener(this);
		shareSinaView.setOnClickListener(this);
		shareWeixinFriendView.setOnClickListener(this);
		shareWeixinMomentsView.setOnClickListener(this);
	}

	@Override
	public final void afterInit() {

	}

	@Override
	public final void onCancel() {

	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both SDKs get the result here: the Weibo SSO handler only once a login was started, and
		// Tencent only once an instance exists. A result with request code 10100 and result code
		// 10101 is also passed to Tencent.handleResultData.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		if (tencent != null) {
			com.tencent.tauth.Tencent
					.onActivityResultData(requestCode, resultCode, data, this);
		}

		if (requestCode == 10100) {
			if (resultCode == 10101) {
				com.tencent.tauth.Tencent.handleResultData(data, this);
			}
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.ibtn_mune:
			// weeklyShowing is cleared here and again in onPause, so it is false whichever way the
			// screen is left.
			AppConfig.weeklyShowing = false;
			this.finish();
			break;
		case R.id.ibtn_search:
			if (sharePopup != null) {
				sharePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.tv_sharesina:
			// With a valid token the share is posted directly as message 2; otherwise a new
			// SsoHandler starts login, and the share resumes from onComplete(Bundle) on success.
			if (accessToken != null && accessToken.isSessionValid()) {
				if (week != null) {
					handler.sendEmptyMessage(2);
				}
			} else {
				ssoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(this, com.cysavik.base.activity.CysavikApplication.weiboAuthInfo);
				ssoHandler.authorize(this);
			}
			dismissSharePopup();
			break;
		case R.id.tv_shareweixinf:
			if (week != null) {
				// The second argument is the only difference between the two WeChat rows: 0 for a
				// friend, 1 for moments. The share is reported as "weixin" right after the call,
				// without waiting for a result.
				ShareUtils.shareTopic(week.imageUrl, 0, week.id, week.title);
				reportShare("weixin", "subject", week.id);
			}
			dismissSharePopup();
			break;
		case R.id.tv_shareweixinp:
			if (week != null) {
				ShareUtils.shareTopic(week.imageUrl, 1, week.id, week.title);
				reportShare("weixin", "subject", week.id);
			}
			dismissSharePopup();
			break;
		case R.id.tv_shareQQF:
			// A fresh Bundle on each tap; with no week only appName, req_type and cflag are set.
			// cflag is 2 here and 1 in the QQ Zone row, the only difference between the two rows.
			shareParams = new Bundle();
			if (week != null) {
				shareParams.putString("title", "推荐潮流志精彩专题:" + week.title);
				shareParams.putString("targetUrl", "http://www.fashionapp.example/" + "topic/" + week.id + ".html");
				shareParams.putString("summary", "www.fashionapp.example");
				shareParams.putString("imageUrl", week.imageUrl);
			}
			shareParams.putString("appName", "潮流志");
			shareParams.putInt("req_type", 1);
			// 分享到qq好友与q空间
			shareParams.putInt("cflag", 2);
			// The Tencent instance is created on first use and kept in the field, so
			// onActivityResult can route later results to it.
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
			if (week != null) {
				shareParams.putString("title", "推荐潮流志精彩专题:" + week.title);
				shareParams.putString("targetUrl", "http://www.fashionapp.example/" + "topic/" + week.id+".html");
				shareParams.putString("summary", "www.fashionapp.example");
				shareParams.putString("imageUrl", week.imageUrl);
			}
			shareParams.putString("appName", "潮流志");
			shareParams.putInt("req_type", 1);
			// 分享到qq好友与q空间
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

	@Override
	public void onItemClick(final AdapterView parent, final View view,
			final int post, final long id) {
		launchIntent = new Intent(this, LookbookItemsActivity.class);
		// Rows index lookbookList.lookbooks directly by position, so lookbookList must be filled
		// before a row is tapped; a null list throws NullPointerException.
		launchIntent.putExtra("lookbook_id", ((Lookbook) lookbookList.lookbooks.get(post)).lookbook_id);
		startActivity(launchIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen by any route, including the back key, clears the weeklyShowing flag.
		AppConfig.weeklyShowing = false;
	}

}
