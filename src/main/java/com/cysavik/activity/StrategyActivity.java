/*
 * Shows one strategy fetched from the server by the id passed in the launching intent, then lets
 * the user follow it, share it, and open or follow its related goods. initViews builds the list
 * with a header and footer and starts loadStrategy; when the response parses with code 0,
 * bindStrategy fills the header, the goods panels and the follow count, and installs
 * StrategyContentAdapter, whose rows are the photos, then one footer row, then one row per related
 * goods. The strategy field stays null until that load succeeds, and click handlers, the adapters
 * and the share code all read it. Follow, cart and goods-follow actions open LoginActivity instead
 * when no user is logged in. Sharing goes through an options sheet to five targets; Weibo and QQ
 * results come back through this activity's callback methods.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.cysavik.model.RelatedGoods;
import com.cysavik.model.ShareType;
import com.cysavik.model.Strategy;
import com.cysavik.model.StrategyPhoto;
import com.cysavik.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.common.UiError;
import com.tencent.tauth.Tencent;

import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.common.ScreenUtils;
import app.ui2.OptionsSheet;
import app.share.ShareCallback;
import app.calendar.AppConstants;
import app.calendar.ShareUtils;
import app.calendar.WeiboTokenStore;
import app.text.StyledTextBuilder;

import java.lang.reflect.Type;
import java.util.List;

import me.xiaopan.sketch.SketchImageView;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Besides being the screen, the activity is the click listener for the header buttons, the
 * item-click listener for the main list and the result callback for Weibo and QQ sharing.
 */
public class StrategyActivity extends AppCompatActivity implements OnClickListener, ShareCallback, OnItemClickListener {
	
	/**
	 * Holds the inflated header, the adapter rows and the footer view; the adapter is set only
	 * after the strategy has loaded.
	 */
	private ListView listView;
	/**
	 * Header bar that the goods popup is dropped below.
	 */
	private View anchorView;
	private TextView titleView;
	private ImageButton shareButton;
	private ImageButton followButton;
	private TextView followCountView;
	
	/**
	 * Built lazily on the first tap of the goods panel and reused afterwards, so its list and
	 * height reflect the goods present at that first tap.
	 */
	private PopupWindow goodsPopup;
	
	private String subTitle;
	private View headerView;
	private TextView headerTitleView;
	private TextView headerDescView;
	private RoundedImageView avatarView;
	private TextView authorView;
	private View footerView;
	private TextView footerTextView;
	
	/**
	 * Summary panel with up to three covers, shown only when the strategy has more than one
	 * related goods; singleGoodsPanel is shown for exactly one.
	 */
	private LinearLayout goodsPanel;
	private ImageView goodsCover1;
	private ImageView goodsCover2;
	private ImageView goodsCover3;
	private TextView goodsCountView;
	private LinearLayout singleGoodsPanel;
	
	/**
	 * Null until loadStrategy gets a code-0 response; updateFollowState also writes its fs and
	 * followed fields.
	 */
	private Strategy strategy;
	/**
	 * Overwritten by every request this activity sends; the response callbacks never read it back.
	 */
	private Request request;
	private RequestBody requestParams;
	/**
	 * Taken from the "strategy_id" intent extra; when it is null no request is sent and the screen
	 * stays empty.
	 */
	private String strategyId;
	
	private Oauth2AccessToken accessToken;//微博授权token
	private Tencent tencent;
	/**
	 * Rebuilt on each QQ share before it is handed to Tencent.shareToQQ.
	 */
	private Bundle shareParams;
	/**
	 * Message 2 opens SinaShareActivity using the first photo of the strategy; both paths that
	 * send it follow the non-empty photo check in shareStrategy. Message 3 shows the goods popup
	 * below the header.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 2){
				Intent intent = new Intent(StrategyActivity.this, SinaShareActivity.class);
				intent.putExtra("obj_id", strategyId);
				intent.putExtra("image_url", strategy.photos.get(0).med_photo);
				intent.putExtra("title", getString(R.string.hunter_guide)+"攻略:");
				intent.putExtra("desc", strategy.title);
				intent.putExtra("obj_type", "strategy");
				intent.putExtra("url", ApiUrls.buildHunterGuideUrl(strategyId));
				startActivity(intent);
			}else if(msg.what == 3){
				goodsPopup.showAsDropDown(anchorView);
			}
		}
	};
	
	/**
	 * initViews runs first because it ends by starting the strategy request; the SDK objects are
	 * only needed once the user shares.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_strategy);
		initViews();
		initSdks();
	}
	
	/**
	 * The Weibo AuthInfo is static and built only when it is still null, so it is created once per
	 * process; the stored token may be null or expired, which shareStrategy checks with
	 * isSessionValid.
	 */
	void initSdks(){
		if(CysavikApplication.weiboAuthInfo == null){
			CysavikApplication.weiboAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
					"http://open.weibo.com/apps/YOUR_WEIBO_APP_KEY/privilege/oauth",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		}
		accessToken = WeiboTokenStore.loadWeiboToken(this);
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		Tencent.setIsPermissionGranted(true);
	}
	
