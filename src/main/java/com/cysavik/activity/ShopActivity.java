/*
 * Shows the shop home screen: a ListView of goods whose header holds a recommendation RecyclerView
 * and a banner ViewPager. onCreate wires the back and more buttons, then posts to the
 * "shop_rec_goods" endpoint with a ShopRecommendCallback that is given this activity. goodsList
 * backs goodsAdapter and is also what a tapped row indexes to pick the goods id for GoodsActivity,
 * so the two must stay in step.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysavik.R;
import app.adapter.RelatedGoodsAdapter2;
import com.cysavik.model.RelatedGoods;
import app.common.HttpClientProvider;
import app.common.ApiUrls;

import java.util.ArrayList;
import java.util.List;

public class ShopActivity extends AppCompatActivity implements OnPageChangeListener,
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Package-private, like goodsList and the adapters, so the response callback built with this
	 * activity can reach them.
	 */
	ArrayList<RelatedGoods> relatedGoods = new ArrayList<RelatedGoods>();
	ArrayList<RelatedGoods> goodsList = new ArrayList<RelatedGoods>();

	ShopPagerAdapter pageAdapter;
	RelatedGoodsAdapter2 goodsAdapter;
	List<View> pageViews = new ArrayList<View>();

	private ImageButton backButton;
	private TextView titleView;
	private ImageButton screeningButton;
	private RecyclerView goodsRecycler;
	private ListView listView;

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_shop_back:
			finish();
			break;
		// The top-right button opens the screening screen without passing any data.
		case R.id.ib_shop_more:
			startActivity(new Intent(ShopActivity.this,
					ShopScreeningActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop); // 加载布局

		backButton = (ImageButton) findViewById(R.id.ib_shop_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_shop_title);
		titleView.setText(R.string.shop_home);

		screeningButton = (ImageButton) findViewById(R.id.ib_shop_more);
		// The shared top-bar button is given the shop's more icon here instead of a layout
		// default.
		screeningButton.setImageResource(R.drawable.shop_icon_more);
		screeningButton.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.slv_shop);
		LinearLayout headerView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.view_shop_header, listView, false);
		// The header is added before setAdapter, which older Android versions require. It becomes
		// row 0 of the list, ahead of every goods row.
		listView.addHeaderView(headerView);
		// Both header widgets are looked up inside the inflated header, not in the activity
		// layout.
		goodsRecycler = (RecyclerView) headerView.findViewById(R.id.rv_recommend);
		bannerPager = (ViewPager) headerView.findViewById(R.id.shop_inner_pager);
		goodsAdapter = new RelatedGoodsAdapter2(this, goodsList);
		listView.setAdapter(goodsAdapter);
		listView.setOnItemClickListener(this);
		// The request is sent without parameters, and its result is handled entirely by
		// ShopRecommendCallback.
		HttpClientProvider.getClient().post(ApiUrls.getUrl("shop_rec_goods"),
				new ShopRecommendCallback(this));
	}

	ViewPager bannerPager;

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The row id is used instead of the position. An id of -1, which ListView reports for the
		// header row, is skipped, and any other id indexes goodsList directly.
		if (arg3 > -1) {
			Intent intent = new Intent(ShopActivity.this, GoodsActivity.class);
			intent.putExtra("goods_id", goodsList.get((int) arg3).goods_id);
			startActivity(intent);
		}
	}
}
