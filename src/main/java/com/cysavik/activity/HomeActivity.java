/*
 * Runs the home screen: a drawer of menu items whose taps swap fragments into the fl_content
 * frame, with badges and user details read from Globals. Setup is split across the overridden
 * base-class hooks; setupMenu shows lookbookFragment, so it relies on initData having created the
 * fragments. Network replies arrive in onResponse: the version reply is posted to the handler,
 * token replies are dropped and all others go to the registered callback. Back must be pressed
 * twice to finish unless Globals.exitPending is set.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.loopj.android.http.RequestParams;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.common.Globals;
import app.ui2.BrandListFragment;
import app.ui2.CategoryFragment;
import app.ui2.TimelineFragment;
import app.ui2.SettingsFragment;
import app.ui2.WeeklyListFragment;
import app.ui2.TrendCookbookFragment;
import app.ui2.UserCenterFragment;
import com.cysavik.listener.FragmentSwitcher;
import com.cysavik.listener.ResponseListener;
import com.cysavik.push.XmMessageReceiver;
import com.cysavik.views.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements FragmentSwitcher
{

    /**
     * Static, so all instances share these; each run of initData replaces them with new fragments,
     * and switchFragment shows whichever one a menu tap names.
     */
    public static Fragment lookbookFragment;
    public static Fragment settingFragment;
    public static Fragment userFragment;
    public static Fragment categoryFragment;
    public static Fragment brandFragment;
    public static Fragment topicFragment;
    public static Fragment trendFragment;

    //控件
    public DrawerLayout drawerLayout;
    public RelativeLayout leftSlidingTab;

    private FrameLayout contentLayout;

    private MenuItem settingItem;
    MenuItem userItem;
    private MenuItem lookbookItem;
    private MenuItem categoryItem;
    private MenuItem brandItem;
    private MenuItem topicItem;
    private MenuItem trendItem;
    //点击返回键后提示一次，点一次退出一次
    private boolean backPressed = false;

    private int pressCount = 0;

    /**
     * Takes every reply that onResponse does not handle itself; while it is null those replies are
     * dropped.
     */
    private ResponseListener callback;
    private LocationManagerProxy locationManager;

    private TextView tvVersion;
    private TextView tvContent;
    private TextView tvUpdate;
    private TextView tvCancel;
    /**
     * Full-screen popup built once by initUpdatePopup, whose text views are held in the four
     * fields above.
     */
    private PopupWindow updatePopup;

    private float appVersion;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread creating
     * the activity; handleMessage and the runnables posted by switchFragment run there.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // 1 is the code onResponse gives the version reply, and msg.obj then holds the raw
            // response string.
            if (msg.what == 1)
            {
                try
                {
                    JSONObject json = new JSONObject((String) msg.obj);

                    Log.e("json==>", (String) msg.obj);

                    // Expects an "android" object with a numeric "ver"; a body that is not JSON,
                    // or a missing key, throws, and the catch below only prints the trace.
                    JSONObject data = json.getJSONObject("android");

                    Double ver_android = data.getDouble("ver");
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    };

    @Override
    public void switchFragment(final Fragment fragment) {
        // Drawers close first; the replace runs 70 ms later through the handler, so it does not
        // happen in the same step as the close.
        drawerLayout.closeDrawers();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Replace removes any fragment already in fl_content, so only one menu fragment is
                // shown at a time.
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
            }
        }, 70);
    }

    private AMapLocationListener locationListener = new AMapLocationListener()
    {

        @Override
        public void onLocationChanged(Location location)
        {
        }

        @Override
        public void onLocationChanged(AMapLocation location)
        {
        }

        @Override
        public void onProviderDisabled(String provider)
        {
        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    };

    @Override
    protected void onDestroy()
    {
        // Guards the case where setupMenu never ran, so no location manager was obtained.
        if (locationManager != null)
        {
            locationManager.removeUpdates(locationListener);
        }
        // Clears the receiver's reference only if it still points here, so a newer HomeActivity
        // that registered itself is not unhooked.
        if (XmMessageReceiver.activity == this)
            XmMessageReceiver.activity = null;
        super.onDestroy();
    }

    public void setCallback(ResponseListener callback) {

        this.callback = callback;
    }

    @Override
    public void onResponse(String methodName, String response)
    {
        Log.e("requestname", "response");
        // methodName must not be null, since equals is called on it.
        if (methodName.equals("iostoken")) {
            return;
        } else if (methodName.equals("version")) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = response;
            handler.sendMessage(msg);
        } else {
            if (callback != null) {
                callback.onResponse(methodName, response);
            }
        }
    }

    @Override
    public void onRequestDone(String methodName, String id, String request_status)
    {
        // Badges are refreshed after any request finishes, whatever its name or status.
        updateBadges();

    }

    @Override
    public void setLayout()
    {
        setContentView(R.layout.activity_home);
        // activity_home is the live home's layout: show the old views in its frame's place, fl_content the content
        findViewById(R.id.fragment_container).setVisibility(View.GONE);
        findViewById(R.id.old_home).setVisibility(View.VISIBLE);
        findViewById(R.id.container).setVisibility(View.GONE);
    }


    @Override
    public void initViews()
    {
        // These lookups must run before setupMenu and bindListeners, which use the menu item
        // fields.
        drawerLayout = (DrawerLayout) findViewById(R.id.dl_mune);
        contentLayout = (FrameLayout) findViewById(R.id.fl_content);
        settingItem = (MenuItem) findViewById(R.id.mune_setting);

        userItem = (MenuItem) findViewById(R.id.mune_user);
        lookbookItem = (MenuItem) findViewById(R.id.mune_lookbook);
        categoryItem = (MenuItem) findViewById(R.id.mune_category);
        brandItem = (MenuItem) findViewById(R.id.mune_brand);
        topicItem = (MenuItem) findViewById(R.id.mune_topic);
        trendItem = (MenuItem) findViewById(R.id.mune_trend);

        leftSlidingTab = (RelativeLayout) findViewById(R.id.left_sliding_tab);
    }

    @Override
    public void setupMenu()
    {

        settingItem.setIcon(R.drawable.setting);
        settingItem.setTitle("设置");


        userItem.setIcon(R.drawable.avatar);
        userItem.setTitle("登录");

        lookbookItem.setIcon(R.drawable.lookbook);
        lookbookItem.setTitle("精选笔记");

        categoryItem.setIcon(R.drawable.category);
        categoryItem.setTitle("时装类别");

        brandItem.setIcon(R.drawable.brand);
        brandItem.setTitle("时装品牌&设计师");

        topicItem.setIcon(R.drawable.topic);
        topicItem.setTitle("精彩专题");

        trendItem.setIcon(R.drawable.trend);
        trendItem.setTitle("趋势指南");

        // Opens on the lookbook screen; this reads the static field, which is null until initData
        // has filled it.
        switchFragment(lookbookFragment);


        locationManager = LocationManagerProxy.getInstance(this);

        // Updates asked for here go to locationListener until onDestroy removes them.
        locationManager.requestLocationData("lbs", 2000, 10, locationListener);
    }

    @Override
    public void initData()
    {
        Globals.currentActivity = "HomeActivity";
        Globals.readCurrentUser();
        initUpdatePopup();
        XmMessageReceiver.activity = this;
        lookbookFragment = new TimelineFragment();
        settingFragment = new SettingsFragment();
        userFragment = new UserCenterFragment();
        categoryFragment = new CategoryFragment();
        brandFragment = new BrandListFragment();
        topicFragment = new WeeklyListFragment();
        trendFragment = new TrendCookbookFragment();

        // params and request come from the base activity; this first set is sent only when a token
        // exists.
        params = new RequestParams();
        params.put("type", 3);
        PackageManager manager = this.getPackageManager();
        String version = "";

        PackageInfo info = null;

        try
        {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        version = info.versionName;

        Log.e("ver==>", version);
        // versionName must parse as a float: "2.1" gives 2.1f, while a name like "2.1.3" throws
        // NumberFormatException.
        appVersion = Float.valueOf(version);

        // The token is registered only when one is stored; user_id is added only when a user is
        // also loaded.
        if (!StringUtils.isEmpty(Globals.token))
        {

            params.put("token", Globals.token);

            if (Globals.user != null)
            {

                params.put("user_id", Globals.user.profile.id);
            }

            params.put("app_ver", version);
            params.put("os_ver", android.os.Build.VERSION.RELEASE);
            params.put("dname", android.os.Build.MODEL);
            request("iostoken", params);
        }

        // Trace for release "4.4.2": the loop takes "4", then "4", stops after two parts, giving
        // "44", which becomes 44 and then 440. For "5.1" the loop takes "5" and stops, since "1"
        // has no dot, so the value becomes 500.
        String os_version_code = "";
        String os_version = Build.VERSION.RELEASE;
        int index = 0;

        // joins at most the first two dot-separated parts of the release string
        while (os_version.indexOf(".") >= 0 && index < 2)
        {
            os_version_code += os_version.substring(0, os_version.indexOf("."));
            os_version = os_version.substring(os_version.indexOf(".") + 1);
            index++;
        }

        // a release without a dot (e.g. "10") is a major version alone: "10" gives 1000
        if (os_version_code.length() == 0)
        {
            os_version_code = os_version + "00";
        }

        Globals.osVersionCode = Integer.valueOf(os_version_code);
        // Scales the value to at least three digits: 44 becomes 440 and 5 becomes 500.
        while (Globals.osVersionCode < 100)
        {

          Globals.osVersionCode*=10;
        }
        Log.e("android.os.Build.VERSION.RELEASE==>", android.os.Build.VERSION.RELEASE + "--" + Globals.osVersionCode);

        // A fresh params object, so the version request does not carry the token fields added
        // above.
        params = new RequestParams();
        params.put("android", "1");
        request("version", params);
    }

    @Override
    public void bindListeners()
    {
        settingItem.setOnClickListener(this);
        userItem.setOnClickListener(this);
        lookbookItem.setOnClickListener(this);
        categoryItem.setOnClickListener(this);
        brandItem.setOnClickListener(this);
        topicItem.setOnClickListener(this);
        trendItem.setOnClickListener(this);
    }

    @Override
    public void refreshUserInfo()
    {

        // Cancels any pending back-to-exit, as onClick does.
        backPressed = false;
        Globals.readCurrentUser();
        if (Globals.user != null)
        {

            // The default icon is set first so it shows until the avatar image, if any, finishes
            // loading into the icon view.
            userItem.setIcon(R.drawable.avatar);

            if (!StringUtils.isEmpty(Globals.user.profile.nickname))
            {
                // The title changes only for a non-empty nickname; otherwise it keeps its earlier
                // text.
                userItem.setTitle(Globals.user.profile.nickname);
            }

            if (!StringUtils.isEmpty(Globals.user.profile.avatarUrl))
            {
                Log.e("avatar_100==>", Globals.user.profile.avatarUrl);
                // The listener's callbacks are all empty, so load success or failure changes
                // nothing beyond what ImageLoader does to the view.
                ImageLoader.getInstance().displayImage(Globals.user.profile.avatarUrl, userItem.getIconView(), new ImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String s, View view)
                    {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason)
                    {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view)
                    {
                    }
                });

            }

        }

        updateBadges();
    }

    public void resetAvatar()
    {
        // Restores the menu item to its logged-out look, matching what setupMenu first sets.
        userItem.setIcon(R.drawable.avatar);
        userItem.setTitle("登录");

    }

    public void updateBadges()
    {

        // The user dot shows if any one of the three flags is set; all three must be false to hide
        // it.
        if (Globals.hasNewComment || Globals.hasNewLike || Globals.hasNewFollow)
        {
            userItem.setDotVisibility(View.VISIBLE);
        }
        else
        {
            userItem.setDotVisibility(View.GONE);
        }

        if (Globals.trendCount > 0)
        {
            // All three count badges get the same Globals.badgeText; only their visibility depends
            // on each item's own count.
            trendItem.setCountVisibility(View.VISIBLE, Globals.badgeText);
        }
        else
        {
            trendItem.setCountVisibility(View.GONE, Globals.badgeText);
        }

        if (Globals.lookbookCount > 0)
        {

            lookbookItem.setCountVisibility(View.VISIBLE, Globals.badgeText);
        }
        else
        {
            lookbookItem.setCountVisibility(View.GONE, Globals.badgeText);
        }

        if (Globals.topicCount > 0)
        {
            topicItem.setCountVisibility(View.VISIBLE, Globals.badgeText);
        }
        else
        {
            topicItem.setCountVisibility(View.GONE, Globals.badgeText);
        }
    }

    public void initUpdatePopup()
    {

        View popupView = getLayoutInflater().inflate(R.layout.cysavik_update, null, false);

        updatePopup = new PopupWindow(popupView);

        updatePopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        updatePopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        updatePopup.setFocusable(true);
        // Returning true consumes every touch on the popup's content, so touches do not pass
        // through to what lies below.
        popupView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {

                return true;
            }
        });

        tvVersion = (TextView) popupView.findViewById(R.id.tv_ver);
        tvContent = (TextView) popupView.findViewById(R.id.tv_content);
        tvUpdate = (TextView) popupView.findViewById(R.id.tv_update);
        tvCancel = (TextView) popupView.findViewById(R.id.tv_cancel);
    }

    @Override
    public void onClick(View view)
    {

        switch (view.getId())
        {

            case R.id.mune_setting:

                switchFragment(settingFragment);

                break;

            case R.id.mune_user:

                // Logged-in users go to their center; anyone else is sent to LoginActivity and the
                // fragment stays as it is.
                if (Globals.user != null)
                {
                    // Only the comment and like flags are cleared here; hasNewFollow stays set, so
                    // the dot can remain.
                    Globals.hasNewComment = false;
                    Globals.hasNewLike = false;
                    updateBadges();
                    switchFragment(userFragment);

                }
                else
                {

                    openActivity(LoginActivity.class);
                }

                break;

            case R.id.mune_lookbook:

                // The count is zeroed before updateBadges so the badge hides at once; topic and
                // trend below follow the same order.
                Globals.lookbookCount = 0;
                updateBadges();
                switchFragment(lookbookFragment);

                break;

            case R.id.mune_category:

                switchFragment(categoryFragment);

                break;

            case R.id.mune_brand:

                switchFragment(brandFragment);

                break;

            case R.id.mune_topic:
                Globals.topicCount = 0;
                updateBadges();
                switchFragment(topicFragment);

                break;

            case R.id.mune_trend:
                Globals.trendCount = 0;
                updateBadges();
                switchFragment(trendFragment);

                break;

            default:

                break;
        }

        // Any menu tap, even one on an unknown id, cancels a pending back-to-exit.
        backPressed = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Trace: first back with backPressed false shows the toast and the toggle below makes
            // it true; a second back finishes and toggles it back to false.
            if (backPressed) {
                finish();

            } else {
                // When exitPending is 1 a single back finishes; the flag is cleared, and
                // backPressed is toggled here and again below, so it stays false.
                if (Globals.exitPending == 1) {
                    Globals.exitPending = 0;
                    finish();
                    backPressed = !backPressed;
                } else {

                    ToastUtils.show(this, "再按一次退出！");
                }
            }

            backPressed = !backPressed;
        }

        // Only back is reported as handled; other keys reach the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
