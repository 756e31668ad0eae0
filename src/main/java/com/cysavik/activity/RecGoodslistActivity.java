/*
 * Shows a list of goods related to one recommendation passed in through the intent, and lets the
 * user re-sort it, open an item or share the recommendation. onCreate reads the recommendation,
 * then initViews builds the header and list and triggers the first loadGoods. Each pull-to-refresh
 * calls loadGoods again, and so does picking the default sort. Sharing goes through share(): the
 * Weibo path may first authorize, and its callback and the direct path both end in handler message
 * 1. QQ results come back through the ShareCallback methods, with onActivityResult forwarding data
 * to both SDKs.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.GoodsRec;
import com.cysavik.model.JSONResult;
import com.cysavik.model.RelatedGoods;
import com.cysavik.model.ShareType;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.tencent.tauth.Tencent;

import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import app.adapter.RelatedGoodsAdapter2;

import app.calendar.AppConstants;
import app.calendar.PriceComparator;
import app.calendar.ShareUtils;
import app.calendar.WeiboTokenStore;

import app.text.StyledTextBuilder;

import app.ui2.OptionsSheet;

import app.share.ShareCallback;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecGoodslistActivity extends AppCompatActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ShareCallback {

	private ImageButton backButton, shareButton;

	private TextView titleView;

	private TextView sortView, sortTextView;

	private PullToRefreshListView refreshListView;

	private ListView listView;

	private LinearLayout headerView;

	private LinearLayout headerTopLayout;

	private LinearLayout stickyBar;

	private TextView headerTitleView;

	/**
	 * Copy of goods.rid taken in onCreate; it is posted as the "rid" form field on every load.
	 */
	private String goodsId;

	/**
	 * Recommendation read from the "content" intent extra. initViews and share dereference it
	 * without a null check, so the extra must be present.
	 */
	private GoodsRec goods;

	/**
	 * Weibo token from the last successful authorization; while it is null or expired, a Weibo
	 * share asks for authorization first.
	 */
	private Oauth2AccessToken accessToken;

	/**
	 * Created lazily by the first QQ or Qzone share and then reused; onActivityResult only
	 * forwards SDK results while it is non-null.
	 */
	private com.tencent.tauth.Tencent tencent;

	/**
	 * Backing list for the adapter. A successful load replaces it, and the price sorts reorder it
	 * in place before a new adapter is built over it.
	 */
	private List goodsList = new ArrayList<RelatedGoods>();

	private RelatedGoodsAdapter2 adapter;

	private PriceComparator sortComparator;

	private RequestBody requestBody;

	private Request request;

	/**
	 * Message 1 opens SinaShareActivity. Both the direct Weibo path in share() and the
	 * authorization callback send it, so a share only starts once a valid token exists. When goods
	 * is null, the activity still starts, with no extras.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				Intent intent = new Intent(RecGoodslistActivity.this, SinaShareActivity.class);
				String logoUrl = ApiUrls.buildUrl("img/logo2.gif");
				if (goods!=null) {
					intent.putExtra("obj_id", goods.rid);
					intent.putExtra("image_url", logoUrl);
					intent.putExtra("title", goods.title);
					intent.putExtra("desc", goods.subtitle);
					intent.putExtra("url", ApiUrls.buildRecsUrl(goods.rid));
					intent.putExtra("obj_type", "recs");
				}
				startActivity(intent);
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onCancel() {

	}

	/**
	 * QQ share result: the response is parsed as JSON, and only a "ret" field equal to "0" counts
	 * as success, which also reports the share as type "recs". A "ret" with any other value shows
	 * the failure toast. A response without "ret" shows nothing, and unparsable text is only
	 * logged.
	 */
	public void onComplete(Object obj) {

		if (obj == null) {
			ToastUtils.show(this, "分享失败！");
			return;
		}

		JSONObject json;

		try {
			json = new JSONObject(obj.toString());
			if (json.has("ret")) {
				if (json.getString("ret").equals("0")) {
					ToastUtils.show(this, "分享成功！");
					if (goods != null) {
						CommonUtils.reportShare("qq", "recs", goods.rid, this);
					}
				} else {
					ToastUtils.show(this, "分享失败！");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	};

	@Override
	public void onError(com.tencent.tauth.UiError arg0) {

	}

	/**
	 * Weibo authorization callback. A valid token is persisted through WeiboTokenStore and then
	 * triggers the same handler message that share() sends when a token already exists.
	 */
	public void onComplete(Oauth2AccessToken arg0) {
		accessToken = arg0;
		if (accessToken.isSessionValid()) {
			WeiboTokenStore.saveWeiboToken(this, accessToken);
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onError(UiError arg0) {

	}

	@Override
	public void onWarning(int arg0) {

	}

	/**
	 * Posts the goods id to the recommended-goods endpoint. The request and body are rebuilt on
	 * each call, so the fields only hold the latest ones.
	 */
	private void loadGoods() {
		requestBody = new FormBody.Builder()
		        .add("rid", goodsId)
		        .build();
		
		request = new Request.Builder()
		.post(requestBody)
		.url(ApiUrls.buildApiUrl(ApiUrls.recommendGoodsList))
		.build();

		RequestHelper.enqueueRequest(request,
				new MainThreadCallback(new ResultCallback() {

			@Override
			public void onReqFailed(Object errorMsg) {
				handleFailure((String) errorMsg);
			}

			@Override
			public void onReqSuccess(Object result) {
				handleResponse((String) result);
			}

			// Shows a toast and closes the pull-to-refresh indicator so the list can be pulled
			// again.
			public void handleFailure(String errorMsg) {
				ToastUtils.show(RecGoodslistActivity.this, "加载失败！");
				refreshListView.onRefreshComplete();
			}

			// An empty response leaves both the list and the refresh indicator as they are.
			// Otherwise the list is replaced only when code is 0 and data is non-null. The adapter
			// is rebuilt even after a parse error or a nonzero code, so the previous items stay on
			// screen.
			public void handleResponse(String response) {

				if (!StringUtils.isEmpty(response)) {
					JSONResult<List<RelatedGoods>> jsonResult;
					try {
						Type jsonType = new TypeToken<JSONResult<List<RelatedGoods>>>() {
						}.getType();
						jsonResult = (JSONResult<List<RelatedGoods>>) new Gson().fromJson(response, jsonType);
						if (jsonResult != null && jsonResult.code == 0 && jsonResult.data != null) {
							goodsList = jsonResult.data;
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					
					adapter = new RelatedGoodsAdapter2(RecGoodslistActivity.this, goodsList, true);
					refreshListView.setAdapter(adapter);
					// Closes the refresh indicator 300 ms after the new adapter is set instead of
					// right away.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							refreshListView.onRefreshComplete();
						}
					}, 300);
				}
			}
		}));

		
	}

	/**
	 * Dispatches on the sharing target. goods must be non-null because its rid is read before the
	 * switch.
	 */
	private void share(ShareType shareType) {
		String shareObjId = goods.rid;
		switch (shareType) {
		case SinaWB:
			// With no valid token, authorization is started with this activity as the callback,
			// and onComplete(Oauth2AccessToken) continues the share.
			if (accessToken == null || !accessToken.isSessionValid()) {
				CysavikApplication.weiboApi.authorize(this, this);
			} else {
				handler.sendEmptyMessage(1);
			}
			break;
		case WXSession:
			// The two WeChat cases differ only in the fourth argument, 0 here and 1 for the
			// timeline.
			ShareUtils.shareByType(ApiUrls.buildUrl("img/logo2.gif"), shareObjId, goods.title + "\n" + goods.subtitle, 0,
					6);
			// Records the object type and id in static AppConstants fields, where code elsewhere
			// can read them after the WeChat share returns.
			AppConstants.lastError = "recs";
			AppConstants.lastMessage = shareObjId;
			break;
		case WXTimeline:
			ShareUtils.shareByType(ApiUrls.buildUrl("img/logo2.gif"), shareObjId, goods.title + "\n" + goods.subtitle, 1,
					6);
			AppConstants.lastError = "recs";
			AppConstants.lastMessage = shareObjId;
			break;
		case QQSession:
			// Bundle for shareToQQ. It matches the Qzone bundle below except for cflag, 2 here and
			// 1 there. The activity is passed as the listener, so results arrive in onComplete,
			// onError and onCancel.
			Bundle bundle = new Bundle();
			bundle.putString("title", goods.title);
			bundle.putString("targetUrl",
					ApiUrls.buildRecsUrl(goods.rid));
			bundle.putString("summary", goods.subtitle);
			bundle.putString("imageUrl", ApiUrls.buildUrl("img/logo2.gif"));
			bundle.putString("appName", "天天时装");
			bundle.putInt("req_type", 1);
			bundle.putInt("cflag", 2);
			if (tencent == null) {
				tencent = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
			}
			com.tencent.tauth.Tencent.setIsPermissionGranted(true);
			tencent.shareToQQ(this, bundle, this);
			break;
		case QQZone:
			Bundle bundle2 = new Bundle();
			bundle2.putString("title", goods.title);
			bundle2.putString("targetUrl",
					ApiUrls.buildRecsUrl(goods.rid));
			bundle2.putString("summary", goods.subtitle);
			bundle2.putString("imageUrl", ApiUrls.buildUrl("img/logo2.gif"));
			bundle2.putString("appName", "天天时装");
			bundle2.putInt("req_type", 1);
			bundle2.putInt("cflag", 1);
			if (tencent == null) {
				tencent = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
			}
			com.tencent.tauth.Tencent.setIsPermissionGranted(true);
			tencent.shareToQQ(this, bundle2, this);
			break;
		default:
			break;
		}
	}

	/**
	 * Must run after goods is set, because the toolbar and header titles read it. It ends by
	 * starting the first load.
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back);
		shareButton = (ImageButton) findViewById(R.id.share);
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(goods.title);
		// The toolbar title starts fully transparent and fades in as onScroll computes the list
		// offset.
		titleView.setAlpha(0);

		stickyBar = (LinearLayout) findViewById(R.id.sticky_bar_layout);

		sortTextView = (TextView) findViewById(R.id.sort2);
		sortTextView.setOnClickListener(this);

		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		listView = refreshListView.getRefreshableView();

		headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.recommend_goodslist_header, listView,
				false);
		headerTopLayout = (LinearLayout) headerView.findViewById(R.id.top_layout);

		headerTitleView = (TextView) headerView.findViewById(R.id.header_title);
		
		// The header title has two lines: a bold title at 26dp and the subtitle at 12dp, with each
		// size converted to pixels.
		StyledTextBuilder titleBuilder = new StyledTextBuilder();
		titleBuilder.appendWithSpans(goods.title, new AbsoluteSizeSpan(DensityUtils.dipToPx(this, 26.0f)), new StyleSpan(Typeface.BOLD));
		titleBuilder.append("\n");
		titleBuilder.appendWithSpan(goods.subtitle, new AbsoluteSizeSpan(DensityUtils.dipToPx(this, 12.0f)));
		headerTitleView.setText(titleBuilder);
		
		sortView = (TextView) headerView.findViewById(R.id.sort);
		sortView.setOnClickListener(this);
		// The inflated header is added to the inner ListView, so the header scrolls with the
		// items, and its sort view opens the same dialog as the sticky bar's sort view.
		listView.addHeaderView(headerView);

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadGoods();
			}
		});
		refreshListView.setOnScrollListener(this);
		refreshListView.setOnItemClickListener(this);

		loadGoods();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards the result to the Weibo SDK so a pending authorize() call can reach
		// onComplete(Oauth2AccessToken).
		IWBAPI weiboApi = CysavikApplication.weiboApi;
		if (weiboApi != null) {
			weiboApi.authorizeCallback(this, requestCode, resultCode, data);
		}

		if (tencent != null) {
			com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, this);
		}

		if (requestCode == 10100 || requestCode == 10102) {
			com.tencent.tauth.Tencent.handleResultData(data, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.share:
			// The option index picks the target: 0 Weibo, 1 WeChat session, 2 WeChat timeline, 3
			// QQ, 4 Qzone. Any other index only dismisses the sheet.
			final OptionsSheet sheet = OptionsSheet.newDefaultInstance(this);
			sheet.setOptionListener(new OptionsSheet.OptionListener() {
				@Override
				public void onOptionSelected(int i) {
					sheet.dismiss();
					if (i == 0) {
						share(ShareType.SinaWB);
					} else if (i == 1) {
						share(ShareType.WXSession);
					} else if (i == 2) {
						share(ShareType.WXTimeline);
					} else if (i == 3) {
						share(ShareType.QQSession);
					} else if (i == 4) {
						share(ShareType.QQZone);
					}
				}
			});
			sheet.show(getSupportFragmentManager(), "share");
			break;
		// The header sort view and the sticky-bar sort view share one dialog, and both labels are
		// updated together so they stay in sync.
		case R.id.sort:
		case R.id.sort2:
			String[] items = new String[] { getString(R.string.str_default_sort), getString(R.string.str_sale_sort),
					getString(R.string.str_asc_sort) };
			new CircleDialog.Builder().setTitle(getString(R.string.str_sort_order)).configTitle(new ConfigTitle() {
				@Override
				public void onConfig(TitleParams params) {
					params.textColor = getResources().getColor(R.color.primary_color);
					params.textSize = CommonUtils.scaleTextSize(RecGoodslistActivity.this, 14);
				}
			}).setSubTitle("").configSubTitle(new ConfigSubTitle() {
				@Override
				public void onConfig(SubTitleParams params) {
					params.height = CommonUtils.scaleSize(1);
					params.backgroundColor = getResources().getColor(R.color.divider_line);
				}
			}).setItems(items, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View view, int position, long id) {
					// Choice 0 refetches from the server to get the default order back. Choices 1
					// and 2 sort the current list in memory with PriceComparator(1) or
					// PriceComparator(2) and set a new adapter, with no request.
					switch ((int) id) {
					case 0:
						sortView.setText(R.string.str_default_sort);
						sortTextView.setText(R.string.str_default_sort);
						loadGoods();
						break;
					case 1:
						sortView.setText(R.string.str_sale_sort);
						sortTextView.setText(R.string.str_sale_sort);
						sortComparator = new PriceComparator(1);
						Collections.sort(goodsList, sortComparator);
						adapter = new RelatedGoodsAdapter2(RecGoodslistActivity.this, goodsList, true);
						refreshListView.setAdapter(adapter);
						break;
					case 2:
						sortView.setText(R.string.str_asc_sort);
						sortTextView.setText(R.string.str_asc_sort);
						sortComparator = new PriceComparator(2);
						Collections.sort(goodsList, sortComparator);
						adapter = new RelatedGoodsAdapter2(RecGoodslistActivity.this, goodsList, true);
						refreshListView.setAdapter(adapter);
						break;
					default:
						break;
					}
				}
			}).configItems(new ConfigItems() {
				@Override
				public void onConfig(ItemsParams params) {
					String[] items = (String[]) params.items;
					params.textColor = getResources().getColor(R.color.primary_color_dark);
					params.textSize = CommonUtils.scaleTextSize(RecGoodslistActivity.this, 16);
				}
			}).setNegative(getString(R.string.cancel), null).configNegative(new ConfigButton() {
				@Override
				public void onConfig(ButtonParams params) {
					params.textColor = getResources().getColor(R.color.primary_color_dark);
					params.textSize = CommonUtils.scaleTextSize(RecGoodslistActivity.this, 16);
				}
			}).show(getSupportFragmentManager());
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_goodslist);

		// The recommendation must be read before initViews, which uses its title and subtitle, and
		// goodsId is taken from it for loadGoods.
		goods = (GoodsRec) getIntent().getParcelableExtra("content");

		goodsId = goods.rid;

		initViews();
	}

	/**
	 * Uses the row id as the index into goodsList, and ids below zero are ignored. The local goods
	 * shadows the field and is the tapped related item, whose goods_id goes to GoodsActivity.
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		final int index = (int) id;
		if (index > -1) {
			if (goodsList != null) {
				RelatedGoods goods = (RelatedGoods) goodsList.get(index);
				Intent goodsIntent = new Intent(this, GoodsActivity.class);
				goodsIntent.putExtra("goods_id", goods.goods_id);
				startActivity(goodsIntent);
			}
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		int scrollY = CommonUtils.getListScrollY(this, listView);
		
		// The title fades in over the first 200 px of scroll, so a 100 px offset gives an alpha of
		// 0.5.
		titleView.setAlpha(scrollY / 200f);
		
		int statusBarHeight = CommonUtils.getStatusBarHeight(this);
		int alertYOffset = 0;
		// The offset is moved by the status bar height plus 20 before the comparison: upward at
		// 480 dpi or more, downward below that. For example, with a 72 px status bar, a 300 px
		// offset becomes 392 on a dense screen and 208 on a lighter one.
		if (CysavikApplication.screenDensityDpi >= 480) {
			alertYOffset = 20;
			scrollY += statusBarHeight;
			scrollY += alertYOffset;
		} else {
			alertYOffset = 20;
			scrollY -= statusBarHeight;
			scrollY -= alertYOffset;
		}

		// The sticky sort bar appears once the adjusted offset reaches the top of the header's top
		// layout, and it is hidden again above that point.
		if (scrollY >= headerTopLayout.getTop()) {
			stickyBar.setVisibility(View.VISIBLE);
		} else {
			stickyBar.setVisibility(View.GONE);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
