/*
 * Shows a detail screen for either a style category or a brand, depending on which Parcelable
 * extra arrives. The screen has a header with name, logo and tabs above a pull-to-refresh list.
 * initViews fills the header and calls loadStyle or loadBrand. Their response stores brandInfo and
 * then either opens the goods tab or reloads grouped photo rows through loadItems. The all and
 * style tabs bind RetrieveAdapter over the shared items list, each row holding a horizontal
 * PhotoAdapter. The goods tab binds RelatedGoodsAdapter2 over goods and fetches further pages
 * through loadGoods as the list reaches its end, while brandInfo feeds the follow toggle and the
 * Weibo and QQ share paths, whose results return through onActivityResult and the ShareCallback
 * methods.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RelatedGoodsAdapter2;
import app.calendar.AppConstants;
import app.calendar.PriceComparator;
import app.calendar.ShareUtils;
import app.calendar.WeiboTokenStore;
import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.common.ScreenUtils;
import app.text.StyledTextBuilder;
import app.ui2.OptionsSheet;

import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.BCItem;
import com.cysavik.model.BCOther;
import com.cysavik.model.Brand;
import com.cysavik.model.GlobalData;
import com.cysavik.model.GridImage;
import com.cysavik.model.JSONResult;
import com.cysavik.model.Photo;
import com.cysavik.model.RelatedGoods;
import com.cysavik.model.ShareType;
import com.cysavik.model.Sub;
import com.cysavik.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.callback.ConfigItems;
import com.mylhyl.circledialog.callback.ConfigSubTitle;
import com.mylhyl.circledialog.callback.ConfigTitle;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.ItemsParams;
import com.mylhyl.circledialog.params.SubTitleParams;
import com.mylhyl.circledialog.params.TitleParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.tencent.tauth.Tencent;

import app.listener.PhotoChangeListener;
import app.share.ShareCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.open.DividerDecoration;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The activity is its own click listener for every header and toolbar control, so onClick
 * dispatches by view id. It is also its own scroll listener, so onScroll drives both the fading
 * title and goods paging.
 */
