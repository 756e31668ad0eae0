/*
 * Shows one brand, taken from the "brand_info" intent extra, and its stores under three tabs.
 * setupHeader fills the title, subtitle, story and logo from that extra. Tab 0 shows the local
 * story panel, while tabs 1 and 2 send a "brand_store_list" request carrying the brand id and the
 * tab number as the type. Replies go through handleResponse to BrandInfoHandler. The stores list
 * is shared with the adapter. onItemClick reads from it by position and opens either a web link or
 * a map screen.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.cysavik.adapter.BrandStoreAdapter;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.BrandHelper;
import com.cysavik.model.BrandInfo;
import com.cysavik.model.StoreItem;

import java.util.ArrayList;
import java.util.List;

public class Brand_InfoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	
	private Handler handler = new BrandInfoHandler(this);

	private ImageButton menuButton;
	private TextView titleView;
	private ImageButton searchButton;
	private TextView subtitleView;
	private Message message;
	private BrandInfo brandInfo;
	private TextView hosTab;
	private TextView storeTab;
	private TextView ostoreTab;

	private View hosLine;
	private View storeLine;
	private View ostoreLine;

	private LinearLayout hosLayout;

	private ImageView logoView;
	private TextView storyView;
	private ListView storeList;
	BrandHelper brandHelper;

	TextView emptyView;
	List brandList;
	List stores;
	BrandStoreAdapter storeAdapter;

	/**
	 * Clears all three tabs to the secondary text colour with their underlines hidden, then marks
	 * the chosen tab black and shows its underline. This reads brandInfo.brand.id, so it needs the
	 * intent extra to have been present.
	 */
	private void selectTab(TextView paramTextView, View paramView, int paramInt) {
		this.hosTab.setTextColor(getResources().getColor(
				R.color.textcolor2));
		this.storeTab.setTextColor(getResources().getColor(
				R.color.textcolor2));
		this.ostoreTab.setTextColor(getResources().getColor(
				R.color.textcolor2));
		this.hosLine.setVisibility(View.INVISIBLE);
		this.storeLine.setVisibility(View.INVISIBLE);
		this.ostoreLine.setVisibility(View.INVISIBLE);
		paramTextView.setTextColor(getResources().getColor(
				R.color.black));
		paramView.setVisibility(View.VISIBLE);
		params = new RequestParams();
		params.put("brand_id", this.brandInfo.brand.id);
		params.put("type", paramInt);
		// The story tab needs no request; its content was already filled in setupHeader.
		if (paramInt == 0) {
			this.hosLayout.setVisibility(View.VISIBLE);
		} else {
			this.hosLayout.setVisibility(View.GONE);
			sendRequest("brand_store_list", params);
		}
		// The empty-result view is hidden on every tab switch, before any store reply arrives.
		this.emptyView.setVisibility(View.GONE);
	}

	@Override
	public final void handleResponse(String paramString1, String paramString2) {
		// The what code is 1 only for store-list replies and stays 0 otherwise.
		this.message = new Message();
		if (paramString1.equals("brand_store_list")) {
			this.message.what = 1;
		}
		this.message.obj = paramString2;
		this.handler.sendMessage(this.message);
	}

	@Override
	public final void initLayout() {

		setContentView(R.layout.activity_brand_info);
	}

	@Override
	public final void bindViews() {
		menuButton = ((ImageButton) findViewById(R.id.ibtn_mune));
		titleView = ((TextView) findViewById(R.id.tv_title));
		searchButton = ((ImageButton) findViewById(R.id.ibtn_search));
		subtitleView = ((TextView) findViewById(R.id.tv_smalltitle));
		emptyView = ((TextView) findViewById(R.id.tv_empty));
		hosTab = ((TextView) findViewById(R.id.tv_hos));
		storeTab = ((TextView) findViewById(R.id.tv_store));
		ostoreTab = ((TextView) findViewById(R.id.tv_ostore));
		hosLine = findViewById(R.id.view_hos);
		storeLine = findViewById(R.id.view_store);
		ostoreLine = findViewById(R.id.view_ostore);
		hosLayout = ((LinearLayout) findViewById(R.id.ll_hos));
		logoView = ((ImageView) findViewById(R.id.iv_ico));
		storyView = ((TextView) findViewById(R.id.tv_story));
		storeList = ((ListView) findViewById(R.id.lv_store));

	}

	@Override
	public final void initData() {
		
		// This list object is the one the adapter displays and the one onItemClick indexes, so
		// both must keep using the same instance.
		this.stores = new ArrayList<StoreItem>();
		this.storeAdapter = new BrandStoreAdapter(this.stores, this);
		this.storeList.setAdapter(this.storeAdapter);

	}

	

	@Override
	public final void setupHeader() {
		// If the extra is missing, brandInfo is null, and the header views keep their layout
		// defaults.
		this.brandInfo = (BrandInfo) getIntent().getParcelableExtra(
				"brand_info");
		brandList = new ArrayList();
		if (this.brandInfo != null) {

			// Each field is applied only when it is non-empty. The subtitle and story views become
			// visible only in that case.
			if (!StringUtils.isEmpty(this.brandInfo.brand.name))
				titleView.setText(this.brandInfo.brand.name);
			if (!StringUtils.isEmpty(this.brandInfo.brand.subtitle)) {
				this.subtitleView.setVisibility(View.VISIBLE);
				this.subtitleView.setText(this.brandInfo.brand.subtitle);
			}
			if (!StringUtils.isEmpty(this.brandInfo.brand.story)) {
				this.storyView.setVisibility(View.VISIBLE);
				this.storyView.setText(this.brandInfo.brand.story);
			}
			if (!StringUtils.isEmpty(this.brandInfo.brand.logoUrl))
				ImageLoader.getInstance().displayImage(this.brandInfo.brand.logoUrl,
						this.logoView);
		}
		// This screen has no right-hand header action.
		this.searchButton.setVisibility(View.GONE);
	}

	@Override
	public final void bindListeners() {
		this.menuButton.setOnClickListener(this);
		hosTab.setOnClickListener(this);
		ostoreTab.setOnClickListener(this);
		storeTab.setOnClickListener(this);
		storeList.setOnItemClickListener(this);
	}

	@Override
	public final void afterListeners() {
		
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.tv_hos:
			selectTab(this.hosTab, this.hosLine, 0);
			break;

		case R.id.tv_store:
			selectTab(this.storeTab, this.storeLine, 1);
			break;

		case R.id.tv_ostore:
			selectTab(this.ostoreTab, this.ostoreLine, 2);
			break;

		case R.id.ibtn_mune:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int paramInt, long paramLong) {
		// A URL takes precedence over coordinates. An item with neither does nothing when tapped.
		if (!StringUtils.isEmpty(((StoreItem) this.stores.get(paramInt)).url)) {
			if (((StoreItem) this.stores.get(paramInt)).url.toLowerCase()
					.indexOf("http".toLowerCase()) < 0)
				((StoreItem) this.stores.get(paramInt)).url = ("http://" + ((StoreItem) this.stores
						.get(paramInt)).url);
			intent = new Intent();
			// An ACTION_VIEW intent with the URI lets the system pick a handler, such as a
			// browser.
			intent.setAction("android.intent.action.VIEW");
			Uri localUri = Uri
					.parse(((StoreItem) this.stores.get(paramInt)).url);
			intent.setData(localUri);
			startActivity(intent);
		} else if (!StringUtils.isEmpty(((StoreItem) this.stores.get(paramInt)).latitude)
				&& !StringUtils
						.isEmpty(((StoreItem) this.stores.get(paramInt)).longitude)) {
			// Both latitude and longitude must be non-empty. The map screen also receives the city
			// and store name as extras.
			intent = new Intent(this, AMapActivity.class);
			intent.putExtra("latitude",
					((StoreItem) this.stores.get(paramInt)).latitude);
			intent.putExtra("longitude",
					((StoreItem) this.stores.get(paramInt)).longitude);
			intent.putExtra("city",
					((StoreItem) this.stores.get(paramInt)).city);
			intent.putExtra("store_name",
					((StoreItem) this.stores.get(paramInt)).storeName);
			startActivity(intent);
		}
	}

}
