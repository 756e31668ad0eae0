/*
 * Signs the user in by email and password or through QQ, Weibo or WeChat, and every route first
 * needs the agreement checkbox to be ticked. The email, QQ and Weibo routes each post to the
 * "user_login" endpoint and pass the raw response to a main-thread Handler as
 * HANDLE_MSG_USER_LOGIN. On code 0 the handler fills the shared current User, fetches a promo code
 * if none came back, and fills a missing nickname from Weibo or QQ profile data. Otherwise it
 * moves on to phone binding or device registration. Device registration then chooses between the
 * device manager screen and onLoginSuccess, which broadcasts the login, saves the session keys and
 * restarts the session. The request, requestParams and msg fields are reassigned by every request
 * in the class rather than kept per call.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysavik.R;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.cysavik.model.QQUnionId;
import com.cysavik.model.User;
import com.cysavik.model.UserDevice;
import com.cysavik.model.WeiboUser;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.cysavik.views.MyClickableSpan;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.ui.BindPhoneWindow;
import app.text.StyledTextBuilder;
import app.calendar.AppConstants;
import app.calendar.DeviceUtils;
import app.calendar.MediaUtils;
import app.calendar.WeiboTokenStore;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Serves as its own QQ IUiListener, so onComplete receives both the QQ login result and the later
 * QQ user-info result, and the qqUserInfo field tells the two apart. It is also the
 * DFBroadcastReceiver callback, which lets a phone-binding success broadcast resume the login
 * flow.
 */
public class LoginActivity extends BaseActivity implements IUiListener, DFBroadcastReceiver.ReceiveCallback {

    /**
     * Handler message codes. USER_LOGIN carries the raw JSON login response in msg.obj. BIND_PHONE
     * needs no payload, and the handler reads only the current user's phone_bound flag.
     */
    private static final int HANDLE_MSG_USER_LOGIN = 0;
    private static final int HANDLE_MSG_BIND_PHONE = 1;
    /**
     * Static handle to the most recently created login screen, set in setContentView. Nothing in
     * this class clears it.
     */
    public static LoginActivity instance;
    private RelativeLayout qqLoginLayout;
    private RelativeLayout weiboLoginLayout;
    private RelativeLayout wechatLoginLayout;
    private TextView forgotPasswordView;
    private TextView registerView;
    private ImageButton closeButton;
    private TextView titleView;
    private ImageButton loginButton;

    private EditText emailInput;
    private EditText passwordInput;
    /**
     * InputWatcher keeps these two flags in step with the email and password fields. The login
     * button is clickable only while both are true.
     */
    private boolean emailFilled = false;
    private boolean passwordFilled = false;
    private SharedPreferences preferences;

    /**
     * Every request builder in this class overwrites these three shared fields, including builders
     * inside nested callbacks, so they hold only the most recent request and never the one a
     * pending callback came from.
     */
    private Request request;
    private RequestBody requestParams;
    private Message msg;
    private LocalBroadcastManager localBroadcastManager;
    private RelativeLayout inputLayout;
    private RadioButton agreeCheckBox;
    private TextView agreementText;
    private TextView agreementHint;
    private Button agreeToggleButton;
    private int launchType; // 0: default; 1: wechat auto login
    /**
     * Stays 0 until a valid Weibo token arrives. The login handler checks for a non-zero value to
     * pick the Weibo nickname-fill branch.
     */
    private long weiboUid = 0l;
    private Toast toast;
    private Oauth2AccessToken weiboToken;
    private String qqOpenId;
    private String qqNickname;
    private String qqAvatarUrl;
    /**
     * Sent as the "unionid" form field on QQ login. If the QQ "me" response has no unionid, the
     * value from an earlier QQ login is sent instead, or the empty default on a first login.
     */
    public String qqUnionId = "";
    /**
     * Stays null during the QQ login step and is created only when the nickname must be fetched.
     * onComplete uses null versus non-null to decide whether the response is a token or a user
     * profile.
     */
    private UserInfo qqUserInfo;
    private DFBroadcastReceiver receiver;
    private BindPhoneWindow bindPhoneDialog;