public class RetrieveActivity extends AppCompatActivity implements View.OnClickListener, AbsListView.OnScrollListener, ShareCallback {
	/**
	 * brand and style come from intent extras. When both are present, style wins everywhere,
	 * because every branch checks it first.
	 */
	private Brand brand;
	private Sub style;
	private ImageButton backButton, shareButton, followButton;
	/**
	 * Each network method overwrites requestBody and request, then builds and enqueues its own
	 * pair at once. They carry no state from one call to the next.
	 */
	private RequestBody requestBody;
	private Request request;
	private ListView listView;
	/**
	 * pageType is 1 for a style page and 2 for a brand page, and stays 0 until initViews picks
	 * one. goodsPage is the last goods page that returned at least one item. requestedPage is the
	 * page of the latest loadGoods call, read back when its response arrives.
	 */
	private int pageType, tabIndex, goodsPage, requestedPage = 1;
	private RetrieveAdapter retrieveAdapter;
	private RelatedGoodsAdapter2 relatedAdapter;
	private View headerView;
	/**
	 * Holds the detail returned by category_other or brand_other. It is null until that response
	 * arrives; the share handler and share methods check it before use.
	 */
	private BCOther brandInfo;
	private TextView titleText, nameView, nameEnView, districtView, countView, emptyView,
			styleTab, allTab, goodsTab, sortViewTop, titleView, trendCountView;
	private ImageView logoView;
	private LinearLayout brandFollowLayout, footerLayout, stickyBar,
			goodsMoreLayout;
	private SharedPreferences preferences;
	private Oauth2AccessToken weiboToken;
	private Tencent tencent;
	/**
	 * Holds the group sent with the latest loadItems call. It is also passed to BCAllActivity, so
	 * the full list opens on the same group.
	 */
	private int groupId = 1;
	/**
	 * One list object is shared by every RetrieveAdapter instance. loadItems refills it in place,
	 * so building a new adapter keeps showing the same data.
	 */
	private List items = new ArrayList();
	private View goodsIndicator, allIndicator, styleIndicator;
	private PullToRefreshListView pullListView;
	private TextView sortView;
	private PriceComparator priceComparator;
	/**
	 * loadingGoods stops onScroll from starting a second page while one is in flight. hasMoreGoods
	 * turns false once a page returns fewer than 20 items. tipShown mirrors the stored guide flag.
	 */
	private boolean loadingGoods, hasMoreGoods, tipShown;
	/**
	 * This list is shared with RelatedGoodsAdapter2 and sorted in place by the sort dialog.
	 */
	private List goods = new ArrayList();
	private RelativeLayout loadingLayout, tabAllLayout, tabStyleLayout, tabGoodsLayout, trendLayout;
	/**
	 * actType and actId repeat the page kind and id for the BCAllActivity intent. title is the
	 * name passed along with them.
	 */
	private String title, actType, actId;
	// what == 2: 微博授权有效后打开分享页面
	private Handler shareHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 2:
					// Without brandInfo there is no name or image for the share text, so the
					// message is dropped.
					if (brandInfo == null)
						break;
					Intent intent = new Intent(RetrieveActivity.this, SinaShareActivity.class);
					String imageUrl;
					// Falls back to the logo image URL built by ApiUrls when the detail has no
					// thumbnail.
					if (StringUtils.isEmpty(brandInfo.thumb_i)) {
						imageUrl = ApiUrls.buildUrl("img/logo2.gif");
					} else {
						imageUrl = brandInfo.thumb_i;
					}
					// The style branch is checked first. If neither style nor brand is set,
					// SinaShareActivity starts with no extras.
					if (style != null) {
						intent.putExtra("obj_id", style.style_id);
						intent.putExtra("image_url", imageUrl);
						intent.putExtra("title", "");
						intent.putExtra("desc",
								"来天天时装关注\"" + brandInfo.name + "\"的全球设计佳品");
						intent.putExtra("url", ApiUrls.buildCategoryUrl(style.style_id));
						intent.putExtra("obj_type", "category");
					} else if (brand != null) {
						intent.putExtra("obj_id", brand.brand_id);
						intent.putExtra("image_url", imageUrl);
						intent.putExtra("title", "");
						intent.putExtra("desc",
								"来天天时装关注\"" + brandInfo.name + "\"的时装作品全集");
						intent.putExtra("url", ApiUrls.buildBrandUrl(brand.brand_id));
						intent.putExtra("obj_type", "brand");
					}
					startActivity(intent);
					break;
			}
		}
	};

	/**
	 * Cancelling a QQ share leaves the screen unchanged.
	 */
	public void onCancel() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve);
		// Either extra may be null. initViews checks style first and starts no request if both are
		// null.
		style = getIntent().getParcelableExtra("category");
		brand = getIntent().getParcelableExtra("brand");
		// This is the initial tab. A value of 2 makes loadStyle or loadBrand open the goods tab
		// once the detail arrives.
		tabIndex = getIntent().getIntExtra("type", 0);
		// The flag is read once here. showGuidePopup writes the same key, so the guide appears at
		// most once across launches.
		tipShown = getSharedPreferences(GlobalData.GlobalAllTip, MODE_PRIVATE).getBoolean("alltip", false);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Fetches grouped photo rows for the current style or brand from the retrieve endpoint. type
	 * is the server group: selectTab sends 1 for the all tab and 2 for the style tab. pageType
	 * must already be set, because act and act_id read style or brand according to it.
	 */
	private void loadItems(int type) {
		// Goods are cleared so that a later switch to the goods tab starts from an empty list.
		if (goods != null)
			goods.clear();
		emptyView.setVisibility(View.GONE);
		groupId = type;
		requestBody = new FormBody.Builder()
				.add("group_id", String.valueOf(groupId))
				.add("act", pageType == 1 ? "category" : "brand")
				.add("act_id", pageType == 1 ? style.style_id : brand.brand_id)
				.build();
		request = new Request.Builder()
				.post(requestBody)
				.url(ApiUrls.buildV5Url("retrieve"))
				.build();
		RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
			public void onSucceeded(String response) {
				if (!StringUtils.isEmpty(response)) {
					// items is cleared before parsing. A response that fails to parse or has a
					// nonzero code therefore leaves the list empty rather than stale. An empty
					// response body skips this block and keeps the old rows.
					items.clear();
					try {
						Type _type = new TypeToken<JSONResult<ArrayList<BCItem>>>() {
						}.getType();
						JSONResult jsonResult = new Gson().fromJson(response, _type);
						if (jsonResult != null && jsonResult.code == 0) {
							if (jsonResult.data != null) {
								items.addAll((List) jsonResult.data);
							}
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					retrieveAdapter.notifyDataSetChanged();
					// Called directly so showGuidePopup can run now that items may have rows.
					onWindowFocusChanged(true);
					// On the goods tab the empty notice is driven by loadGoods, so it is not shown
					// here.
					if (items.size() == 0 && tabIndex != 2) {
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			}

			public void onFailed(String response) {

			}

			@Override
			public void onReqSuccess(Object result) {
				onSucceeded((String) result);
			}

			@Override
			public void onReqFailed(Object error) {
				onFailed((String) error);
			}
		}));
	}

	/**
	 * Requests one page of goods from shop_goods_list. Page 1 resets goodsPage to 0; later pages
	 * come from onScroll as goodsPage + 1. loadingGoods stays true until a non-empty response is
	 * handled or the request fails.
	 */
	private void loadGoods(int page) {
		emptyView.setVisibility(View.GONE);
		loadingGoods = true;
		requestedPage = page;
		if (page == 1)
			goodsPage = 0;
		requestBody = new FormBody.Builder()
				.add("t", pageType == 1 ? "category" : "brand")
				.add("id", pageType == 1 ? style.style_id : brand.brand_id)
				.add("page", String.valueOf(page))
				.build();
		request = new Request.Builder()
				.post(requestBody)
				.url(ApiUrls.buildV5Url("shop_goods_list"))
				.build();
		RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
			public void onSucceeded(String response) {
				if (!StringUtils.isEmpty(response)) {
					try {
						Type type = new TypeToken<JSONResult<List<RelatedGoods>>>() {
						}.getType();
						JSONResult jsonResult = new Gson().fromJson(response, type);
						if (jsonResult != null && jsonResult.code == 0) {
							// A page-1 response replaces the list; later pages are appended.
							if (requestedPage == 1) {
								goods.clear();
							}
							// Example: page 3 returning 20 items sets goodsPage to 3 and keeps
							// hasMoreGoods true. Page 4 returning 7 items sets goodsPage to 4 and
							// stops paging. Page 4 returning 0 items leaves goodsPage at 3 and
							// also stops paging.
							if (jsonResult.data != null) {
								goods.addAll((List) jsonResult.data);
								//如果获取的数据数量大于0
								if (((List) jsonResult.data).size() > 0) {
									//网络页数和请求页数同步
									goodsPage = requestedPage;
								}
								//判断获取到的数据是否是最后一页
								hasMoreGoods = ((List) jsonResult.data).size() < 20 ? false : true;
							} else {
								hasMoreGoods = false;
							}
							// 数据为空时显示无数据提示
							if (goods.size() == 0) {
								emptyView.setVisibility(View.VISIBLE);
							}
							//获取到的数据条数大于10时显示，否则隐藏
							if (goods.size() > 10) {
								goodsMoreLayout.setVisibility(View.VISIBLE);
							} else {
								goodsMoreLayout.setVisibility(View.GONE);
							}
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					// The footer shows the 55 dp loading row only while more pages remain.
					updateFooter(hasMoreGoods);
					loadingGoods = false;
					relatedAdapter.notifyDataSetChanged();
				}
			}

			public void onFailed(String result) {
				// Clearing the flag lets the next scroll to the end request the same page again.
				loadingGoods = false;
			}

			@Override
			public void onReqSuccess(Object result) {
				onSucceeded((String) result);
			}

			@Override
			public void onReqFailed(Object error) {
				onFailed((String) error);
			}
		}));
	}

	/**
	 * Builds the share payload for each platform from brandInfo plus the style or brand id.
	 * WXSession and WXTimeline differ only in the fourth argument to ShareUtils.shareByType (0 or
	 * 1). The last argument is 5 for a style and 4 for a brand.
	 */
	private void share(ShareType type) {
		switch (type) {
			case WXSession:
				if (style != null && brandInfo != null) {
					ShareUtils.shareByType(brandInfo.thumb_i, style.style_id, brandInfo.name, 0, 5);
					// These static fields record the kind and id of the object being shared.
					AppConstants.lastError = "category";
					AppConstants.lastMessage = style.style_id;
				} else if (brand != null && brandInfo != null) {
					ShareUtils.shareByType(brandInfo.thumb_i, brand.brand_id, brandInfo.name, 0, 4);
					AppConstants.lastError = "brand";
					AppConstants.lastMessage = brand.brand_id;
				}
				break;
			case WXTimeline:
				if (style != null && brandInfo != null) {
					ShareUtils.shareByType(brandInfo.thumb_i, style.style_id, brandInfo.name, 1, 5);
					AppConstants.lastError = "category";
					AppConstants.lastMessage = style.style_id;
				} else if (brand != null && brandInfo != null) {
					ShareUtils.shareByType(brandInfo.thumb_i, brand.brand_id, brandInfo.name, 1, 4);
					AppConstants.lastError = "brand";
					AppConstants.lastMessage = brand.brand_id;
				}
				break;
			// QQSession and QQZone build the same Bundle except for cflag, which is 2 here and 1
			// for QQZone. If style and brand are both null, the Bundle carries only appName,
			// req_type and cflag.
			case QQSession:
				if (brandInfo == null)
					break;
				Bundle params1 = new Bundle();
				if (style != null) {
					params1.putString("title", "来天天时装关注\"" + brandInfo.name + "\"的全球设计佳品");
					params1.putString("targetUrl", ApiUrls.buildCategoryUrl(style.style_id));
					params1.putString("summary", "天天时装");
					params1.putString("imageUrl", brandInfo.thumb_i);

				} else if (brand != null) {
					params1.putString("title", "来天天时装关注\"" + brandInfo.name + "\"的时装作品集");
					params1.putString("targetUrl", ApiUrls.buildBrandUrl(brand.brand_id));
					params1.putString("summary", "天天时装");
					params1.putString("imageUrl", brandInfo.thumb_i);
				}
				params1.putString("appName", "天天时装");
				params1.putInt("req_type", 1);
				params1.putInt("cflag", 2);
				// The Tencent instance is created on the first QQ share and reused afterwards.
				// onActivityResult forwards results to it only once it exists.
				if (tencent == null) {
					tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
				}
				Tencent.setIsPermissionGranted(true);
				// Passing this as the listener routes the outcome to onComplete(Object), onError
				// or onCancel.
				tencent.shareToQQ(this, params1, this);
				break;
			case QQZone:
				if (brandInfo == null)
					break;
				Bundle params = new Bundle();
				if (style != null) {
					params.putString("title", "来天天时装关注\"" + brandInfo.name + "\"的全球设计佳品");
					params.putString("targetUrl", ApiUrls.buildCategoryUrl(style.style_id));
					params.putString("summary", "天天时装");
					params.putString("imageUrl", brandInfo.thumb_i);

				} else if (brand != null) {
					params.putString("title", "来天天时装关注\"" + brandInfo.name + "\"的时装作品集");
					params.putString("targetUrl", ApiUrls.buildBrandUrl(brand.brand_id));
					params.putString("summary", "天天时装");
					params.putString("imageUrl", brandInfo.thumb_i);
				}
				params.putString("appName", "天天时装");
				params.putInt("req_type", 1);
				params.putInt("cflag", 1);
				if (tencent == null) {
					tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
				}
				Tencent.setIsPermissionGranted(true);
				tencent.shareToQQ(this, params, this);
				break;
			case SinaWB:
				// A valid stored token skips authorization. Otherwise
				// onComplete(Oauth2AccessToken) sends the same message after the user authorizes.
				if (weiboToken != null && weiboToken.isSessionValid()) {
					shareHandler.sendEmptyMessage(2);
				} else {
					CysavikApplication.weiboApi.authorize(RetrieveActivity.this, RetrieveActivity.this);
				}
				break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * Binds every view, attaches the header and footer to the list, and wires the listeners. It
	 * then picks the page kind and starts the detail request, which in turn triggers the first
	 * list load.
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ib_back);
		titleView = (TextView) findViewById(R.id.title_text);
		shareButton = (ImageButton) findViewById(R.id.ib_share);
		followButton = (ImageButton) findViewById(R.id.ib_follow);
		countView = (TextView) findViewById(R.id.tv_count);
		countView.setVisibility(View.INVISIBLE);
		pullListView = (PullToRefreshListView) findViewById(R.id.listView);
		listView = pullListView.getRefreshableView();
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
		titleText = (TextView) findViewById(R.id.nav_title);
		stickyBar = (LinearLayout) findViewById(R.id.sticky_bar);
		sortViewTop = (TextView) findViewById(R.id.tv_sort_top);
		sortViewTop.setOnClickListener(this);
		headerView = LayoutInflater.from(this).inflate(R.layout.header_retrieve, null);
		logoView = (ImageView) headerView.findViewById(R.id.tv_logo);
		nameView = (TextView) headerView.findViewById(R.id.brand_name);
		nameEnView = (TextView) headerView.findViewById(R.id.brand_name_en);
		districtView = (TextView) headerView.findViewById(R.id.brand_district);
		trendLayout = (RelativeLayout) headerView.findViewById(R.id.layout_trend);
		trendCountView = (TextView) headerView.findViewById(R.id.tv_trend_count);
		allTab = (TextView) headerView.findViewById(R.id.tv_tab_all);
		allIndicator = headerView.findViewById(R.id.view_indicator_all);
		styleTab = (TextView) headerView.findViewById(R.id.tv_tab_style);
		styleIndicator = headerView.findViewById(R.id.view_indicator_style);
		goodsTab = (TextView) headerView.findViewById(R.id.tv_tab_goods);
		goodsIndicator = headerView.findViewById(R.id.view_indicator_goods);
		emptyView = (TextView) headerView.findViewById(R.id.tv_empty);
		brandFollowLayout = (LinearLayout) headerView.findViewById(R.id.layout_follow_brand);
		tabAllLayout = (RelativeLayout) headerView.findViewById(R.id.layout_tab_all);
		tabStyleLayout = (RelativeLayout) headerView.findViewById(R.id.layout_tab_style);
		tabGoodsLayout = (RelativeLayout) headerView.findViewById(R.id.layout_tab_goods);
		goodsMoreLayout = (LinearLayout) headerView.findViewById(R.id.layout_goods_more);
		sortView = (TextView) headerView.findViewById(R.id.tv_sort);
		sortView.setOnClickListener(this);
		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		listView.addHeaderView(headerView);
		retrieveAdapter = new RetrieveAdapter(this, items);
		footerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.footer_list,
				listView, false);
		listView.addFooterView(footerLayout);
		pullListView.setAdapter(retrieveAdapter);
		// On the goods tab the footer keeps its inflated size until loadGoods sizes it after the
		// first page.
		if (tabIndex != 2)
			updateFooter(false);
		preferences = getSharedPreferences("userinfo", Context.MODE_APPEND);
		// pageType is still 0 here, so this first call sends the style follow broadcast even on a
		// brand page.
		updateFollowIcon(false);
		brandFollowLayout.setVisibility(View.GONE);
		// The toolbar title starts fully transparent; onScroll raises its alpha as the list moves.
		titleView.setAlpha(0);
		backButton.setOnClickListener(this);
		followButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		tabStyleLayout.setOnClickListener(this);
		tabAllLayout.setOnClickListener(this);
		tabGoodsLayout.setOnClickListener(this);
		trendLayout.setOnClickListener(this);
		brandFollowLayout.setOnClickListener(this);
		pullListView.setOnScrollListener(this);
		// The style branch is checked first. The title shows the name at 16 sp and, when present,
		// the English name at 10 sp on a second line.
		if (style != null) {
			pageType = 1;
			titleText.setText(getResources().getString(R.string.activity_style_detail));
			if (!StringUtils.isEmpty(style.name)) {
				StyledTextBuilder textBuilder = new StyledTextBuilder();
				int primaryColor = ContextCompat.getColor(this, R.color.df_nav_title);
				textBuilder
						.appendWithSpans(style.name,
								new ForegroundColorSpan(primaryColor),
								new AbsoluteSizeSpan(DensityUtils.spToPx(this, 16)));
				if (!StringUtils.isEmpty(style.name_en)) {
					textBuilder.appendWithSpans("\n" + style.name_en,
							new ForegroundColorSpan(primaryColor),
							new AbsoluteSizeSpan(DensityUtils.spToPx(this, 10)));
				}
				titleView.setText(textBuilder);
				title = style.name;
			}
			actType = "category";
			actId = style.style_id;
			loadStyle();
		} else if (brand != null) {
			pageType = 2;
			// Only brand pages show the row that opens BrandDetailActivity.
			brandFollowLayout.setVisibility(View.VISIBLE);
			titleText.setText(getResources().getString(R.string.activity_brand_detail));
			if (!StringUtils.isEmpty(brand.name)) {
				StyledTextBuilder textBuilder = new StyledTextBuilder();
				int primaryColor = ContextCompat.getColor(this, R.color.df_nav_title);
				textBuilder
						.appendWithSpans(brand.name,
								new ForegroundColorSpan(primaryColor),
								new AbsoluteSizeSpan(DensityUtils.spToPx(this, 16)));
				if (!StringUtils.isEmpty(brand.name_en)) {
					textBuilder.appendWithSpans("\n" + brand.name_en,
							new ForegroundColorSpan(primaryColor),
							new AbsoluteSizeSpan(DensityUtils.spToPx(this, 10)));
				}
				titleView.setText(textBuilder);
				title = brand.name;
			}
			actType = "brand";
			actId = brand.brand_id;
			loadBrand();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_tab_all:
				selectTab(0);
				break;
			case R.id.layout_tab_style:
				selectTab(1);
				break;
			case R.id.layout_tab_goods:
				selectTab(2);
				break;
			case R.id.layout_trend:
				// On a brand page style is null, so the extra carries null.
				Intent trendIntent = new Intent(RetrieveActivity.this, DFTrendListActivity.class);
				trendIntent.putExtra("STYLE", style);
				startActivity(trendIntent);
				break;
			case R.id.ib_back:
				finish();
				break;
			case R.id.ib_share:
				// The sheet's positions 0 to 4 map to the five ShareType values in the order
				// below. Every selection first dismisses the sheet.
				OptionsSheet sheet = OptionsSheet.newDefaultInstance(this);
				sheet.setOptionListener(new OptionsSheet.OptionListener() {
					@Override
					public void onOptionSelected(int position) {
						sheet.dismiss();
						if (position == 0) {
							share(ShareType.SinaWB);
						} else if (position == 1) {
							share(ShareType.WXSession);
						} else if (position == 2) {
							share(ShareType.WXTimeline);
						} else if (position == 3) {
							share(ShareType.QQSession);
						} else if (position == 4) {
							share(ShareType.QQZone);
						}
					}
				});
				sheet.show(getSupportFragmentManager(), "share");
				break;
			case R.id.ib_follow:
				// Follows when the stored state is null or "0". Any other value, including an
				// empty string, and a missing brandInfo both take the unfollow branch. The icon
				// changes before the request returns.
				if (User.getCurrentUser().logined()) {
					if (brandInfo != null && (brandInfo.followed == null ||
							(!StringUtils.isEmpty(brandInfo.followed) && brandInfo.followed.equals("0")))) {
						updateFollowIcon(true);
						requestFollow(true);
					} else {
						unfollow();
					}
				} else {
					startActivity(new Intent(RetrieveActivity.this, LoginActivity.class));
				}
				break;
			case R.id.layout_follow_brand:
				Intent intent = new Intent(this, BrandDetailActivity.class);
				// This row is made visible only on brand pages, so brand is set whenever the row
				// can be tapped.
				intent.putExtra("brand_id", brand.brand_id);
				intent.putExtra("name", brand.name);
				intent.putExtra("name_en", brand.name_en);
				startActivity(intent);
				break;
			case R.id.tv_sort:
			case R.id.tv_sort_top:
				// Option 0 reloads goods page 1 in server order. Options 1 and 2 sort the goods
				// already loaded, in place, with PriceComparator mode 1 or 2, then bind a new
				// RelatedGoodsAdapter2 over the same list. Pages loaded after sorting are appended
				// in server order.
				String[] sortItems = new String[3];
				sortItems[0] = getString(R.string.sort_default);
				sortItems[1] = getString(R.string.sort_price_desc);
				sortItems[2] = getString(R.string.sort_price_asc);
				new CircleDialog.Builder()
						.setTitle(getString(R.string.tb_sort))
						.configTitle(new ConfigTitle() {
							@Override
							public void onConfig(TitleParams params) {
								params.textColor = getResources().getColor(R.color.df_dialog_title);
								params.textSize = CommonUtils.getScaledSize(RetrieveActivity.this, 14);
							}
						})
						.setSubTitle("")
						.configSubTitle(new ConfigSubTitle() {
							@Override
							public void onConfig(SubTitleParams params) {
								params.height = CommonUtils.getScreenAdjustedValue(1);
								params.backgroundColor = getColor(R.color.df_gray_light);
							}
						})
						.setItems(sortItems, new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView parent, View view, int position, long id) {
								switch ((int) id) {

									// "Default" reloads page 1 from the server, in the server's
									// order.
									case 0:
										sortView.setText(R.string.sort_default);
										sortViewTop.setText(R.string.sort_default);
										loadGoods(1);
										break;

									case 1:
										sortView.setText(R.string.sort_price_desc);
										sortViewTop.setText(R.string.sort_price_desc);
										priceComparator = new PriceComparator(1);
										Collections.sort(goods, priceComparator);
										relatedAdapter = new RelatedGoodsAdapter2(RetrieveActivity.this, goods);
										pullListView.setAdapter(relatedAdapter);
										break;

									case 2:
										sortView.setText(R.string.sort_price_asc);
										sortViewTop.setText(R.string.sort_price_asc);
										priceComparator = new PriceComparator(2);
										Collections.sort(goods, priceComparator);
										relatedAdapter = new RelatedGoodsAdapter2(RetrieveActivity.this, goods);
										pullListView.setAdapter(relatedAdapter);
										break;

								}
							}
						})
						.configItems(new ConfigItems() {
							@Override
							public void onConfig(ItemsParams params) {
								String[] items = (String[]) params.items;
								params.textColor = getResources().getColor(R.color.df_primary);
								params.textSize = CommonUtils.getScaledSize(RetrieveActivity.this, 16);
							}
						})
						.setNegative(getString(R.string.btn_cancel), null)
						.configNegative(new ConfigButton() {
							@Override
							public void onConfig(ButtonParams params) {
								params.textColor = getResources().getColor(R.color.df_primary);
								params.textSize = CommonUtils.getScaledSize(RetrieveActivity.this, 16);
							}
						})
						.show(getSupportFragmentManager());
				break;
		}
	}

	/**
	 * Hides the sticky sort bar and loads group 1 through a Handler post delayed by 1 ms. Both
	 * detail loaders call it for any starting tab other than goods, so a starting tabIndex of 1
	 * still loads group 1.
	 */
	void reloadItems() {
		stickyBar.setVisibility(View.GONE);
		Handler loadHandler = new Handler();
		loadHandler.postDelayed(new Runnable() {
			public void run() {
				loadItems(1);
			}
		}, 1);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// scrollY estimates the pixels scrolled by treating every row above the first visible one
		// as the same height as that row. Example: position 1 first visible, 300 px tall, top at
		// -50 gives scrollY = 50 + 300 = 350, so the title alpha is 0.875. Alpha reaches 1 at 400
		// px.
		View c = view.getChildAt(0);
		int scrollY = 0;
		if (c != null) {
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			scrollY = -c.getTop() + firstVisiblePosition * c.getHeight();
			titleView.setAlpha(scrollY / 400.0f);
		}
		int baseHeight;
		// baseHeight is a third of the header height below 480 dpi and half at or above it.
		// currentY adds the scroll distance converted to dp. Example: a 900 px header at 420 dpi
		// gives a baseHeight of 300.
		if (CysavikApplication.screenDensityDpi < 480) {
			baseHeight = headerView.getHeight() / 3;
		} else {
			baseHeight = headerView.getHeight() / 2;
		}
		int currentY = baseHeight + DensityUtils.pxToDp(this, scrollY);
		int stickyTop = goodsMoreLayout.getTop();
		// The sticky sort bar appears only on the goods tab, and only once currentY passes a
		// positive top of goodsMoreLayout. loadGoods makes that layout visible only when more than
		// 10 goods are loaded.
		if (stickyTop > 0 && currentY > stickyTop && tabIndex == 2) {
			stickyBar.setVisibility(View.VISIBLE);
		} else {
			stickyBar.setVisibility(View.GONE);
		}
		// The next page is requested when the last row is visible, more pages remain and none is
		// loading. totalItemCount includes the header and footer rows.
		if (tabIndex == 2 && hasMoreGoods && !loadingGoods && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
			loadGoods(goodsPage + 1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Posts the follow state. A brand page sends type "2" with the brand id; a style page sends
	 * "1" with the style id. v is "1" to follow and "0" to unfollow. Only a code-0 response writes
	 * brandInfo.followed.
	 */
	void requestFollow(final boolean follow) {
		requestBody = new FormBody.Builder()
				.add("type", pageType == 2 ? "2" : "1")
				.add("obj_id", pageType == 2 ? brand.brand_id : style.style_id)
				.add("v", follow ? "1" : "0")
				.build();
		request = new Request.Builder()
				.post(requestBody)
				.url(ApiUrls.buildV5Url("follow"))
				.build();
		RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
			public void onSucceeded(String response) {
				if (!StringUtils.isEmpty(response)) {
					try {
						Type _type = new TypeToken<JSONResult<Object>>() {
						}.getType();
						JSONResult jsonResult = new Gson().fromJson(response, _type);
						if (jsonResult != null && jsonResult.code == 0) {
							brandInfo.followed = (follow ? "1" : "0");
							// Only a follow can show the first-time follow tip.
							if (follow)
								checkFollowTip();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			public void onFailed(String response) {

			}

			@Override
			public void onReqSuccess(Object result) {
				onSucceeded((String) result);
			}

			@Override
			public void onReqFailed(Object error) {
				onFailed((String) error);
			}
		}));
	}

	/**
	 * Fetches brand detail, fills the header and the follow icon, then opens the goods tab or
	 * reloads the photo rows. Any non-empty response reaches that tab step, even when data is
	 * null.
	 */
	void loadBrand() {
		requestBody = new FormBody.Builder()
				.add("brand_id", brand.brand_id)
				.build();
		request = new Request.Builder()
				.post(requestBody)
				.url(ApiUrls.buildV5Url("brand_other"))
				.build();
		RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
			public void onSucceeded(String response) {
				if (!StringUtils.isEmpty(response)) {
					Type _type = new TypeToken<JSONResult<BCOther>>() {
					}.getType();
					JSONResult jsonResult = new Gson().fromJson(response, _type);
					if (jsonResult != null && jsonResult.data != null) {
						brandInfo = (BCOther) jsonResult.data;
						// followed is parsed as an integer, and any positive value marks the brand
						// as followed.
						if (!StringUtils.isEmpty(brandInfo.followed) && Integer.valueOf(brandInfo.followed) > 0) {
							updateFollowIcon(true);
						}
						if (!StringUtils.isEmpty(brandInfo.logo)) {
							ImageLoader.getInstance().displayImage(brandInfo.logo, logoView);
						} else {
							logoView.setVisibility(View.INVISIBLE);
						}
						if (!StringUtils.isEmpty(brandInfo.name)) {
							nameView.setText(brandInfo.name);
						}
						if (!StringUtils.isEmpty(brandInfo.name_en)) {
							nameEnView.setText(brandInfo.name_en);
						}
						if (!StringUtils.isEmpty(brandInfo.district)) {
							districtView.setText(brandInfo.district);
						} else {
							districtView.setVisibility(View.GONE);
						}
						// The city is appended after a middle dot, so a district of "Paris" and a
						// city of "Lyon" show as "Paris·Lyon". The city is appended even when an
						// empty district has hidden the view.
						if (!StringUtils.isEmpty(brandInfo.city)) {
							districtView.append("·" + brandInfo.city);
						}
					}
					if (tabIndex == 2) {
						selectTab(2);
					} else {
						reloadItems();
					}
				}
			}

			public void onFailed(String response) {

			}

			@Override
			public void onReqSuccess(Object result) {
				onSucceeded((String) result);
			}

			@Override
			public void onReqFailed(Object error) {
				onFailed((String) error);
			}
		}));
	}

	/**
	 * Follows the same flow as loadBrand for a style, with these differences: the tab step runs
	 * only when data is present, the logo and district are always hidden, and the trend row
	 * depends on trend_count.
	 */
	void loadStyle() {
		requestBody = new FormBody.Builder()
				.add("style_id", style.style_id)
				.build();
		request = new Request.Builder()
				.post(requestBody)
				.url(ApiUrls.buildV5Url("category_other"))
				.build();
		RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
			public void onSucceeded(String response) {
				if (!StringUtils.isEmpty(response)) {
					Type _type = new TypeToken<JSONResult<BCOther>>() {
					}.getType();
					JSONResult jsonResult = new Gson().fromJson(response, _type);
					if (jsonResult != null && jsonResult.data != null) {
						brandInfo = (BCOther) jsonResult.data;
						// A trend_count of "3" shows the row with that count, "0" hides it, and an
						// empty value leaves the row unchanged.
						if (!StringUtils.isEmpty(brandInfo.trend_count)) {
							if (Integer.valueOf(brandInfo.trend_count) > 0) {
								trendLayout.setVisibility(View.VISIBLE);
								trendCountView.setText(brandInfo.trend_count + "篇相关趋势");
							} else {
								trendLayout.setVisibility(View.GONE);
								trendCountView.setText("");
							}
						}
						logoView.setVisibility(View.INVISIBLE);
						if (!StringUtils.isEmpty(brandInfo.name)) {
							nameView.setText(brandInfo.name);
						}
						if (!StringUtils.isEmpty(brandInfo.name_en)) {
							nameEnView.setText(brandInfo.name_en);
						}
						districtView.setVisibility(View.GONE);
						if (!StringUtils.isEmpty(brandInfo.name)) {
							titleView.setText(brandInfo.name);
							title = brandInfo.name;
							// Writes the server name back into style, which the trend intent
							// carries to DFTrendListActivity.
							style.name = brandInfo.name;
						}
						if (!StringUtils.isEmpty(brandInfo.followed)) {
							if (Integer.valueOf(brandInfo.followed) > 0) {
								updateFollowIcon(true);
							}
						}
						if (tabIndex == 2) {
							selectTab(2);
						} else {
							reloadItems();
						}
					}
				}
			}

			public void onFailed(String response) {

			}

			@Override
			public void onReqSuccess(Object result) {
				onSucceeded((String) result);
			}

			@Override
			public void onReqFailed(Object error) {
				onFailed((String) error);
			}
		}));
	}

	/**
	 * Sets the filled or the outline star, then sends a local broadcast with no extras. The action
	 * is the brand one when pageType is 2 and the style one otherwise.
	 */
	void updateFollowIcon(boolean followed) {
		int resId = followed ? R.drawable.ic_star_white : R.drawable.ic_star_border_white;
		followButton.setImageResource(resId);
		Intent intent = new Intent();
		if (pageType == 2) {
			intent.setAction("cn.cysavik_ACTION_UPDATE_BRAND_FOLLOW");
		} else {
			intent.setAction("cn.cysavik_ACTION_UPDATE_STYLE_FOLLOW");
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Resizes the footer row in place: 55 dp and visible while more goods can load, or 1 dp and
	 * GONE otherwise.
	 */
	void updateFooter(boolean display) {
		android.view.ViewGroup.LayoutParams params = footerLayout.getLayoutParams();
		if (display) {
			params.height = DensityUtils.dpToPx(this, 55);
			footerLayout.setVisibility(View.VISIBLE);
		} else {
			footerLayout.setVisibility(View.GONE);
			params.height = DensityUtils.dpToPx(this, 1);
		}
	}

	// 0: all, 1: style, 2: goods
	private void selectTab(int index) {
		// Tabs 0 and 1 clear goods, hide the goods-only bars, bind a new RetrieveAdapter over
		// items and load server group 1 or 2. Tab 2 clears items, binds RelatedGoodsAdapter2 over
		// goods and loads page 1. Any other index does nothing.
		switch (index) {
			case 1:
				tabIndex = 1;
				styleTab.setTextColor(ContextCompat.getColor(this, R.color.df_primary));
				goodsTab.setTextColor(ContextCompat.getColor(this, R.color.df_base));
				allTab.setTextColor(ContextCompat.getColor(this, R.color.df_base));
				allIndicator.setVisibility(View.INVISIBLE);
				styleIndicator.setVisibility(View.VISIBLE);
				goodsIndicator.setVisibility(View.INVISIBLE);
				if (goods != null)
					goods.clear();
				if (relatedAdapter != null)
					relatedAdapter.notifyDataSetChanged();
				stickyBar.setVisibility(View.GONE);
				goodsMoreLayout.setVisibility(View.GONE);
				retrieveAdapter = new RetrieveAdapter(this, items);
				pullListView.setAdapter(retrieveAdapter);
				updateFooter(false);
				loadItems(2);
				break;

			case 0:
				tabIndex = 0;
				allTab.setTextColor(getResources().getColor(R.color.df_primary));
				styleTab.setTextColor(ContextCompat.getColor(this, R.color.df_base));
				goodsTab.setTextColor(ContextCompat.getColor(this, R.color.df_base));
				allIndicator.setVisibility(View.VISIBLE);
				styleIndicator.setVisibility(View.INVISIBLE);
				goodsIndicator.setVisibility(View.INVISIBLE);
				if (goods != null)
					goods.clear();
				if (relatedAdapter != null)
					relatedAdapter.notifyDataSetChanged();
				stickyBar.setVisibility(View.GONE);
				goodsMoreLayout.setVisibility(View.GONE);
				retrieveAdapter = new RetrieveAdapter(this, items);
				pullListView.setAdapter(retrieveAdapter);
				updateFooter(false);
				loadItems(1);
				break;

			case 2:
				tabIndex = 2;
				goodsTab.setTextColor(ContextCompat.getColor(this, R.color.df_primary));
				allTab.setTextColor(ContextCompat.getColor(this, R.color.df_base));
				styleTab.setTextColor(ContextCompat.getColor(this, R.color.df_base));
				allIndicator.setVisibility(View.INVISIBLE);
				styleIndicator.setVisibility(View.INVISIBLE);
				goodsIndicator.setVisibility(View.VISIBLE);
				if (items != null)
					items.clear();
				if (retrieveAdapter != null)
					retrieveAdapter.notifyDataSetChanged();
				relatedAdapter = new RelatedGoodsAdapter2(this, goods);
				pullListView.setAdapter(relatedAdapter);
				// The id is used directly as the index into goods. Rows reporting id -1 are
				// skipped, as the header and footer rows of the wrapped list are. The tab check
				// covers the listener staying attached after switching to another tab.
				pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						int index = (int) id;
						if (tabIndex == 2 && index > -1) {
							Intent intent = new Intent(RetrieveActivity.this, GoodsActivity.class);
							intent.putExtra("goods_id", ((RelatedGoods) goods.get(index)).goods_id);
							startActivity(intent);
						}
					}
				});
				loadGoods(1);
				break;

			default:
				break;
		}
	}

	/**
	 * Unlike following, this sends the request first and then resets the icon; both happen before
	 * any response arrives.
	 */
	void unfollow() {
		requestFollow(false);
		updateFollowIcon(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		IWBAPI weiBoApi = CysavikApplication.weiboApi;
		if (weiBoApi != null) {
			weiBoApi.authorizeCallback(this, requestCode, resultCode, data);
		}
		if (tencent != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data, this);
		}
		if (requestCode == 10100 || requestCode == 10102) {
			Tencent.handleResultData(data, this);
		}
	}

	@Override
	public void onComplete(Oauth2AccessToken oauth2AccessToken) {
		weiboToken = oauth2AccessToken;
		if (weiboToken.isSessionValid()) {
			WeiboTokenStore.saveWeiboToken(this, weiboToken);
			shareHandler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onError(UiError uiError) {

	}

	@Override
	public void onWarning(int i) {

	}

	@Override
	public void onError(com.tencent.tauth.UiError uiError) {

	}

	@Override
	public void onComplete(Object o) {
		if (o == null) {
			ToastUtils.show(this, "分享失败！");
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(o.toString());
			if (jsonObject.has("ret")) {
				if (jsonObject.getString("ret").equals("0")) {
					ToastUtils.show(this, "分享成功！");
					if (style != null) {
						CommonUtils.shareToPlatform("qq", "category", style.style_id, this);
					} else if (brand != null) {
						CommonUtils.shareToPlatform("qq", "brand", brand.brand_id, this);
					}
				} else {
					ToastUtils.show(this, "分享失败！");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (items != null && items.size() > 0)
				showGuidePopup();
		}
	}

	/**
	 * Shows a full-screen translucent popup that any tap dismisses. tipShown is set first and the
	 * flag is stored last, so every later call returns at once.
	 */
	void showGuidePopup() {
		if (!tipShown) {
			tipShown = true;
			View contentView = getLayoutInflater().inflate(R.layout.popup_tb_tip, null);
			final PopupWindow popup = new PopupWindow(contentView);
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});
			popup.setWidth(ScreenUtils.getScreenWidth(this));
			popup.setHeight(ScreenUtils.getScreenHeight(this));
			popup.setFocusable(true);
			popup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.df_window_bg_translucent)));
			View layoutView = contentView.findViewById(R.id.layout_guide);
			ImageButton sortTip = (ImageButton) contentView.findViewById(R.id.ib_sort);
			sortTip.setBackgroundResource(R.drawable.bg_df_tip_pinch);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sortTip.getLayoutParams();
			params.height = DensityUtils.dpToPx(this, 32);
			params.width = DensityUtils.dpToPx(this, 32);
			params.setMargins(0, 0, DensityUtils.dpToPx(this, 5), DensityUtils.dpToPx(this, 2));
			sortTip.setLayoutParams(params);
			ImageView arrowView = (ImageView) contentView.findViewById(R.id.iv_arrow);
			arrowView.setImageResource(R.drawable.ic_df_tip_arrow_right);
			//根据状态栏和header的高度计算提示布局的高度
			int listHeight = headerView.getHeight() + DensityUtils.dpToPx(this, 54);
			int viewHeight = CommonUtils.getStatusBarHeight(this) + DensityUtils.pxToDp(this, listHeight);
			layoutView.getLayoutParams().height = DensityUtils.dpToPx(this, viewHeight);
			popup.showAtLocation(headerView, Gravity.NO_GRAVITY, 0, 0);
			SharedPreferences preference = getSharedPreferences(GlobalData.GlobalAllTip, MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putBoolean("alltip", true).apply();
		}
	}

	/**
	 * Shows the follow tip once per page kind. The first follow on a brand page stores "brand"
	 * under the key "brand" in userinfo, and the same happens for category. Later follows find the
	 * key set and skip the tip.
	 */
	void checkFollowTip() {
		if (pageType == 2) {
			String brand = preferences.getString("brand", "");
			if (TextUtils.isEmpty(brand)) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("brand", "brand");
				editor.apply();
				showFollowTip();
			}
		} else if (pageType == 1) {
			String category = preferences.getString("category", "");
			if (TextUtils.isEmpty(category)) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("category", "category");
				editor.apply();
				showFollowTip();
			}
		}
	}

	private void showFollowTip() {
		// Shows loadingLayout with a slide-down animation. After 3 seconds it runs a 100 ms fade
		// and upward slide and sets the layout GONE in the same step.
		loadingLayout.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.anim_player_control_bar_slide_down);
		loadingLayout.setAnimation(animation);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AnimationSet animationSet = new AnimationSet(true);
				TranslateAnimation anim =
						new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF, 0f,
								TranslateAnimation.RELATIVE_TO_SELF, 0f,
								TranslateAnimation.RELATIVE_TO_SELF, 0f,
								TranslateAnimation.RELATIVE_TO_SELF, -1f);
				anim.setDuration(100);
				AlphaAnimation alpha = new AlphaAnimation(1, 0);
				alpha.setDuration(100);
				animationSet.addAnimation(alpha);
				animationSet.addAnimation(anim);
				loadingLayout.startAnimation(animationSet);
				loadingLayout.setVisibility(View.GONE);
			}
		}, 3000);
	}


	/**
	 * Each row is one BCItem: its name, with the English name in parentheses when present, a
	 * "more" link, and a horizontal strip of its photos.
	 */
	private class RetrieveAdapter extends BaseAdapter implements
			View.OnClickListener {
		List itemList;
		private Context context;
		private LayoutInflater inflater;
		private DividerDecoration divider;

		public RetrieveAdapter(Context context, List items) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			itemList = items;
			int primaryColor = ContextCompat.getColor(context, R.color.df_white);
			// One divider instance, 10 wide and white, is shared by every row's RecyclerView.
			divider = new DividerDecoration(context, LinearLayoutManager.HORIZONTAL,
					10, primaryColor);
		}

		@Override
		public BCItem getItem(int position) {
			return (BCItem) itemList.get(position);
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HeaderHolder headerHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_dftrend_image, parent, false);
				headerHolder = new HeaderHolder(convertView);
				convertView.setTag(headerHolder);
			}
			headerHolder = (HeaderHolder) convertView.getTag();
			final BCItem item = (BCItem) itemList.get(position);
			// The layout manager is replaced on every bind, whether or not the row was recycled.
			headerHolder.photoList.setLayoutManager(new LinearLayoutManager(context,
					LinearLayoutManager.HORIZONTAL, false));
			// The decoration is added once per RecyclerView, tracked by a true tag, because each
			// addItemDecoration call stacks another divider.
			if (headerHolder.photoList.getTag() == null) {
				headerHolder.photoList.addItemDecoration(divider);
				headerHolder.photoList.setTag(true);
			}
			if (!TextUtils.isEmpty(item.name_en)) {
				headerHolder.nameText.setText(item.name + "(" + item.name_en + ")");
			} else {
				headerHolder.nameText.setText(item.name);
			}
			headerHolder.moreView.setTag(item);
			headerHolder.moreView.setOnClickListener(this);
			// A new PhotoAdapter on each bind ties the strip to this row's BCItem.
			headerHolder.photoList.setAdapter(new PhotoAdapter(context, item));
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The "more" link carries its BCItem as its tag. The intent combines the page's act,
			// act_id, current groupId and title with the item's season and name.
			final BCItem item = (BCItem) v.getTag();
			if (item != null) {
				Intent intent = new Intent(context, BCAllActivity.class);
				intent.putExtra("act", actType);
				intent.putExtra("act_id", actId);
				intent.putExtra("group_id", groupId);
				intent.putExtra("season_id", item.season_id);
				intent.putExtra("name", item.name);
				intent.putExtra("title", title);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Caches the three views of a row layout so recycled rows skip findViewById.
	 */
	class HeaderHolder {
		private TextView nameText, moreView;
		private RecyclerView photoList;

		public HeaderHolder(View view) {
			moreView = (TextView) view.findViewById(R.id.tv_more);
			nameText = (TextView) view.findViewById(R.id.tv_name);
			photoList = (RecyclerView) view.findViewById(R.id.rv_photo);
		}
	}

	/**
	 * Binds one BCItem's photos. When a photo is tapped, it hands itself to ImageGridActivity
	 * through GlobalData as the image source and the favorite receiver.
	 */
	class PhotoAdapter extends RecyclerView.Adapter implements
			View.OnClickListener, PhotoChangeListener {
		private Context context;
		private BCItem item;

		public PhotoAdapter(Context context, BCItem item) {
			this.context = context;
			this.item = item;
		}

		@Override
		public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			View view = layoutInflater.inflate(R.layout.listitem_photo, parent, false);
			return new PhotoHolder(view);
		}

		/**
		 * Each photo is sized by its aspect ratio. Example: width "600" and height "900" give a
		 * ratio of 0.667, so the width is 0.667 × 216 = 144 dp. A photo without both dimensions
		 * also gets 144 dp.
		 */
		public void bindPhoto(PhotoHolder holder, int pos) {
			Photo photo = item.photos.get(pos);
			ViewGroup.LayoutParams params = holder.container.getLayoutParams();
			if (!TextUtils.isEmpty(photo.width) && !TextUtils.isEmpty(photo.height)) {
				float ratio = Float.parseFloat(photo.width) / Integer.parseInt(photo.height);
				float dpWidth = ratio * 216;
				params.width = DensityUtils.dpToPx(context, dpWidth);
			} else {
				params.width = DensityUtils.dpToPx(context, 144);
			}
			holder.photoImage.setOnClickListener(this);
			holder.photoImage.setTag(pos);
			ImageLoader.getInstance().displayImage(photo.photo, holder.photoImage);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoHolder photoHolder = (PhotoHolder) holder;
			bindPhoto(photoHolder, position);
		}

		@Override
		public int getItemCount() {
			// A null photo list yields an empty strip.
			return item.photos != null ? item.photos.size() : 0;
		}

		@Override
		public void onClick(View v) {
			// The tag is the adapter position set in bindPhoto.
			int position = (int) v.getTag();
			if (position > -1) {
				// This adapter is published through GlobalData before ImageGridActivity starts. It
				// supplies getImages and receives updateFavorite.
				GlobalData.mBigPhotoData = this;
				Intent intent = new Intent(context, ImageGridActivity.class);
				intent.putExtra("pos", (Integer) v.getTag());
				intent.putExtra("lookbook_id", item.photos.get(position).lookbook_id);
				intent.putExtra("photo_id", item.photos.get(position).photo_id);
				context.startActivity(intent);
			}
		}

		@Override
		public List getImages() {
			List<Photo> photos = item.photos;
			List gridImages = new ArrayList();
			if (photos != null) {
				for (int i = 0; i < photos.size(); i++) {
					GridImage image = new GridImage();
					image.lookbook_id = photos.get(i).lookbook_id;
					image.photo_id = photos.get(i).photo_id;
					image.photo = photos.get(i).fullview;
					image.download = photos.get(i).download;
					image.width = photos.get(i).width;
					image.height = photos.get(i).height;
					image.pdesc = photos.get(i).pdesc;
					image.link = photos.get(i).link;
					image.type = "0";
					image.fav = photos.get(i).fav;
					image.fs = photos.get(i).fs != null ? photos.get(i).fs : "0";
					gridImages.add(image);
				}
			}
			return gridImages;
		}

		@Override
		public void updateFavorite(int position, String action, String text) {
			if (item.photos != null && item.photos.size() > position) {
				item.photos.get(position).fav = action;
				item.photos.get(position).fs = text;
			}
		}
	}

	/**
	 * bindPhoto sets container's width per photo. photoImage receives the image and the click tag.
	 */
	class PhotoHolder extends RecyclerView.ViewHolder {
		private ImageView photoImage;
		private ViewGroup container;

		public PhotoHolder(View itemView) {
			super(itemView);
			photoImage = (ImageView) itemView.findViewById(R.id.iv_photo);
			container = (ViewGroup) itemView.findViewById(R.id.image_container);
		}
	}
}
