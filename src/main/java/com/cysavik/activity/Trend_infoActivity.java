/*
 * Shows one trend's detail screen: a list whose header holds subtitle, content and season text and
 * whose footer holds the author name and creation time, with one row per trend photo in between,
 * plus a bottom popup for sharing to Sina Weibo, WeChat friends or moments, QQ friends or QZone.
 * initData reads the trend id and season from the launching Intent and requests "trend_info", and
 * the response comes back through sendMessageByKey as message 1 on TrendHandler. Every click goes
 * through onClick, keyed on view id, and each share call is made only when trendInfo holds at
 * least one photo, whose first image URL is the shared picture. Weibo and QQ results arrive
 * asynchronously through onActivityResult and the onComplete and onCancel callbacks, while WeChat
 * replies come through handleIntent in initData and onNewIntent and end in onResp.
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
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnera.base.util.ToastUtils;
import com.cysavik.adapter.TrendDataLoader;
import com.cysavik.model.LookbookPhoto;
import com.cysavik.model.TrendInfo;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.base.activity.CysavikApplication;
import app.calendar.WeiboTokenStore;
import app.calendar.ShareUtils;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import com.loopj.android.http.RequestParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 趋势正文页面
 */
public class Trend_infoActivity extends BaseActivity implements AdapterView.OnItemClickListener, com.sina.weibo.sdk.auth.WeiboAuthListener, IWXAPIEventHandler, com.tencent.tauth.IUiListener {
    ListView listView;
    private View headerView;
    TextView subtitleText;
    TextView contentText;
    TextView seasonText;
    /**
     * Taken from the "trend_id" extra and reused as the request parameter, in the QQ share links,
     * in the WeChat share call and in every recordShare call.
     */
    String trendId;
    /**
     * Taken from the "season" extra; it forms the QQ share title and is passed to the WeChat
     * share.
     */
    String season;
    /**
     * Receives message 1 carrying the raw trend_info response, and message 2 once a valid Weibo
     * token is available, either at click time or after SSO.
     */
    private Handler handler = new TrendHandler(this);
    private ImageButton menuButton;
    private TextView titleText;
    private ImageButton shareButton;
    PopupWindow sharePopup;
    private TextView shareSinaText;
    private TextView shareWeixinFriendText;
    private TextView shareWeixinMomentsText;
    private TextView shareCancelText;
    private TextView shareQQFriendText;
    private TextView shareQZoneText;
    /**
     * Read by all five share cases and by onItemClick through detail.photos; the share cases skip
     * their share call while it or its photo list is null or empty.
     */
    TrendInfo trendInfo;
    TrendDataLoader trendDataLoader;
    private View footerView;
    TextView userNameText;
    TextView createTimeText;
    /**
     * Rebuilt on every QQ or QZone share, so values from an earlier share never leak into the next
     * one.
     */
    private Bundle shareParams;
    private Message pendingMessage;

    /**
     * 定义微博的回调
     */
    com.sina.weibo.sdk.net.RequestListener weiboListener=new WeiboShareRequestListener(Trend_infoActivity.this);
    
    /**
     * 把请求返回的数据交给 handler 处理
     */
    @Override
    public final void sendMessageByKey(String key, String values) {
        // A new Message is created per call because a Message handed to a Handler belongs to its
        // queue and cannot be sent again.
        pendingMessage = new Message();
        if (key.equals("trend_info")) {
            // Only the "trend_info" key is mapped; any other key is sent with what left at its
            // default 0.
            pendingMessage.what = 1;
        }
        pendingMessage.obj = values;
        handler.sendMessage(pendingMessage);
    }

    @Override
    public final void initLayout() {
        setContentView(R.layout.activity_trendinfo);
    }

