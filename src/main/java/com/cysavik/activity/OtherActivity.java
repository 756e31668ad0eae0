/*
 * Hosts the main screen's side drawer: each menu item swaps a fragment into the content area, some
 * items carry a dot or badge for unread data, and a full-screen popup offers an app update.
 * initData reads the start tab, creates the seven fragments in static fields, registers the push
 * token when one is stored, derives AppData.osVersion and asks the server for "version". Replies
 * come back through onResponse, which queues the version reply to handler2 and forwards other
 * actions to the listener set by setCallback. Fragment switches close the drawer first and run on
 * handler2 after a short delay. Badge state lives in AppData and is redrawn by updateBadges after
 * requests, clicks and user refreshes.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.cysavik.listener.FragmentSwitcher;
import com.cysavik.listener.ResponseListener;
import com.cysavik.common.AppData;
import app.ui2.BrandListFragment;
import app.ui2.CategoryFragment;
import app.ui2.TimelineFragment;
import app.ui2.SettingsFragment;
import app.ui2.WeeklyListFragment;
import app.ui2.TrendCookbookFragment;
import app.ui2.UserCenterFragment;
import com.cysavik.push.XmMessageReceiver;
import com.cysavik.views.MenuItem;

public class OtherActivity extends HomeActivity implements FragmentSwitcher {
	/**
	 * Start tab, which initData reads from the "tab" extra; it is 0 until then.
	 */
	private int tabIndex = 0;
	/**
	 * These fields are static, so every instance of this activity shares them. initData replaces
	 * all seven each time it runs, and setupMenu and onClick switch to whatever they hold at that
	 * moment.
	 */
	public static Fragment userFragment2;
	public static Fragment categoryFragment2;
	public static Fragment brandFragment2;
	public static Fragment topicFragment2;
	public static Fragment trendFragment2;
	public static Fragment lookbookFragment2;
	public static Fragment settingFragment2;

	public DrawerLayout drawerLayout2;
	private FrameLayout contentLayout2;
	private MenuItem settingItem2;
	MenuItem userItem2;
	private MenuItem lookbookItem2;
	private MenuItem categoryItem2;
	private MenuItem brandItem2;
	private MenuItem topicItem2;
	private MenuItem trendItem2;
	private boolean isBusy = false;
	PopupWindow updatePopup2;
	public RelativeLayout leftSlidingTab2;
	/**
	 * Receives the delayed fragment switches and the what=1 version message from onResponse.
	 */
	private Handler handler2 = new OtherHandler(this);

	/**
	 * Closes the drawer and schedules the actual swap 70 ms later on handler2 through
	 * SwitchFragmentRunnable, so the change does not happen inside this call. A null fragment is
	 * passed on unchecked.
	 */
	@Override
	public final void switchFragment(Fragment fragment) {
		drawerLayout2.closeDrawers();
		handler2.postDelayed(new SwitchFragmentRunnable(this,fragment), 70);
	}
	
	/**
	 * Set through setCallback and given every reply whose action is neither "iostoken" nor
	 * "version". Only one listener is kept, so a later call replaces the earlier one.
	 */
	private ResponseListener responseListener;
	
	@Override
	public final void setCallback(ResponseListener responseListener) {
		this.responseListener = responseListener;
	}

	@Override
	public final void onResponse(String action, String json2) {
    	Log.e("requestname", "response");
    	if(action.equals("iostoken")){
    		// nothing to do once the token is saved
    	} else if (action.equals("version")) {
			// The version reply is not handled here; it is queued to handler2 as what=1 with the
			// raw JSON in obj.
			Message message;
			message = Message.obtain();
			message.what = 1;
			message.obj = json2;
			handler2.sendMessage(message);
		} else {
			// Replies for other actions are dropped when no listener has been set.
			if (responseListener != null) {
				responseListener.onResponse(action, json2);
			}
		}
	}

	/**
	 * Every finished request, whatever its result code, redraws the badges from AppData.
	 */
	@Override
	public final void onRequestDone(String requestName, String resultCode,
			String errorHappened) {
		updateBadges();
	}

	public OtherActivity() {
	}
	@Override
	public final void setLayout() {
		super.setLayout(); // activity_home with the old views shown, as HomeActivity shows them
	}

	@Override
	public final void initViews() {
		drawerLayout2 = (DrawerLayout) findViewById(R.id.dl_mune);
		contentLayout2 = (FrameLayout) findViewById(R.id.fl_content);
		settingItem2 = (MenuItem) findViewById(R.id.mune_setting);
		userItem2 = (MenuItem) findViewById(R.id.mune_user);
		lookbookItem2 = (MenuItem) findViewById(R.id.mune_lookbook);
		categoryItem2 = (MenuItem) findViewById(R.id.mune_category);
		brandItem2 = (MenuItem) findViewById(R.id.mune_brand);
		topicItem2 = (MenuItem) findViewById(R.id.mune_topic);
		trendItem2 = (MenuItem) findViewById(R.id.mune_trend);
		leftSlidingTab2 = (RelativeLayout) findViewById(R.id.left_sliding_tab);
	}
	
	/**
	 * Maps tabIndex to a start fragment: 1 weekly list, 2 brand list, 3 category, 4 settings, 5
	 * user center. Any other value, such as 0, switches nothing. initData defaults the extra to 1,
	 * so an intent without "tab" opens the weekly list. The fragments come from initData, so it
	 * must have run first or null is switched to.
	 */
	@Override
	public final void setupMenu() {
		switch (tabIndex) {
		case 1:
			switchFragment(topicFragment2);
			break;
		case 2:
			switchFragment(brandFragment2);
			break;
		case 3:
			switchFragment(categoryFragment2);
			break;
		case 4:
			switchFragment(settingFragment2);
			break;
		case 5:
			switchFragment(userFragment2);
			break;
		default:
			break;
		}
	}
	
	@Override
	public final void initData() {
		
		tabIndex = this.getIntent().getIntExtra("tab", 1);
		
		AppData.currentPage="HomeActivity";
		AppData.readCurrentUser();
		// The popup views are built here because bindListeners attaches click handlers to its
		// update and cancel buttons.
		initUpdatePopup();
		//初始化推送接收器
		XmMessageReceiver.activity = this;
		//创建各个类别的fragement
		lookbookFragment2 = new TimelineFragment();
		settingFragment2 = new SettingsFragment();
		userFragment2 = new UserCenterFragment();
		categoryFragment2 = new CategoryFragment();
		brandFragment2 = new BrandListFragment();
		topicFragment2 = new WeeklyListFragment();
		trendFragment2 = new TrendCookbookFragment();

		// The first request registers the push token with type 3, the token, the user id when
		// logged in, the app version, the OS release and the device model. It is sent only when a
		// token is already stored, and its "iostoken" reply is ignored in onResponse.
		requestParams = new RequestParams();
		requestParams.put("type", 3);
		
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String ver = info.versionName;
		Log.e("ver==>", ver);
		if(!StringUtils.isEmpty(AppData.pushToken)){
			requestParams.put("token", AppData.pushToken);
			if(AppData.loginData!=null){
				requestParams.put("user_id", AppData.loginData.user.userId);					
			}
			requestParams.put("app_ver", ver);
			requestParams.put("os_ver", android.os.Build.VERSION.RELEASE);
			requestParams.put("dname", android.os.Build.MODEL);
			request("iostoken",
					requestParams);
		}	
		
		//获取手机版本号 int
		String sdkVersion=android.os.Build.VERSION.RELEASE;
		// Joins the leading numeric parts of the release string, keeping only parts followed by a
		// dot and at most two of them: "4.4.2" gives "44", "8.1.0" gives "81" and "5.0" gives "5".
		String relSdkVersion="";
		int s=0;
		while(sdkVersion.indexOf(".")>=0&&s<2){
			relSdkVersion+=sdkVersion.substring(0,sdkVersion.indexOf("."));
			sdkVersion=sdkVersion.substring(sdkVersion.indexOf(".")+1);
			s++;
		}
		// releases such as "9" or "10" have no dot
		if(relSdkVersion.length()==0){
			relSdkVersion=sdkVersion;
		}
		
		AppData.osVersion=Integer.valueOf(relSdkVersion);
		// Scales the number up to at least three digits so releases compare on one scale: 44
		// becomes 440, "9" becomes 900 and 10 stays 100.
		while(AppData.osVersion<100){
			AppData.osVersion=AppData.osVersion*10;
		}
		
		Log.e("android.os.Build.VERSION.RELEASE==>",android.os.Build.VERSION.RELEASE+"--"+AppData.osVersion);
		
		// A fresh RequestParams keeps the token fields out of the version check; its reply arrives
		// in onResponse as "version".
		requestParams = new RequestParams();
		requestParams.put("android", "1");
		request("version", requestParams);
	}

	/**
	 * updateButton and cancelButton are set only by initUpdatePopup, which initData calls, so this
	 * must run after initData.
	 */
	@Override
	public final void bindListeners() {
		settingItem2.setOnClickListener(this);
		userItem2.setOnClickListener(this);
		lookbookItem2.setOnClickListener(this);
		categoryItem2.setOnClickListener(this);
		brandItem2.setOnClickListener(this);
		topicItem2.setOnClickListener(this);
		trendItem2.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * Re-reads the stored user. When logged in, it puts the default avatar back, sets the nickname
	 * if present, then loads the avatar URL asynchronously into the same icon view, so the default
	 * stays when the URL is empty. A logged-out state leaves the item unchanged; resetAvatar
	 * restores it.
	 */
	@Override
	public final void refreshUserInfo() {
		isBusy = false;
		AppData.readCurrentUser();
		// 如果已经登录
		if (AppData.loginData!= null) {
			//加载头像
			userItem2.setIconResource(R.drawable.avatar);
			if(!StringUtils.isEmpty(AppData.loginData.user.nickname)){
				userItem2.setTitle(AppData.loginData.user.nickname);
			}
			if(!StringUtils.isEmpty(AppData.loginData.user.avatar)){
				Log.e("avatar_100==>", AppData.loginData.user.avatar);
				ImageLoader.getInstance().displayImage(AppData.loginData.user.avatar, userItem2.getIconView(), new AvatarLoadListener(this));
			}
		}
		updateBadges();
	}
	
	/**
	 * Returns the user item to its logged-out look: the default avatar and the login title.
	 */
	@Override
	public final void resetAvatar() {
		userItem2.setIconResource(R.drawable.avatar);
		userItem2.setTitle("登录");
	}
	
	@Override
	public final void updateBadges() {
		// The comment flag is never cleared here, so the
		// dot can stay after the user page is opened.
		if(AppData.hasNewLetter || AppData.hasNewFollower || AppData.hasNewComment){
			userItem2.setDotVisibility(View.VISIBLE);
		}else{
			userItem2.setDotVisibility(View.GONE);
		}
		// Each counter badge shows for any positive count and hides at zero. onClick zeroes a
		// counter before opening its page, so that badge disappears at once.
		if(AppData.newTrendCount>0){
			trendItem2.setBadgeVisibility(View.VISIBLE, AppData.density);
		}else{
			trendItem2.setBadgeVisibility(View.GONE, AppData.density);
		}
		if(AppData.newLookbookCount>0){
			lookbookItem2.setBadgeVisibility(View.VISIBLE, AppData.density);
		}else{
			lookbookItem2.setBadgeVisibility(View.GONE, AppData.density);
		}
		if(AppData.newTopicCount>0){
			topicItem2.setBadgeVisibility(View.VISIBLE, AppData.density);
		}else{
			topicItem2.setBadgeVisibility(View.GONE, AppData.density);
		}
	}

	TextView versionText;
	TextView contentText;
	private TextView updateButton;
	private TextView cancelButton;
	@Override
	public final void initUpdatePopup() {
		// Only builds the full-screen, focusable popup and keeps its four text views; nothing in
		// this method shows it.
		View view = getLayoutInflater().inflate(R.layout.cysavik_update,
				null, false);
		updatePopup2 = new PopupWindow(view);
		updatePopup2.setWidth(LayoutParams.MATCH_PARENT);
		updatePopup2.setHeight(LayoutParams.MATCH_PARENT);
		updatePopup2.setFocusable(true);
		view.setOnTouchListener(new UpdatePopupTouchListener(this));
		versionText = (TextView) view.findViewById(R.id.tv_ver);
		contentText = (TextView) view.findViewById(R.id.tv_content);
		updateButton = (TextView) view.findViewById(R.id.tv_update);
		cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
	}

	/**
	 * Address opened by the update button; it must hold a parsable value before that button is
	 * tapped.
	 */
	String downloadUrl;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mune_setting:
			switchFragment(settingFragment2);
			break;
		case R.id.mune_user:
			// Logged-in users have the letter and follower flags cleared before the user page
			// opens. Others are sent to LoginActivity, and the drawer stays open because
			// switchFragment is not called.
			if(AppData.loginData != null){
				AppData.hasNewLetter=false;
				AppData.hasNewFollower=false;
				updateBadges();
				switchFragment(userFragment2);					
			}else{
				this.openActivity(LoginActivity.class);
			}
			break;
		case R.id.mune_lookbook:
			AppData.newLookbookCount = 0;
			updateBadges();
			switchFragment(lookbookFragment2);
			break;
		case R.id.mune_category:
			switchFragment(categoryFragment2);
			break;
		case R.id.mune_brand:
			switchFragment(brandFragment2);
			break;
		case R.id.mune_topic:
			AppData.newTopicCount=0;
			updateBadges();
			switchFragment(topicFragment2);
			break;
		case R.id.mune_trend:
			AppData.newTrendCount = 0;
			updateBadges();
			switchFragment(trendFragment2);
			break;
		case R.id.tv_update:
			// Hands downloadUrl to whatever app handles ACTION_VIEW, then closes the popup.
			intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri uri = Uri.parse(downloadUrl);
			intent.setData(uri);
			startActivity(intent);
			if (updatePopup2 != null) {
				updatePopup2.dismiss();
			}
			break;
		case R.id.tv_cancel:
			if (updatePopup2 != null) {
				updatePopup2.dismiss();
			}
			break;
		}
		// Runs after every click, including ids not listed above.
		isBusy = false;
	}
	/**
	 * Back always finishes the activity and skips the default back handling; other keys go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
