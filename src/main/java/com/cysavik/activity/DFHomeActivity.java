/*
 * Hosts the app's three-page home: a ViewPager over a timeline, a home and a weekly-list fragment,
 * switched by three tab buttons under a sliding indicator. onCreate reuses the activity_home
 * layout while hiding the parts it does not use, registers a local broadcast receiver, and starts
 * the app-status, version and push-token requests. Login, logout, profile, cart and message
 * broadcasts come back through onReceiveBroadcast and refresh the header's avatar, cart button and
 * badges from the current User. Tab clicks and page changes both move the indicator through
 * animateIndicator, which starts from the slot of currentTab.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.common.HttpClientProvider;
import app.common.ApiUrls;
import app.common.DensityUtils;
import app.common.ScreenUtils;

import com.cysavik.R;
import com.cysavik.adapter.HomePagerAdapter;
import com.cysavik.listener.VersionCheckListener;
import app.calendar.ImageOptions;
import app.ui2.HomeFragment;
import app.ui2.TimelineFragment;
import app.ui2.WeeklyListFragment;
import com.cysavik.model.GlobalData;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.cysavik.receiver.DFBroadcastReceiver.ReceiveCallback;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DFHomeActivity
        extends AppCompatActivity
        implements OnPageChangeListener, View.OnClickListener,
        VersionCheckListener, ReceiveCallback, OnTabSelectListener {

    /**
     * Version name read from the package manager; it stays null if the lookup fails.
     */
    String appVersion;
    private ViewPager viewPager;

    private ImageButton myButton;
    private ImageButton searchButton;
    private ImageButton cartButton;

    private ImageView avatarView;
    private ImageView messageBadge;

    private DFBroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;

    private HomePagerAdapter pagerAdapter;
    private List<Fragment> fragments;

    PopupWindow popupWindow;
    // the served system alert shows once per start, though the status is asked on each resume
    boolean systemAlertShown;
    private TextView popupDismissText;
    private TextView popupConfirmText;
    private TextView popupMessage;
    private TextView popupTitle;

    // 首页一
    TimelineFragment firstTabFragment;
    // 首页二
    HomeFragment secondTabFragment;
    // 首页三
    WeeklyListFragment thirdTabFragment;

    /**
     * Limits the no-network dialog to one check per activity instance, made on the first resume
     * while tab 0 is current.
     */
    private boolean networkChecked = false;

    private ImageView cartBadge;
    TextView topicTabText;

    private View separatorView;//顶部Tab的分隔线
    private View tabIndicator;//Tab选中指示器


    private int tabWidth;//分页按钮宽度
    private int indicatorWidth;//指示器宽度
    int currentTab = 0;

    String[] tabTitles = {"", "MORE", "SHOP", "LIVE", "TOPIC"};
    int[] tabTitleResIds = {R.dimen.tab_title_more, R.dimen.tab_title_more, R.dimen.tab_title_shop, R.dimen.tab_title_live, R.dimen.tab_title_topic};

    /**
     * Slides the indicator from currentTab's slot to the target tab's slot, each slot centred in a
     * tab width: x = index * tabWidth + (tabWidth - indicatorWidth) / 2, with integer division.
     * With tabWidth 360 and indicatorWidth 105, tab 0 sits at 127 and tab 2 at 847. setFillAfter
     * keeps the indicator at the end position, and the listener receives the target tab.
     */
    private void animateIndicator(int tab) {
        float fromX = (currentTab * tabWidth + (tabWidth - indicatorWidth) / 2);
        float toX = (tab * tabWidth + (tabWidth - indicatorWidth) / 2);
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        animation.setAnimationListener(new IndicatorAnimationListener(this, tab));
        tabIndicator.startAnimation(animation);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // activity_home is the live home's layout: show the old views in its frame's place, the pager the content,
        // with this screen's tabs and without HomeActivity's side menu
        findViewById(R.id.fragment_container).setVisibility(View.GONE);
        findViewById(R.id.old_home).setVisibility(View.VISIBLE);
        findViewById(R.id.fl_content).setVisibility(View.GONE);
        findViewById(R.id.home_side_menu).setVisibility(View.GONE);
        findViewById(R.id.home_tabs).setVisibility(View.VISIBLE);

        // The screen width is split evenly among the three tabs, and the indicator is a fixed 35
        // dp converted to pixels.
        tabWidth = ScreenUtils.getScreenSize(this).x / 3;
        indicatorWidth = DensityUtils.dp2px(this, (float) 35.0);

        new StringBuilder("onCreate: ").append(tabWidth).append("line Width:").append(indicatorWidth);

        // 获取版本号
        PackageManager packageManager = getPackageManager();// 获取packagemanager
        try {
            appVersion = packageManager.getPackageInfo(getPackageName(), 0).versionName;// 获取版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Registered for the lifetime of this activity and unregistered in onDestroy. An action
        // must be listed here to reach onReceiveBroadcast.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastReceiver = new DFBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        // RESTART_SESSION is received, but no branch of onReceiveBroadcast matches it, so it has
        // no effect here.
        filter.addAction("cn.cysavik.user.LOGIN");
        filter.addAction("cn.cysavik.user.LOGOUT");
        filter.addAction("cn.cysavik.user.UPDATE_PROFILE");
        filter.addAction("cn.cysavik.user.RESTART_SESSION");
        filter.addAction("cn.cysavik.shopcart.UPDATE");
        filter.addAction("cn.cysavik.user.MSG_READ");
        filter.addAction("cn.cysavik.app.status.UPDATE");
        localBroadcastManager.registerReceiver(broadcastReceiver, filter);

        viewPager = (ViewPager) findViewById(R.id.container);
        myButton = (ImageButton) findViewById(R.id.user_btn);
        searchButton = (ImageButton) findViewById(R.id.search_btn);
        cartButton = (ImageButton) findViewById(R.id.shopcart_btn);
        separatorView = findViewById(R.id.section_divider);
        avatarView = (ImageView) findViewById(R.id.user_avatar_img);
        messageBadge = (ImageView) findViewById(R.id.badge_message_image);
        cartBadge = (ImageView) findViewById(R.id.badge_cart_image);

        viewPager.addOnPageChangeListener(this);
        searchButton.setOnClickListener(this);
        myButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        cartButton.setOnClickListener(this);
        findViewById(R.id.main_btn_feed).setOnClickListener(this);
        findViewById(R.id.main_btn_shop).setOnClickListener(this);
        topicTabText = (TextView) findViewById(R.id.main_btn_topic);
        topicTabText.setOnClickListener(this);
        tabIndicator = findViewById(R.id.tab_indicator);

        // The order of the fragments fixes the page indices the tab buttons use: 0 timeline, 1
        // home, 2 weekly list.
        fragments = new ArrayList<Fragment>();
        firstTabFragment = new TimelineFragment();
        fragments.add(firstTabFragment);
        secondTabFragment = new HomeFragment();
        fragments.add(secondTabFragment);
        thirdTabFragment = new WeeklyListFragment();
        fragments.add(thirdTabFragment);

        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);//viewPager设置适配器

        searchButton.setBackgroundResource(R.drawable.btn_search_white);
        messageBadge.setVisibility(View.GONE);//消息通知气泡
        avatarView.setVisibility(View.GONE);//头像
        // Places the indicator on tab 0 at start; with currentTab 0, the animation starts and ends
        // at the same spot.
        animateIndicator(0);
        updateLoginState(User.getCurrentUser().logined());
        GlobalData.getAllCityList(this);
        postAppStatus();
        checkVersion();
        registerPushToken();
    }

    /**
     * 更新登录后用户头像以及相关数据
     */
    private void updateLoginState(boolean login) {
        // When logged in, the avatar replaces the user button, the cart button and its badge show
        // only while the cart holds items, and the message badge follows the counts. When logged
        // out, the user button returns and the avatar, cart button and both badges are hidden.
        // INVISIBLE rather than GONE keeps their space in the bar.
        if (login) {
            myButton.setVisibility(View.INVISIBLE);
            avatarView.setVisibility(View.VISIBLE);

            int dp = DensityUtils.dp2px(this, 18);
            ImageLoader.getInstance().displayImage(
                    User.getCurrentUser().getAvatar(),
                    avatarView,
                    ImageOptions.createOptions(R.drawable.icon_avatar, dp, 0));

            if (User.getCurrentUser().getCart_items() > 0) {
                cartButton.setVisibility(View.VISIBLE);
                cartBadge.setVisibility(View.VISIBLE);
            } else {
                cartButton.setVisibility(View.INVISIBLE);
                cartBadge.setVisibility(View.INVISIBLE);
            }

            updateMessageBadge();
        } else {
            myButton.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.INVISIBLE);
            messageBadge.setVisibility(View.INVISIBLE);
            cartButton.setVisibility(View.INVISIBLE);
            cartBadge.setVisibility(View.INVISIBLE);
        }
    }

    private void updateMessageBadge() {
        // Shows the badge when unread messages plus notifications exceed zero, or when msg_count
        // alone does; for example, msg_cnt 0 and noti_cnt 2 shows it, while all three at 0 hides
        // it.
        if (User.getCurrentUser().getMsg_cnt()
                + User.getCurrentUser().getNoti_cnt() > 0
                || User.getCurrentUser().getMsg_count() > 0) {
            messageBadge.setVisibility(View.VISIBLE);
        } else {
            messageBadge.setVisibility(View.INVISIBLE);
        }
    }

    private void postAppStatus() {
        // Posts with no parameters; each call, made on create, on every resume and on each
        // status-update broadcast, is answered through AppStatusResponseHandler.
        HttpClientProvider.getClient().post(ApiUrls.getUrl("app_status"), new AppStatusResponseHandler(this));
    }

    /**
     * 上报推送token
     */
    private void registerPushToken() {
        // Sent only when a push channel id is known, and user_id is added only for a logged-in
        // user, so the call after login in the LOGIN branch ties the token to that user.
        if (!TextUtils.isEmpty(GlobalData.channelId)) {
            RequestParams params = new RequestParams();
            params.put("token", GlobalData.channelId);
            if (User.getCurrentUser().logined()) {
                params.put("user_id", User.getCurrentUser().getUserId());
            }
            params.put("type", 3);
            params.put("app_ver", appVersion);
            params.put("os_ver", Build.VERSION.RELEASE);
            params.put("dname", Build.MODEL);
            new StringBuilder("::").append(params.toString());
            HttpClientProvider.getClient().post(this, ApiUrls.getUrl("iostoken"), params, new PushTokenResponseHandler(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate so the receiver is not kept after the activity
        // is destroyed.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only pages 0 to 2 exist; any other position leaves the indicator alone.
        switch (position) {
            case 0:
                animateIndicator(0);
                break;
            case 1:
                animateIndicator(1);
                break;
            case 2:
                animateIndicator(2);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A null active network means no connection, and a plain dialog reports it.
        if (currentTab == 0 && !networkChecked) {
            networkChecked = true;
            ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (manager.getActiveNetworkInfo() == null) {
                new AlertDialog.Builder(this).setMessage(
                        R.string.network_is_not_available).show();
            }
        }
        // Status is requested again on every resume, including the first one right after onCreate
        // has already posted it.
        postAppStatus();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }


    @Override
    public final void checkVersion() {

        // Calls the version endpoint with android=1; VersionResponseHandler handles the result.
        RequestParams l = new RequestParams();
        l.put("android", 1);

        HttpClientProvider.getClient().
                post(this, ApiUrls.getUrl("version"), l, new VersionResponseHandler(this));
    }

    @Override
    public final void onReceiveBroadcast(android.content.Context context, Intent intent) {
        String act = intent.getAction();
        // A broadcast without an action is ignored.
        if (act != null) {
            if (act.equals("cn.cysavik.user.LOGIN")) {
                // LOGIN acts only if the user is logged in when the broadcast arrives, whereas
                // LOGOUT simply recomputes the header from the current state.
                if (User.getCurrentUser().logined()) {
                    updateLoginState(true);
                    registerPushToken();
                }
            } else if (act.equals("cn.cysavik.user.LOGOUT")) {
                updateLoginState(User.getCurrentUser().logined());
            } else if (act.equals("cn.cysavik.user.UPDATE_PROFILE")) {
                int dp = DensityUtils.dp2px(this, 18);
                ImageLoader.getInstance().displayImage(
                        User.getCurrentUser().getAvatar(),
                        avatarView,
                        ImageOptions.createOptions(R.drawable.icon_avatar, dp, 0));
            } else if (act.equals("cn.cysavik.shopcart.UPDATE")) {
                new StringBuilder("onDFBroadcastReceive: ").append(
                        User.getCurrentUser().getCart_items()
                );

                // The cart button and its badge share one visibility and show while the cart has
                // items.
                int flag = User.getCurrentUser().getCart_items() > 0 ? View.VISIBLE : View.INVISIBLE;
                cartButton.setVisibility(flag);
                cartBadge.setVisibility(flag);
            } else if (act.equals("cn.cysavik.user.MSG_READ")) {
                // Message counts are read only for a logged-in user.
                if (User.getCurrentUser().logined()) {
                    updateMessageBadge();
                }
            } else if (act.equals("cn.cysavik.app.status.UPDATE")) {
                postAppStatus();
            }
        }
    }

    @Override
    public void onTabSelect(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onTabReselect(int position) {

    }

    public final void showMessagePopup(String message, String url) {
        // Each call inflates a fresh full-screen popup and replaces popupWindow; the confirm
        // listener gets the url. This method builds and wires the popup but does not show it.
        View popupView = getLayoutInflater().inflate(R.layout.popup_message, null, false);

        popupWindow = new PopupWindow(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupView.setOnTouchListener(new MessagePopupTouchListener(this));
        popupMessage = (TextView) popupView.findViewById(R.id.popup_message_tv);
        popupTitle = (TextView) popupView.findViewById(R.id.message_title_tv);

        popupMessage.setText(message);

        popupConfirmText = (TextView) popupView.findViewById(R.id.popup_confirm_tv);
        popupDismissText = (TextView) popupView.findViewById(R.id.popup_cancel_tv);
        popupDismissText.setOnClickListener(new MessagePopupCancelListener(this));
        popupConfirmText.setOnClickListener(new MessagePopupConfirmListener(this, url));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tab button both animates the indicator and scrolls the pager: feed to 0, shop
            // to 1, topic to 2.
            case R.id.main_btn_feed:
                animateIndicator(0);
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.main_btn_topic:
                animateIndicator(2);
                viewPager.setCurrentItem(2, true);
                break;
            case R.id.main_btn_shop:
                animateIndicator(1);
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.user_avatar_img:
            // The avatar and the user button lead to the same screen.
            case R.id.user_btn: {
                Intent intent = new Intent();
                intent.setClass(this, MyActivity.class);
                startActivity(intent);

                break;
            }
            case R.id.shopcart_btn:
                startActivity(new Intent(this, ShopCartActivity.class));
                break;
            case R.id.search_btn: {
                Intent intent = new Intent();
                intent.setClass(this, SearchGuideActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.main_btn_fashion:
                viewPager.setCurrentItem(1);
                break;

            default:
                break;
        }
    }


}