    @Override
    public final void initViews() {
        menuButton = (ImageButton) findViewById(R.id.ibtn_mune);
        titleText = (TextView) findViewById(R.id.tv_title);
        shareButton = (ImageButton) findViewById(R.id.ibtn_search);
        listView = (ListView) findViewById(R.id.slv_trendinfo);
        // Header and footer are inflated separately and hung on the list, so adapter positions are
        // shifted by one at the top and one at the bottom.
        headerView = LayoutInflater.from(this).inflate(R.layout.trendinfoheader, null);
        subtitleText = (TextView) headerView.findViewById(R.id.tv_stitle);
        contentText = (TextView) headerView.findViewById(R.id.tv_content);
        seasonText = (TextView) headerView.findViewById(R.id.tv_season);
        // On older Android releases header and footer views must be added before setAdapter, so
        // they are attached here during view setup.
        listView.addHeaderView(headerView);
        footerView = LayoutInflater.from(this).inflate(R.layout.trendinfobuttom, null);
        userNameText = (TextView) footerView.findViewById(R.id.tv_user_name);
        createTimeText = (TextView) footerView.findViewById(R.id.tv_create_time);
        listView.addFooterView(footerView);
    }

    @Override
    public final void initPresenter() {
    }

    @Override
    public final void initData() {
        trendId = getIntent().getStringExtra("trend_id");
        season = getIntent().getStringExtra("season");
        shareButton.setImageResource(R.drawable.share_selector);
        titleText.setText("趋势正文");
        subtitleText.setText("");
        // The key "trend_info" is the same string sendMessageByKey checks, which is what makes the
        // reply arrive as message 1.
        requestParams = new RequestParams();
        requestParams.put("trend_id", trendId);
        requestData("trend_info", requestParams);
        View view = getLayoutInflater().inflate(R.layout.share_more, null, false);
        sharePopup = new PopupWindow(view);
        sharePopup.setWidth(LayoutParams.WRAP_CONTENT);
        sharePopup.setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take touches and the back key; the touch listener below closes
        // it through dismissSharePopup.
        sharePopup.setFocusable(true);
        view.setOnTouchListener(new EditPopupTouchListener(this::dismissSharePopup));
        shareSinaText = (TextView) view.findViewById(R.id.tv_sharesina);
        shareWeixinFriendText = (TextView) view.findViewById(R.id.tv_shareweixinf);
        shareWeixinMomentsText = (TextView) view.findViewById(R.id.tv_shareweixinp);
        shareQQFriendText = (TextView) view.findViewById(R.id.tv_shareQQF);
        shareQZoneText = (TextView) view.findViewById(R.id.tv_shareQQZeno);
        shareCancelText = (TextView) view.findViewById(R.id.tv_sharecancel);
        shareSinaText.setText("分享到新浪微博");
        shareWeixinFriendText.setText("分享给微信好友");
        shareWeixinMomentsText.setText("分享到微信朋友圈");
        shareQQFriendText.setText("分享给QQ好友");
        shareQZoneText.setText("分享到QQ空间");
        // Lets a WeChat result delivered with the launching Intent reach onReq or onResp on this
        // activity.
        CysavikApplication.wxApi.handleIntent(this.getIntent(), this);

    }

    @Override
    public final void setListeners() {
        // The activity is the single click listener for all of these views, so each id needs a
        // case in onClick.
        menuButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        shareCancelText.setOnClickListener(this);
        shareQQFriendText.setOnClickListener(this);
        shareQZoneText.setOnClickListener(this);
        shareSinaText.setOnClickListener(this);
        shareWeixinFriendText.setOnClickListener(this);
        shareWeixinMomentsText.setOnClickListener(this);
        userNameText.setOnClickListener(this);
    }