	/**
	 * Looks up and wires the screen's views, then reads the intent extras and starts the load.
	 */
	void initViews(){
		listView = (ListView)findViewById(R.id.list);
		anchorView = findViewById(R.id.panel_header);
		ImageButton backButton = (ImageButton)findViewById(R.id.ibtn_back);
		titleView = (TextView)findViewById(R.id.tv_title);
		shareButton = (ImageButton)findViewById(R.id.ibtn_share);
		followButton = (ImageButton)findViewById(R.id.ibtn_follow);
		followCountView = (TextView)findViewById(R.id.tv_follow_count);
		followButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		titleView.setText(R.string.title_strategy);
		
		//add listview header
		headerView = LayoutInflater.from(this).inflate(R.layout.listview_header_strategy, listView, false);
		headerTitleView = (TextView)headerView.findViewById(R.id.tv_strategy_title);
		LinearLayout authorPanel = (LinearLayout)headerView.findViewById(R.id.panel_author);
		headerDescView = (TextView)headerView.findViewById(R.id.tv_desc);
		headerDescView.setVisibility(View.GONE);
		avatarView = (RoundedImageView)authorPanel.findViewById(R.id.iv_avatar);
		authorView = (TextView)authorPanel.findViewById(R.id.tv_author);
		avatarView.setOnClickListener(this);
		// Header and footer are added before bindStrategy sets the adapter, so the list wraps the
		// adapter with them; list positions are then shifted by the one header row, while item ids
		// still come from the wrapped adapter.
		listView.addHeaderView(headerView);
		
		goodsPanel = (LinearLayout)findViewById(R.id.panel_goods);
		goodsCover1 = (ImageView)goodsPanel.findViewById(R.id.iv_cover1);
		goodsCover2 = (ImageView)goodsPanel.findViewById(R.id.iv_cover2);
		goodsCover3 = (ImageView)goodsPanel.findViewById(R.id.iv_cover3);
		goodsCountView = (TextView)goodsPanel.findViewById(R.id.tv_goods_message);
		goodsPanel.setOnClickListener(this);
		
		singleGoodsPanel = (LinearLayout)findViewById(R.id.goods_panel);
		
		//view footerView
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		footerTextView = (TextView)footerView.findViewById(R.id.tv_footer);
		listView.addFooterView(footerView);
		listView.setOnItemClickListener(this);
		
		// Paints the unfollowed state with a null count; the null fs keeps updateFollowState from
		// touching strategy, which is still null here.
		updateFollowState(false, null, 0);
		
		this.strategyId = getIntent().getStringExtra("strategy_id");
		this.subTitle = getIntent().getStringExtra("sub_title");
		// The result is bound asynchronously in the callback below; nothing shown here depends on
		// it yet.
		loadStrategy(strategyId);
	}
	
