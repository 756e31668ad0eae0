/*
 * Hosts a three-page home pager (a TimelineFragment, a TrendCookbookFragment and a MineFragment)
 * under a top bar with tab indicators. initViews must run before initData and bindListeners, since
 * both use the views it looks up. initData builds the fragments and both popups, then sends the
 * token upload and version requests and parses district data once into AppConfig.districts. The
 * fragments report scroll distances, and the top bar slides out or back in accordingly, with
 * topShown recording its state. The version reply is passed to handler for processing.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.cysavik.adapter.HomePagerAdapter;
import com.cysavik.model.Area;
import com.cysavik.listener.ActivityCallback;
import com.cysavik.listener.OnScrollDistanceListener;
import com.cysavik.util.AppConfig;
import app.calendar.AssetReader;
import app.calendar.AppConstants;
import app.calendar.ImageOptions;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.User;
import com.cysavik.push.XmMessageReceiver;
import com.qihoo.appstore.updatelib.UpdateManager;

import app.ui2.MineFragment;
import app.ui2.TimelineFragment;
import app.ui2.TrendCookbookFragment;

import java.util.ArrayList;
import java.util.List;

import com.loopj.android.http.RequestParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeNewActivity extends HomeActivity implements
		ViewPager.OnPageChangeListener, ActivityCallback,
		OnScrollDistanceListener {
	private Button backButton, rightButton;
	/**
	 * Shared statically; onDestroy clears it only while it still points at this instance's pager,
	 * so a pager belonging to a newer instance is left in place.
	 */
	public static ViewPager viewPager;
	private TextView titleText;
	private HomePagerAdapter pagerAdapter;
	View selectedView;
	private View trendView, moreView;
	private TextView selectedText, trendText, moreText;
	private LinearLayout tabLayout, categoryLayout, subjectLayout,
			brandLayout, searchLayout;
	private FrameLayout selectedLayout, trendLayout, moreLayout;
	private View lineView;
	private PopupWindow morePopup;
	private List fragmentList;
	private ImageView icoView;
	/**
	 * Receives the hide-top runnable, the delayed menu setup and the version reply (message what
	 * 1).
	 */
	private Handler handler = new HomeHandler(this);
	/**
	 * True while the top bar is in view. onScrollDistance animates only when this flag changes, so
	 * a run of scroll events in one direction starts a single hide or show.
	 */
	boolean topShown = true;
	private ImageView avatarView, messageView;
	String label;
	TextView versionText, contentText;
	private TextView updateButton, cancelButton;
	PopupWindow updatePopup;
	int versionCode;

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_homenew);
	}

	@Override
	public void initViews() {
		selectedText = (TextView) findViewById(R.id.tv_selected);
		trendText = (TextView) findViewById(R.id.tv_trend);
		moreText = (TextView) findViewById(R.id.tv_more);
		selectedView = findViewById(R.id.view_selected);
		trendView = findViewById(R.id.view_trend);
		moreView = findViewById(R.id.view_more);
		viewPager = (ViewPager) findViewById(R.id.pager);
		moreLayout = (FrameLayout) findViewById(R.id.ll_more);
		trendLayout = (FrameLayout) findViewById(R.id.ll_trend);
		selectedLayout = (FrameLayout) findViewById(R.id.ll_selected);
		icoView = (ImageView) findViewById(R.id.iv_ico);
		rightButton = (Button) findViewById(R.id.btn_newright);
		backButton = (Button) findViewById(R.id.btn_newback);
		titleText = (TextView) findViewById(R.id.tv_newtitle);
		topLayout = (LinearLayout) findViewById(R.id.ll_top);
		topBar = (LinearLayout) findViewById(R.id.rl_top);
		tabLayout = (LinearLayout) findViewById(R.id.ll_tab);
		lineView = findViewById(R.id.view_line);
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		messageView = (ImageView) findViewById(R.id.iv_messge);
	}

	/**
	 * Hides all three indicators, then shows the one passed in.
	 */
	private void showTab(View view) {
		selectedView.setVisibility(View.INVISIBLE);
		trendView.setVisibility(View.INVISIBLE);
		moreView.setVisibility(View.INVISIBLE);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Static entry that switches the tab indicator through showTab from outside an instance.
	 */
	static void access$300(HomeNewActivity activity, View view) {
		activity.showTab(view);
	}

	/**
	 * Clears topShown; onScrollDistance sets it back to true when the show animation starts.
	 */
	static void access$1200(HomeNewActivity activity) {
		activity.topShown = false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int currentFragment, float offset, int offsetPixels) {
		// The position is the leftmost page in view, so while dragging from page 0 toward page 1
		// the indicator stays on 0 until page 1 fills the screen. onPageShown runs on every scroll
		// callback, not once per page change.
		switch (currentFragment) {
		case 0:
			dateReviewFragment.onPageShown();
			showTab(selectedView);
			break;
		case 1:
			trendFragment.onPageShown();
			showTab(trendView);
			break;
		case 2:
			// Page 2 has no fragment reference here, so only the indicator changes.
			showTab(moreView);
			break;

		default:
			break;
		}

	}

	@Override
	public void onScrollDistance(int oldDistance, int newDistance) {
		Log.e("distance==>", oldDistance + "--" + newDistance);
		// A growing distance hides the bar, and a shrinking one shows it again; equal distances
		// change nothing.
		if (topShown && newDistance > oldDistance) {
			handler.post(new HideTopRunnable(this));
		} else if (!topShown && newDistance < oldDistance) {
			// slide the top bar back in from above
			ObjectAnimator animator = ObjectAnimator.ofFloat(topLayout, "translationY",
					new float[] { -topBar.getHeight(), 0.0F });
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.addListener(new ShowTopAnimatorListener(this));
			animator.start();
			// Set when the animation starts rather than when it ends, so further scroll-up events
			// during the animation don't start another one.
			topShown = true;
		}
	}

	final void dismissMorePopup() {
		if (morePopup != null)
			morePopup.dismiss();
	}

	@Override
	public void setupMenu() {
		showTab(moreView);
		// The indicator moves at once; the menu work runs 200 ms later on handler.
		handler.postDelayed(new SetupMenuRunnable(this), 200);
	}

	TrendCookbookFragment trendFragment;
	TimelineFragment dateReviewFragment;

	@Override
	public void initData() {
		UpdateManager.a(this);
		// List order fixes the pager positions: 0 date review, 1 trend, 2 more. onClick and
		// onPageScrolled rely on this order.
		fragmentList = new ArrayList();
		dateReviewFragment = new TimelineFragment();
		dateReviewFragment.setListener(this);
		fragmentList.add(dateReviewFragment);
		trendFragment = new TrendCookbookFragment();
		trendFragment.setListener(this);
		fragmentList.add(trendFragment);
		fragmentList.add(new MineFragment());
		pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(),
				fragmentList);
		// Registers this instance with the push receiver; onDestroy removes it only if it is still
		// this instance.
		XmMessageReceiver.activity = this;
		viewPager.setAdapter(pagerAdapter);
		titleText.setVisibility(View.GONE);
		icoView.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.btn_mune_selector);
		View view = LayoutInflater.from(this).inflate(R.layout.more_window,
				null, false);
		// Full-screen, focusable popup; MorePopupTouchListener receives touches on its root view.
		morePopup = new PopupWindow(view);
		morePopup.setWidth(LayoutParams.MATCH_PARENT);
		morePopup.setHeight(LayoutParams.MATCH_PARENT);
		morePopup.setFocusable(true);
		view.setOnTouchListener(new MorePopupTouchListener(this));
		subjectLayout = (LinearLayout) view.findViewById(R.id.ll_subject);
		brandLayout = (LinearLayout) view.findViewById(R.id.ll_brand);
		categoryLayout = (LinearLayout) view.findViewById(R.id.ll_category);
		subjectLayout.setOnClickListener(this);
		brandLayout.setOnClickListener(this);
		categoryLayout.setOnClickListener(this);
		searchLayout = (LinearLayout) view.findViewById(R.id.ll_search);
		// Both start hidden; refreshUserInfo decides their final state.
		messageView.setVisibility(View.GONE);
		avatarView.setVisibility(View.GONE);
		initUpdatePopup();
		// type 3 belongs to the token upload below.
		requestParams = new RequestParams();
		requestParams.put("type", 3);
		PackageManager manager = getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			info = null;
		}
		String version = info.versionName;
		Log.e("ver==>", version);
		versionCode = info.versionCode;
		// The token upload goes out only when a pending token exists, and user_id is added only
		// for a logged-in user.
		if (!StringUtils.isEmpty(AppConstants.pendingToken)) {
			requestParams.put("token", AppConstants.pendingToken);
			if (User.getCurrentUser().logined()) {
				requestParams.put("user_id", User.getCurrentUser().getUserId());
			}
			requestParams.put("app_ver", version);
			requestParams.put("os_ver", android.os.Build.VERSION.RELEASE);
			requestParams.put("dname", android.os.Build.MODEL);
			sendRequest("iostoken", requestParams);
		}
		// numeric OS version built from the release string, scaled to at least 100
		String osVersion = android.os.Build.VERSION.RELEASE;
		// Joins at most the first two dot-separated parts. For "4.4.2", the first pass gives "4"
		// and the second gives "44", leaving osVersion at "2"; 44 then becomes 440. A release with
		// no dot, such as "9", leaves versionName empty and falls back to the whole string, so 9
		// becomes 900.
		String versionName = "";
		int dotIndex = 0;
		while (osVersion.indexOf(".") >= 0 && dotIndex < 2) {
			versionName += osVersion.substring(0, osVersion.indexOf("."));
			osVersion = osVersion.substring(osVersion.indexOf(".") + 1);
			dotIndex++;
		}
		if (versionName.length() == 0) {
			versionName = osVersion;
		}
		AppConfig.osVersion = Integer.valueOf(versionName);
		// Multiplies by 10 until the value is at least 100, so 44 becomes 440 and 10 becomes 100;
		// values of 100 or more stay as they are.
		while (AppConfig.osVersion < 100) {
			AppConfig.osVersion *= 10;
		}
		Log.e("android.os.Build.VERSION.RELEASE==>",
				android.os.Build.VERSION.RELEASE + "--" + AppConfig.osVersion);
		// A fresh params object, so the type and token fields are not sent with the version
		// request.
		requestParams = new RequestParams();
		requestParams.put("android", "1");
		sendRequest("version", requestParams);
		// Parses only while AppConfig.districts is null. The list is assigned before parsing, so a
		// JSONException keeps the provinces added so far, and later calls do not retry.
		if (AppConfig.districts == null) {
			AppConfig.districts = new ArrayList();
			districtJson = AssetReader.readAssetText("district.json", this);
			try {
				districtArray = new JSONArray(districtJson);
				for (int i = 0; i < districtArray.length(); i++) {
					currentProvince = new Area();
					JSONObject tempJson = districtArray.getJSONObject(i);
					if (tempJson.has("id"))
						currentProvince.id = tempJson.getString("id");
					if (tempJson.has("name"))
						currentProvince.name = tempJson.getString("name");
					JSONArray citiesJsonArray = null;
					// A province without subs keeps Area's default subs value.
					if (tempJson.has("subs"))
						citiesJsonArray = tempJson.getJSONArray("subs");
					if (citiesJsonArray != null) {
						currentProvince.subs = new ArrayList();
						for (int j = 0; j < citiesJsonArray.length(); j++) {
							currentCity = new Area();
							JSONObject tempJson2 = citiesJsonArray
									.getJSONObject(j);
							if (tempJson2.has("id"))
								currentCity.id = tempJson2.getString("id");
							if (tempJson2.has("name"))
								currentCity.name = tempJson2.getString("name");
							currentProvince.subs.add(currentCity);
						}
					}
					// Each province is added after its cities have been filled in, and also when
					// subs is absent.
					AppConfig.districts.add(currentProvince);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.e("W--H==>", CysavikApplication.screenWidth + "---"
				+ CysavikApplication.screenHeight);
	}

	@Override
	public void bindListeners() {
		// Tab clicks only move the pager; the indicator follows through onPageScrolled.
		moreLayout.setOnClickListener(this);
		selectedLayout.setOnClickListener(this);
		trendLayout.setOnClickListener(this);
		viewPager.addOnPageChangeListener(this);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		avatarView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The three more-popup items open OtherActivity on tabs 1, 2 and 3 and then close the
		// popup.
		case R.id.ll_subject:
			intent = new Intent(this, OtherActivity.class);
			intent.putExtra("tab", 1);
			startActivity(intent);
			dismissMorePopup();
			break;
		case R.id.ll_brand:
			intent = new Intent(this, OtherActivity.class);
			intent.putExtra("tab", 2);
			startActivity(intent);
			dismissMorePopup();
			break;
		case R.id.ll_category:
			intent = new Intent(this, OtherActivity.class);
			intent.putExtra("tab", 3);
			startActivity(intent);
			dismissMorePopup();
			break;
		case R.id.ll_more:
			// These indices match the fragmentList order built in initData.
			viewPager.setCurrentItem(2);
			break;
		case R.id.ll_trend:
			viewPager.setCurrentItem(1);
			break;
		case R.id.ll_selected:
			viewPager.setCurrentItem(0);
			break;
		case R.id.btn_newright:
			// A logged-in user goes to OtherActivity tab 5; otherwise LoginActivity opens.
			if (User.getCurrentUser().logined()) {
				intent = new Intent(this, OtherActivity.class);
				intent.putExtra("tab", 5);
				startActivity(intent);
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		// The back button opens tab 4 rather than finishing.
		case R.id.btn_newback:
			intent = new Intent(this, OtherActivity.class);
			intent.putExtra("tab", 4);
			startActivity(intent);
			break;
		case R.id.iv_avatar:
			// Taps while logged out do nothing; refreshUserInfo hides the avatar in that case
			// anyway. Opening tab 5 hides the message dot and resets the count to 0.
			if (User.getCurrentUser().logined()) {
				intent = new Intent(this, OtherActivity.class);
				intent.putExtra("tab", 5);
				messageView.setVisibility(View.GONE);
				startActivity(intent);
				if (User.getCurrentUser().getMsg_count() > 0)
					User.getCurrentUser().setMsg_count(0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		Log.e("onPageSelected", position + "");
	}

	@Override
	public void refreshUserInfo() {
		// When logged in, the avatar takes the right button's place, loaded as a rounded image or
		// the default drawable when there is no avatar URL.
		if (User.getCurrentUser().logined()) {
			if (!StringUtils.isEmpty(User.getCurrentUser().getAvatar()))
				ImageLoader.getInstance().displayImage(
						User.getCurrentUser().getAvatar(),
						avatarView,

						ImageOptions.createRoundedOptions(80));
			else
				avatarView.setImageResource(R.drawable.default_avatar_236);
			rightButton.setVisibility(View.GONE);
			avatarView.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
			avatarView.setVisibility(View.GONE);
		}
		// The message dot needs both a login and an unread count above 0.
		if (User.getCurrentUser().logined()
				&& User.getCurrentUser().getMsg_count() > 0)
			messageView.setVisibility(View.VISIBLE);
		else
			messageView.setVisibility(View.GONE);
	}

	@Override
	public void onRequestDone(String taskType, String job, String code) {
		super.onRequestDone(taskType, job, code);
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points at this instance, so a newer instance registered since
		// then keeps its reference.
		if (XmMessageReceiver.activity == this)
			XmMessageReceiver.activity = null;
		if (viewPager != null && viewPager.getContext() == this)
			viewPager = null;
		super.onDestroy();
	}

	/**
	 * This home has no drawer menu, so the badges HomeActivity refreshes after each request are
	 * this screen's own: the avatar and its message dot.
	 */
	@Override
	public void updateBadges() {
		refreshUserInfo();
	}

	@Override
	public void onResponse(String requestName, String result) {
		Log.e("requestname", "response");
		// The token upload reply is dropped. The version reply goes to handler as message 1
		// carrying the raw text, and any other request falls through to HomeActivity.
		if (requestName.equals("iostoken")) {
			// the token upload needs no handling
		} else if (requestName.equals("version")) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = result;
			handler.sendMessage(msg);
		} else {
			super.onResponse(requestName, result);
		}
	}

	@Override
	public void initUpdatePopup() {
		// Uses the same full-screen, focusable setup as the more popup; the cancel and update
		// buttons get listeners built with this activity.
		View view = getLayoutInflater().inflate(
				R.layout.cysavik_update, null, false);
		updatePopup = new PopupWindow(view);
		updatePopup.setWidth(LayoutParams.MATCH_PARENT);
		updatePopup.setHeight(LayoutParams.MATCH_PARENT);
		updatePopup.setFocusable(true);
		view.setOnTouchListener(new UpdatePopupTouchListener(this));
		versionText = (TextView) view.findViewById(R.id.tv_ver);
		contentText = (TextView) view.findViewById(R.id.tv_content);
		updateButton = (TextView) view.findViewById(R.id.tv_update);
		cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
		cancelButton.setOnClickListener(new UpdateCancelListener(this));
		updateButton.setOnClickListener(new UpdateConfirmListener(this));
	}

	/**
	 * Scratch values used by the district parsing in initData.
	 */
	private Area currentProvince, currentCity;
	private JSONArray districtArray;
	private String districtJson;
	/**
	 * topLayout is the view that is animated; the height of topBar sets how far it moves.
	 */
	LinearLayout topLayout, topBar;
}