    @Override
    public final void initOther() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ibtn_mune: {
            finish();
            break;
        }
        case R.id.ibtn_search: {
            // The popup is anchored to the pressed share button and shown at the bottom with no
            // offset.
            if (sharePopup != null) {
                sharePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
            break;
        }
        case R.id.tv_sharesina: {
            // The share needs the first photo, so nothing is sent until trendInfo has at least
            // one; the popup is closed either way.
            if (trendInfo != null && trendInfo.detail != null && trendInfo.detail.photos != null && trendInfo.detail.photos.size() > 0) {

                if (accessToken != null && accessToken.isSessionValid()) {
                    // A saved, still valid token skips authorization and posts the same message 2
                    // that onComplete(Bundle) posts after SSO succeeds.
                    handler.sendEmptyMessage(2);
                } else {
                    // Without a valid token, Weibo SSO starts here. Its result reaches onComplete(Bundle)
                    // through onActivityResult, and the share resumes from there.
                    ssoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(this, CysavikApplication.weiboAuthInfo);
                    ssoHandler.authorize(this);
                }
            }
            dismissSharePopup();
            break;
        }
        case R.id.tv_shareweixinf: {
            if (trendInfo != null && trendInfo.detail != null && trendInfo.detail.photos != null && trendInfo.detail.photos.size() > 0) {
                // The last argument is 0 here and 1 in the moments case; it is the only difference
                // between the two calls.
                ShareUtils.shareTrend(((LookbookPhoto) trendInfo.detail.photos.get(0)).imageUrl, trendId, season, 0);
            }
            recordShare("weixin", "trend", trendId);
            dismissSharePopup();
            break;
        }
        case R.id.tv_shareweixinp: {
            if (trendInfo != null && trendInfo.detail != null && trendInfo.detail.photos != null && trendInfo.detail.photos.size() > 0) {
                ShareUtils.shareTrend(((LookbookPhoto) trendInfo.detail.photos.get(0)).imageUrl, trendId, season, 1);
            }
            recordShare("weixin", "trend", trendId);
            dismissSharePopup();
            break;
        }
        case R.id.tv_shareQQF: {
            if (trendInfo != null && trendInfo.detail != null && trendInfo.detail.photos != null && trendInfo.detail.photos.size() > 0) {
                shareParams = new Bundle();
                // Builds the QQ share request from the season title, the trend's page address, the
                // first photo's image and the app name.
                shareParams.putString("title", "推荐星衣坊趋势:" + season);
                shareParams.putString("targetUrl", "http://www.styleboard.example/trend/detail/" + trendId + ".html");
                shareParams.putString("summary", "www.styleboard.example");
                shareParams.putString("imageUrl", ((LookbookPhoto) trendInfo.detail.photos.get(0)).imageUrl);
                shareParams.putString("appName", "星衣坊");
                shareParams.putInt("req_type", 1);
                // cflag is 2 here and 1 in the QZone case; otherwise the two bundles are the same.
                shareParams.putInt("cflag", 2);
                // The Tencent instance is created once on first use and kept in the field, so
                // onActivityResult can route the share result back.
                if (tencent != null) {
                    tencent.shareToQQ(this, shareParams, this);
                } else {
                    tencent = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                    tencent.shareToQQ(this, shareParams, this);
                }
            }
            dismissSharePopup();
            break;
        }
        case R.id.tv_shareQQZeno: {
            if (trendInfo != null && trendInfo.detail != null && trendInfo.detail.photos != null && trendInfo.detail.photos.size() > 0) {
                shareParams = new Bundle();
                shareParams.putString("title", "推荐星衣坊趋势:" + season);
                shareParams.putString("targetUrl", "http://www.styleboard.example/trend/detail/" + trendId + ".html");
                shareParams.putString("summary", "www.styleboard.example");
                shareParams.putString("imageUrl", ((LookbookPhoto) trendInfo.detail.photos.get(0)).imageUrl);
                shareParams.putString("appName", "星衣坊");
                shareParams.putInt("req_type", 1);
                shareParams.putInt("cflag", 1);
                if (tencent != null) {
                    tencent.shareToQQ(this, shareParams, this);
                } else {
                    tencent = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                    tencent.shareToQQ(this, shareParams, this);
                }
            }
            dismissSharePopup();
            break;
        }
        case R.id.tv_sharecancel: {
            dismissSharePopup();
            break;
        }
        case R.id.tv_user_name: {
            Intent intent = new Intent(this, UserHomeActivity.class);
            // Opens the author's home page with the uid from the loaded trend detail.
            intent.putExtra("uid", trendInfo.detail.uid);
            startActivity(intent);
            break;
        }
        default: {
            break;
        }
        }

    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // 列表头和列表尾不响应点击
        if (position == 0 || position == trendInfo.detail.photos.size() + 1) {
            return;
        }
        itemIntent = new Intent(this, LookbookItemsActivity.class);
        // Positions count the header as 0, so with 3 photos rows 1 to 3 map to photos 0 to 2 and
        // position 4 is the footer.
        itemIntent.putExtra("photo_id", ((LookbookPhoto) trendInfo.detail.photos.get(position - 1)).photoId);
        itemIntent.putExtra("lookbook_id", ((LookbookPhoto) trendInfo.detail.photos.get(position - 1)).lookbookId);
        startActivity(itemIntent);
    }

    /**
     * Null check covers clicks that arrive before initData has built the popup.
     */
    private void dismissSharePopup() {
        if (sharePopup != null) {
            sharePopup.dismiss();
        }
    }

    /**
     * 新浪微博授权完成的回调
     */
    @Override
    public final void onComplete(Bundle values) {
        // Parses the token from the SSO result bundle; only a valid session is stored and
        // continues the share.
        accessToken = com.sina.weibo.sdk.auth.Oauth2AccessToken.parseAccessToken(values);
        if (accessToken.isSessionValid()) {
            Log.e("values", "values");
            // 保存 Token
            WeiboTokenStore.saveWeiboToken(this, accessToken);
            // Saving first means the next share click finds a valid token and skips SSO.
            handler.sendEmptyMessage(2);
        } else {
            // With no valid session, only the returned "code" value is logged, falling back to an
            // empty string.
            String code = values.getString("code", "");
            Log.e("WeiboAuthListener==>", code);
        }
    }

    @Override
    public final void onWeiboException(com.sina.weibo.sdk.exception.WeiboException exception) {
    }

    @Override
    public final void onError(com.tencent.tauth.UiError error) {
    }

    @Override
    public final void onCancel() {
        // One method serves both the Weibo and the QQ listener interfaces, so cancelling either
        // shows the same toast.
        ToastUtils.show(this, "取消分享！");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Weibo SSO returns through this activity's result, so it must be forwarded for
        // onComplete(Bundle) to run.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // Forwards QQ share results to this activity as IUiListener, which leads to
        // onComplete(Object) or onCancel.
        if (tencent != null) {
            com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
        // This exact request and result code pair is also passed to handleResultData with this
        // listener.
        if (requestCode == 10100 && resultCode == 10101) {
            com.tencent.tauth.Tencent.handleResultData(data, this);
        }
    }

    @Override
    public final void onComplete(Object values) {
        // A null QQ result is treated as a failed share.
        if (values == null) {
            ToastUtils.show(this, "分享失败！");
            return;

        } else {
            try {
                JSONObject response = new JSONObject(values.toString());
                // A reply without a "ret" field shows no toast and records nothing.
                if (response.has("ret")) {
                    String ret = response.getString("ret");
                    // Only ret "0" counts as success and records the share under "qq"; any other
                    // value shows the failure toast.
                    if (ret.equals("0")) {
                        ToastUtils.show(this, "分享成功！");
                        recordShare("qq","trend",trendId);
                    } else {
                        ToastUtils.show(this, "分享失败！");
                        return;
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged, so the user sees no toast in that case.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Every branch below assigns a string resource, so the initial 0 is never shown.
        int result = 0;
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            result = R.string.errcode_success;
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            result = R.string.errcode_cancel;
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = R.string.errcode_deny;
            break;
        default:
            result = R.string.errcode_unknown;
            break;
        }

        // Any error code other than success, user cancel or auth denied falls back to the
        // unknown-error text.
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored Intent keeps later getIntent calls in step with the Intent just
        // delivered.
        setIntent(intent);
        // A WeChat reply that reopens this activity arrives here rather than through onCreate, so
        // it must be handed to the API too.
        CysavikApplication.wxApi.handleIntent(intent, this);
    }
}
