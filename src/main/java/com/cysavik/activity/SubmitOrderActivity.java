/*
 * Shows an order confirmation screen for the cart entries passed in the launching intent. It lets
 * the user pick a receiver, a contact and a coupon, then posts the order to the server. onCreate
 * reads the goods array, and loadGoods sums price, quantity and item ids before building the list
 * adapter, so every row reads finished totals. OrderAdapter renders seven fixed rows: gift choice,
 * receiver, contact, goods summary, coupon, shipping fee and amount payable. Child screens return
 * picks through onActivityResult, which updates the shared fields and refreshes the list.
 * ClickHandler checks those fields, sends the form and finishes with the new order id as the
 * result.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.calendar.ImageOptions;
import app.common.ApiUrls;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.Contact;
import com.cysavik.model.Coupon;
import com.cysavik.model.JSONResult;
import com.cysavik.model.OrderInfo;
import com.cysavik.model.ShopCart;
import com.cysavik.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The order id only reaches the caller if this screen was started for a result, because it is
 * returned through setResult.
 */
public class SubmitOrderActivity extends AppCompatActivity {
	//收货人信息
	public Contact receiver;
	
	//联系人信息
	public Contact contact;
	
	//优惠券信息
	public Coupon coupon;
	
	private ImageButton backButton;
	/**
	 * Shared slot that is reused for the intents launching child screens and for the result intent
	 * handed back on a successful submit.
	 */
	private Intent intent;
	private TextView titleView;
	private Button hiddenButton;

	private ListView listView;
	private TextView headerView;
	private TextView submitButton;
	
	//当前商品信息
	private Parcelable[] goods = null;
	/**
	 * Scratch reference to whichever cart entry was handled last; both loadGoods and the summary
	 * row loop overwrite it.
	 */
	private ShopCart currentGoods = null;
	
	//总计价格
	private Double totalPrice = 0.00;
	/**
	 * Always prints two decimals, so 160.0 shows as "160.00".
	 */
	DecimalFormat priceFormat = new DecimalFormat("0.00");
	/**
	 * Sum of every entry's num; entries with quantities 2 and 3 give 5.
	 */
	private int totalCount = 0;
	
	private RequestBody formBody;
	private Request postRequest;
	
	/**
	 * 1 means the order is for the user, 0 means it is a gift for a friend; the gift row options
	 * set it and it is sent as is_self.
	 */
	private int isSelf = 1;
	/**
	 * Gift message kept in sync by the input's text watcher; it is posted whatever isSelf holds.
	 */
	private String message = "";
	/**
	 * Item ids joined by commas, such as "12,40".
	 */
	private String itemIds = "";
	
	/**
	 * One handler serves both the back and submit buttons and dispatches on view id.
	 */
	ClickHandler clickListener = new ClickHandler();
	
	/**
	 * Created in loadGoods, so onActivityResult and the submit callback can only refresh it after
	 * onCreate has run.
	 */
	private OrderAdapter adapter;
	
	//运送费用
	private Double expressFee = 10.0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: initViews must find listView before loadGoods sets the adapter on
		// it, and listeners are attached last.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_submit);
		
		// Each element is later cast to ShopCart. If the extra is absent this is null, and
		// loadGoods throws when it reads the length.
		goods = getIntent().getParcelableArrayExtra("submitgoods");
		
		initViews();
		
		loadGoods();
		
