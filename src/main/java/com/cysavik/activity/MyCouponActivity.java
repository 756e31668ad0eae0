/*
 * Shows the user's coupon list fetched from the server and lets them redeem a code typed into the
 * list header. When opened with action 2, tapping a usable coupon returns it to the caller as the
 * result. onCreate reads the intent extras, then initViews wires up the header and adapter and
 * starts the first loadCoupons fetch. loadCoupons handles both the list fetch and the redeem post,
 * and a successful redeem calls it again to refresh. The coupons field is shared: the callback
 * replaces it, the adapter draws from it, and onItemClick indexes into it by row id.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.text.StyledTextBuilder;

import com.cysavik.R;
import com.cysavik.model.Coupon;
import com.cysavik.model.JSONResult;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 我的代金券页面
 */
public class MyCouponActivity extends AppCompatActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private ImageButton				backButton;
	private TextView				titleView;
	private Button					rulesButton;		// 代金券规则

	private LinearLayout			headerView;
	private ListView				listView;
	private EditText				codeEdit;			// 兑换码编辑框
	private TextView				exchangeView;		// 兑换按钮

	/**
	 * Replaced as a whole by each successful list fetch rather than appended to; it starts empty,
	 * so the adapter reports zero rows until the first fetch succeeds.
	 */
	private List					coupons;			// 代金券列表
	private CouponAdapter			adapter;

	private RelativeLayout			shareLayout;
	/**
	 * Read from the "action" intent extra with default 0; only the value 2 makes row taps return a
	 * coupon.
	 */
	private int					action; // 2.选择使用代金券
	/**
	 * Order total from the "toal_fee" extra, compared against each coupon's minimum spend when
	 * picking.
	 */
	private Double				toal_fee	= 0.000d;

	private RequestBody				request;
	private Request				call;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupons);

		action = getIntent().getIntExtra("action", 0);
		toal_fee = getIntent().getDoubleExtra("toal_fee", 0.000d);

		coupons = new ArrayList();

		initViews();
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title_view);
		titleView.setText(R.string.coupons);

		rulesButton = (Button) findViewById(R.id.right_button);
		rulesButton.setText(R.string.coupon_rules);
		rulesButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list_view);

		// Inflated with the list as parent but not attached, so the header gets the list's layout
		// params; adding it as a header shifts every coupon row down by one list position.
		headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.view_coupon_header, listView, false);
		codeEdit = (EditText) headerView.findViewById(R.id.code_edit);
		exchangeView = (TextView) headerView.findViewById(R.id.exchange_view);
		shareLayout = (RelativeLayout) headerView.findViewById(R.id.share_layout);

		exchangeView.setOnClickListener(this);
		shareLayout.setOnClickListener(this);

		adapter = new CouponAdapter(this);

		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		// The first fetch posts an empty code to the list endpoint.
		loadCoupons(0, "");
	}

	/**
	 * @param type
	 *            0获取代金券 1兑换代金券
	 */
	private void loadCoupons(final int type, String code) {
		// Both modes post a form with a single code field; only the endpoint name differs.
		String api = type == 1 ? "coupon_exchange" : "coupon_list";
		request = new FormBody.Builder()
				.add("code", code)
				.build();
		call = new Request.Builder()
				.post(request)
				.url(ApiUrls.getUrl(api))
				.build();
		RequestHelper.enqueueRequest(call, new MainThreadCallback(new ResultCallback() {
			public void handleFailure(String response) {

			}

			public void handleResponse(String response) {
				if (!StringUtils.isEmpty(response)) {
					try {
						JSONResult result;
						// Inside these blocks the name type refers to the Gson Type declared
						// there, which shadows the int parameter tested here.
						if (type == 0) {
							Type type = new TypeToken<JSONResult<List<Coupon>>>() {
							}.getType();
							result = new Gson().fromJson(response, type);
							// A nonzero code or missing data leaves the current list and rows
							// unchanged.
							if (result != null && result.code == 0 && result.data != null) {
								coupons = (List) result.data;
								adapter.notifyDataSetChanged();
							}
						} else if (type == 1) {
							Type type = new TypeToken<JSONResult>() {
							}.getType();
							result = new Gson().fromJson(response, type);
							if (result != null) {
								switch (result.code) {
								case 0:
									ToastUtils.show(MyCouponActivity.this, "兑换成功！");
									// Refetches the list so the newly redeemed coupon appears.
									loadCoupons(0, "");
									break;
								// 20011, 20012 and 20013 map to the not-exist, expired and
								// already-redeemed messages; any other nonzero code shows the
								// generic failure text.
								case 20011:
									ToastUtils.show(MyCouponActivity.this, R.string.coupon_code_not_exist);
									break;
								case 20012:
									ToastUtils.show(MyCouponActivity.this, R.string.coupon_code_expired);
									break;
								case 20013:
									ToastUtils.show(MyCouponActivity.this, R.string.coupon_code_exchanged);
									break;
								default:
									ToastUtils.show(MyCouponActivity.this, R.string.coupon_get_failed);
									break;
								}
							}
						}
					} catch (JsonParseException e) {
						// Malformed JSON is only logged, so the screen keeps its previous list.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onReqFailed(final Object response) {
				handleFailure((String) response);
			}

			@Override
			public void onReqSuccess(final Object response) {
				handleResponse((String) response);
			}
		}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;

		case R.id.right_button:
			Intent rulesIntent = new Intent(this, DocumentActivity.class);
			startActivity(rulesIntent);
			break;

		case R.id.exchange_view:
			CommonUtils.hideKeyboard(this, codeEdit);
			String code = codeEdit.getText().toString();
			// A blank field stops here with a prompt, so no redeem request is sent.
			if (StringUtils.isEmpty(code)) {
				ToastUtils.show(this, R.string.input_coupon_code);
				return;
			}
			loadCoupons(1, code);
			break;

		case R.id.share_layout:
			Intent shareIntent = new Intent(this, ShareCouponCodeActivity.class);
			startActivity(shareIntent);
			break;

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// Dismisses the keyboard as soon as the user starts dragging the list; backButton is
		// passed as the view argument.
		case SCROLL_STATE_TOUCH_SCROLL:
			CommonUtils.hideKeyboard(this, backButton);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Outside pick mode, row taps do nothing.
		if (action == 2) {
			// 返回所选代金券（列表头的 id 为 -1）
			if (id > -1) {
				// ListView reports id -1 for the header and, for coupon rows, the adapter's
				// getItemId, which is the index into coupons. For example, the header sits at
				// position 0 and the first coupon at position 1 with id 0.
				Coupon tempCoupon = (Coupon) coupons.get((int) id);
				if (Integer.parseInt(tempCoupon.order_id) > 0) {
					ToastUtils.show(this, "代金券已使用");
				} else if (Integer.parseInt(tempCoupon.e_days) < 0) {
					ToastUtils.show(this, "代金券已过期");
				} else if (Integer.parseInt(tempCoupon.limit_min) > toal_fee) {
					ToastUtils.show(this, "购买不满" + tempCoupon.limit_min + "元，不能使用");
				} else {
					// Reached only after the used, expired and minimum checks pass in that order;
					// the chosen Coupon goes back under the "value" extra with RESULT_OK.
					Intent intent = new Intent();
					intent.putExtra("value", tempCoupon);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	}

	/**
	 * Reads the activity's coupons field on every call, so notifyDataSetChanged after the field is
	 * replaced is enough to show the new data.
	 */
	private class CouponAdapter extends BaseAdapter {

		Context				context;
		LayoutInflater		inflater;

		public CouponAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return coupons.size();
		}

		@Override
		public Object getItem(int position) {
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returning the position makes the row id equal the index into coupons, which
			// onItemClick relies on.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows carry their ViewHolder in the tag, so the child lookups run only once
			// per inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_coupon_item, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Coupon coupon = (Coupon) coupons.get(position);

			// 代金券面额
			StyledTextBuilder valueBuilder = new StyledTextBuilder();
			// The amount is drawn at 28dp and the unit at 14dp, converted to pixels because
			// AbsoluteSizeSpan is given pixel sizes here.
			valueBuilder.appendWithSpan(coupon.coupon_value,
					new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 28.0F)));
			valueBuilder.appendWithSpan("元",
					new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 14.0F)));
			holder.valueText.setText(valueBuilder);

			// 代金券描述
			StyledTextBuilder descBuilder = new StyledTextBuilder();
			descBuilder.appendWithSpans(coupon.coupon_value + "元代金券",
					new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)),
					new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 15.0F)));
			descBuilder.append("\n");
			descBuilder.appendWithSpans("单笔满" + coupon.limit_min + "元可以使用",
					new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray)),
					new AbsoluteSizeSpan(DensityUtils.dpToPx(context, 12.0F)));
			holder.descText.setText(descBuilder);

			// 有效期
			holder.validText.setText("有效期至" + coupon.e_time);

			// 状态
			if (Integer.parseInt(coupon.order_id) > 0) {
				// Status precedence matches onItemClick: a positive order_id means used; otherwise
				// an e_days of zero or more means usable, so "0" still shows as usable and "-1" as
				// expired.
				holder.statusText.setText(R.string.used);
				holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.red));
				holder.valueText.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
			} else if (Integer.parseInt(coupon.e_days) >= 0) {
				holder.statusText.setText(R.string.use);
				holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.red_1));
				holder.valueText.setBackgroundColor(ContextCompat.getColor(context, R.color.red_1));
			} else {
				holder.statusText.setText(R.string.expired);
				holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.red));
				holder.valueText.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
			}
			return convertView;
		}

		/**
		 * Holds the four text views of one row, looked up once when the row is inflated.
		 */
		class ViewHolder {

			TextView	valueText;
			TextView	descText;
			TextView	validText;
			TextView	statusText;

			ViewHolder(View view) {
				valueText = (TextView) view.findViewById(R.id.value_text);
				descText = (TextView) view.findViewById(R.id.desc_text);
				validText = (TextView) view.findViewById(R.id.valid_text);
				statusText = (TextView) view.findViewById(R.id.status_text);
			}
		}
	}

}
