package com.cysavik.base.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysavik.model.JSONResult;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;
import com.zalnera.base.util.ToastUtils;

import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.HttpClientProvider;

import cz.msebera.android.httpclient.Header;

/**
 * Base of the screens that build themselves through template hooks and send loopj requests.
 *
 * onCreate runs the hooks in this order (a screen overrides the names it uses, the rest are
 * empty): layout (setContentView, initLayout, initContentView, setLayout, setContentLayout),
 * views (findViews, initViews, bindViews), data (initDatas, setupViews, restoreState,
 * initPresenter), views filled (initData, setupMenu, then loadData, setDatas, setupHeader,
 * initPopupAndExtras), listeners (setListener, initListeners, bindListeners, setListeners).
 * onResume runs ResumeDatas, refreshUserInfo, afterListeners, finishSetup, afterInit, initOthers,
 * initOther, setupWindow, initWindow, refreshState, onPrepare.
 *
 * Requests post the parameters to the v5 action URL; the response text reaches the screen as
 * (action, json) through each of the callback names the screens override (onResponse, onResult,
 * handleResponse, onRequestSuccess, sendMessageByKey, sendResult, dispatchMessage), then
 * onRequestDone(action, statusCode, error) runs for successes and failures alike.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /** Request parameters the screens fill and pass to the request helpers. */
    protected RequestParams params;
    protected RequestParams requestParams;
    /** Intent being built for the next screen (the screens name it in several ways). */
    protected Intent intent, launchIntent, jumpIntent, toIntent, itemIntent, targetIntent, startIntent, resultIntent;
    /** Last parsed answer of a request. */
    protected JSONResult result, commonResult;
    /** QQ and Weibo share/login clients of the screen. */
    protected Tencent tencent;
    protected SsoHandler ssoHandler;
    protected Oauth2AccessToken accessToken;

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        initLayout();
        initContentView();
        setLayout();
        setContentLayout();
        findViews();
        initViews();
        bindViews();
        initDatas();
        setupViews();
        restoreState();
        initPresenter();
        initData();
        setupMenu();
        loadData();
        setDatas();
        setupHeader();
        initPopupAndExtras();
        setListener();
        initListeners();
        bindListeners();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ResumeDatas();
        refreshUserInfo();
        afterListeners();
        finishSetup();
        afterInit();
        initOthers();
        initOther();
        setupWindow();
        initWindow();
        refreshState();
        onPrepare();
    }

    public void setContentView() {}
    public void initLayout() {}
    public void initContentView() {}
    public void setLayout() {}
    public void setContentLayout() {}
    public void initViews() {}
    public void findViews() {}
    public void bindViews() {}
    public void initDatas() {}
    public void setupViews() {}
    public void restoreState() {}
    public void initPresenter() {}
    public void setupMenu() {}
    public void refreshUserInfo() {}
    public void loadData() {}
    public void initData() {}
    public void setDatas() {}
    public void setupHeader() {}
    public void initPopupAndExtras() {}
    public void setListener() {}
    public void initListeners() {}
    public void bindListeners() {}
    public void setListeners() {}
    public void ResumeDatas() {}
    public void afterListeners() {}
    public void finishSetup() {}
    public void afterInit() {}
    public void initOthers() {}
    public void initOther() {}
    public void setupWindow() {}
    public void initWindow() {}
    public void refreshState() {}
    public void onPrepare() {}
    /** Home-screen hooks a screen may implement: avatar reset on logout, badge refresh, update popup. */
    public void resetAvatar() {}
    public void updateBadges() {}
    public void initUpdatePopup() {}

    @Override
    public void onClick(View v) {}

    // ---- requests ----

    /** Posts params to the action's URL; the answer comes back through the callbacks. */
    public void sendRequest(final String action, RequestParams params) {
        HttpClientProvider.getClient().post(this, ApiUrls.buildV5Url(action), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                onResponse(action, responseString);
                onResult(action, responseString);
                handleResponse(action, responseString);
                onRequestSuccess(action, responseString);
                sendMessageByKey(action, responseString);
                sendResult(action, responseString);
                dispatchMessage(action, responseString);
                onRequestDone(action, String.valueOf(statusCode), "");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.show(BaseActivity.this, "网络连接失败，请稍后再试");
                onRequestDone(action, String.valueOf(statusCode), String.valueOf(throwable));
            }
        });
    }

    public void requestData(String action, RequestParams params) { sendRequest(action, params); }
    public void loadData(String action, RequestParams params) { sendRequest(action, params); }
    public void request(String action, RequestParams params) { sendRequest(action, params); }
    public void postRequest(String action, RequestParams params) { sendRequest(action, params); }
    public void postData(String action, RequestParams params) { sendRequest(action, params); }
    public void submitData(String action, RequestParams params) { sendRequest(action, params); }
    public void startRequest(String action, RequestParams params) { sendRequest(action, params); }
    public void sendBackgroundRequest(String action, RequestParams params) { sendRequest(action, params); }
    public void requestAll(String action, RequestParams params) { sendRequest(action, params); }

    public void onResponse(String action, String json) {}
    public void onResult(String action, String json) {}
    public void handleResponse(String action, String json) {}
    public void onRequestSuccess(String action, String json) {}
    public void sendMessageByKey(String action, String json) {}
    public void sendResult(String action, String json) {}
    public void dispatchMessage(String action, String json) {}
    public void onRequestDone(String action, String statusCode, String error) {}

    /** Reports a share (platform, object type, object id) to the server. */
    public void recordShare(String platform, String type, String id) {
        CommonUtils.shareToPlatform(platform, type, id, this);
    }

    public void reportShare(String platform, String type, String id) {
        recordShare(platform, type, id);
    }

    // ---- navigation ----

    public void launchIntent(Intent intent) {
        startActivity(intent);
    }

    public void launchIntentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void launchClass(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void openActivity(Class<?> cls) {
        launchClass(cls);
    }

    // ---- keyboard ----

    public void showKeyboard(View view) {
        view.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard(View view) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void hideInputMethod(View view) { hideKeyboard(view); }
    public void hideEditInput(View view) { hideKeyboard(view); }
    public void setupView(View view) { hideKeyboard(view); }

    // ---- progress ----

    /** Spins the view (a loading indicator) until its animation is cleared. */
    public void startLoadingAnimation(ImageView view) {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotate);
    }

    public void startProgressAnimation(ImageView view) { startLoadingAnimation(view); }
    public void setupFooterProgress(ImageView view) { startLoadingAnimation(view); }
    public void setupView(ImageView view) { startLoadingAnimation(view); }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