		setListener();
	}
	
	//装载购物车商品信息
	private void loadGoods() {
		// For each entry the unit price is vip_price when the user's is_vip is above 0 and
		// vip_price is non-empty and positive; otherwise it is price. For a VIP with price "100",
		// vip_price "80" and num "2", this adds 160.
		for ( int i = 0; i < goods.length; i++ ) {
			currentGoods = (ShopCart) goods[i];
			String priceStr = currentGoods.getPrice();
			if ( User.getCurrentUser().getIs_vip() > 0 && !StringUtils.isEmpty(currentGoods.getVip_price()) && Double.valueOf(currentGoods.getVip_price()) > 0 ) {
				priceStr = currentGoods.getVip_price();
			}
			// Price and quantity are strings parsed here, so a non-numeric value throws
			// NumberFormatException.
			totalPrice += Double.parseDouble(priceStr) * Double.parseDouble(currentGoods.getNum());
			// The running total is tested after each entry, and once it reaches 300 the fee is set
			// to 0. Entries of 150 and 200 reach 350 on the second pass, giving free shipping.
			// Below 300 the default fee of 10 stays until a receiver is picked.
			if ( totalPrice >= 300 ) {
				expressFee = 0.00;
			}
			totalCount += Integer.parseInt(currentGoods.getNum());
			// A comma goes in only before ids after the first.
			if ( !this.itemIds.equals("") ) {
				this.itemIds += ",";
			}
			this.itemIds += currentGoods.getItem_id();
		}
		// Built after the totals so the summary, fee and payable rows read final values.
		adapter = new OrderAdapter(this);
		
		listView.setAdapter(adapter);
	}
	
	//初始化UI
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.head_iBtn);
		
		titleView = (TextView) findViewById(R.id.head_title_tv);
		// Reads the current user's name, so a user must be signed in before this screen opens.
		titleView.setText(User.getCurrentUser().getUserName() + "的订单" );
		
		hiddenButton = (Button) findViewById(R.id.head_hidden_iBtn);
		hiddenButton.setVisibility(View.GONE);
		
		listView = (ListView) findViewById(R.id.order_confirm_listview);
		
		headerView = new TextView(this);
		headerView.setBackgroundResource(R.drawable.bg_header_color1);
		// Spacer height of 6 dp converted with integer math; at 480 dpi, 6*480/160 gives 18 px.
		headerView.setHeight(6 * CysavikApplication.screenDensityDpi / 160);
		listView.addHeaderView(headerView);
		
		submitButton = (TextView) findViewById(R.id.order_confirm_submit_tv);
		submitButton.setText("提交");
	}

	//设置事件监听
	private void setListener() {
		backButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
	}
	
	//UI点击事件监听
	private class ClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Both buttons share this handler, so the view id picks the action.
			switch ( v.getId() ) {
				case R.id.head_iBtn:
					// Finishes without calling setResult, so the caller gets RESULT_CANCELED.
					finish();
				break;
				case R.id.order_confirm_submit_tv:
					//选择完整的收货人信息后才可提交订单
					if ( receiver == null ) {
						// Showing the toast and breaking out stops the submit until a receiver has
						// been chosen.
						ToastUtils.show(SubmitOrderActivity.this, "请完善收货人信息");
						break;
					}
					
					//选择完整的联系人信息后才可提交订单
					if ( contact == null ) {
						// Likewise blocks the submit until a contact has been chosen.
						ToastUtils.show(SubmitOrderActivity.this, "请完善联系人信息");
						break;
					}
					
					// r_address joins city and address with a space, while the list row shows them
					// with no space. coupon_id is an empty string when no coupon is chosen, vip
					// falls back to "0" without a current user, and express_fee is sent in
					// String.valueOf form, such as "10.0".
					formBody = new FormBody.Builder()
						.add("item_ids", itemIds)
						.add("message", message)
						.add("is_self", String.valueOf(isSelf))
						.add("r_name", receiver.getFullname())
						.add("r_address", receiver.getCity() + " " + receiver.getAddress())
						.add("r_mobile", receiver.getMobile())
						.add("c_user", contact.getFullname() )
						.add("c_mobile", contact.getMobile() )
						.add("express_fee", String.valueOf(expressFee) )
						.add("coupon_id", coupon != null ? coupon.coupon_id : "")
						.add("v", "2")
						.add("vip", User.getCurrentUser() == null ? "0" : String.valueOf(User.getCurrentUser().getIs_vip()) )
						.build();
					// Posts the form to the "sale_order" endpoint built by ApiUrls.buildV5Url.
					postRequest = new Request.Builder()
						.url(ApiUrls.buildV5Url("sale_order"))
						.post(formBody)
						.build();

					// Disabled while the request is in flight so it cannot be sent twice; each
					// failure path below turns it back on.
					submitButton.setEnabled(false);
					RequestHelper.enqueueRequest(postRequest, new MainThreadCallback(new ResultCallback() {
						
						// A failure only re-enables the button, and the screen stays open.
						public void onFailure(String responseBody) {
							submitButton.setEnabled(true);
							
						}
						
						public void onSuccess(String responseBody) {
							
							// An empty body is handled like a failure.
							if ( !StringUtils.isEmpty(responseBody) ) {
								try {
									// The anonymous TypeToken subclass captures the full generic
									// type JSONResult<OrderInfo>, so Gson fills data as an
									// OrderInfo.
									Type type = new TypeToken<JSONResult<OrderInfo>>(){}.getType();
									Gson gson = new Gson();
									JSONResult<OrderInfo> result = gson.fromJson(responseBody, type);
									// Any code other than 0 counts as a rejection: the button
									// comes back and nothing else changes.
									if (result == null || result.code != 0) {
										submitButton.setEnabled(true);
										return;
									}

									adapter.notifyDataSetChanged();
									
									// After this, the cart badge count drops by the number of
									// entries, not by the quantities; three entries with total
									// quantity 5 lower it by 3.
									OrderInfo orderInfo = result.data;
									
									//更新购物车数量
									User.getCurrentUser().setCart_items(User.getCurrentUser().getCart_items() - goods.length);
									
									// A local broadcast with this action tells receivers in the
									// same process to refresh the cart.
									Intent intent = new Intent();
									intent.setAction("cn.cysavik.shopcart.UPDATE");
									LocalBroadcastManager.getInstance(SubmitOrderActivity.this).sendBroadcast(intent);
									
									//返回状态
									SubmitOrderActivity.this.intent = new Intent();
									// The order id travels back under "order_id" before setResult
									// and finish close the screen.
									SubmitOrderActivity.this.intent.putExtra("order_id", orderInfo.getOrder_id());
									setResult(RESULT_OK, SubmitOrderActivity.this.intent);
									finish();
								} catch (JsonParseException e) {
									// Only JsonParseException is caught here; it re-enables the
									// button so the user can retry.
									e.printStackTrace();
									submitButton.setEnabled(true);
								}
							} else {
								submitButton.setEnabled(true);
							}
						}
						@Override
						public void onReqFailed(Object failedFlag) {
							// Each flag is cast to String, so a non-String flag throws
							// ClassCastException.
							onFailure((String) failedFlag);
						}
						@Override
						public void onReqSuccess(Object successFlag) {
							onSuccess((String)successFlag);
						}
					}));
				break;
			}
		}
		
	} 
	
	//订单数据适配器
	private class OrderAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		
		public OrderAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Always seven rows, whatever the number of goods: 0 gift, 1 receiver, 2 contact, 3
			// summary, 4 coupon, 5 shipping, 6 payable.
			return 7;
		}

		@Override
		public Object getItem(int positon) {
			// The position doubles as the item and as its id, because the rows come from fields
			// and not from a data list.
			return positon;
		}

		@Override
		public long getItemId(int positon) {
			return positon;
		}

		//获取各列数据的类型
		@Override
		public int getItemViewType(int position) {
			// Positions map to view types as 0→0, 1–2→1, 3→2 and 4 and above→3, so recycled views
			// only return to rows with the same holder class.
			int type = 0;
			if (position == 0) {
				type = 0;
			} else if (position == 1 || position == 2) {
				type = 1;
			} else if (position == 3) {
				type = 2;
			} else if (position > 3) {
				type = 3;
			} 
			return type;
		}
		
		@Override
		public int getViewTypeCount() {
			// ListView expects every type from getItemViewType to lie between 0 and this count
			// minus one; the highest type used is 3.
			return 5;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			
			ReceiverHolder receiverHolder = null;
			SummaryHolder summaryHolder = null;
			GiftChoiceHolder giftHolder = null;
			FeeHolder feeHolder = null;
			if (convertView == null) {
				// Every row inflates the same layout, and each holder's constructor hides the
				// sections its row does not use. A recycled view comes back only for its own type,
				// which keeps the tag casts below matching.
				convertView = inflater.inflate(R.layout.list_order_submit, null, true);
				if (type == 0) {
					giftHolder = new GiftChoiceHolder(convertView);
					convertView.setTag(giftHolder);
				} else if (type == 1) {
					receiverHolder = new ReceiverHolder(convertView);
					convertView.setTag(receiverHolder);
				} else if (type == 2) {
					summaryHolder = new SummaryHolder(convertView);
					convertView.setTag(summaryHolder);
				} else if (type == 3) {
					feeHolder = new FeeHolder(convertView);
					convertView.setTag(feeHolder);
				} 
			} else {
				if (type == 0) {
					giftHolder = (GiftChoiceHolder) convertView.getTag();
				} else if (type == 1) {
					receiverHolder = (ReceiverHolder) convertView.getTag();
				} else if (type == 2) {
					summaryHolder = (SummaryHolder) convertView.getTag();
				} else if (type == 3) {
					feeHolder = (FeeHolder) convertView.getTag();
				} 
			}
			
			//送礼选择
			if (type == 0) {
				giftHolder.selfLabel.setText("给自己");
				giftHolder.friendLabel.setText("送朋友");
				// The avatar URL is cached in the view's tag, so the image is only reloaded when
				// the URL changes or on the first bind.
				if ( giftHolder.avatarView.getTag() == null || (giftHolder.avatarView.getTag() != null && !giftHolder.avatarView.getTag().equals(User.getCurrentUser().getAvatar()) ) ) {
					giftHolder.avatarView.setTag(User.getCurrentUser().getAvatar());
					if ( !StringUtils.isEmpty(User.getCurrentUser().getAvatar()) ) {
						ImageLoader.getInstance().displayImage(User.getCurrentUser().getAvatar(), giftHolder.avatarView, ImageOptions.createRoundedOptions(80));
					} else {
						giftHolder.avatarView.setImageResource(R.drawable.ic_default_avatar_circle);
					}
				}
				// A separate local is needed because giftHolder is reassigned above and so cannot
				// be captured by the anonymous listeners.
				GiftChoiceHolder holder = giftHolder;
				// Choosing "for myself" sets isSelf to 1, moves the indicator and check mark, and
				// hides the message input.
				giftHolder.selfOption.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isSelf = 1;
						holder.selfIndicator.setVisibility(View.VISIBLE);
						holder.friendIndicator.setVisibility(View.INVISIBLE);
						holder.selfCheck.setVisibility(View.VISIBLE);
						holder.friendCheck.setVisibility(View.GONE);
						holder.messageInput.setVisibility(View.GONE);
					}
				});
				// Choosing "for a friend" sets isSelf to 0 and shows the message input.
				giftHolder.friendOption.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						isSelf = 0;
						holder.selfIndicator.setVisibility(View.INVISIBLE);
						holder.friendIndicator.setVisibility(View.VISIBLE);
						holder.selfCheck.setVisibility(View.GONE);
						holder.friendCheck.setVisibility(View.VISIBLE);
						holder.messageInput.setVisibility(View.VISIBLE);
					}
				});
				// Restores the stored message on rebind. Each bind adds one more watcher, but they
				// all write the same field, so extra watchers only repeat the assignment.
				giftHolder.messageInput.setText(message);
				giftHolder.messageInput.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Copies the typed text into message, which the submit form reads.
						message = s.toString();
					}
				});
			}
			
			//收货人信息
			if (type == 1) {
				
				// Row 1 is the receiver and shows the address line; the chooser opens with type 1
				// and request code 0.
				if ( position == 1 ) {
					receiverHolder.titleView.setText("收货人");
					receiverHolder.extraView.setVisibility(View.GONE);
					receiverHolder.addressView.setVisibility(View.VISIBLE);
					receiverHolder.contentRow.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//choose receiver from list
							intent = new Intent(SubmitOrderActivity.this, ContactChooseActivity.class);
							intent.putExtra("type", 1);
							// Request code 0 is the one onActivityResult reads to set receiver and
							// recompute the fee.
							startActivityForResult(intent, 0);
						}
					});
					if ( receiver != null ) {
						// Name and mobile are separated by three spaces, and the city and address
						// are joined with no space.
						receiverHolder.nameView.setText(receiver.getFullname() + "   " + receiver.getMobile() );
						receiverHolder.addressView.setText(receiver.getCity() + receiver.getAddress());
					}
				} else if ( position == 2 ) {
					// Row 2 is the contact: it hides the address and opens the chooser with type 2
					// and request code 1.
					receiverHolder.titleView.setText("联系人");
					receiverHolder.extraView.setVisibility(View.VISIBLE);
					receiverHolder.addressView.setVisibility(View.GONE);
					receiverHolder.contentRow.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//choose contact from list
							intent = new Intent(SubmitOrderActivity.this, ContactChooseActivity.class);
							intent.putExtra("type", 2);
							startActivityForResult(intent, 1);
						}
					});
					if ( contact != null ) {
						receiverHolder.nameView.setText(contact.getFullname() + "   " + contact.getMobile());
					}
				}
			}
			
			//商品清单信息
			if (type == 2) {
				// Shows up to three thumbnails, min(goods.length, 3); five goods fill all three
				// slots, and two fill the first and second.
				int itemIndex = 3;
				if ( goods.length < 3 ) {
					itemIndex = goods.length;
				}
				for ( int i = 0; i < itemIndex; i++ ) {
					currentGoods = (ShopCart) goods[i];
					//images
					if ( i == 0 ) {
						if ( !StringUtils.isEmpty(currentGoods.getThumb()) ) {
							// The tag holds the last URL shown, so the same thumbnail is not
							// loaded again on rebind.
							if ( summaryHolder.thumbFirst.getTag() == null || ( summaryHolder.thumbFirst.getTag() != null && !summaryHolder.thumbFirst.getTag().equals(currentGoods.getThumb()) ) ) {
								ImageLoader.getInstance().displayImage(currentGoods.getThumb(), summaryHolder.thumbFirst);
							}
							summaryHolder.thumbFirst.setTag(currentGoods.getThumb());
						}
					} else if ( i == 1 ) {
						if ( !StringUtils.isEmpty(currentGoods.getThumb()) ) {
							if ( summaryHolder.thumbSecond.getTag() == null || ( summaryHolder.thumbSecond.getTag() != null && !summaryHolder.thumbSecond.getTag().equals(currentGoods.getThumb()) ) ) {
								ImageLoader.getInstance().displayImage(currentGoods.getThumb(), summaryHolder.thumbSecond);
							}
							summaryHolder.thumbSecond.setTag(currentGoods.getThumb());
						}
					} else if ( i == 2 ) {
						if ( !StringUtils.isEmpty(currentGoods.getThumb()) ) {
							if ( summaryHolder.thumbThird.getTag() == null || ( summaryHolder.thumbThird.getTag() != null && !summaryHolder.thumbThird.getTag().equals(currentGoods.getThumb()) ) ) {
								ImageLoader.getInstance().displayImage(currentGoods.getThumb(), summaryHolder.thumbThird);
							}
							summaryHolder.thumbThird.setTag(currentGoods.getThumb());
						}
					}
				}
				
				summaryHolder.countView.setText("共" + totalCount + "件");
				summaryHolder.subtotalLabel.setText("商品小计：");
				// The subtotal uses totalPrice after the VIP price choice, with the yen sign taken
				// from an HTML entity; a total of 160 shows as "¥160.00".
				summaryHolder.totalView.setText(String.valueOf(Html.fromHtml("&yen")) + priceFormat.format(totalPrice));
				summaryHolder.detailRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						intent = new Intent(SubmitOrderActivity.this, OrderGoodsActivity.class);
						// The whole goods array is handed to the detail screen.
						intent.putExtra("ordergoods", goods);
						startActivity(intent);
					}
				});
			}
			
			//支付运送信息
			if (type == 3) {
				
				if ( position == 4 ) {
					// Row 4 is the coupon row; it also shows the hint view, which the holder hides
					// by default.
					feeHolder.titleView.setText(R.string.coupon_label);
					Drawable drawable= ContextCompat.getDrawable(context, R.drawable.icon_coupon);
					int px = DensityUtils.dipToPx(context, 22f);
					// setCompoundDrawables draws a drawable at its bounds, so the icon is sized
					// here to 22 dp square first.
					drawable.setBounds(0, 0, px, px);
					feeHolder.titleView.setCompoundDrawables(drawable, null, null, null);
					feeHolder.titleView.setCompoundDrawablePadding(6);
					feeHolder.dividerView.setVisibility(View.GONE);
					if ( coupon == null ) {
						feeHolder.valueView.setText("");
					} else {
						// The coupon value is parsed and printed unformatted, so "5" shows as
						// "¥5.0".
						feeHolder.valueView.setText("" + Html.fromHtml("&yen") + Double.parseDouble(coupon.coupon_value));
					}
					feeHolder.arrowView.setVisibility(View.GONE);
					feeHolder.chevronView.setVisibility(View.VISIBLE);
					feeHolder.hintView.setVisibility(View.VISIBLE);
					feeHolder.footerLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(SubmitOrderActivity.this, MyCouponActivity.class);
							intent.putExtra("action", 2);
							// The total goes out under the key "toal_fee", spelled as is, and
							// request code 2 routes the chosen coupon back.
							intent.putExtra("toal_fee", totalPrice);
							startActivityForResult(intent, 2);
						}
					});
				} else if ( position == 5 ) {
					feeHolder.titleView.setText("运送费用");
					Drawable drawable= ContextCompat.getDrawable(context, R.drawable.icon_express_fee);
					int px = DensityUtils.dipToPx(context, 22f);
					drawable.setBounds(0, 0, px, px);
					feeHolder.titleView.setCompoundDrawables(drawable, null, null, null);
					feeHolder.titleView.setCompoundDrawablePadding(6);
					// The fee is printed through String.valueOf, so 10 shows as "¥10.0", unlike
					// the two-decimal subtotal.
					feeHolder.valueView.setText(String.valueOf(Html.fromHtml("&yen")) + String.valueOf(expressFee));
					feeHolder.dividerView.setVisibility(View.GONE);
					feeHolder.arrowView.setVisibility(View.VISIBLE);
					feeHolder.arrowView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							//对话框内容文字
							SpannableString spannableString = new SpannableString("运送费用\n1.天天时装默认为您发顺丰快递\n2.江浙沪地区，收取10元运费；江浙沪以外地区，收取20元运费\n3.订单价满300元，我们将为您免费送货\n");
						    // The first four characters, the heading, get the primary colour and a
						    // 14-unit size scaled by density (42 px at 480 dpi). The span from 5
						    // to 74 gets the tertiary colour and a 12-unit size.
						    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SubmitOrderActivity.this, R.color.text_color_primary)), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							spannableString.setSpan(new AbsoluteSizeSpan(14 * CysavikApplication.screenDensityDpi / 160), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SubmitOrderActivity.this, R.color.text_color_tertiary)), 5, 74, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							spannableString.setSpan(new AbsoluteSizeSpan(12 * CysavikApplication.screenDensityDpi / 160), 5, 74, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							AlertDialog.Builder builder = new AlertDialog.Builder(SubmitOrderActivity.this);
							TextView textView = new TextView(SubmitOrderActivity.this);
							textView.setTextSize(12f);
							textView.setTextColor(ContextCompat.getColor(SubmitOrderActivity.this, R.color.text_color_tertiary));
							textView.setLineSpacing(10f, 1f);
							textView.setText(spannableString);
							textView.setPadding(50, 40, 30, 30);
							
							// The styled text is the dialog's custom title, and no buttons are
							// added.
							builder.setCustomTitle(textView);
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					});
					feeHolder.chevronView.setVisibility(View.GONE);
				} else if ( position == 6 ) {
					feeHolder.titleView.setText("订单实付金额");
					// Payable is subtotal plus fee minus the coupon value; 160 + 10 − 5 gives
					// "¥165.00".
					Double payTotalPrice = totalPrice + expressFee;
					if ( coupon !=  null ) {
						payTotalPrice -= Double.parseDouble(coupon.coupon_value);
					}
					feeHolder.valueView.setText(String.valueOf(Html.fromHtml("&yen")) + priceFormat.format(payTotalPrice));
					feeHolder.dividerView.setVisibility(View.VISIBLE);
					feeHolder.arrowView.setVisibility(View.GONE);
					feeHolder.valueView.setTextColor(ContextCompat.getColor(SubmitOrderActivity.this, R.color.color_red));
					feeHolder.chevronView.setVisibility(View.GONE);
				}
				// Stores the same holder again, which the recycled view already carries.
				convertView.setTag(feeHolder);
			}
			return convertView;
		}
		
		//礼品选择器
		protected class GiftChoiceHolder {
			private LinearLayout headerLayout;
			private LinearLayout footerLayout;
			private LinearLayout bodyLayout;
			private RelativeLayout nameRow;
			private RelativeLayout selfOption;
			private RelativeLayout friendOption;
			private ImageView avatarView;
			private ImageView selfCheck;
			private ImageView friendCheck;
			private ImageView arrowView;
			private TextView selfLabel;
			private TextView friendLabel;
			private EditText messageInput;
			private View selfIndicator;
			private View friendIndicator;
			
			public GiftChoiceHolder(View view) {
				headerLayout = (LinearLayout) view.findViewById(R.id.group_header_layout);
				footerLayout = (LinearLayout) view.findViewById(R.id.group_footer_layout);
				bodyLayout = (LinearLayout) view.findViewById(R.id.body_layout);
				nameRow = (RelativeLayout) view.findViewById(R.id.sub_item_row);
				
				headerLayout.setVisibility(View.VISIBLE);
				nameRow.setVisibility(View.GONE);
				footerLayout.setVisibility(View.GONE);
				bodyLayout.setVisibility(View.GONE);

				selfOption = (RelativeLayout) view.findViewById(R.id.gift_self_option);
				friendOption = (RelativeLayout) view.findViewById(R.id.gift_friend_option);
				avatarView = (ImageView) view.findViewById(R.id.gift_friend_option_avatar);
				selfLabel = (TextView) view.findViewById(R.id.gift_option_self);
				selfCheck = (ImageView) view.findViewById(R.id.gift_self_check);
				arrowView = (ImageView) view.findViewById(R.id.gift_friend_edit);
				friendLabel = (TextView) view.findViewById(R.id.gift_option_friend);
				friendCheck = (ImageView) view.findViewById(R.id.gift_friends_check);
				messageInput = (EditText) view.findViewById(R.id.gift_label_input);
				selfIndicator = view.findViewById(R.id.gift_self_indicator);
				friendIndicator = view.findViewById(R.id.gift_friend_indicator);
			}
		}
		
		//商品汇总
		protected class SummaryHolder {
			private RelativeLayout hiddenRow;
			private TextView countView;
			private TextView subtotalLabel;
			private TextView totalView;
			private LinearLayout detailRow;
			
			private ImageView thumbFirst;
			private ImageView thumbSecond;
			private ImageView thumbThird;

			private LinearLayout headerLayout;
			private LinearLayout itemsLayout;
			private LinearLayout footerLayout;
			public SummaryHolder(View view) {
				headerLayout = (LinearLayout) view.findViewById(R.id.group_header_layout);
				itemsLayout = (LinearLayout) view.findViewById(R.id.group_footer_layout);
				footerLayout = (LinearLayout) view.findViewById(R.id.body_layout);
				hiddenRow = (RelativeLayout) view.findViewById(R.id.sub_item_row);
				headerLayout.setVisibility(View.GONE);
				hiddenRow.setVisibility(View.GONE);
				itemsLayout.setVisibility(View.VISIBLE);
				footerLayout.setVisibility(View.GONE);
				countView = (TextView) view.findViewById(R.id.order_summary_total_count_tv);
				subtotalLabel = (TextView) view.findViewById(R.id.order_summary_total_label_tv);
				totalView = (TextView) view.findViewById(R.id.order_summary_total_price_tv);
				
				thumbFirst = (ImageView) view.findViewById(R.id.order_summary_img_first);
				thumbSecond = (ImageView) view.findViewById(R.id.order_summary_img_second);
				thumbThird = (ImageView) view.findViewById(R.id.order_summary_img_third);
				detailRow = (LinearLayout) view.findViewById(R.id.order_summary_detail_layout);
			}
		}
		
		//联系人或者收货人数据持有者
		protected class ReceiverHolder {
			private RelativeLayout contentRow;
			private LinearLayout headerLayout;
			private LinearLayout middleLayout;
			private LinearLayout footerLayout;
			private TextView titleView;
			private TextView nameView;
			private TextView addressView;
			private TextView extraView;
			public ReceiverHolder(View view) {
				headerLayout = (LinearLayout) view.findViewById(R.id.group_header_layout);
				middleLayout = (LinearLayout) view.findViewById(R.id.group_footer_layout);
				footerLayout = (LinearLayout) view.findViewById(R.id.body_layout);
				contentRow = (RelativeLayout) view.findViewById(R.id.sub_item_row);
				headerLayout.setVisibility(View.GONE);
				contentRow.setVisibility(View.VISIBLE);
				middleLayout.setVisibility(View.GONE);
				footerLayout.setVisibility(View.GONE);
				titleView = (TextView) view.findViewById(R.id.contact_choice_label_tv);
				nameView = (TextView) view.findViewById(R.id.contact_choice_name_tv);
				addressView = (TextView) view.findViewById(R.id.contact_choice_address_tv);
				extraView = (TextView) view.findViewById(R.id.group_header_tv);
			}
		}

		//付款运输
		protected class FeeHolder {
			private RelativeLayout rowLayout;
			private LinearLayout headerLayout;
			private LinearLayout bodyLayout;
			private LinearLayout footerLayout;
			private TextView titleView;
			private ImageView arrowView;
			private ImageView chevronView;
			private TextView valueView;
			private View dividerView;
			private TextView hintView;
			public FeeHolder(View view) {
				headerLayout = (LinearLayout) view.findViewById(R.id.group_header_layout);
				bodyLayout = (LinearLayout) view.findViewById(R.id.group_footer_layout);
				footerLayout = (LinearLayout) view.findViewById(R.id.body_layout);
				rowLayout = (RelativeLayout) view.findViewById(R.id.sub_item_row);
				headerLayout.setVisibility(View.GONE);
				rowLayout.setVisibility(View.GONE);
				bodyLayout.setVisibility(View.GONE);
				footerLayout.setVisibility(View.VISIBLE);
				titleView = (TextView) view.findViewById(R.id.order_additional_label_tv);
				arrowView = (ImageView) view.findViewById(R.id.order_additional_icon);
				chevronView = (ImageView) view.findViewById(R.id.order_additional_guide_iv);
				valueView = (TextView) view.findViewById(R.id.order_additional_value_tv);
				
				dividerView = view.findViewById(R.id.order_additional_divider);
				hintView = (TextView) view.findViewById(R.id.group_header_tv);
				hintView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch needs RESULT_OK and reads the picked object from the "value" extra, keyed by
		// the request code the row used.
		if ( resultCode == RESULT_OK && requestCode == 0 ) {
			//改变了收货人信息，从联系人列表中选择
			Bundle bundle = data.getExtras();
			receiver = (Contact) bundle.get("value");
			if ( receiver != null ) {
				// With the total at or above 300 shipping is free; otherwise a receiver city
				// starting with one of the three listed region prefixes pays 10 and any other pays
				// 20. A total of 150 shipped elsewhere gives 20. A null receiver leaves the fee
				// unchanged.
				if ( totalPrice >= 300 ) {
					expressFee = 0.00;
				} else if ( receiver.getCity().startsWith("江苏") || receiver.getCity().startsWith("浙江") || receiver.getCity().startsWith("上海") ) {
					expressFee = 10.00;
				} else {
					expressFee = 20.00;
				}
			}
			// Refreshing redraws the receiver, shipping and payable rows with the new values.
			adapter.notifyDataSetChanged();
		} else if ( resultCode == RESULT_OK && requestCode == 1 ) {
			Bundle bundle = data.getExtras();
			// The contact feeds only the contact row and the c_user and c_mobile form fields.
			contact = (Contact) bundle.get("value");
			adapter.notifyDataSetChanged();
		} else if ( resultCode == RESULT_OK && requestCode == 2 ) {
			// A chosen coupon shows in row 4, is subtracted in row 6 and is sent as coupon_id.
			coupon = (Coupon) data.getExtras().get("value");
			adapter.notifyDataSetChanged();
		}
	}
}