	/**
	 * Posts strategy_id to the "strategy" endpoint. An empty body, a Gson parse error, a null
	 * result or a non-zero code leave the screen unchanged, and a request failure is ignored.
	 */
	void loadStrategy(String strategyId){
		if(strategyId == null){
			return;
		}
		requestParams = new FormBody.Builder().add("strategy_id", strategyId).build();
		request = new Request.Builder().post(requestParams).url(ApiUrls.buildV5Url("strategy")).build();
		RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
			
			public void onSuccess(String result){
				if(!StringUtils.isEmpty(result)){
					try{
						Type t = new TypeToken<JSONResult<Strategy>>(){}.getType();
						Gson g = new Gson();
						JSONResult<Strategy> r = g.fromJson(result, t);
						// Only code 0 is treated as success; r.data then replaces any earlier
						// strategy before the views are rebound.
						if(r != null && r.code == 0){
							StrategyActivity.this.strategy = r.data;
							bindStrategy();
						}
					}catch(JsonParseException e1){
						e1.printStackTrace();
					}
				}
			}
			
			public void onFailure(String errorMsg) {}
			
			@Override
			public void onReqSuccess(Object result) {
				onSuccess((String)result);
			}
			
			@Override
			public void onReqFailed(Object o) {
				onFailure((String)o);
			}
		}));
	}
	
	/**
	 * Requires a non-null strategy; it is called only from the load callback once the field is
	 * set.
	 */
	void bindStrategy(){
		headerTitleView.setText(strategy.title);
		ImageLoader.getInstance().displayImage(strategy.avatar, avatarView);
		StyledTextBuilder b = new StyledTextBuilder();
		int colorAccent = ContextCompat.getColor(this, R.color.color_author_text);
		// Author name and, on the next line, creation time are both drawn in the author colour at
		// 14sp.
		b.appendWithSpans(strategy.user_name, new ForegroundColorSpan(colorAccent), new AbsoluteSizeSpan(DensityUtils.spToPx(this, 14)));
		b.appendWithSpans("\n" + strategy.create_time, new ForegroundColorSpan(colorAccent), new AbsoluteSizeSpan(DensityUtils.spToPx(this, 14)));
		authorView.setText(b);
		
		// With 5 goods the summary panel shows the covers of goods 0, 1 and 2 and a count of 5;
		// with 1 goods the single-item list is used instead; with none the single panel is hidden
		// and the summary panel keeps its layout visibility.
		if(strategy.goods != null && strategy.goods.size() > 1){
			goodsPanel.setVisibility(View.VISIBLE);
			singleGoodsPanel.setVisibility(View.GONE);
			RelatedGoods goods = strategy.goods.get(0);
			goodsCover1.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(goods.cover, goodsCover1);
			if(strategy.goods.size() > 1){
				goodsCover2.setVisibility(View.VISIBLE);
				goods = strategy.goods.get(1);
				ImageLoader.getInstance().displayImage(goods.cover, goodsCover2);
			}
			if(strategy.goods.size() > 2){
				goodsCover3.setVisibility(View.VISIBLE);
				goods = strategy.goods.get(2);
				ImageLoader.getInstance().displayImage(goods.cover, goodsCover3);
			}
			goodsCountView.setText("相关的"+strategy.goods.size()+"件商品");
		}else if(strategy.goods != null && strategy.goods.size() == 1){
			goodsPanel.setVisibility(View.GONE);
			singleGoodsPanel.setVisibility(View.VISIBLE);
			ListView goodsList = (ListView)singleGoodsPanel.findViewById(R.id.list_goods);
			// This list and the popup list both use RelatedGoodsAdapter, so a row tap is resolved
			// by openGoodsDetail through GoodsItemClickListener.
			goodsList.setAdapter(new RelatedGoodsAdapter(this, strategy.goods));
			goodsList.setOnItemClickListener(new GoodsItemClickListener());
		}else{
			singleGoodsPanel.setVisibility(View.GONE);
		}
		
		// Passing add 0 redraws the icon and the count from fs without changing strategy.followed.
		if(strategy.followed.equals("1")){
			updateFollowState(true, strategy.fs, 0);
		}else{
			updateFollowState(false, strategy.fs, 0);
		}
		// A new adapter is created on every bind, capturing the strategy object current at this
		// point.
		StrategyContentAdapter adapter = new StrategyContentAdapter(this, strategy);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Sends the opposite of the current state: followed "1" posts v "0", anything else, including
	 * a null strategy, posts "1". On code 0 the button and count are flipped through
	 * updateFollowState with -1 or +1.
	 */
	void toggleFollow(){
		
		if(User.getCurrentUser().logined()){
			FormBody.Builder b = new FormBody.Builder();
			// obj_id is read from the intent again; it is the same value as strategyId.
			b.add("type", "6").add("obj_id", getIntent().getStringExtra("strategy_id"));
			b.add("v", (strategy != null && !StringUtils.isEmpty(strategy.followed) && strategy.followed.equals("1"))? "0": "1");
			requestParams = b.build();
			request = new Request.Builder().post(requestParams).url(ApiUrls.buildV5Url("follow")).build();
			RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
				
				public void onSuccess(String result) {
					if(!StringUtils.isEmpty(result)){
						try{
							JSONResult r = JSONCommonResult.fromJsonString(result);
							if(r != null && r.code == 0){
								// The branch uses strategy.followed as it is when the response
								// arrives; updateFollowState then stores the new state.
								if(strategy.followed != null && strategy.followed.equals("1")){
									updateFollowState(false, strategy.fs, -1);
								}else{
									updateFollowState(true, strategy.fs, 1);
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				
				public void onFailure(String errorMsg) {}
				
				@Override
				public void onReqSuccess(Object result) {
					onSuccess((String)result);
				}
				
				@Override
				public void onReqFailed(Object o) {
					onFailure((String)o);
				}
			}));
		}else{
			// Without a login only LoginActivity is opened; the follow is not resent afterwards.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Sets the icon and count colour from followed, then shows fs plus add. For example, fs "12"
	 * with add 1 shows 13 and stores fs "13" and followed "1"; fs "1" with add -1 reaches 0, so
	 * the count text is cleared and fs becomes "0". A null or empty fs only clears the text, which
	 * is what allows the call from initViews before any strategy exists.
	 */
	void updateFollowState(boolean followed, String fs, int add){
		int resId = followed? R.drawable.gw_topic_posts_like_red_bg: R.drawable.gw_topic_posts_like_bg;
		followButton.setBackgroundResource(resId);
		
		resId = ContextCompat.getColor(this, followed? R.color.color_theme_default_highlight: R.color.color_theme_default);
		followCountView.setTextColor(resId);
		
		if(fs != null && fs.length() > 0){
			// fs must hold an integer string here, otherwise parseInt throws.
			Integer intfs = Integer.parseInt(fs) + add;
			if(intfs <= 0){
				followCountView.setText("");
				strategy.fs = "0";
			}else{
				followCountView.setText(String.valueOf(intfs));
				strategy.fs = String.valueOf(intfs);
			}
			// A zero add, as used by bindStrategy, keeps the stored followed flag as it is.
			if(add > 0){
				strategy.followed = "1";
			}else if(add < 0){
				strategy.followed = "0";
			}
		}else{
			followCountView.setText("");
		}
	}
	
	void openLogin(){
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Every target needs a loaded strategy with at least one photo, whose med_photo becomes the
	 * share image; without that no share is started.
	 */
	private void shareStrategy(ShareType shareType){
		Strategy s;
		switch(shareType){
			case SinaWB:
				s = this.strategy;
				if(s != null && s.photos != null && s.photos.size() > 0){
					// A valid saved token goes straight to the share screen through handler
					// message 2; otherwise Weibo authorization runs and its result arrives in
					// onComplete(Oauth2AccessToken).
					if(accessToken != null && accessToken.isSessionValid()){
						handler.sendEmptyMessage(2);
					}else{
						CysavikApplication.weiboApi.authorize(this, this);
					}
				}
				break;
			case WXSession:
				s = this.strategy;
				if(s != null && s.photos != null && s.photos.size() > 0){
					// The WXSession and WXTimeline cases differ only in the fourth argument, 0 or
					// 1; both pass 7 as the last.
					ShareUtils.shareByType(this.strategy.photos.get(0).med_photo, this.strategyId, this.strategy.title, 0, 7);
				}
				// These two static fields are set even when the photo check fails and nothing was
				// shared.
				AppConstants.lastError = "strategy";
				AppConstants.lastMessage = strategyId;
				break;
			case WXTimeline:
				s = this.strategy;
				if(s != null && s.photos != null && s.photos.size() > 0){
					ShareUtils.shareByType(this.strategy.photos.get(0).med_photo, this.strategyId, this.strategy.title, 1, 7);
				}
				AppConstants.lastError = "strategy";
				AppConstants.lastMessage = strategyId;
				break;
			case QQSession:
				s = this.strategy;
				if(s != null && s.photos != null && s.photos.size() > 0){
						// QQSession and QQZone build the same bundle except for summary, which is
						// a fixed string here and theme_title in QQZone, and cflag, which is 2
						// here and 1 there.
						shareParams = new Bundle();
						shareParams.putString("title", this.strategy.title);
						shareParams.putString("targetUrl", ApiUrls.buildHunterGuideUrl(strategyId));
						shareParams.putString("summary", "www.stylehub.example");
						shareParams.putString("imageUrl", this.strategy.photos.get(0).med_photo);
						shareParams.putString("appName", "衣橱助手");
						shareParams.putInt("req_type", 1);
						shareParams.putInt("cflag", 2);
					
						if(tencent == null){
							tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
						}
						Tencent.setIsPermissionGranted(true);
						// The share result is reported back to this activity through
						// onComplete(Object), onCancel or onError(com.tencent.tauth.UiError).
						tencent.shareToQQ(this, shareParams, this);
				}
				break;
			case QQZone:
				s = this.strategy;
				if(s != null && s.photos != null && s.photos.size() > 0){
						shareParams = new Bundle();
						shareParams.putString("title", this.strategy.title);
						shareParams.putString("targetUrl", ApiUrls.buildHunterGuideUrl(strategyId));
						shareParams.putString("summary", this.strategy.theme_title);
						shareParams.putString("imageUrl", this.strategy.photos.get(0).med_photo);
						shareParams.putString("appName", "衣橱助手");
						shareParams.putInt("req_type", 1);
						shareParams.putInt("cflag", 1);
					
						if(tencent == null){
							tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
						}
						Tencent.setIsPermissionGranted(true);
						tencent.shareToQQ(this, shareParams, this);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Forwards results to the Weibo API for its authorization flow and to the Tencent SDK for QQ
	 * share results.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(CysavikApplication.weiboApi != null){
			CysavikApplication.weiboApi.authorizeCallback(this, requestCode, resultCode, data);
		}
		if(tencent != null){
			Tencent.onActivityResultData(requestCode, resultCode, data, this);
		}
		// Results for request codes 10100 and 10102 are additionally passed to
		// Tencent.handleResultData.
		if(requestCode == 10100 || requestCode == 10102){
			Tencent.handleResultData(data, this);
		}
	}
	
	/**
	 * Dispatches by view id across the goods panel, the author avatar, and the back, share and
	 * follow buttons.
	 */
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.panel_goods:
			// Requires a loaded strategy with goods; the panel is only made visible by
			// bindStrategy when there are more than one.
			if(goodsPopup == null){
				View viewContent = getLayoutInflater().inflate(R.layout.layout_popup, null, false);
				goodsPopup = new PopupWindow(viewContent);
				
				ListView goodsList = (ListView)viewContent.findViewById(R.id.list_goods);
				goodsList.setAdapter(new RelatedGoodsAdapter(this, strategy.goods));
				goodsList.setOnItemClickListener(new GoodsItemClickListener());
				
				goodsPopup.setOutsideTouchable(true);
				goodsPopup.setFocusable(true);
				goodsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				goodsPopup.setWidth(ScreenUtils.getScreenWidth(this));
				// Each goods row is given 48dp, capped at the screen height minus 120dp: for
				// example 5 goods ask for 240dp, while 40 goods are cut to the cap.
				int height = DensityUtils.dpToPx(this, strategy.goods.size()*48);
				int maxH = ScreenUtils.getScreenHeight(this) - DensityUtils.dpToPx(this, 120);
				height = height > maxH? maxH: height;
				goodsPopup.setHeight(height);
			}
			goodsPopup.showAsDropDown(anchorView);
			break;
		case R.id.iv_avatar://用户头像
			Intent intent = new Intent();
			intent.setClass(this, UserHomeActivity.class);
			// Opens the profile of strategy.editor_uid; tapping before the strategy has loaded
			// reads a null strategy.
			intent.putExtra("uid", strategy.editor_uid);
			startActivity(intent);
			break;
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.ibtn_share:
			// Options 0 to 4 map in order to SinaWB, WXSession, WXTimeline, QQSession and QQZone;
			// any other index only dismisses the sheet.
			final OptionsSheet sheet = OptionsSheet.newDefaultInstance(this);
			sheet.setOptionListener(new OptionsSheet.OptionListener() {
				
				@Override
				public void onOptionSelected(int which) {
					// The sheet is dismissed before sharing starts, whatever option was chosen.
					sheet.dismiss();
					if(which == 0){
						shareStrategy(ShareType.SinaWB);
					}else if(which == 1){
						shareStrategy(ShareType.WXSession);
					}else if(which == 2){
						shareStrategy(ShareType.WXTimeline);
					}else if(which == 3){
						shareStrategy(ShareType.QQSession);
					}else if(which == 4){
						shareStrategy(ShareType.QQZone);
					}
				}
			});
			sheet.show(getSupportFragmentManager(), "share");
			break;
		case R.id.ibtn_follow:
			toggleFollow();
			break;
		default:
			break;
		}
	}
	
	/**
	 * id is an index into strategy.goods, not a list position; only the upper bound is checked. It
	 * is called from onItemClick and GoodsItemClickListener.
	 */
	void openGoodsDetail(int id){
		if(id < strategy.goods.size()){
			RelatedGoods item = strategy.goods.get(id);
			Intent intent = new Intent();
			intent.setClass(StrategyActivity.this, GoodsActivity.class);
			intent.putExtra("goods_id", item.goods_id);
			startActivity(intent);
		}
	}
	
	/**
	 * Passes the goods id, name, cover and price to JoinShopCartActivity; reached from the cart
	 * button in RelatedGoodsAdapter rows.
	 */
	void openShopCart(int position){
		if(position < strategy.goods.size()){
			RelatedGoods item = strategy.goods.get(position);
			Intent intent = new Intent();
			intent.setClass(this, JoinShopCartActivity.class);
			intent.putExtra("goods_id", item.goods_id);
			intent.putExtra("goods_name", item.name);
			intent.putExtra("goods_cover", item.cover);
			intent.putExtra("goods_price", item.price);
			startActivity(intent);
		}
	}
	
	/**
	 * Row order is all photos, then one footer row, then one row per related goods;
	 * getItemViewType and getView use that order to turn a position into a photo or goods index.
	 */
	class StrategyContentAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private Context context;
		/**
		 * The strategy captured at construction; bindStrategy creates a new adapter instead of
		 * updating this one.
		 */
		private Strategy strategy;
		private Point screenSize;
		
		public StrategyContentAdapter(Context ctx, Strategy strategy){
			this.context = ctx;
			this.inflater = LayoutInflater.from(ctx);
			this.strategy = strategy;
			this.screenSize = ScreenUtils.getScreenSize(ctx);
		}

		@Override
		public int getCount() {
			// For 4 photos and 2 goods the count is 4 + 1 + 2 = 7; a null photo list yields no
			// rows at all, not even the footer.
			if(this.strategy.photos != null){
				int n = this.strategy.photos.size();
				n += 1;//footer view
				if(this.strategy.goods != null){
					n += this.strategy.goods.size();
				}
				return n;
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns no items; onItemClick works from the row id, which is the position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Row id equals position, which onItemClick and its index arithmetic rely on.
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			return 3;
		}
		
		@Override
		public int getItemViewType(int position) {
			// With 4 photos, positions 0 to 3 are photo rows (0), position 4 is the footer (1),
			// and 5 and 6 are goods rows (2).
			if(position < strategy.photos.size()){
				return 0;
			}else if(position == strategy.photos.size()){
				return 1;
			}else if(position > strategy.photos.size() && strategy.goods.size() > 0){
				return 2;
			}
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			PhotoViewHolder holder1;
			FooterViewHolder holder3;
			GoodsRowHolder holder4;
			// ListView recycles views per type, so a convertView passed in for a type carries that
			// type's holder in its tag.
			int viewType = getItemViewType(position);
			if(viewType == 0){
				if(convertView == null){
					convertView = inflater.inflate(R.layout.list_item_strategy_row, null);
					holder1 = new PhotoViewHolder(convertView);
					convertView.setTag(holder1);
				}
				holder1 = (PhotoViewHolder)convertView.getTag();
				StrategyPhoto photo = strategy.photos.get(position);
				
				// Each visibility is set on every bind so a recycled row does not keep another
				// photo's state.
				if(!TextUtils.isEmpty(photo.desc)){
					holder1.descView.setVisibility(View.VISIBLE);
					holder1.descView.setText(photo.desc);
				}else{
					holder1.descView.setVisibility(View.GONE);
				}
				
				// An empty video string marks a plain photo row; video must be non-null for this
				// check.
				if (photo.video.equals("")){
					holder1.videoIconView.setVisibility(View.GONE);
					holder1.videoCover.setVisibility(View.GONE);
					// Clears any video click listener left on a recycled row.
					holder1.photoView.setOnClickListener(null);
					
					if(!TextUtils.isEmpty(photo.med_photo)){
						holder1.photoView.setVisibility(View.VISIBLE);
						
						// Width is the screen width minus 40dp, and height keeps the photo's
						// aspect: on a 1080px screen at density 3, width is 960px, and a 800x600
						// photo gets 600/800 * 960 = 720px. Missing or zero sizes give height 0.
						int imgAvailW = screenSize.x - DensityUtils.dpToPx(context, 40);
						int intHeight = 0;
						int intWidth = 0;
						if(photo.height != null && photo.width != null){
							intHeight = Integer.parseInt(photo.height);
							intWidth = Integer.parseInt(photo.width);
						}
						int imgAvailH = 0;
						if(intWidth > 0 && intHeight > 0){
							imgAvailH = (int)(1.0 * intHeight/intWidth * imgAvailW);
						}
						
						// The GIF choice rests only on a ".gif" suffix of med_photo, ignoring
						// case; such images go to the Sketch view with GIF decoding on, and the
						// plain image view is emptied and hidden.
						if(photo.med_photo.toLowerCase().endsWith(".gif")){
							holder1.photoView.setVisibility(View.GONE);
							holder1.gifView.setVisibility(View.VISIBLE);
							holder1.photoView.setImageResource(0);
							
							ViewGroup.LayoutParams params = holder1.gifView.getLayoutParams();
							params.width = imgAvailW;
							params.height = imgAvailH;
							
							holder1.gifView.getOptions().setDecodeGifImage(true);
							Uri uri = Uri.parse(photo.med_photo);
							holder1.gifView.displayURIImage(uri);
						}else{
							holder1.gifView.setVisibility(View.GONE);
							holder1.photoView.setVisibility(View.VISIBLE);
							
							ViewGroup.LayoutParams params = holder1.photoView.getLayoutParams();
							params.width = imgAvailW;
							params.height = imgAvailH;
							
							ImageLoader.getInstance().displayImage(photo.med_photo, holder1.photoView);
						}
						
						if(!TextUtils.isEmpty(photo.source)){
							holder1.sourceView.setVisibility(View.VISIBLE);
							holder1.sourceView.setText(photo.source);
						}else{
							holder1.sourceView.setVisibility(View.GONE);
						}
					}else{
						holder1.photoView.setVisibility(View.GONE);
						holder1.sourceView.setVisibility(View.GONE);
						holder1.videoIconView.setVisibility(View.GONE);
						holder1.videoCover.setVisibility(View.GONE);
						holder1.gifView.setVisibility(View.GONE);
					}
				}else{
					// Video rows show the cover image with the play icon and an overlay sized like
					// the image; tapping the image opens VideoActivity.
					holder1.videoIconView.setVisibility(View.VISIBLE);
					holder1.photoView.setVisibility(View.VISIBLE);
					holder1.videoCover.setVisibility(View.VISIBLE);
					holder1.gifView.setVisibility(View.GONE);
					holder1.sourceView.setVisibility(View.GONE);
					
					int imgAvailW = screenSize.x - DensityUtils.dpToPx(context, 40);
					int intHeight = 0;
					int intWidth = 0;
					if(photo.height != null && photo.width != null){
						intHeight = Integer.parseInt(photo.height);
						intWidth = Integer.parseInt(photo.width);
					}
					int imgAvailH = 0;
					if(intWidth > 0 && intHeight > 0){
						imgAvailH = (int)(1.0 * intHeight/intWidth * imgAvailW);
					}
					ViewGroup.LayoutParams params = holder1.photoView.getLayoutParams();
					params.width = imgAvailW;
					params.height = imgAvailH;
					params = holder1.videoCover.getLayoutParams();
					params.width = imgAvailW;
					params.height = imgAvailH;
					ImageLoader.getInstance().displayImage(photo.med_photo, holder1.photoView);
					
					// Only the first "https:" in the URL is replaced.
					final String videoUrl = photo.video.replaceFirst("https:", "http:");
					
					holder1.photoView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The cast below requires the adapter's context to be this activity,
							// as bindStrategy passes it.
							Intent intent = new Intent(context, VideoActivity.class);
							intent.putExtra("type", 1);
							intent.putExtra("url", videoUrl);
							context.startActivity(intent);
							((StrategyActivity)context).overridePendingTransition(R.anim.video_activity_enter_anim, R.anim.video_activity_exit_anim);
						}
					});
				}
			}else if(viewType == 1){
				if(convertView == null){
					convertView = inflater.inflate(R.layout.list_item_strategy_footer, parent, false);
					holder3 = new FooterViewHolder(convertView);
					convertView.setTag(holder3);
				}
				holder3 = (FooterViewHolder)convertView.getTag();
				// Listeners are set on every bind, so a recycled footer keeps no stale handler.
				holder3.reportView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ContentErrorActivity.class);
						intent.putExtra("obj_id", strategyId);
						intent.putExtra("type", "strategy");
						context.startActivity(intent);
					}
				});
				
				// views must be an integer string; 0 or less shows no read count.
				int viewCount = Integer.parseInt(strategy.views);
				if(viewCount > 0){
					holder3.viewCountView.setText(String.valueOf(viewCount)+"阅读");
				}else{
					holder3.viewCountView.setText("");
				}
				
				// When there are no goods the label and the footer goods panel are hidden.
				if(strategy.goods != null && strategy.goods.size() > 0){
					String tit = context.getString(R.string.related_goods);
					holder3.relatedGoodsLabel.setText(tit);
				}else{
					holder3.relatedGoodsLabel.setVisibility(View.GONE);
					holder3.relatedGoodsPanel.setVisibility(View.GONE);
				}
				
				holder3.shareView.setOnClickListener(new OnClickListener() {//feedback
					
					@Override
					public void onClick(View v) {
						// Passes a tag built from strategyId to the feedback dialog; the tap
						// reaches feedback, not sharing.
						String typeStr = "<stragety-"+strategyId+">";
						CommonUtils.showFeedbackDialog(StrategyActivity.this, typeStr, getSupportFragmentManager());
					}
				});
			}else if(viewType == 2){
				if(convertView == null){
					convertView = inflater.inflate(R.layout.list_item_goods, parent, false);
					holder4 = new GoodsRowHolder(convertView);
					convertView.setTag(holder4);
				}
				holder4 = (GoodsRowHolder)convertView.getTag();
				// Goods rows start after the photos and the footer: with 4 photos, position 5 maps
				// to goods index 5 - 1 - 4 = 0.
				int goodsIndex = position - 1 - strategy.photos.size();
				final RelatedGoods goods = strategy.goods.get(goodsIndex);
				if(goods != null){
					ImageLoader.getInstance().displayImage(goods.cover, holder4.coverView);
					StyledTextBuilder b = new StyledTextBuilder();
					int colorOff = ContextCompat.getColor(context, R.color.text_grey_color);
					int colorOn = ContextCompat.getColor(context, R.color.color_theme_default_highlight);
					if(goods.name != null && goods.name.length() > 0){
						holder4.nameView.setText(goods.name);
					} else {
						holder4.nameView.setText("");
					}
					
					// Price is shown after a yen sign produced by Html.fromHtml("&yen"); price
					// must be non-null.
					if(goods.price.length() > 0){
						b.appendWithSpans(Html.fromHtml("&yen") + goods.price, 
								new ForegroundColorSpan(colorOn),
								new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14)));
					}
					// VIP price is appended only when present and its Double value is above zero.
					if(!StringUtils.isEmpty(goods.vip_price) && Double.valueOf(goods.vip_price) > 0){
						b.appendWithSpans("    " + getString(R.string.vip_price) + Html.fromHtml("&yen") + goods.vip_price, 
								new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_vip_price_text)),
								new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 14)));
					}
					
					holder4.priceView.setText(b);
				}
				holder4.cartButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.gw_button_jiagouwuchesettle_button));
				// Both buttons get listeners holding the goods index, so a recycled row always
				// acts on the goods it currently shows.
				holder4.cartButton.setOnClickListener(new StrategyActivity.CartClickListener(goodsIndex));
				holder4.followButton.setOnClickListener(new GoodsFollowClickListener(goodsIndex));
				// The follow icon follows the local followed flag, which GoodsFollowClickListener
				// updates after a successful request.
				if(goods.followed != null && goods.followed.equals("1")){
					holder4.followButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.gw_button_shangpinxiang_like_on_button));
				}else{
					holder4.followButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.gw_button_shangpinxiang_like_off_button));
				}
			}
			
			return convertView;
		}
		
		/**
		 * Caches the views of a photo row: description, image, source, video icon and overlay, and
		 * the GIF view.
		 */
		private class PhotoViewHolder{
			private TextView descView;
			private ImageView photoView;
			private TextView sourceView;
			private ImageView videoIconView;
			private SketchImageView gifView;
			private View videoCover;
			
			public PhotoViewHolder(View itemView){
				descView = (TextView) itemView.findViewById(R.id.tv_des);
				photoView = (ImageView) itemView.findViewById(R.id.photo_iv);
				sourceView = (TextView) itemView.findViewById(R.id.source_tv);
				videoIconView = (ImageView)itemView.findViewById(R.id.iv_photo_video);
				gifView = (SketchImageView)itemView.findViewById(R.id.iv_gif);
				videoCover = itemView.findViewById(R.id.item_strategy_photo_video_layout);
			}
		}
		
		/**
		 * Caches the footer row's read count, report link, related-goods label and panel, and the
		 * feedback link.
		 */
		private class FooterViewHolder{
			private View container;
			private TextView viewCountView;
			private TextView reportView;
			private TextView relatedGoodsLabel;
			private View relatedGoodsPanel;
			private TextView shareView;
			
			public FooterViewHolder(View itemView){
				container = itemView.findViewById(R.id.footer_container);
				viewCountView = (TextView)itemView.findViewById(R.id.tv_view);
				reportView = (TextView)itemView.findViewById(R.id.tv_error);
				relatedGoodsLabel = (TextView)itemView.findViewById(R.id.goods_tv);
				relatedGoodsPanel = itemView.findViewById(R.id.foot_goods_list_layout);
				shareView = (TextView)itemView.findViewById(R.id.tv_share);
			}
		}
		
		/**
		 * Caches the cover, name, price and the cart and follow buttons of a goods row.
		 */
		private class GoodsRowHolder{
			private ImageView coverView;
			private TextView nameView;
			private TextView priceView;
			private ImageButton cartButton;
			private ImageButton followButton;
			
			public GoodsRowHolder(View itemView){
				coverView = (ImageView)itemView.findViewById(R.id.iv_goods_cover);
				nameView = (TextView)itemView.findViewById(R.id.tv_goods_name);
				priceView = (TextView)itemView.findViewById(R.id.tv_price);
				cartButton = (ImageButton)itemView.findViewById(R.id.ibtn_cart);
				followButton = (ImageButton)itemView.findViewById(R.id.btn_follow);
			}
		}
	}
	
	/**
	 * Reads the goods index from the button's Integer tag, which RelatedGoodsAdapter sets on every
	 * bind.
	 */
	private class GoodsCartClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(User.getCurrentUser().logined()){
				int id = (Integer) v.getTag();
				openShopCart(id);
			}else{
				openLogin();
			}
		}
	}
	
	/**
	 * Toggles follow on one goods: posts obj_id, the new state and type "5" to the "follow"
	 * endpoint, and changes the local flag and icon only when the response has code 0.
	 */
	private class GoodsFollowClickListener implements OnClickListener{

		private int goodsIndex;
		
		public GoodsFollowClickListener(int index) {
			this.goodsIndex = index;
		}
		
		@Override
		public void onClick(View v) {
			if(User.getCurrentUser().logined()){
				final RelatedGoods goods = strategy.goods.get(goodsIndex);
				final ImageButton b = (ImageButton)v;
				// The new state is fixed at click time and captured, so the response applies
				// exactly what was sent.
				final String newState = "1".equals(goods.followed)? "0": "1";
				requestParams = new FormBody.Builder().add("obj_id", goods.goods_id)
						.add("v", newState)
						.add("type", "5").build();
				request = new Request.Builder().post(requestParams).url(ApiUrls.buildV5Url("follow")).build();
				RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
					
					public void onSuccess(String result) {
						if(!StringUtils.isEmpty(result)){
							JSONResult r = JSONCommonResult.fromJsonString(result);
							if(r != null && r.code == 0){
								// On success the local flag takes the state that this request sent,
								// and the clicked button's icon is updated to match.
								if("0".equals(newState)){
									goods.followed = "0";
									b.setImageDrawable(ContextCompat.getDrawable(StrategyActivity.this, R.drawable.gw_button_shangpinxiang_like_off_button));
								}else{
									goods.followed = "1";
									b.setImageDrawable(ContextCompat.getDrawable(StrategyActivity.this, R.drawable.gw_button_shangpinxiang_like_on_button));
								}
							}
						}
					}
					
					public void onFailure(String errorMsg) {}
					
					@Override
					public void onReqSuccess(Object result) {
						onSuccess((String)result);
					}
					
					@Override
					public void onReqFailed(Object o) {
						onFailure((String)o);
					}
				}));
			}else{
				openLogin();
			}
		}
		
	}
	
	/**
	 * Like GoodsCartClickListener but holds the index itself; used by goods rows in the main list.
	 */
	private class CartClickListener implements OnClickListener{

		private int goodsIndex;
		
		public CartClickListener(int goodsIndex){
			this.goodsIndex = goodsIndex;
		}
		
		@Override
		public void onClick(View v) {
			if(User.getCurrentUser().logined()){
				final RelatedGoods goods = strategy.goods.get(goodsIndex);
				Intent intent = new Intent();
				intent.setClass(StrategyActivity.this, JoinShopCartActivity.class);
				intent.putExtra("goods_id", goods.goods_id);
				intent.putExtra("goods_name", goods.name);
				intent.putExtra("goods_cover", goods.cover);
				intent.putExtra("goods_price", goods.price);
				startActivity(intent);
			}else{
				openLogin();
			}
		}
	}
	
	/**
	 * id is the wrapped adapter's id, which equals its position; header and footer views report -1
	 * and fail the check. With 4 photos, id 4 is the footer row, and id 5 opens goods 5 - 4 - 1 =
	 * 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int tid = (int)id;
		if(strategy.photos != null && id > strategy.photos.size()){
			openGoodsDetail(tid - strategy.photos.size() - 1);
		}
	}
	
	/**
	 * Backs both the popup list and the single-goods list; the raw List must contain RelatedGoods,
	 * as getItem and getView cast each element.
	 */
	public class RelatedGoodsAdapter extends BaseAdapter{

		private Context context;
		private List goods;
		private LayoutInflater inflater;
		
		public RelatedGoodsAdapter(Context context, List data){
			this.context = context;
			this.goods = data;
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public RelatedGoods getItem(int position) {
			return (RelatedGoods)goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GoodsItemHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.list_item_goods_row, parent, false);
				holder = new GoodsItemHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (GoodsItemHolder)convertView.getTag();
			}
			
			RelatedGoods goods = (RelatedGoods)this.goods.get(position);
			ImageLoader.getInstance().displayImage(goods.cover, holder.coverView);
			holder.nameView.setText(goods.name);
			// The position stored here is what GoodsCartClickListener later passes to
			// openShopCart.
			holder.cartButton.setTag(Integer.valueOf(position));
			holder.cartButton.setOnClickListener(new GoodsCartClickListener());
			return convertView;
		}
		
		protected class GoodsItemHolder{
			private ImageView coverView;
			private TextView nameView;
			private ImageButton cartButton;
			
			public GoodsItemHolder(View view){
				coverView = (ImageView)view.findViewById(R.id.iv_cover);
				nameView = (TextView)view.findViewById(R.id.tv_name);
				cartButton = (ImageButton)view.findViewById(R.id.btn_shopcart);
			}
		}
	}

	/**
	 * Warnings from the share SDK are ignored.
	 */
	@Override
	public void onWarning(int warning) {}
	
	/**
	 * These lists have no header rows and ids equal positions, so the id is used directly as the
	 * goods index.
	 */
	private class GoodsItemClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int tid = (int)id;
			openGoodsDetail(tid);
		}
		
	}

	/**
	 * Handles a QQ share result: a null response shows the failure toast; a "ret" of "0" shows
	 * success and reports the share through CommonUtils.shareToPlatform; any other value shows
	 * failure; without "ret" nothing is shown.
	 */
	@Override
	public void onComplete(Object response) {
		if (response == null) {
			ToastUtils.show(this, R.string.share_failed);
			return;
		}
		try {
			JSONObject jsonResponse = new JSONObject(response.toString());
			if (jsonResponse.has("ret")) {
				if(jsonResponse.getString("ret").equals("0")){
					ToastUtils.show(this, R.string.share_qq_succeeded);
					CommonUtils.shareToPlatform("qq", "strategy", strategyId, this);
				}else {
					ToastUtils.show(this, R.string.share_failed);
				}
			}
		} catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Called when the user backs out of a share.
	 */
	@Override
	public void onCancel() {
		ToastUtils.show(this, "取消分享！");
	}

	/**
	 * Called after Weibo authorization; a valid token is saved for later shares and the share
	 * screen opens through handler message 2, while an invalid one is kept in the field but
	 * neither saved nor used.
	 */
	@Override
	public void onComplete(Oauth2AccessToken token) {
		accessToken = token;
		if(accessToken.isSessionValid()){
			WeiboTokenStore.saveWeiboToken(this, accessToken);
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Weibo authorization errors are ignored.
	 */
	@Override
	public void onError(UiError error) {}

	/**
	 * QQ share errors are ignored and show no toast.
	 */
	@Override
	public void onError(com.tencent.tauth.UiError error) {}
}
