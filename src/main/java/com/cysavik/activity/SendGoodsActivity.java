/*
 * Collects shipping details for one order and posts which goods go out in the shipment. onCreate
 * reads the goods and order id from the intent, sets a default carrier, then initViews puts a
 * header with carrier choice and tracking-number field above the goods list. GoodsAdapter keeps a
 * checked flag per row in checkedStates and writes each row's edited quantity back into its
 * OrderGoods. Submitting checks the carrier and number, builds one JSON entry per checked row and
 * posts it. On a zero result code it sends a local broadcast and closes.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cysavik.model.JSONResult;
import com.cysavik.model.OrderExpress;
import com.cysavik.model.OrderGoods;
import com.cysavik.views.AmountView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import app.text.StyledTextBuilder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendGoodsActivity extends AppCompatActivity implements
		View.OnClickListener {
	/**
	 * Replaced in onCreate by the "data" extra, which is null when absent; the adapter then shows
	 * no rows.
	 */
	private List orderGoods = new ArrayList();
	private ListView goodsListView;
	private ImageButton backButton;
	private Button submitButton;
	private TextView titleView;
	private LinearLayout headerView;
	private TextView chooseExpressView;
	private TextView expressNameView;
	private EditText expressNumInput;
	private String orderId;
	private GoodsAdapter goodsAdapter;
	private Intent expressIntent;
	/**
	 * Carrier code sent as com_code; starts at the onCreate default and changes only when the
	 * chooser returns a non-empty code.
	 */
	private String expressCode;
	private String expressName;
	private String expressNum;
	private RequestBody formBody;
	private Request request;
	/**
	 * One map per checked row, serialized to JSON as the info form field.
	 */
	private List selectedGoods = new ArrayList();
	private Map requestParams;

	/**
	 * Row position (Integer) to Boolean checked flag; replaced and seeded by the GoodsAdapter
	 * constructor.
	 */
	private HashMap checkedStates = new HashMap();

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.navigation_bar_left);
		backButton.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.navigation_bar_right);
		submitButton.setText(R.string.confirm);
		submitButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.navigation_bar_title);
		titleView.setText(R.string.my_order_send_tip);
		goodsListView = (ListView) findViewById(R.id.ordesListView);
		// The header is added before setAdapter, the order addHeaderView requires on older
		// ListView versions.
		headerView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.header_order_send_goods, null);
		expressNameView = (TextView) headerView.findViewById(R.id.expressName);
		// Shows the default carrier name, which onCreate sets before calling this.
		expressNameView.setText(expressName);
		chooseExpressView = (TextView) headerView
				.findViewById(R.id.chooseExpressBtn);
		chooseExpressView.setOnClickListener(this);
		expressNumInput = (EditText) headerView
				.findViewById(R.id.expressNumInput);
		goodsListView.addHeaderView(headerView);
		goodsAdapter = new GoodsAdapter(this);
		goodsListView.setAdapter(goodsAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the carrier chooser launched from chooseExpressBtn; empty fields
		// in the result keep the current carrier.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			OrderExpress express = data.getParcelableExtra("data");
			if (!StringUtils.isEmpty(express.com_name)) {
				expressName = express.com_name;
				expressNameView.setText(expressName);
			}
			if (!StringUtils.isEmpty(express.com_code)) {
				expressCode = express.com_code;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_bar_left:
			finish();
			break;
		case R.id.chooseExpressBtn:
			expressIntent = new Intent(this, ChoseExpressActivity.class);
			startActivityForResult(expressIntent, 1);
			break;
		case R.id.navigation_bar_right:
			expressNum = expressNumInput.getText().toString();
			if(StringUtils.isEmpty(expressCode)){
			    ToastUtils.show(this, "请选择物流公司！");
			    return;
			}else if(StringUtils.isEmpty(expressNum)){
			    ToastUtils.show(this, "请填写运单号！");
			    return;
			}else if(checkedStates !=null && checkedStates.size() == orderGoods.size()){	
				selectedGoods.clear();
				for(int i = 0; i < checkedStates.size(); i++){
					if((Boolean) checkedStates.get(i)){
						// Each entry holds num (the row's current_send_num), goods_id and item_id;
						// e.g. two checked rows give a JSON array of two such objects.
						requestParams = new HashMap();
						OrderGoods goods = (OrderGoods)orderGoods.get(i);
						requestParams.put("num", goods.current_send_num);
						requestParams.put("goods_id", goods.getGoods_id());	
						requestParams.put("item_id", goods.item_id);
						selectedGoods.add(requestParams);	
					}
				}
			}	
			if(selectedGoods!= null && selectedGoods.size() > 0){
				Gson gson = new Gson();
				String info = gson.toJson(selectedGoods);
				formBody = new FormBody.Builder()
				        .add("order_id", orderId)
						.add("express_num", expressNum)
						.add("com_code", expressCode)
						.add("info", info)
						.build();
				request = new Request.Builder().
					 post(formBody).
					 url(ApiUrls.buildV5Url(ApiUrls.designerOrderSendout)).
					 build();
				// onReqSuccess and onReqFailed cast the response to String and pass it on;
				// handleFailure does nothing, so a failed request leaves the screen open with no
				// message.
				RequestHelper
				.enqueueRequest(
						request,
						new MainThreadCallback(
								new ResultCallback() {

									public void handleFailure(
											String result) {

									}

									public void handleSuccess(
											String result) {
										if (!StringUtils
												.isEmpty(result)) {
											try {
												Type jsonT = new TypeToken<JSONResult>() {
												}.getType();
												JSONResult json = new Gson()
														.fromJson(
																result,
																jsonT);
												// Only code 0 counts as success: a local broadcast
												// with action cn.cysavik_ACTION_SEND_GOODS goes to
												// in-process receivers, then the screen closes;
												// parse errors are printed and ignored.
												if (json != null
														&& json.code == 0) {
													Intent intent = new Intent();
													intent.setAction("cn.cysavik_ACTION_SEND_GOODS");
													LocalBroadcastManager
															.getInstance(SendGoodsActivity.this)
															.sendBroadcast(intent);
                                                    SendGoodsActivity.this.finish();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}

									@Override
									public void onReqFailed(
											Object obj) {
										handleFailure((String) obj);
									}

									@Override
									public void onReqSuccess(
											Object obj) {
										handleSuccess((String) obj);
									}

								}));		
			}else{
			   // Reached when no row is checked, or when the flags did not cover every row and no
			   // earlier entries remain.
			   ToastUtils.show(this, "请选择运单包含商品！");			
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_goods);
		orderGoods = getIntent().getParcelableArrayListExtra("data");
		orderId = getIntent().getStringExtra("order_id");
		expressName = "顺丰";
		expressCode = "shunfeng";
		initViews();
	}

	/**
	 * Builds one row per goods and shares orderGoods and checkedStates with the activity, so
	 * submit sees the flags and quantities set here.
	 */
	private class GoodsAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		/**
		 * Last amount read from a row's AmountView text; one field for the whole adapter, so it
		 * holds the row whose storage changed last.
		 */
		int editedAmount;

		public GoodsAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			// A fresh map means every isChecked call in initCheckStates returns null, so each
			// position starts unchecked.
			checkedStates = new HashMap();
			if (orderGoods != null) {
				initCheckStates();
			}
		}

		private void initCheckStates() {
			for (int i = 0; i < orderGoods.size(); i++) {
				if (isChecked(i) == null) {
					setChecked(i, false);
				} else {
					setChecked(i, isChecked(i));
				}
			}
		}

		/**
		 * Null for a position never set; after the constructor every position from 0 to size-1 has
		 * a value, so the unboxing in getView succeeds.
		 */
		public Boolean isChecked(int position) {
			return (Boolean) checkedStates.get(position);
		}

		public void setChecked(int position, boolean isChecked) {
			checkedStates.put(position, isChecked);
		}

		@Override
		public int getCount() {
			return orderGoods == null ? 0 : orderGoods.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_order_send_goods,
						parent, false);

				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final OrderGoods goods = (OrderGoods) orderGoods.get(position);
			// The thumbnail URL is kept as the view's tag, so a recycled row reloads only when the
			// URL changes; an empty new URL cancels any pending load and clears the image.
			if (holder.thumbView.getTag() == null) {
				holder.thumbView.setTag(goods.getThumb());
				if (!StringUtils.isEmpty(goods.getThumb())) {
					ImageLoader.getInstance().displayImage(goods.getThumb(),
							holder.thumbView);
				}
			} else if (!holder.thumbView.getTag()
					.equals(goods.getThumb())) {
				holder.thumbView.setTag(goods.getThumb());
				if (!StringUtils.isEmpty(goods.getThumb())) {
					ImageLoader.getInstance().displayImage(goods.getThumb(),
							holder.thumbView);
				} else {
					ImageLoader.getInstance().cancelDisplayTask(holder.thumbView);
					holder.thumbView.setImageDrawable(null);
				}
			}
			final StyledTextBuilder stb = new StyledTextBuilder();
			stb.append(goods.getName());
			stb.append("\n");
			stb.append("尺寸：" + goods.getSize());
			stb.append("\n");
			stb.appendWithSpan(
					"￥" + goods.getPrice(),
					new ForegroundColorSpan(ContextCompat.getColor(context,
							R.color.app_main_color)));
			holder.nameView.setText(stb);
			holder.checkBox.setChecked(isChecked(position));
			// Quantity still to ship, e.g. num 5 with 2 already sent gives 3; both strings are
			// parsed with Integer.parseInt, which throws on non-numeric text.
			final int maxNum = Integer.parseInt(goods.getNum())
					- Integer.parseInt(goods.saler_send_num);
			int initNum = maxNum;
			// A row with no chosen quantity starts at maxNum and stores it, so submitting an
			// untouched checked row sends the full remainder.
			if (!StringUtils.isEmpty(goods.current_send_num)) {
				initNum = Integer.parseInt(goods.current_send_num);
			} else {
				goods.current_send_num = String.valueOf(maxNum);
			}
			holder.amountView.setText(initNum + "");
			holder.amountView.setType(AmountView.TYPE_SEND_GOODS);

			holder.amountView.setsListener(new AmountView.OnStorageChangeListener() {

				@Override
				public void OnStorageChangeListener() {
					// On a storage change the typed text is read, the cap set to maxNum and the
					// amount applied again.
					editedAmount = Integer.parseInt(holder.amountView
							.getText());
					holder.amountView.setGoods_storage(maxNum);
					holder.amountView.setAmount(editedAmount);
				}

			});

			holder.amountView.setListener(new AmountView.OnAmountChangeListener() {

				@Override
				public void onAmountChange(View view, int amount) {
					// A tip shows only when the last read amount and the new amount are both at
					// the cap, or both at 1, and is hidden otherwise; every change is stored in
					// current_send_num for submit.
					if (editedAmount == maxNum && amount == maxNum) {
						holder.tipView.setVisibility(View.VISIBLE);
						holder.tipView.setText("不能超出订单数量哦！");
					} else if (editedAmount == 1 && amount == 1) {
						holder.tipView.setVisibility(View.VISIBLE);
						holder.tipView.setText("发货数量不能小于1！");
					} else {
						holder.tipView.setVisibility(View.INVISIBLE);
						holder.tipView.setText("");
					}
					goods.current_send_num = String.valueOf(amount);
				}
			});

			holder.toggleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A null flag counts as unchecked; the RadioButton only mirrors the stored
					// state.
					if (isChecked(position) != null
							&& isChecked(position) == true) {
						setChecked(position, false);
					} else {
						setChecked(position, true);
					}
					holder.checkBox.setChecked(isChecked(position));
				}

			});

			return convertView;
		}

		/**
		 * Views of one item_order_send_goods row, kept as the row's tag for reuse.
		 */
		class ViewHolder {
			Button toggleButton;
			RadioButton checkBox;
			ImageView thumbView;
			TextView nameView;
			TextView tipView;
			AmountView amountView;

			ViewHolder(View view) {
				toggleButton = (Button) view.findViewById(R.id.toggleBtn);
				checkBox = (RadioButton) view.findViewById(R.id.checkButton);
				thumbView = (ImageView) view.findViewById(R.id.ordersThumbView);
				nameView = (TextView) view.findViewById(R.id.nameView);
				tipView = (TextView) view.findViewById(R.id.amountTip);
				amountView = (AmountView) view.findViewById(R.id.amountView);
			}

		}
	}
}
