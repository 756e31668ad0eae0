package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.AppConfig;
import com.cysavik.model.AppUpdate;
import com.cysavik.model.BlockUserManager;
import com.cysavik.model.GlobalData;
import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.cysavik.model.LiveChat;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.cysavik.receiver.NetWorkStateReceiver;
import com.cysavik.views.MyClickableSpan;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.utils.UnreadMsgUtils;
import com.flyco.tablayout.widget.MsgView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.HttpClientProvider;
import app.common.Logger;
import app.common.RequestHelper;
import app.common.MainThreadCallback;
import app.common.ResultCallback;
import app.common.VersionUtils;

import app.calendar.AppConstants;
import app.sdk.AppSdkManager;
import app.text.StyledTextBuilder;

import app.ui2.FavoriteFragment;
import app.ui2.FollowFragment;
import app.ui2.HomeFragment;
import app.ui2.TimelineFragment;
import app.ui2.TrendCookbookFragment;
import app.ui2.UserCenterFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.open.TabEntity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class DFHomeActicity extends AppCompatActivity implements DFBroadcastReceiver.ReceiveCallback, View.OnClickListener {

    FragmentManager fragmentManager;
    private CommonTabLayout tabLayout;
    private String versionName;
    /**
     * The three tab arrays are parallel and must keep the same length. Index i gives the title and
     * icons of tab i, and that same index reaches showFragment and the tab listener.
     */
    private int[] tabTitleIds = new int[]{
            R.string.cookbook,
            R.string.tab_timeline,
            R.string.tab_recommend,
            R.string.tab_me};
    private int[] tabSelectedIconIds = new int[]{
            R.mipmap.ic_tab_cookbook_selected,
            R.mipmap.ic_tab_topic_selected,
            R.mipmap.ic_tab_message_selected,
            R.mipmap.ic_tab_favorite_selected};
    private int[] tabUnselectedIconIds = new int[]{
            R.mipmap.ic_tab_cookbook_un,
            R.mipmap.ic_tab_topic_un,
            R.mipmap.ic_tab_message_un,
            R.mipmap.ic_tab_favorite_un};
    /**
     * Filled in onCreate before initViews hands it to setTabData.
     */
    private ArrayList tabEntities = new ArrayList<>();
    private int lastSelectedTab = GlobalData.TAB_COOKBOOK;
    /**
     * Latches the first focus gain on tab 0 so the update or agreement check runs at most once per
     * instance.
     */
    private boolean onWindowFocusChangedNeedUpdate = false;
    private TrendCookbookFragment homeFragment;
    private TimelineFragment categoryFragment;
    private HomeFragment messageFragment;
    private UserCenterFragment mineFragment;
    private FavoriteFragment cartFragment;
    private FollowFragment extraFragment;
    private int currentTab = GlobalData.TAB_COOKBOOK;
    private int lastTab = GlobalData.TAB_COOKBOOK;
    private List unreadMessages = new ArrayList();
    private SQLiteManager sqliteManager;
    private int unreadCount = 0;

    private SharedPreferences agreementPrefs;
    private boolean agreementShowed;
    private int agreementVersion;
    private RadioButton agreeCheckBox;
    private Button agreeButton;
    private TextView titleView;
    private TextView agreementContentView;
    private TextView checkTextView;
    private TextView confirmView;
    private TextView exitView;
    private TextView agreeTextView;
    private TextView exitTextView;
    private PopupWindow agreementPopup;
    private RequestBody requestBody;
    private Request request;
    private LocalBroadcastManager localBroadcastManager;
    private DFBroadcastReceiver broadcastReceiver;
    private NetWorkStateReceiver networkReceiver;

    /**
     * The shared WeChat and Weibo clients are created only while the application-wide fields are
     * still null, so repeat calls register them once per process. AppSdkManager.init runs on every
     * call.
     */
    private void registerThirdPartySdks(){
        if (CysavikApplication.wxApi == null) {
            CysavikApplication.wxApi = WXAPIFactory.createWXAPI(DFHomeActicity.this, "YOUR_WECHAT_APP_ID", true);
            CysavikApplication.wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }

        if (CysavikApplication.weiboAuthInfo == null) {
            CysavikApplication.weiboAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                    "http://open.weibo.com/apps/YOUR_WEIBO_APP_KEY/privilege/oauth",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            CysavikApplication.weiboApi = WBAPIFactory.createWBAPI(this);
            CysavikApplication.weiboApi.registerApp(this, CysavikApplication.weiboAuthInfo, new SdkListener() {
                @Override
                public void onInitSuccess() {

                }

                @Override
                public void onInitFailure(Exception e) {

                }
            });
        }

        AppSdkManager.getInstance(this).init();
    }

    private void requestServerConfig() {
        AppConfig.getInstance().requestConfig();
    }

    private long lastClickTime;
    private long lastToastTime;

    /**
     * Builds the full-screen agreement popup. It is neither focusable nor outside-touchable, so
     * only its own buttons close it. Clipping is off so the window may extend past the screen
     * bounds. Dismissing undoes the dim set in checkAppUpdate.
     */
    private void createAgreementPopup(){
        View contentView = getLayoutInflater().inflate(R.layout.popup_agreement, null, false);
        agreementPopup = new PopupWindow(contentView);
        agreementPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        agreementPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        agreementPopup.setOutsideTouchable(false);
        agreementPopup.setFocusable(false);
        agreementPopup.setClippingEnabled(false);
        agreementPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                CommonUtils.setWindowAlpha(1.0f, getWindow());
            }
        });

        titleView = contentView.findViewById(R.id.title);
        titleView.getPaint().setFakeBoldText(true);
        // Depends on agreementVersion, which onCreate loads; this popup is only built later, from
        // checkAppUpdate.
        showNewVersionTitle();

        agreeButton = contentView.findViewById(R.id.agree_button);
        agreeCheckBox = contentView.findViewById(R.id.argee_checkbox);
        agreeButton.setOnClickListener(this);
        agreementContentView = contentView.findViewById(R.id.argeement_message);
        agreementContentView.setMovementMethod(LinkMovementMethod.getInstance());
        StyledTextBuilder styleBuilder = new StyledTextBuilder();
        styleBuilder.append("我们深知个人信息的重要性，为了更好的保护您的权益，并依据最新法律法规要求，我们制定了《用户协议》和《隐私政策》。");
        // This line break sits at index 56, so every span below falls within the first sentence
        // only.
        styleBuilder.appendWithSpan("\n", new SubscriptSpan());
        styleBuilder.append("对于其中需要您注意的内容，我们已进行重点标注。请您操作前仔细阅读并充分理解全文，您点击同意表示您已理解并接受上述文件。");
        // The span offsets count characters in the first sentence. 42 to 48 covers 《用户协议》 and 49
        // to 55 covers 《隐私政策》, with the end offset exclusive. Any edit before or inside these
        // titles shifts them, and the links then land on the wrong characters.
        styleBuilder.setSpan(new MyClickableSpan(this) {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(DFHomeActicity.this, MiscActivity.class);
                intent.putExtra("TAG", 4);
                startActivity(intent);
            }
        }, 42, 48, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        styleBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.textPrimary)), 42, 48, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        styleBuilder.setSpan(new StyleSpan(Typeface.BOLD), 42, 48, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        styleBuilder.setSpan(new MyClickableSpan(this) {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(DFHomeActicity.this, MiscActivity.class);
                intent.putExtra("TAG", 6);
                startActivity(intent);
            }
        }, 49, 55, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        styleBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.textPrimary)), 49, 55, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        styleBuilder.setSpan(new StyleSpan(Typeface.BOLD), 49, 55, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        agreementContentView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps a tapped link from flashing a background.
        agreementContentView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        agreementContentView.setText(styleBuilder);

        checkTextView = contentView.findViewById(R.id.argee_checkbox_hint);
        checkTextView.setOnClickListener(this);
        confirmView = contentView.findViewById(R.id.confirm);
        exitView = contentView.findViewById(R.id.exit);
        exitView.setOnClickListener(this);
        // Must run after confirmView is found, because it sets that view's listener from the
        // checkbox state.
        updateAgreeButtonState();
        agreeTextView = contentView.findViewById(R.id.agree);
        exitTextView = contentView.findViewById(R.id.exit_app);
        agreeTextView.setOnClickListener(this);
        exitTextView.setOnClickListener(this);
    }

    /**
     * Confirm accepts clicks only while the checkbox is checked; alpha 0.3 marks it inactive.
     */
    private void updateAgreeButtonState(){
        if (agreeCheckBox.isChecked()){
            confirmView.setAlpha(1.0f);
            confirmView.setOnClickListener(this);
        }else{
            confirmView.setAlpha(0.3f);
            confirmView.setOnClickListener(null);
        }
    }

    /**
     * Index to fragment: 0 TrendCookbookFragment, 1 TimelineFragment, 2 FavoriteFragment, 3
     * UserCenterFragment, 4 HomeFragment. Only 0 to 3 have tabs. Each fragment is created once,
     * added with its index as tag, and kept for later switches. Any other index selects none.
     */
    private void showFragment(int i) {
        FragmentTransaction fragmentTx = fragmentManager.beginTransaction();
        if (homeFragment != null) fragmentTx.hide(homeFragment);
        if (categoryFragment != null) fragmentTx.hide(categoryFragment);
        if (messageFragment != null) fragmentTx.hide(messageFragment);
        if (cartFragment != null) fragmentTx.hide(cartFragment);
        if (mineFragment != null) fragmentTx.hide(mineFragment);
        switch (i){
            case GlobalData.TAB_SHOP:{
                if (messageFragment == null){
                    messageFragment = new HomeFragment();
                    if (!messageFragment.isAdded()){
                        fragmentTx.add(R.id.fragment_container, messageFragment, i + "");
                    } else {
                        fragmentTx.show(messageFragment);
                    }
                } else {
                    fragmentTx.show(messageFragment);
                }
            }break;
            case GlobalData.TAB_MY:{
                if (mineFragment == null){
                    mineFragment = new UserCenterFragment();
                    if (!mineFragment.isAdded()){
                        fragmentTx.add(R.id.fragment_container, mineFragment, i + "");
                    } else {
                        fragmentTx.show(mineFragment);
                    }
                } else {
                    fragmentTx.show(mineFragment);
                }
            }break;
            case GlobalData.TAB_LOOKBOOK:{
                if (categoryFragment == null){
                    categoryFragment = new TimelineFragment();
                    if (!categoryFragment.isAdded()){
                        fragmentTx.add(R.id.fragment_container, categoryFragment, i + "");
                    } else {
                        fragmentTx.show(categoryFragment);
                    }
                } else {
                    fragmentTx.show(categoryFragment);
                }
            }break;
            case 2:{
                if (cartFragment == null) {
                    cartFragment = new FavoriteFragment();
                    if (!cartFragment.isAdded()) {
                        fragmentTx.add(R.id.fragment_container, cartFragment, i + "");
                    } else {
                        fragmentTx.show(cartFragment);
                    }
                } else {
                    fragmentTx.show(cartFragment);
                }
            }break;
            case GlobalData.TAB_COOKBOOK:{
                if (homeFragment == null){
                    homeFragment = new TrendCookbookFragment();
                    if (!homeFragment.isAdded()){
                        fragmentTx.add(R.id.fragment_container, homeFragment, i + "");
                    } else {
                        fragmentTx.show(homeFragment);
                    }
                } else {
                    fragmentTx.show(homeFragment);
                }
            }break;
            default:
                break;
        }
        fragmentTx.commit();
    }

    private long lastBackPressTime = 0;

    /**
     * Recomputes the dot on tab 3. It shows when the logged-in user has notifications or messages,
     * or when read_count summed over the stored last-message rows is above 0. Rows without
     * read_count add nothing, and a non-integer value makes parseInt throw. Example: rows with
     * read_count 2 and 3 give unreadCount 5.
     */
    private void updateMessageDot(){
        Logger.logVerbose("DFHomeActicity", "showMsgDot");
        if (sqliteManager == null){
            // The table is created on the first call and the manager reused afterwards.
            sqliteManager = new SQLiteManager(this, AppConstants.createMessageLastFields());
            sqliteManager.createMsgLastTable();
        }
        BlockUserManager.getInstance().initSql(this);
        User nowUser = User.getCurrentUser();
        if (nowUser.logined()){
            if(sqliteManager != null){
                unreadMessages = sqliteManager.SearchLastMsg(nowUser.getUserId());
                unreadCount = 0;
                if (unreadMessages != null && unreadMessages.size() > 0){
                    for (int i = 0; i < unreadMessages.size(); i++){
                        if (((Map)unreadMessages.get(i)).get("read_count") != null){
                            unreadCount += Integer.parseInt(((Map)unreadMessages.get(i)).get("read_count").toString());
                        }
                    }
                }
            }
        }
        if (nowUser.logined() && (nowUser.getNoti_cnt() > 0 || nowUser.getMsg_cnt() > 0 || unreadCount > 0)){
            // A count of 0 plus the 8 dp resize shows a plain dot instead of a number.
            tabLayout.showMsg(GlobalData.TAB_MY, 0);
            MsgView rtv = tabLayout.getMsgView(GlobalData.TAB_MY);
            if (rtv != null) {
                rtv.setBackgroundColor(ContextCompat.getColor(this, R.color.red_primary));
                UnreadMsgUtils.setSize(rtv, DensityUtils.dpToPx(this, 8.0f));
            }
        } else {
            tabLayout.hideMsg(GlobalData.TAB_MY);
        }
    }

    /**
     * 如果是新版本需要添加标志
     */
    private void showNewVersionTitle(){
        // A stored version of 0 means the agreement was never accepted, so the first showing has
        // no new-version tag. The tag appears only when lastStatus exceeds an accepted version,
        // e.g. stored 2 and lastStatus 3.
        if (agreementVersion > 0){
            if (AppConstants.lastStatus > agreementVersion) {
                titleView.setText(getString(R.string.agreement_title) + "（新版）");
            }
        }
    }

    private void initViews() {
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            // If the lookup fails, versionName stays null, and the update check and token upload
            // use that null.
            AppConstants.appVersion = versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastReceiver = new DFBroadcastReceiver(this);

        // These local actions refresh the dot, upload the token or refetch config, as handled in
        // onReceiveBroadcast. The receiver is removed in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.cysavik.user.RESTART_SESSION");
        intentFilter.addAction("cn.cysavik.shopcart.UPDATE");
        intentFilter.addAction("cn.cysavik.user.MSG_READ");
        intentFilter.addAction("cn.cysavik.user.LOGIN");
        intentFilter.addAction("cn.cysavik_ACTION_RECEVICE_MSG_ALL");
        intentFilter.addAction("cn.cysavik_ACTION_NETWORK_CONNECT");
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

        if (networkReceiver == null) {
            networkReceiver = new NetWorkStateReceiver();
        }
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // A system broadcast, also unregistered in onDestroy.
        registerReceiver(networkReceiver, intentFilter1);

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setTabData(tabEntities);
        tabLayout.setIconWidth(22);
        tabLayout.setIconHeight(22);
        tabLayout.setIconMargin(2);

        updateMessageDot();

        // onTabSelect keeps lastTab equal to the selected tab. A following reselect of that tab
        // therefore matches and broadcasts REFRESH with the tab index as "type".
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                currentTab = position;
                lastSelectedTab = position;
                if (lastTab != currentTab) lastTab = currentTab;
                showFragment(position);
            }

            @Override
            public void onTabReselect(int position) {
                if (position == lastTab) {
                    Intent intent = new Intent();
                    intent.setAction("cn.cysavik.fragment.REFRESH");
                    intent.putExtra("type", lastTab);
                    LocalBroadcastManager.getInstance(DFHomeActicity.this).sendBroadcast(intent);
                } else {
                    lastTab = position;
                }
            }
        });

        requestServerConfig();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. If more than 2000 ms have passed since the recorded press,
        // tab 0 sends the app to the launcher and records the time, while any other tab returns to
        // tab 0 without recording it. Within 2000 ms the activity finishes. Example: back on tab 0
        // at t=0 goes home, and a back reaching this activity before t=2000 ms finishes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                if (currentTab == GlobalData.TAB_COOKBOOK) {
                    Intent i= new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    startActivity(i);
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    currentTab = GlobalData.TAB_COOKBOOK;
                    tabLayout.setCurrentTab(GlobalData.TAB_COOKBOOK);
                    showFragment(currentTab);
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from onWindowFocusChanged, at most once per instance, when a network is active.
     */
    void checkAppUpdate() {
        //判断如果同意协议则走正常的逻辑，否则显示协议内容
        if (agreementShowed && agreementVersion >= AppConstants.lastStatus) {
            registerThirdPartySdks();
            // The version request sends only "android"="1". An update popup appears only when the
            // installed versionName is lower than the server's version, and malformed JSON is
            // caught and ignored.
            requestBody = new FormBody.Builder()
                    .add("android", "1")
                    .build();
            request = new Request.Builder().url(ApiUrls.buildUrl("version")).post(requestBody).build();
            RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
                @Override
                public void onReqSuccess(Object result) {
                    handleSuccess((String) result);
                }

                public void handleSuccess(String content) {
                    if (!StringUtils.isEmpty(content)) {
                        try {
                            Type type = new TypeToken<AppUpdate>() {
                            }.getType();
                            Gson gson = new Gson();
                            AppUpdate update = gson.fromJson(content, type);
                            if (update != null) {
                                if (VersionUtils.isVersionLower(versionName, update.version)) {
                                    showUpdateDialog(update.description, update.url);
                                    // showUpdateDialog only builds the popup, so it is shown here,
                                    // anchored to tabLayout.
                                    if (updatePopup != null) {
                                        updatePopup.showAtLocation(tabLayout, Gravity.CENTER, 0, 0);
                                    }
                                }
                            }
                        } catch (JsonParseException exception) {
                            exception.printStackTrace();
                        }
                    }
                }

                @Override
                public void onReqFailed(Object error) {
                    handleFailure((String)error);
                }

                public void handleFailure(String content) {

                }
            }));
        } else {
            //显示协议内容
            if (agreementPopup == null) {
                createAgreementPopup();
            }
            if (agreementPopup != null) {
                // Dims the window to 0.1 while the popup is up; its dismiss listener sets it back
                // to 1.0.
                CommonUtils.setWindowAlpha(0.1f, getWindow());
                agreementPopup.showAtLocation(tabLayout, Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Sends the pending push token only when one exists, with an empty user_id for a logged-out
     * user. iosTokenUploaded becomes true only on result code 0, so a failed upload is retried on
     * each later focus gain and after login.
     */
    void uploadIosToken() {
        if (!TextUtils.isEmpty(AppConstants.pendingToken)) {
            requestBody = new FormBody.Builder()
                    .add("token", AppConstants.pendingToken)
                    .add("user_id",  User.getCurrentUser().logined() ? User.getCurrentUser().getUserId() : "")
                    .add("type", "3")
                    .add("app_ver", versionName)
                    .add("os_ver", Build.VERSION.RELEASE)
                    .add("dname", Build.MODEL)
                    .add("brand", Build.BRAND)
                    .build();
            request = new Request.Builder().post(requestBody).url(ApiUrls.buildUrl("iostoken")).build();
            RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
                @Override
                public void onReqSuccess(Object result) {
                    handleSuccess((String) result);
                }

                public void handleSuccess(String content) {
                    JSONResult result = JSONCommonResult.fromJsonString(content);
                    if (result != null) {
                        if (result.code == 0) {
                            iosTokenUploaded = true;
                        }
                    }
                }

                @Override
                public void onReqFailed(Object error) {
                    handleFailure((String)error);
                }

                public void handleFailure(String content) {

                }
            }));
        }
    }

    private boolean iosTokenUploaded = false;

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // The key is read back in onCreate, which defaults to tab 0.
        outState.putInt("STATE_FRAGMENT_SHOW", currentTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        FragmentTransaction fragmentTx = fragmentManager.beginTransaction();
        if (homeFragment != null) fragmentTx.remove(homeFragment);
        if (categoryFragment != null) fragmentTx.remove(categoryFragment);
        if (messageFragment != null) fragmentTx.remove(messageFragment);
        if (extraFragment != null) fragmentTx.remove(extraFragment);
        if (mineFragment != null) fragmentTx.remove(mineFragment);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "cn.cysavik.user.LOGIN":{
                    if (User.getCurrentUser().logined()) {
                        uploadIosToken();
                    }
                } break;
                case "cn.cysavik.shopcart.UPDATE":
                case "cn.cysavik.user.RESTART_SESSION":
                case "cn.cysavik_ACTION_RECEVICE_MSG_ALL":
                case "cn.cysavik.user.MSG_READ": {
                    updateMessageDot();
                    CommonUtils.loadSearchPlaceholder(null);
                } break;

                case "cn.cysavik_ACTION_NETWORK_CONNECT":{
                    requestServerConfig();
                } break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.loadSearchPlaceholder(null);

        // Polled on every resume. An alert appears only when the result code is 0 and the site's
        // entry has "on" equal to 0. Gson turns untyped JSON numbers into Double, hence
        // parseDouble on toString; 0, 0.0 and "0" all match.
        requestBody = new FormBody.Builder().build();
        request = new Request.Builder().post(requestBody).url("https://www.mirror.example/api/v1/server_status.php").build();
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
            @Override
            public void onReqSuccess(Object result) {
                handleSuccess((String) result);
            }

            public void handleSuccess(String content) {
                if (!StringUtils.isEmpty(content)) {
                    Type type = new TypeToken<JSONResult<Map<String, Map<String, Object>>>>() {
                    }.getType();
                    Gson gson = new Gson();
                    JSONResult<Map<String, Map<String, Object>>> result;
                    try {
                        result = gson.fromJson(content, type);
                    } catch (JsonParseException e) {
                        return;
                    }
                    if (result != null) {
                        if (result.code == 0) {
                            if (result.data != null) {
                                Map<String, Map<String, Object>> status = result.data;
                                if (status.get("www.cysavik.cn") != null) {
                                    Map<String, Object> dfInfo = status.get("www.cysavik.cn");
                                    if (Double.parseDouble(dfInfo.get("on").toString()) == 0.0) {
                                        new AlertDialog.Builder(DFHomeActicity.this).setMessage(dfInfo.get("alert").toString()).show();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onReqFailed(Object error) {
                handleFailure((String)error);
            }

            public void handleFailure(String content) {

            }
        }));

        requestBody = new FormBody.Builder().build();
        request = new Request.Builder().post(requestBody).url("https://www.mirror.example/api/v1/server_status.php").build();
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
            @Override
            public void onReqSuccess(Object result) {
                handleSuccess((String) result);
            }

            public void handleSuccess(String content) {
                if (!StringUtils.isEmpty(content)) {
                    Type type = new TypeToken<JSONResult<Map<String, Map<String, Object>>>>() {
                    }.getType();
                    Gson gson = new Gson();
                    JSONResult<Map<String, Map<String, Object>>> result;
                    try {
                        result = gson.fromJson(content, type);
                    } catch (JsonParseException e) {
                        return;
                    }
                    if (result != null) {
                        if (result.code == 0) {
                            if (result.data != null) {
                                Map<String, Map<String, Object>> status = result.data;
                                if (status.get("www.cysavik.cn") != null) {
                                    Map<String, Object> dfInfo = status.get("www.cysavik.cn");
                                    if (Double.parseDouble(dfInfo.get("on").toString()) == 0.0) {
                                        new AlertDialog.Builder(DFHomeActicity.this).setMessage(dfInfo.get("alert").toString()).show();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onReqFailed(Object error) {
                handleFailure((String)error);
            }

            public void handleFailure(String content) {

            }
        }));

        requestBody = new FormBody.Builder().build();
        request = new Request.Builder().post(requestBody).url("https://www.app.example/v5/server_status.php").build();
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
            @Override
            public void onReqSuccess(Object result) {
                handleSuccess((String) result);
            }

            public void handleSuccess(String content) {
                if (!StringUtils.isEmpty(content)) {
                    Type type = new TypeToken<JSONResult<Map<String, Map<String, Object>>>>() {
                    }.getType();
                    Gson gson = new Gson();
                    JSONResult<Map<String, Map<String, Object>>> result;
                    try {
                        result = gson.fromJson(content, type);
                    } catch (JsonParseException e) {
                        return;
                    }
                    if (result != null) {
                        if (result.code == 0) {
                            if (result.data != null) {
                                Map<String, Map<String, Object>> status = result.data;
                                if (status.get("www.cysavik.cn") != null) {
                                    Map<String, Object> dfInfo = status.get("www.cysavik.cn");
                                    if (Double.parseDouble(dfInfo.get("on").toString()) == 0.0) {
                                        new AlertDialog.Builder(DFHomeActicity.this).setMessage(dfInfo.get("alert").toString()).show();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onReqFailed(Object error) {
                handleFailure((String) error);
            }

            public void handleFailure(String content) {

            }
        }));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Both the button and the hint text toggle the checkbox, and the confirm view's state
            // follows it.
            case R.id.agree_button:
            case R.id.argee_checkbox_hint:{
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
                updateAgreeButtonState();
            } break;
            case R.id.confirm:
            case R.id.agree:{
                // Persists both keys onCreate reads. Storing lastStatus makes the >= test in
                // checkAppUpdate pass on later launches until lastStatus is raised again.
                SharedPreferences.Editor editor = agreementPrefs.edit();
                editor.putBoolean("showed_argeement", true);
                //更新协议版本
                editor.putInt("agreement_version", AppConstants.lastStatus);
                editor.apply();
                // Registers right away, because this instance's checkAppUpdate already took the
                // popup branch and does not run again.
                registerThirdPartySdks();
                if (agreementPopup != null && agreementPopup.isShowing()){
                    agreementPopup.dismiss();
                }
            } break;
            case R.id.exit:
            case R.id.exit_app:{
                //小米设备上只提示，不退出
                if (Build.MANUFACTURER.toLowerCase().equals("xiaomi")) {
                    // On the matching manufacturer the app stays open. The toast is limited to
                    // once per 3500 ms, about the length of a long toast, so repeated taps do not
                    // stack toasts.
                    lastClickTime = System.currentTimeMillis();
                    if (lastClickTime - lastToastTime > 3500) {
                        lastToastTime = lastClickTime;
                        ToastUtils.show(this, "若您不同意本隐私政策，很遗憾我们将无法为您提供完整的产品和服务。",
                                Toast.LENGTH_LONG);
                    }
                } else {
                    // Declining logs out any signed-in user first: it clears the stored user_id
                    // and the HTTP cache and broadcasts LOGOUT locally. Only then does the popup
                    // close and the activity finish.
                    User user = User.getCurrentUser();
                    if (user != null && user.logined()) {

                        user.logout();
                        SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("user_id", null);
                        editor.apply();
                        HttpClientProvider.clearCache();
                        Intent i = new Intent();
                        i.setAction("cn.cysavik.user.LOGOUT");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                    }
                    if (agreementPopup != null && agreementPopup.isShowing()){
                        agreementPopup.dismiss();
                    }
                    finish();
                }
            } break;
            default:break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the agreement popup is showing, touches on the activity window are dropped, so
        // tabs and fragments cannot be used before consent. The popup gets its own touches through
        // its own window.
        if (agreementPopup != null && agreementPopup.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    void showNetworkErrorDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.common_network_error).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister failures are swallowed so teardown still reaches the popup dismissal and chat
        // disconnect.
        if (broadcastReceiver != null && localBroadcastManager != null) {
            try {
                localBroadcastManager.unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (networkReceiver != null){
            try {
                unregisterReceiver(networkReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        CommonUtils.dismissPopup(agreementPopup);
        LiveChat.getLiveChat();
        LiveChat.discon();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Only the first focus gain while tab 0 is selected triggers this check. The flag is
            // set before the check runs. With no active network, the error dialog shows and
            // neither the update check nor the agreement popup is retried in this instance.
            if (lastSelectedTab == GlobalData.TAB_COOKBOOK && !onWindowFocusChangedNeedUpdate) {
                onWindowFocusChangedNeedUpdate = true;
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info == null) {
                    showNetworkErrorDialog();
                } else {
                    checkAppUpdate();
                }
            }
            // Runs on every focus gain: the token upload until it succeeds, and the chat init
            // whenever a user is logged in.
            if (!iosTokenUploaded) {
                uploadIosToken();
            }
            User user = User.getCurrentUser();
            if (user != null && user.logined()) {
                LiveChat liveChat = LiveChat.getLiveChat();
                liveChat.initChat(user.getUserId(), user.getAccess_token(), this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The tab entities must exist before initViews passes them to setTabData.
        fragmentManager = getSupportFragmentManager();

        for (int i = 0; i < tabTitleIds.length; i++) {
            tabEntities.add(new TabEntity(getResources().getString(tabTitleIds[i]),
                    tabUnselectedIconIds[i],
                    tabSelectedIconIds[i]));
        }

        // Restores the tab saved under STATE_FRAGMENT_SHOW.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("STATE_FRAGMENT_SHOW", GlobalData.TAB_COOKBOOK);
        }

        showFragment(currentTab);
        initViews();

        // Read after initViews but before the first focus gain, which is when checkAppUpdate uses
        // them.
        agreementPrefs = getSharedPreferences("agreement", Context.MODE_PRIVATE);
        agreementShowed = agreementPrefs.getBoolean("showed_argeement", false);
        agreementVersion = agreementPrefs.getInt("agreement_version", 0);
    }

    /**
     * Lets other code switch tabs. Unlike calling showFragment alone, it also moves the tab
     * indicator.
     */
    public void selectTab(int index) {
        currentTab = index;
        lastSelectedTab = index;
        tabLayout.setCurrentTab(index);
        showFragment(currentTab);
    }

    private PopupWindow updatePopup;
    private TextView updateMessageView;
    private TextView updateConfirmView;
    private TextView updateCancelView;

    /**
     * Builds a new popup on each call and stores it in updatePopup, leaving the showing to the
     * caller. Confirm dismisses it and opens url with ACTION_VIEW when url is non-empty; cancel
     * only dismisses.
     */
    public void showUpdateDialog(String message, final String url) {
        View contentView = getLayoutInflater().inflate(R.layout.popup_update_notify, null, false);
        updatePopup = new PopupWindow(contentView);

        int screenWidth = CysavikApplication.screenWidth;

        DensityUtils.dpToPx(this, 40.0f);

        updatePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        updatePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        updatePopup.setFocusable(false);
        updatePopup.setOutsideTouchable(false);
        updatePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        updateMessageView = (TextView) contentView.findViewById(R.id.popup_update_notify_message);
        updateMessageView.setText(message);
        updateConfirmView = (TextView) contentView.findViewById(R.id.popup_update_notify_confirm);
        updateCancelView = (TextView) contentView.findViewById(R.id.popup_update_notify_cancel);
        updateCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (updatePopup != null && updatePopup.isShowing()) {
                    updatePopup.dismiss();
                }

            }
        });

        updateConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (updatePopup != null && updatePopup.isShowing()) {
                    updatePopup.dismiss();
                }

                if (!StringUtils.isEmpty(url)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
    }
}
