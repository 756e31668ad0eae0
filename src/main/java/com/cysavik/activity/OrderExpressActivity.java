/*
 * Shows the tracking history of one shipment. onCreate reads the express id, company and tracking
 * number from the launching Intent, then initViews binds the header views and posts that id to the
 * sale_express endpoint. The response is parsed with Gson into a JSONResult of OrderExpressInfo
 * and stored in orderExpressInfo. Only when the code is 0 and the message is "ok" is an
 * ExpressAdapter attached; it reads that shared field to draw one timeline row per tracking entry.
 * If the message is anything else, a toast is shown instead.
 */
package com.cysavik.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.JSONResult;
import com.cysavik.model.OrderExpressInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import java.lang.reflect.Type;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OrderExpressActivity extends AppCompatActivity {
	private ImageButton backButton;
	private Button actionButton;

	private TextView titleView;
	private TextView companyView;
	private TextView trackingNoView;

	private ListView expressList;

	/**
	 * onCreate overwrites these with the Intent extras before initViews reads them, so the empty
	 * defaults are replaced even when an extra is missing, in which case getStringExtra gives
	 * null.
	 */
	private String expressId = "";
	private String company = "";
	private String trackingNumber = "";
	private Request request;

	private RequestBody requestBody;

	private void initViews() {
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("物流详情");

		actionButton = (Button) findViewById(R.id.btn_action);
		actionButton.setVisibility(View.GONE);

		actionButton = (Button) findViewById(R.id.btn_action);
		actionButton.setVisibility(View.GONE);

		companyView = (TextView) findViewById(R.id.tv_company);
		companyView.setText(company);

		trackingNoView = (TextView) findViewById(R.id.tv_tracking_no);
		trackingNoView.setText("运单号：" + trackingNumber);

		expressList = (ListView) findViewById(R.id.expresslist);
		expressList.setFocusable(false);

		// The form carries only express_id; initViews must run after onCreate has filled
		// expressId, or an empty id would be sent.
		requestBody = new FormBody.Builder()
				.add("express_id", expressId)
				.build();

		request = new Request.Builder()
				.post(requestBody)
				.url(ApiUrls.buildV5Url("sale_express"))
				.build();

		// The ResultCallback is wrapped in MainThreadCallback before enqueueing; onReqSuccess and
		// onReqFailed cast the delivered object to String and forward it to handleSuccess and
		// handleFailure.
		RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
			public void handleFailure(String error) {
			}

			public void handleSuccess(String body) {
				// An empty body skips parsing, so the list is left with no adapter and shows no
				// rows.
				if (!StringUtils.isEmpty(body)) {
					try {
						// The anonymous TypeToken subclass keeps the generic argument, so Gson
						// builds JSONResult<OrderExpressInfo> rather than an erased raw type.
						Type jsonType = new TypeToken<JSONResult<OrderExpressInfo>>() {
						}.getType();

						Gson gson = new Gson();
						JSONResult<OrderExpressInfo> result = gson.fromJson(body, jsonType);
						// A null result or any nonzero code is dropped silently: no toast and no
						// list.
						if (result != null && result.code == 0) {
							orderExpressInfo = result.data;
							// 判断物流数据是否存在
							if (orderExpressInfo.message.equals("ok")) {
								// The adapter is created only after orderExpressInfo is set,
								// because its getCount and getView read that field directly.
								adapter = new ExpressAdapter(OrderExpressActivity.this);
								expressList.setAdapter(adapter);
								// fitListHeight runs after setAdapter so that it sees the rows the
								// adapter now supplies.
								CommonUtils.fitListHeight(expressList);
							} else {
								// 物流数据不存在
								ToastUtils.show(OrderExpressActivity.this, "该单号暂无物流进展，请稍后再试，或检查公司和单号是否有误！");
							}
						}
					} catch (JsonParseException e) {
						// Malformed JSON is caught and only logged; the header stays filled and
						// the list stays empty.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onReqFailed(Object o) {
				handleFailure((String) o);
			}

			@Override
			public void onReqSuccess(Object o) {
				handleSuccess((String) o);
			}
		}));
	}

	/**
	 * Set from the network callback and shared with ExpressAdapter, which reads its data list for
	 * both the row count and each row's text.
	 */
	OrderExpressInfo orderExpressInfo;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_express);

		expressId = getIntent().getStringExtra("express_id");
		company = getIntent().getStringExtra("com");
		trackingNumber = getIntent().getStringExtra("nu");

		initViews();

	}

	ExpressAdapter adapter;

	/**
	 * Holds no copy of the entries; every call goes back to orderExpressInfo.data, so the field
	 * must not change while the list is shown.
	 */
	private class ExpressAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Context context;

		public ExpressAdapter(Context context) {
			super();
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// Reports zero rows until the response has filled orderExpressInfo and its data list.
			if (orderExpressInfo != null && orderExpressInfo.data != null) {
				return orderExpressInfo.data.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the tracking entry; getView reads entries by index
			// from orderExpressInfo.data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 初始化
			ViewHolder viewHolder;
			// A recycled row keeps its ViewHolder in the tag, so the child views are looked up
			// only once per inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_express, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.timeView.setText(orderExpressInfo.data.get(position).time);
			viewHolder.contextView.setText(orderExpressInfo.data.get(position).context);

			// The cast requires the dot's parent in list_item_express to be a LinearLayout.
			LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) viewHolder.dotView.getLayoutParams();
			// The first and last rows get a 12dp dot and middle rows an 8dp dot, converted to
			// pixels as dp * dpi / 160; at 480 dpi that is 36 px and 24 px. With a single entry,
			// position 0 is both first and last.
			if (position == 0 || position == getCount() - 1) {
				// 第一项或者最后一项
				rlp.height = 12 * CysavikApplication.screenDensityDpi / 160;
				rlp.width = rlp.height;
			} else {
				rlp.width = 8 * CysavikApplication.screenDensityDpi / 160;
				rlp.height = rlp.width;
			}

			// 最后一项隐藏连接线
			if (position == getCount() - 1) {
				// A recycled view may have been the last row before, so every other row must set
				// the line VISIBLE again explicitly.
				viewHolder.lineView.setVisibility(View.GONE);
			} else {
				viewHolder.lineView.setVisibility(View.VISIBLE);
			}

			// The modified params are set back on the view so that the new dot size takes effect
			// in layout.
			viewHolder.dotView.setLayoutParams(rlp);

			return convertView;
		}

		protected class ViewHolder {
			private TextView dotView;
			private TextView timeView;
			private TextView contextView;
			private View lineView;

			public ViewHolder(View root) {
				dotView = (TextView) root.findViewById(R.id.tv_dot);
				timeView = (TextView) root.findViewById(R.id.tv_time);
				contextView = (TextView) root.findViewById(R.id.tv_context);
				lineView = root.findViewById(R.id.line);
			}
		}
	}
}