    /**
     * Bound to the looper of the thread that builds the activity, which is the main thread, so
     * every case runs where it can safely touch views and start activities.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = null;
            switch (msg.what) {
            // Posted by the QQ profile update, either with the update's response or as an empty
            // message from updateQqProfile. It decides between the phone-binding window and device
            // registration.
            case HANDLE_MSG_BIND_PHONE:
                // 如果账号已绑定手机无需进行绑定流程
                if (User.getCurrentUser().getPhone_bound() == 0) {
                    showBindPhoneDialog();
                } else {
                    registerDevice();
                    finish();
                }
                break;
            case HANDLE_MSG_USER_LOGIN:
                // The success callbacks post only non-empty response strings, so obj is never null
                // here.
                result = msg.obj.toString();
                Type t = new TypeToken<JSONResult<Map<String, Object>>>() {
                }.getType();
                JSONResult<Map<String, Object>> jsonResult = new Gson().fromJson(result, t);
                // Server result codes: 0 means signed in, 2 opens HintActivity, 5 shows the
                // too-many-failed-attempts toast, and any other code shows a generic failure
                // toast.
                switch (jsonResult.code) {
                case 0:
                    User currentUser = User.getCurrentUser();
                    // Copies the response fields onto the shared User singleton, so every later
                    // step, such as the promo code, the nickname check and device registration,
                    // reads the newly signed-in account.
                    currentUser.fillWithMap(jsonResult.data);

                    // A missing "promo_code" key becomes "" and triggers the fetch below. A
                    // present value is kept as its toString() form.
                    String code = (jsonResult.data.get("promo_code") == null) ? "" : jsonResult.data.get("promo_code").toString();
                    if (code == null || code.equals("")) {
                        // Posts an empty form to "user_promo_code". The call is fire-and-forget:
                        // the nickname and bind-phone logic below runs at once without waiting for
                        // it, and a failure or a non-zero code leaves the promo code unset.
                        requestParams = new FormBody.Builder()
                                .build();
                        request = new Request.Builder()
                                .url(ApiUrls.buildV5Url("user_promo_code"))
                                .post(requestParams)
                                .build();
                        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {

                            public void handleSuccess(String result) {
                                if (!StringUtils.isEmpty(result)) {
                                    try {
                                        Type type2 = new TypeToken<JSONResult<Map<String, String>>>() {
                                        }.getType();
                                        Gson gson = new Gson();
                                        JSONResult<Map<String, String>> response = gson.fromJson(result, type2);
                                        if (response != null && response.code == 0
                                                && response.data != null) {
                                            // Writes into the same User instance captured above,
                                            // which is the current user at the moment of login.
                                            currentUser.setPromo_code(response.data.get("promo_code"));
                                        }
                                    } catch (JsonParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            public void handleFailure(String failReason) {
                                // do nothing
                            }

                            @Override
                            public void onReqFailed(Object o) {
                                handleFailure((String) o);
                            }

                            @Override
                            public void onReqSuccess(Object o) {
                                handleSuccess((String) o);
                            }
                        }));
                    }

                    // The login result picks one of three paths. A blank name with a Weibo uid
                    // fetches the Weibo profile. A blank name with a QQ openid fetches the QQ
                    // profile. Anything else goes straight to phone binding or device
                    // registration.
                    String userNameFromOtherThird = currentUser.getUserName();
                    if ((userNameFromOtherThird == null || StringUtils.isEmpty(userNameFromOtherThird))
                            && weiboUid != 0l) {
                        // has weibo, but no nickname, update nickname
                        String queryUrl = ApiUrls.weiboUserShowUrl + "?access_token=" + weiboToken.getAccessToken() + "&uid=" + weiboUid;
                        request = new Request.Builder()
                                .url(queryUrl)
                                .build();
                        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {

                            public void handleSuccess(String result) {
                                if (!StringUtils.isEmpty(result)) {
                                    Type type2 = new TypeToken<WeiboUser>() {
                                    }.getType();
                                    Gson gson = new Gson();
                                    WeiboUser weiboUser = gson.fromJson(result, type2);
                                    // A response without error_code is treated as a valid profile.
                                    // Only then are the Weibo screen name and the high-resolution
                                    // avatar copied to the user and sent to the server.
                                    if (weiboUser.error_code == null) {
                                        if (currentUser != null && currentUser.logined()) {
                                            currentUser.setUserName(weiboUser.screen_name);
                                            currentUser.setAvatar(weiboUser.avatar_hd);
                                            // "from" tells the profile endpoint where the data
                                            // came from: "1" here for Weibo, "2" in the QQ branch
                                            // of onComplete, and "3" in updateQqProfile.
                                            requestParams = new FormBody.Builder()
                                                    .add("user_id", currentUser.getUserId())
                                                    .add("name", weiboUser.screen_name)
                                                    .add("url", weiboUser.avatar_hd)
                                                    .add("from", "1")
                                                    .build();
                                            request = new Request.Builder()
                                                    .url(ApiUrls.buildV5Url("user_update_profile"))
                                                    .post(requestParams)
                                                    .build();
                                            // The profile-update response is ignored, and this
                                            // Weibo branch starts no further step once the update
                                            // is sent.
                                            RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {

                                                public void handleSuccess(String result) {

                                                }

                                                public void handleFailure(String failReason) {

                                                }

                                                @Override
                                                public void onReqFailed(Object o) {
                                                    handleFailure((String) o);
                                                }

                                                @Override
                                                public void onReqSuccess(Object o) {
                                                    handleSuccess((String) o);
                                                }
                                            }));
                                        }
                                    }
                                }
                            }

                            public void handleFailure(String failReason) {

                            }

                            @Override
                            public void onReqFailed(Object o) {
                                handleFailure((String) o);
                            }

                            @Override
                            public void onReqSuccess(Object o) {
                                handleSuccess((String) o);
                            }
                        }));
                    } else if ((userNameFromOtherThird == null || StringUtils.isEmpty(userNameFromOtherThird))
                            && !StringUtils.isEmpty(qqOpenId)) {
                        // has qq, but no nickname, update nickname
                        qqUserInfo = new UserInfo(LoginActivity.this, tencent.getQQToken());
                        requestQqUserInfo();
                    } else {
                        // 如果账号已绑定手机无需进行绑定流程
                        if (currentUser.getPhone_bound() == 0) {
                            showBindPhoneDialog();
                        } else {
                            registerDevice();
                            finish();
                        }
                    }
                    break;

                case 2:
                    intent = new Intent(LoginActivity.this, HintActivity.class);
                    startActivity(intent);
                    break;

                case 5:
                    ToastUtils.show(LoginActivity.this, R.string.alert_login_mistake_more_times);
                    break;

                default:
                    ToastUtils.show(LoginActivity.this, R.string.alert_login_failed);
                    break;
                }
                break;
            default:
                break;
            }

        }
    };

    /**
     * Describes this device to the "device_register" endpoint. The returned device list then
     * decides whether login finishes here or the user must manage devices first.
     */
    private void registerDevice() {
        String brand = DeviceUtils.getBrand();
        String model = DeviceUtils.getModel();
        String producer = DeviceUtils.getProducer();
        String android_id = DeviceUtils.getAndroidId(this);
        String name = DeviceUtils.getName();
        String osver = DeviceUtils.getOsVersion();
        // Joins brand and model with one space. For example, brand "Acme" and model "X1" become
        // "Acme X1".
        String brand_model = brand + " " + model;
        // Packs the device fields into a single "key:value" string sent as the "info" form field.
        String info = "producer:" + producer + ";" +
                "brand:" + brand + ";" +
                "model:" + model + ";" +
                "name:" + name + ";" +
                "osver:" + osver +
                "android_id:" + android_id;
        requestParams = new FormBody.Builder()
                .add("os", "android")
                .add("model", brand_model)
                .add("info", info)
                .build();
        request = new Request.Builder()
                .url(ApiUrls.buildV5Url("device_register"))
                .post(requestParams)
                .build();
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {

            public void handleSuccess(String result) {
                if (!StringUtils.isEmpty(result)) {
                    try {
                        Type type2 = new TypeToken<JSONResult<List<UserDevice>>>() {
                        }.getType();
                        Gson gson = new Gson();
                        JSONResult<List<UserDevice>> response = gson.fromJson(result, type2);
                        if (response != null && response.code == 0
                                && response.data != null) {
                            List<UserDevice> deviceInfos = response.data;
                            // Too many registered devices sends the user to the device manager
                            // with type 1, and the session is not finalized here.
                            if (deviceInfos.size() > AppConstants.MAX_DEVICE_COUNT) {
                                intent = new Intent(LoginActivity.this, DeviceManagerActivity.class);
                                intent.putExtra("type", 1);
                                startActivity(intent);
                            } else {
                                // Looks for the first entry flagged this_usimg "1". The did of
                                // that entry is stored whatever its state, and loginIndex is set
                                // to its position only when active is "0". For example, with [A,
                                // B(this_usimg "1", active "0")] loginIndex becomes 1 and the
                                // device manager opens with type 2. With active "1" it stays -1.
                                // If no entry is flagged, it also stays -1 and the did is left
                                // unchanged.
                                int loginIndex = -1;
                                for (int i = 0; i < deviceInfos.size(); i++) {
                                    UserDevice deviceInfo = deviceInfos.get(i);
                                    if (!StringUtils.isEmpty(deviceInfo.this_usimg) && deviceInfo.this_usimg.equals("1")) {
                                        loginIndex = deviceInfo.active.equals("0") ? i : -1;
                                        User.getCurrentUser().setDid(deviceInfo.did);
                                        break;
                                    }
                                }
                                // -1 means this device is either active or not listed, so login
                                // completes. Otherwise the inactive device goes to the device
                                // manager with type 2.
                                if (loginIndex == -1) {
                                    onLoginSuccess();
                                } else {
                                    intent = new Intent(LoginActivity.this, DeviceManagerActivity.class);
                                    intent.putExtra("type", 2);
                                    startActivity(intent);
                                }
                            }
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void handleFailure(String failReason) {

            }

            @Override
            public void onReqFailed(Object o) {
                handleFailure((String) o);
            }

            @Override
            public void onReqSuccess(Object o) {
                handleSuccess((String) o);
            }
        }));
    }

    /**
     * Validates in a fixed order: empty email, then empty password, then email format. Each check
     * shows its own toast and returns before any request is made. The values are trimmed only when
     * they are put into the form.
     */
    private void doLogin() {
        CommonUtils.hideKeyboard(LoginActivity.this, loginButton);
        if (StringUtils.isEmpty(emailInput.getText().toString())) {
            ToastUtils.show(this, "请输入邮箱！");
            return;
        }
        if (StringUtils.isEmpty(passwordInput.getText().toString())) {
            ToastUtils.show(this, "请输入密码！");
            return;
        }
        if (!MediaUtils.isValidEmail(emailInput.getText().toString())) {
            ToastUtils.show(this, "请检查邮箱是否正确！");
            return;
        }
        requestParams = new FormBody.Builder()
                .add("email", emailInput.getText().toString().trim())
                .add("pwd", passwordInput.getText().toString().trim())
                .build();
        request = new Request.Builder()
                .post(requestParams)
                .url(ApiUrls.buildV5Url("user_login"))
                .build();
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {

            public void handleSuccess(String result) {
                if (!StringUtils.isEmpty(result)) {
                    // Message.obtain takes a message from the platform's shared pool. The handler
                    // parses the response on the main thread.
                    msg = Message.obtain();
                    msg.what = HANDLE_MSG_USER_LOGIN;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }

            public void handleFailure(String failReason) {

            }

            @Override
            public void onReqFailed(Object o) {
                handleFailure((String) o);
            }

            @Override
            public void onReqSuccess(Object o) {
                handleSuccess((String) o);
            }
        }));
    }

    /**
     * Finalizes a login. It broadcasts the login action locally, then stores user_id, access_token
     * and did in the "userinfo" preferences. A null token keeps any previously saved value, while
     * a null did removes the key, because putString with null acts as remove.
     */
    private void onLoginSuccess() {
        User currentUser = User.getCurrentUser();
        Intent intent = new Intent();
        intent.setAction("cn.cysavik.user.LOGIN");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_id", currentUser.getUserId());
        String access_token = currentUser.getAccess_token();
        if (access_token != null)
            editor.putString("access_token", access_token);
        editor.putString("did", currentUser.getDid());
        editor.apply();
        // Runs only after the preferences edit has been applied to memory by apply(), so the
        // session restart can read the new values.
        User.getCurrentUser().restartSession(this);
    }

    /**
     * Sends a WeChat auth request through the app-wide API object. If that object is null nothing
     * happens, and if WeChat is not installed only a toast appears.
     */
    private void loginWechat() {
        // 通过WXAPI接口发送请求到微信
        if (CysavikApplication.wxApi != null) {
            // check if wechat installed or not
            if (!CysavikApplication.wxApi.isWXAppInstalled()) {
                ToastUtils.show(this, "请安装微信客户端");
            } else {
                SendAuth.Req req = new SendAuth.Req();
                // "snsapi_userinfo" asks for permission to read the user's profile. The state
                // string is a fixed value sent with the request.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                CysavikApplication.wxApi.sendReq(req);
                // Kept in a field so onPause can cancel the long "logging in" toast when the user
                // leaves this screen.
                toast = null;
                toast = Toast.makeText(LoginActivity.this, "微信登录中...", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Shakes the input area sideways to show the agreement has not been accepted.
     * CycleInterpolator(0.5) traces half a sine, so each 200 ms pass goes out to 20 dp and back.
     * One REVERSE repeat plays it again, for 400 ms in total. It also shows the agreement hint.
     */
    private void shakeInvalidInput() {
        TranslateAnimation animation = new TranslateAnimation(0, DensityUtils.dp2px(
                LoginActivity.this, 20), 0, 0);
        animation.setInterpolator(new CycleInterpolator(0.5f));
        animation.setDuration(200);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        inputLayout.startAnimation(animation);
        agreementHint.setVisibility(View.VISIBLE);
    }

    /**
     * The window is created once, on first need, and reused on later calls.
     */
    private void showBindPhoneDialog() {
        if (bindPhoneDialog == null)
            bindPhoneDialog = new BindPhoneWindow(this, 0);
        bindPhoneDialog.show2(this);
    }

    /**
     * Registered in setContentView for the phone-binding success action only. Receiving it resumes
     * the login exactly as the already-bound branch of the handler does.
     */
    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals("cn.cysavik.user.BIND_PHONE_SUCCESS")) {
                // finish() is called right after the request is enqueued, so the
                // device-registration response arrives after this screen has begun finishing.
                registerDevice();
                finish();
            }
        }
    }

    @Override
    public void ResumeDatas() {
    }

    /**
     * The login button starts dimmed to 0.2 alpha with no click listener. InputWatcher brightens
     * it and attaches the listener once both fields have text.
     */
    @Override
    public void initDatas() {
        loginButton.setImageResource(R.drawable.login_button_selector);
        titleView.setText(R.string.login);
        loginButton.setAlpha(0.2f);
        preferences = getSharedPreferences("userinfo", Context.MODE_APPEND);
    }

    /**
     * The two clickable spans use fixed character offsets, 7–13 and 14–20, into the
     * agreement_hint_padding string, so that string must keep its layout for the links to cover
     * the right words. They open MiscActivity with TAG 4 and TAG 6.
     */
    @Override
    public void initViews() {
        forgotPasswordView = (TextView) findViewById(R.id.textActivityLoginResetPassword);
        registerView = (TextView) findViewById(R.id.textActivityLoginRegister);
        emailInput = (EditText) findViewById(R.id.inputActivityLoginEmail);
        passwordInput = (EditText) findViewById(R.id.inputActivityLoginPassword);
        qqLoginLayout = (RelativeLayout) findViewById(R.id.layoutActivityLoginWiteloginQQ);
        weiboLoginLayout = (RelativeLayout) findViewById(R.id.layoutActivityLoginWiteloginWeibo);
        wechatLoginLayout = (RelativeLayout) findViewById(R.id.layoutActivityLoginWiteloginWechat);
        closeButton = (ImageButton) findViewById(R.id.btnActivityLoginClose);
        titleView = (TextView) findViewById(R.id.textLayoutTopTitle);
        loginButton = (ImageButton) findViewById(R.id.btnActivityLoginLogin);
        inputLayout = (RelativeLayout) findViewById(R.id.layoutActivityLoginInput);
        agreeCheckBox = (RadioButton) findViewById(R.id.chbActivityLoginAgreement);
        agreeToggleButton = (Button) findViewById(R.id.btnActivityLoginAgreement);
        agreementText = (TextView) findViewById(R.id.textActivityLoginAgreement);
        agreementHint = (TextView) findViewById(R.id.textActivityLoginAgreementHint);
        StyledTextBuilder builder = new StyledTextBuilder();
        builder.append(getString(R.string.agreement_hint_padding));
        builder.setSpan(new MyClickableSpan(LoginActivity.this) {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, MiscActivity.class);
                intent.putExtra("TAG", 4);
                startActivity(intent);
            }
        }, 7, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new MyClickableSpan(LoginActivity.this) {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, MiscActivity.class);
                intent.putExtra("TAG", 6);
                startActivity(intent);
            }
        }, 14, 20, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the spans never get touch events. The transparent highlight
        // colour stops a coloured box appearing when a link is pressed.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        agreementText.setText(builder);
    }

    /**
     * Forwards every activity result to the Weibo SDK and, once a Tencent instance exists, to the
     * QQ SDK. Only for request codes 10100 and 10102 is the QQ result also handed to
     * handleResultData.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (CysavikApplication.weiboApi != null) {
            CysavikApplication.weiboApi.authorizeCallback(this, requestCode, resultCode, data);
        }
        if (tencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
        if (requestCode == 10100 || requestCode == 10102) {
            Tencent.handleResultData(data, this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * QQ login cancelled by the user: no message is shown and the screen stays as it is.
     */
    @Override
    public void onCancel() {
    }

    /**
     * Every sign-in entry point, whether QQ, Weibo, WeChat or the login button, checks the
     * agreement checkbox first and shakes the form instead of acting when it is unticked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.textActivityLoginResetPassword:
            launchClass(ResetpasswordActivity.class);
            break;
        case R.id.textActivityLoginRegister:
            launchClass(UserRegisterActivity.class);
            break;
        case R.id.layoutActivityLoginWiteloginQQ:
            if (agreeCheckBox.isChecked()) {
                // The Tencent instance is created lazily on the first QQ tap and reused
                // afterwards. Permission is marked as granted before any SDK call that needs it.
                if (tencent == null) {
                    tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                            getApplicationContext());
                    Tencent.setIsPermissionGranted(true);
                }
                if (tencent.isQQInstalled(LoginActivity.this)) {
                    // A valid earlier QQ session is logged out first, so every tap runs a fresh
                    // authorization and gets a new token and openid.
                    if (tencent.isSessionValid())
                        tencent.logout(LoginActivity.this);
                    tencent.login(LoginActivity.this, "all", this);
                } else {
                    ToastUtils.show(this, "未安装QQ");
                }
            } else {
                shakeInvalidInput();
            }
            break;
        case R.id.layoutActivityLoginWiteloginWeibo:
            if (agreeCheckBox.isChecked()) {
                // Any exception from starting Weibo authorization is swallowed, so the tap shows
                // no feedback when it fails.
                try {
                    CysavikApplication.weiboApi.authorize(LoginActivity.this,
                            new WeiboAuthListener());
                } catch (Exception err) {
                }
            } else {
                shakeInvalidInput();
            }
            break;
        case R.id.layoutActivityLoginWiteloginWechat:
            if (agreeCheckBox.isChecked()) {
                loginWechat();
            } else {
                shakeInvalidInput();
            }
            break;
        case R.id.btnActivityLoginClose:
            finish();
            break;
        // The button's listener is attached only while both fields are filled, so this case runs
        // only in that state.
        case R.id.btnActivityLoginLogin:
            if (agreeCheckBox.isChecked()) {
                doLogin();
            } else {
                shakeInvalidInput();
            }
            break;
        // Toggles the checkbox through a separate button and hides the hint once it is ticked.
        // Unticking does not show the hint again; only shakeInvalidInput shows it.
        case R.id.btnActivityLoginAgreement:
            agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
            if (agreeCheckBox.isChecked()) {
                agreementHint.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * The first branch handles the QQ login token. getString throws when access_token, expires_in
     * or openid is missing, and the catch at the end logs this and stops the flow with no message
     * to the user.
     */
    @Override
    public void onComplete(Object response) {
        if (qqUserInfo == null) {
            if (null == response) {
                ToastUtils.show(this, "登录失败！");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            try {
                String accessToken = jsonResponse.getString("access_token");
                String expiresIn = jsonResponse.getString("expires_in");
                qqOpenId = jsonResponse.getString("openid");
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expiresIn)
                        && !TextUtils.isEmpty(qqOpenId)) {
                    // Asks the QQ OAuth "me" endpoint for the account's unionid, using the token
                    // just received.
                    request = new Request.Builder()
                            .url("https://graph.qq.com/oauth2.0/me?access_token=" + accessToken + "&unionid=1")
                            .build();
                    RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
                        public void handleSuccess(String result) {
                            if (!StringUtils.isEmpty(result)) {
                                // The endpoint answers in a JSONP wrapper. Removing "callback( "
                                // and " );" leaves plain JSON; for example, callback(
                                // {"openid":"a"} ); becomes {"openid":"a"}.
                                String rawString = result.replace("callback( ", "").replace(" );", "");
                                Type type = new TypeToken<QQUnionId>() {
                                }.getType();
                                QQUnionId qqUnionIdResponse = new Gson().fromJson(rawString, type);
                                if (!StringUtils.isEmpty(qqUnionIdResponse.unionid))
                                    qqUnionId = qqUnionIdResponse.unionid;
                                // Stores the token and openid on the shared Tencent instance. The
                                // handler later builds UserInfo from tencent.getQQToken(), which
                                // depends on this.
                                tencent.setAccessToken(accessToken, expiresIn);
                                tencent.setOpenId(qqOpenId);
                                // third_type "2" marks a QQ login, where the Weibo listener sends
                                // "1". The openid and unionid identify the account to the server.
                                requestParams = new FormBody.Builder()
                                        .add("openid", qqOpenId)
                                        .add("third_type", "2")
                                        .add("app_type", "1")
                                        .add("unionid", qqUnionId)
                                        .build();
                                request = new Request.Builder()
                                        .url(ApiUrls.buildV5Url("user_login"))
                                        .post(requestParams)
                                        .build();
                                RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {

                                    public void handleSuccess(String result) {
                                        if (!StringUtils.isEmpty(result)) {
                                            msg = Message.obtain();
                                            msg.what = HANDLE_MSG_USER_LOGIN;
                                            msg.obj = result;
                                            handler.sendMessage(msg);
                                        }
                                    }

                                    public void handleFailure(String failReason) {
                                    }

                                    @Override
                                    public void onReqFailed(Object o) {
                                        handleFailure((String) o);
                                    }

                                    @Override
                                    public void onReqSuccess(Object o) {
                                        handleSuccess((String) o);
                                    }
                                }));
                            }
                        }

                        public void handleFailure(String failReason) {

                        }

                        @Override
                        public void onReqFailed(Object o) {
                            handleFailure((String) o);
                        }

                        @Override
                        public void onReqSuccess(Object o) {
                            handleSuccess((String) o);
                        }
                    }));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Second role of onComplete: the QQ profile arrives after requestQqUserInfo. A null
            // profile ends the flow silently, with the screen left open.
            if (null == response) {
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            try {
                qqNickname = jsonResponse.getString("nickname");
                qqAvatarUrl = jsonResponse.getString("figureurl_qq_2");
                User currentUser = User.getCurrentUser();
                if (currentUser != null && currentUser.logined()) {
                    // Only a non-empty nickname and a non-empty avatar URL lead to the update and
                    // to closing the screen. If either is missing, the screen stays open.
                    if (!TextUtils.isEmpty(qqNickname) && !TextUtils.isEmpty(qqAvatarUrl)) {
                        currentUser.setUserName(qqNickname);
                        currentUser.setAvatar(qqAvatarUrl);
                        requestParams = new FormBody.Builder()
                                .add("user_id", currentUser.getUserId())
                                .add("name", qqNickname)
                                .add("url", qqAvatarUrl)
                                .add("from", "2")
                                .build();
                        request = new Request.Builder()
                                .post(requestParams)
                                .url(ApiUrls.buildV5Url("user_update_profile"))
                                .build();
                        // On any non-empty response this posts BIND_PHONE. The response is
                        // attached but that handler case never reads it.
                        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {

                            public void handleSuccess(String result) {
                                if (!StringUtils.isEmpty(result)) {
                                    msg = Message.obtain();
                                    msg.what = HANDLE_MSG_BIND_PHONE;
                                    msg.obj = result;
                                    handler.sendMessage(msg);
                                }
                            }

                            public void handleFailure(String failReason) {

                            }

                            @Override
                            public void onReqFailed(Object o) {
                                handleFailure((String) o);
                            }

                            @Override
                            public void onReqSuccess(Object o) {
                                handleSuccess((String) o);
                            }
                        }));
                        // Finishes as soon as the request is queued, so the bind-phone window or
                        // device registration is started by a screen that is already finishing.
                        finish();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * QQ SDK errors are ignored, with no message shown to the user.
     */
    @Override
    public void onError(UiError e) {
    }

    /**
     * Cancels the pending WeChat "logging in" toast so it does not stay on screen after this
     * activity stops being in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (toast != null)
            toast.cancel();
    }

    /**
     * Undoes the receiver registration made in setContentView, guarded in case setup never got
     * that far.
     */
    @Override
    protected void onDestroy() {
        if (localBroadcastManager != null && receiver != null)
            localBroadcastManager.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Passes the event through unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onWarning(int code) {

    }

    /**
     * Registers the local receiver before anything can trigger phone binding. An intent extra
     * "type" of 1 starts WeChat login at once, without the agreement check that the button path
     * applies.
     */
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_login);
        instance = this;

        // 注册广播接收器
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new DFBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.cysavik.user.BIND_PHONE_SUCCESS");// 绑定手机成功
        localBroadcastManager.registerReceiver(receiver, filter);

        launchType = getIntent().getIntExtra("type", 0);
        if (launchType == 1) {
            loginWechat();
        }
    }

    @Override
    public void setDatas() {

    }

    /**
     * The login button gets no listener here, because InputWatcher adds and removes it as the
     * fields fill and empty.
     */
    @Override
    public void setListener() {
        forgotPasswordView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        qqLoginLayout.setOnClickListener(this);
        weiboLoginLayout.setOnClickListener(this);
        wechatLoginLayout.setOnClickListener(this);
        inputLayout.setOnClickListener(this);
        agreeToggleButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        emailInput.addTextChangedListener(new InputWatcher(R.id.inputActivityLoginEmail));
        passwordInput.addTextChangedListener(new InputWatcher(R.id.inputActivityLoginPassword));
        // SEND on the email keyboard or DONE on the password keyboard submits the form. The guard
        // checks only that the button is visible, not that both fields are filled, so doLogin's
        // own checks catch empty input. Returning false leaves the keyboard's default handling in
        // place.
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND && loginButton.getVisibility() == View.VISIBLE) {
                    if (agreeCheckBox.isChecked()) {
                        doLogin();
                    } else {
                        shakeInvalidInput();
                    }
                }
                return false;
            }
        });
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && loginButton.getVisibility() == View.VISIBLE) {
                    if (agreeCheckBox.isChecked()) {
                        doLogin();
                    } else {
                        shakeInvalidInput();
                    }
                }
                return false;
            }
        });
    }

    /**
     * qqUserInfo must be created first, as the handler does. The result arrives through onComplete
     * on this activity.
     */
    public void requestQqUserInfo() {
        qqUserInfo.getUserInfo(this);
    }

    public void updateQqProfile(String qqNickname, String qqAvatarUrl) {
        if (User.getCurrentUser().logined()) {
            User currentUser = User.getCurrentUser();
            if (qqNickname != null && qqAvatarUrl != null) {
                requestParams = new FormBody.Builder()
                        .add("user_id", currentUser.getUserId())
                        .add("name", qqNickname)
                        .add("url", qqAvatarUrl.replace("http:", "https:"))
                        .add("from", "3")
                        .add("android", "1")
                        .build();
                request = new Request.Builder()
                        .post(requestParams)
                        .url(ApiUrls.buildV5Url("user_update_profile"))
                        .build();
                RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {

                    public void handleSuccess(String result) {
                        if (!StringUtils.isEmpty(result)) {
                            JSONResult response = JSONCommonResult.fromJsonString(result);
                            if (response != null && response.code == 0) {
                                handler.sendEmptyMessage(HANDLE_MSG_BIND_PHONE);
                            }
                        }
                    }

                    public void handleFailure(String failReason) {

                    }

                    @Override
                    public void onReqFailed(Object o) {
                        handleFailure((String) o);
                    }

                    @Override
                    public void onReqSuccess(Object o) {
                        handleSuccess((String) o);
                    }
                }));
            } else if (User.getCurrentUser() != null && User.getCurrentUser().getUserId() != null) {
                handler.sendEmptyMessage(HANDLE_MSG_BIND_PHONE);
            }
        }
    }

    /**
     * One watcher per field, keyed by view id, so a single class can update the right fill flag
     * and then recompute the button state from both flags.
     */
    public class InputWatcher implements TextWatcher {
        int inputId;

        public InputWatcher(int inputId) {
            this.inputId = inputId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (inputId) {
            case R.id.inputActivityLoginEmail:
                if (!StringUtils.isEmpty(s.toString())) {
                    emailFilled = true;
                } else {
                    emailFilled = false;
                }
                break;
            case R.id.inputActivityLoginPassword:
                if (!StringUtils.isEmpty(s.toString())) {
                    passwordFilled = true;
                } else {
                    passwordFilled = false;
                }
                break;
            }
            // Both fields non-empty means full opacity and an active listener. Otherwise the
            // button is dimmed and its listener removed, so taps do nothing.
            if (emailFilled && passwordFilled) {
                loginButton.setAlpha(1.0f);
                loginButton.setOnClickListener(LoginActivity.this);
            } else {
                loginButton.setAlpha(0.2f);
                loginButton.setOnClickListener(null);
            }
        }
    }

    /**
     * Handles Weibo authorization. A valid token is saved, its uid becomes weiboUid, and a
     * "user_login" post with third_type "1" is sent, whose response goes to the shared login
     * handler.
     */
    private class WeiboAuthListener implements WbAuthListener {

        @Override
        public void onComplete(Oauth2AccessToken token) {
            weiboToken = token;
            if (weiboToken.isSessionValid()) {
                // Setting weiboUid is what later makes the handler fetch the Weibo nickname when
                // the server returns no user name.
                weiboUid = Long.parseLong(weiboToken.getUid());
                WeiboTokenStore.saveWeiboToken(LoginActivity.this, weiboToken);
                requestParams = new FormBody.Builder()
                        .add("openid", String.valueOf(weiboUid))
                        .add("third_type", "1")
                        .add("app_type", "1")
                        .build();
                request = new Request.Builder()
                        .url(ApiUrls.buildV5Url("user_login"))
                        .post(requestParams)
                        .build();
                RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {

                    public void handleSuccess(String result) {
                        if (!StringUtils.isEmpty(result)) {
                            msg = Message.obtain();
                            msg.what = HANDLE_MSG_USER_LOGIN;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    }

                    public void handleFailure(String failReason) {
                    }

                    @Override
                    public void onReqFailed(Object o) {
                        handleFailure((String) o);
                    }

                    @Override
                    public void onReqSuccess(Object o) {
                        handleSuccess((String) o);
                    }
                }));
            }
        }

        /**
         * A cancelled or failed Weibo authorization leaves the screen unchanged and shows no
         * message.
         */
        @Override
        public void onCancel() {

        }

        @Override
        public void onError(com.sina.weibo.sdk.common.UiError uiError) {

        }
    }
}
