/*
 * Lists the goods of one order. onCreate takes a Parcelable array from the "ordergoods" extra,
 * initViews binds the header and the list view, and initAdapter hands the array to a
 * CartOrderAdapter.
 */
package com.cysavik.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.adapter.CartOrderAdapter;

import com.cysavik.R;

public class OrderGoodsActivity extends AppCompatActivity {

	private ImageButton backButton;
	private Button actionButton;

	private TextView titleView;

	private ListView goodsList;

	private CartOrderAdapter adapter;
	/**
	 * Stays null when the extra is absent, and is passed to CartOrderAdapter exactly as received.
	 */
	private Parcelable[] goods = null;

	private void initViews() {
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("订单商品");

		actionButton = (Button) findViewById(R.id.btn_action);
		actionButton.setVisibility(View.GONE);

		goodsList = (ListView) findViewById(R.id.goodslist);
	}

	private void initAdapter() {
		adapter = new CartOrderAdapter(this, goods);
		goodsList.setAdapter(adapter);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_goods);

		goods = getIntent().getParcelableArrayExtra("ordergoods");
		// initViews must come first, because initAdapter sets the adapter on the goodsList that
		// initViews looks up.
		initViews();
		initAdapter();
	}
}
