/*
 * Shows one designer order as a list of sections and lets the designer move to shipping the unsent
 * goods. onCreate reads the order id, and initViews builds the screen and listens for a local
 * send-goods broadcast. loadOrder then posts the id to the order-detail endpoint. Each successful
 * response replaces orderInfo, builds a fresh OrderInfoAdapter and calls refreshStatus, which
 * works out the totals and shipping status that the adapter's rows read. A send-goods broadcast
 * runs loadOrder again, so the list is rebuilt after goods are shipped.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cysavik.R;
import com.cysavik.model.JSONResult;
import com.cysavik.model.OrderGoods;
import com.cysavik.model.OrderInfo;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;

import app.adapter.CartOrderAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.calendar.ImageOptions;
import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import app.text.StyledTextBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DesignerOrderInfoActivity extends AppCompatActivity implements View.OnClickListener, DFBroadcastReceiver.ReceiveCallback {

    private ImageButton backButton;
    private Button actionButton;
    private TextView titleText;

    private ListView listView;
    private OrderInfoAdapter adapter;

    private String orderId;
    private OrderInfo orderInfo;
    /**
     * Running totals over all order items, written only by refreshStatus and read by the status
     * row and the total-price row.
     */
    private Double totalPrice = 0.0;
    private int totalNum = 0;
    private int totalSent = 0;
    /**
     * Label and color resource for the status row. orderStatusColor stays 0 until refreshStatus
     * picks a branch, and getView skips coloring while it is 0.
     */
    private String orderStatusLabel;
    private int orderStatusColor;

    private LinearLayout bottomLayout;
    private TextView sendGoodsButton;

    /**
     * One shared field reused by every click handler that starts another activity. It is
     * overwritten on each navigation.
     */
    private Intent intent;

    private RequestBody requestBody;
    private Request request;

    private LocalBroadcastManager localBroadcastManager;
    private DFBroadcastReceiver receiver;

    /**
     * These constants must equal the values getItemViewType returns (0 to 5), and their count must
     * match getViewTypeCount.
     */
    private final int viewTypeStatus = 0;
    private final int viewTypeSender = 1;
    private final int viewTypeGoods = 2;
    private final int viewTypeAddress = 3;
    private final int viewTypeExpress = 4;
    private final int viewTypeTotal = 5;

    /**
     * Items that still have an unsent quantity. It is refilled only when the goods row is bound in
     * getView, then handed to SendGoodsActivity when the send button is clicked.
     */
    private ArrayList selectedGoods = new ArrayList();

    /**
     * Fetches the order detail for orderId. Only a response with code 0 and non-null data replaces
     * orderInfo and the adapter. Failures, empty bodies and parse errors leave the screen as it
     * was.
     */
    private void loadOrder() {
        requestBody = new FormBody.Builder().add("order_id", orderId).build();
        request = new Request.Builder().post(requestBody).url(ApiUrls.buildV5Url(ApiUrls.designerOrderDetail)).build();
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {

            @Override
            public void onReqFailed(String result) {

            }

            @Override
            public void onReqSuccess(String result) {
                if (!StringUtils.isEmpty(result)) {
                    try {
                        // The TypeToken keeps the generic OrderInfo type so Gson can fill jr.data
                        // with an OrderInfo rather than a map.
                        Type type = new TypeToken<JSONResult<OrderInfo>>() {}.getType();
                        JSONResult<OrderInfo> jr = new Gson().fromJson(result, type);
                        if (jr != null && jr.code == 0 && jr.data != null) {
                            orderInfo = jr.data;
                            // A new adapter is needed on every load because OrderInfoAdapter fixes
                            // its row count in its constructor from is_self and the express list.
                            adapter = new OrderInfoAdapter(DesignerOrderInfoActivity.this);
                            listView.setAdapter(adapter);

                            // Must run after the adapter is set, because refreshStatus ends with
                            // adapter.notifyDataSetChanged.
                            refreshStatus();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }));
    }

    /**
     * Recomputes the totals from the item list, then picks the status label, the color and whether
     * the send-goods bar is shown. With items of num 2 and 3 and saler_send_num 2 and 0, totalNum
     * is 5 and totalSent is 2, so the order is PART_SENDED.
     */
    private void refreshStatus() {
        // The totals are reset and summed only when items exist. With a null or empty list they
        // keep their earlier values.
        if (orderInfo.getItems() != null && orderInfo.getItems().size() > 0) {
            totalPrice = 0.0;
            totalNum = 0;
            totalSent = 0;
            for (int i=0; i<orderInfo.getItems().size(); i++) {
                OrderGoods og = orderInfo.getItems().get(i);
                // Price and quantities arrive as strings and are parsed here. A non-numeric value
                // throws, and the caller's catch in loadOrder absorbs it.
                totalPrice = totalPrice + Double.valueOf(og.getPrice()) * Integer.parseInt(og.getNum());
                totalNum = totalNum + Integer.parseInt(og.getNum());
                totalSent = totalSent + Integer.parseInt(og.saler_send_num);
            }
        }
        // Nothing sent yet: the bottom bar stays visible and its button becomes clickable.
        if (totalSent == 0 && totalNum > 0) {
            orderStatusLabel = CommonUtils.getOrderStatusLabel("WAIT_SEND");
            orderStatusColor = R.color.color_f82255;
            bottomLayout.setVisibility(View.VISIBLE);
            sendGoodsButton.setOnClickListener(this);
        } else if (totalSent > 0 && totalSent < totalNum) {
            orderStatusLabel = CommonUtils.getOrderStatusLabel("PART_SENDED");
            orderStatusColor = R.color.color_ffcd03;
            bottomLayout.setVisibility(View.VISIBLE);
            sendGoodsButton.setOnClickListener(this);
        } else if (totalSent == totalNum) {
            orderStatusLabel = CommonUtils.getOrderStatusLabel("SENDED");
            orderStatusColor = R.color.color_1ceb5e;
            bottomLayout.setVisibility(View.GONE);
            sendGoodsButton.setOnClickListener(null);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Sets up the broadcast receiver, the header and the list views, then starts the first load.
     * The receiver is registered here and unregistered in onDestroy.
     */
    private void initViews() {
        receiver = new DFBroadcastReceiver(this);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // Same action string that onReceiveBroadcast checks before reloading.
        intentFilter.addAction("cn.cysavik_ACTION_SEND_GOODS");
        localBroadcastManager.registerReceiver(receiver, intentFilter);

        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        actionButton = (Button) findViewById(R.id.action_button);
        // The header's action button is hidden on this screen.
        actionButton.setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.title_txt);
        titleText.setText(R.string.order_detail);

        listView = (ListView) findViewById(R.id.listView);
        LinearLayout footerViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.cartlistfooterview, null);
        // The footer is added here, before loadOrder sets any adapter. Older platform versions
        // require footers to be added before setAdapter.
        listView.addFooterView(footerViewLayout);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        sendGoodsButton = (TextView) findViewById(R.id.buy_text);

        // Runs last, because the response handler uses listView, bottomLayout and sendGoodsButton,
        // which must already be found.
        loadOrder();
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action reaching this receiver is ignored.
        if (!StringUtils.isEmpty(action) && action.equals("cn.cysavik_ACTION_SEND_GOODS")) {
            loadOrder();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buy_text:
                // The send button's listener is only attached by refreshStatus while goods remain
                // unsent. selectedGoods holds what the goods row last collected, and is empty if
                // that row has not been bound yet.
                intent = new Intent(DesignerOrderInfoActivity.this, SendGoodsActivity.class);
                intent.putParcelableArrayListExtra("data", selectedGoods);
                intent.putExtra("order_id", orderId);
                startActivity(intent);
                break;

            case R.id.back_button:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);

        // May be null if the starting intent carried no order_id. It is sent to the server
        // unchanged.
        orderId = getIntent().getStringExtra("order_id");

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initViews, so broadcasts stop reaching this destroyed
        // activity.
        localBroadcastManager.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Builds the detail list in a fixed order: status, sender, goods, one row per express entry,
     * then contact rows, and a total row last. Every row inflates the same order_info_common_item
     * layout, and each holder shows only its own section.
     */
    private class OrderInfoAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        /**
         * Number of express rows, taken from orderInfo.express when the adapter is built.
         */
        private int expressCount = 0;
        /**
         * Counts the fixed rows: 3 top rows, the contact rows and the total. Self orders have 2
         * contact rows (receiver, contact), making 6. Gift orders add a message row, making 7.
         */
        private int baseRowCount = 5;

        public OrderInfoAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);

            if (orderInfo != null) {
                // Throws if is_self is null. Any value other than "1" is treated as a gift order.
                if (orderInfo.getIs_self().equals("1")) {
                    baseRowCount = 6;
                } else {
                    baseRowCount = 7;
                }

                if (orderInfo.express != null) {
                    expressCount = orderInfo.express.size();
                }
            }

        }

        @Override
        public int getCount() {
            // For a gift order with 2 express entries, the count is 7 + 2 = 9 rows.
            return baseRowCount + expressCount;
        }

        @Override
        public Object getItem(int position) {
            // Rows are built straight from orderInfo, so no item object is exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Six types, one for each viewType constant. A convertView is reused only for a row of
            // the same type, so its tag always holds the matching holder.
            return 6;
        }

        // Rows: status, sender, goods, one per express, contact rows, total price last
        @Override
        public int getItemViewType(int position) {
            // Positions 0, 1 and 2 are the status, sender and goods types, because those constants
            // equal their positions.
            if (position < 3) {
                return position;
            } else if (position > 2 && position < 3 + expressCount) {
                return viewTypeExpress;
            } else if (position >= 3 + expressCount && position < expressCount + baseRowCount - 1) {
                return viewTypeAddress;
            } else if (position == expressCount + baseRowCount - 1) {
                return viewTypeTotal;
            }

            // Never reached for positions below getCount.
            return -1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // First finds or creates a holder for the row type, then binds it from orderInfo and
            // the activity's totals. Only the holder for this type is non-null.
            int viewType = getItemViewType(position);
            StatusViewHolder statusViewHolder = null;
            SenderViewHolder senderViewHolder = null;
            GoodsViewHolder goodsViewHolder = null;
            AddressViewHolder addressViewHolder = null;
            ExpressViewHolder expressViewHolder = null;

            if (convertView == null) {
                switch (viewType) {
                    case viewTypeStatus:
                        convertView = inflater.inflate(R.layout.order_info_common_item, parent, false);
                        statusViewHolder = new StatusViewHolder(convertView);
                        convertView.setTag(statusViewHolder);
                        break;

                    case viewTypeSender:
                        convertView = inflater.inflate(R.layout.order_info_common_item, parent, false);
                        senderViewHolder = new SenderViewHolder(convertView);
                        convertView.setTag(senderViewHolder);
                        break;

                    case viewTypeGoods:
                        convertView = inflater.inflate(R.layout.order_info_common_item, parent, false);
                        goodsViewHolder = new GoodsViewHolder(convertView);
                        convertView.setTag(goodsViewHolder);
                        break;

                    case viewTypeAddress:
                        convertView = inflater.inflate(R.layout.order_info_common_item, parent, false);
                        addressViewHolder = new AddressViewHolder(convertView);
                        convertView.setTag(addressViewHolder);
                        break;

                    case viewTypeExpress:
                        convertView = inflater.inflate(R.layout.order_info_common_item, parent, false);
                        expressViewHolder = new ExpressViewHolder(convertView);
                        convertView.setTag(expressViewHolder);
                        break;

                    case viewTypeTotal:
                        convertView = inflater.inflate(R.layout.order_info_common_item, parent, false);
                        // The total row reuses ExpressViewHolder, since it shows the same title,
                        // label and value section.
                        expressViewHolder = new ExpressViewHolder(convertView);
                        convertView.setTag(expressViewHolder);
                        break;
                }

            } else {
                switch (viewType) {
                    case viewTypeStatus:
                        statusViewHolder = (StatusViewHolder) convertView.getTag();
                        break;

                    case viewTypeSender:
                        senderViewHolder = (SenderViewHolder) convertView.getTag();
                        break;

                    case viewTypeGoods:
                        goodsViewHolder = (GoodsViewHolder) convertView.getTag();
                        break;

                    case viewTypeAddress:
                        addressViewHolder = (AddressViewHolder) convertView.getTag();
                        break;

                    case viewTypeExpress:
                        expressViewHolder = (ExpressViewHolder) convertView.getTag();
                        break;

                    case viewTypeTotal:
                        expressViewHolder = (ExpressViewHolder) convertView.getTag();
                        break;
                }
            }

            switch (viewType) {
                case viewTypeStatus:
                    // The color span starts just after the colon and runs to the end, so only the
                    // status label is colored.
                    String statusText = "订单状态: " + orderStatusLabel;
                    int splitIndex = statusText.indexOf(":");
                    SpannableStringBuilder ssb = new SpannableStringBuilder(statusText);
                    // Skipped when refreshStatus has set no color yet, because resource id 0 would
                    // not resolve.
                    if (orderStatusColor != 0) {
                        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, orderStatusColor)), splitIndex + 1, statusText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    statusViewHolder.statusText.setText(ssb);
                    statusViewHolder.orderNoText.setText("订单号: " + orderInfo.getOrder_no());
                    break;

                case viewTypeSender:
                    // "0" marks a gift order and shows the gift text with a fixed avatar. Any
                    // other value shows the current user's avatar, loaded with rounded options, or
                    // a default image.
                    if (orderInfo.getIs_self().equals("0")) {
                        senderViewHolder.senderTypeText.setText("送给朋友");
                        senderViewHolder.senderAvatar.setImageResource(R.drawable.default_avatar_blue);
                    } else {
                        senderViewHolder.senderTypeText.setText("送给自己");

                        if (!StringUtils.isEmpty(User.getCurrentUser().getAvatar())) {
                            ImageLoader.getInstance().displayImage(User.getCurrentUser().getAvatar(), senderViewHolder.senderAvatar, ImageOptions.createRoundedOptions(80));
                        } else {
                            senderViewHolder.senderAvatar.setImageResource(R.drawable.avatar);
                        }
                    }

                    // The hint section is always hidden on this screen.
                    senderViewHolder.senderHintLayout.setVisibility(View.GONE);
                    break;

                case viewTypeGoods:
                    // Rebuilds selectedGoods each time this row is bound. An item is kept only
                    // when num minus saler_send_num is positive, for example num 3 with 1 sent
                    // leaves 2 and is kept.
                    if (orderInfo.getItems() != null && orderInfo.getItems().size() > 0) {
                        selectedGoods.clear();
                        for (int i=0; i<orderInfo.getItems().size(); i++) {
                            OrderGoods og = orderInfo.getItems().get(i);
                            if (Integer.parseInt(og.getNum()) - Integer.parseInt(og.saler_send_num) > 0) {
                                selectedGoods.add(og);
                            }
                        }
                    }

                    // The nested list always shows every item, including fully sent ones.
                    CartOrderAdapter cartAdapter = new CartOrderAdapter(DesignerOrderInfoActivity.this, orderInfo.getItems(), 130, 3, "");
                    goodsViewHolder.goodsListView.setAdapter(cartAdapter);

                    CommonUtils.setListViewHeight(goodsViewHolder.goodsListView);
                    goodsViewHolder.goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The row id is used as the index into the item list to find the goods
                            // id to open.
                            int curPos = (int) id;
                            if (orderInfo.getItems() != null) {
                                intent = new Intent(DesignerOrderInfoActivity.this, GoodsActivity.class);
                                intent.putExtra("goods_id", orderInfo.getItems().get(curPos).getGoods_id());
                                startActivity(intent);
                            }
                        }
                    });
                    break;

                case viewTypeAddress:
                    addressViewHolder.addressLayout.setVisibility(View.VISIBLE);
                    // The first contact row is the receiver, with name, mobile and address, and it
                    // shows the top divider.
                    if (position == 3 + expressCount) {
                        addressViewHolder.addressTitleText.setText("收货人");
                        addressViewHolder.addressValueText.setText(orderInfo.getReceiver_name() + " " + orderInfo.getReceiver_mobile());
                        addressViewHolder.addressDetailText.setText(orderInfo.getReceiver_address());
                        addressViewHolder.addressDetailText.setVisibility(View.VISIBLE);
                        addressViewHolder.addressDividerTop.setVisibility(View.VISIBLE);
                    } else if (position == 4 + expressCount) {
                        addressViewHolder.addressTitleText.setText("联系人");
                        addressViewHolder.addressValueText.setText(orderInfo.getContact_user() + " " + orderInfo.getContact_mobile());
                        addressViewHolder.addressDetailText.setVisibility(View.GONE);

                        if (orderInfo.getIs_self() != null && orderInfo.getIs_self().equals("0") && !StringUtils.isEmpty(orderInfo.getMessage())) {
                            addressViewHolder.addressDividerTop.setVisibility(View.VISIBLE);
                        } else {
                            addressViewHolder.addressDividerTop.setVisibility(View.GONE);
                            addressViewHolder.addressDividerBottom.setVisibility(View.VISIBLE);
                        }
                    } else if (orderInfo.getIs_self() != null && orderInfo.getIs_self().equals("0") && position == 5 + expressCount) {
                        if (!StringUtils.isEmpty(orderInfo.getMessage())) {
                            addressViewHolder.addressTitleText.setText("给好友留言");
                            addressViewHolder.addressValueText.setText(orderInfo.getMessage());
                            addressViewHolder.addressDetailText.setVisibility(View.GONE);
                            addressViewHolder.addressDividerTop.setVisibility(View.GONE);
                            addressViewHolder.addressDividerBottom.setVisibility(View.VISIBLE);
                        } else {
                            addressViewHolder.addressLayout.setVisibility(View.GONE);
                        }
                    }
                    break;

                case viewTypeExpress:
                    // express is indexed with position - 3, because the first express row sits at
                    // position 3.
                    if (expressCount > 0 && position > 2 && position < 3 + expressCount) {
                        expressViewHolder.titleText.setVisibility(View.GONE);
                        expressViewHolder.arrowIcon.setVisibility(View.GONE);
                        expressViewHolder.labelText.setText("快递单号");
                        expressViewHolder.valueText.setText(orderInfo.express.get(position - 3).com_name + "  " + orderInfo.express.get(position - 3).express_num);
                        expressViewHolder.expressArrow.setVisibility(View.VISIBLE);
                        expressViewHolder.expressLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Starts the express-tracking screen with the company name,
                                // express id and number of the entry this row shows.
                                intent = new Intent(context, OrderExpressActivity.class);
                                intent.putExtra("com", orderInfo.express.get(position - 3).com_name);
                                intent.putExtra("express_id", orderInfo.express.get(position - 3).express_id);
                                intent.putExtra("nu", orderInfo.express.get(position - 3).express_num);
                                startActivity(intent);
                            }
                        });
                        // Marks the last express row: with 2 entries at positions 3 and 4, 2 + 2 =
                        // 4. That row hides its divider and shows the action text. Earlier rows
                        // show the divider.
                        if (position == 2 + expressCount) {
                            expressViewHolder.expressDivider.setVisibility(View.GONE);
                            expressViewHolder.hintText.setVisibility(View.GONE);
                            expressViewHolder.actionText.setVisibility(View.VISIBLE);
                        } else {
                            expressViewHolder.expressDivider.setVisibility(View.VISIBLE);
                            expressViewHolder.hintText.setVisibility(View.GONE);
                            expressViewHolder.actionText.setVisibility(View.GONE);
                        }
                    }
                    break;

                case viewTypeTotal:
                    // Layout views are recycled by type, so every visibility this row depends on
                    // is set again here.
                    expressViewHolder.titleText.setVisibility(View.VISIBLE);
                    expressViewHolder.arrowIcon.setVisibility(View.GONE);
                    expressViewHolder.titleText.setText(R.string.total_price);
                    expressViewHolder.labelText.setText(R.string.order_price);
                    StyledTextBuilder totalPriceValueSTB = new StyledTextBuilder();
                    // The yen sign comes from the HTML entity, then the unformatted double total
                    // follows. The whole string is colored, sized in device pixels for 15dp, and
                    // bolded.
                    totalPriceValueSTB.appendWithSpans(Html.fromHtml("&yen") + String.valueOf(totalPrice),
                            new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_d8aa57)),
                            new AbsoluteSizeSpan(DensityUtils.dip2px(context, 15.0F)),
                            new StyleSpan(Typeface.BOLD));
                    expressViewHolder.valueText.setText(totalPriceValueSTB);
                    expressViewHolder.expressDivider.setVisibility(View.GONE);
                    expressViewHolder.hintText.setVisibility(View.GONE);
                    expressViewHolder.expressArrow.setVisibility(View.GONE);
                    break;
            }

            return convertView;
        }

        /**
         * Each holder finds the five section containers of the shared layout and leaves only its
         * own visible. It is built once per inflated view, so these visibilities persist while the
         * view is reused for the same type.
         */
        protected class StatusViewHolder {

            private RelativeLayout statusLayout;
            private LinearLayout senderLayout;
            private LinearLayout goodsLayout;
            private LinearLayout addressLayout;
            private LinearLayout expressLayout;

            private TextView statusText;
            private TextView orderNoText;

            public StatusViewHolder(View convertView) {
                statusLayout = (RelativeLayout) convertView.findViewById(R.id.status_layout);
                senderLayout = (LinearLayout) convertView.findViewById(R.id.sender_layout);
                goodsLayout = (LinearLayout) convertView.findViewById(R.id.goods_layout);
                addressLayout = (LinearLayout) convertView.findViewById(R.id.address_layout);
                expressLayout = (LinearLayout) convertView.findViewById(R.id.express_layout);

                statusLayout.setVisibility(View.VISIBLE);
                senderLayout.setVisibility(View.GONE);
                goodsLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
                expressLayout.setVisibility(View.GONE);

                statusText = (TextView) convertView.findViewById(R.id.order_status_text);
                orderNoText = (TextView) convertView.findViewById(R.id.order_no_text);

            }

        }

        /**
         * Shows only the sender section. getView sets only the type text, the avatar and the hint
         * layout.
         */
        protected class SenderViewHolder {

            private RelativeLayout statusLayout;
            private LinearLayout senderLayout;
            private LinearLayout goodsLayout;
            private LinearLayout addressLayout;
            private LinearLayout expressLayout;

            private TextView senderTitleText;
            private TextView senderNameText;
            private TextView senderTypeText;
            private ImageView senderAvatar;
            private LinearLayout senderActionLayout;
            private LinearLayout senderHintLayout;

            public SenderViewHolder(View convertView) {
                statusLayout = (RelativeLayout) convertView.findViewById(R.id.status_layout);
                senderLayout = (LinearLayout) convertView.findViewById(R.id.sender_layout);
                goodsLayout = (LinearLayout) convertView.findViewById(R.id.goods_layout);
                addressLayout = (LinearLayout) convertView.findViewById(R.id.address_layout);
                expressLayout = (LinearLayout) convertView.findViewById(R.id.express_layout);

                statusLayout.setVisibility(View.GONE);
                senderLayout.setVisibility(View.VISIBLE);
                goodsLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
                expressLayout.setVisibility(View.GONE);

                senderTitleText = (TextView) convertView.findViewById(R.id.sender_title_text);
                senderNameText = (TextView) convertView.findViewById(R.id.sender_name_text);
                senderTypeText = (TextView) convertView.findViewById(R.id.sender_type_text);
                senderAvatar = (ImageView) convertView.findViewById(R.id.sender_avatar);
                senderActionLayout = (LinearLayout) convertView.findViewById(R.id.sender_action_layout);
                senderHintLayout = (LinearLayout) convertView.findViewById(R.id.sender_hint_layout);

            }

        }

        /**
         * Shows only the goods section, whose inner ListView receives a new CartOrderAdapter on
         * each bind.
         */
        protected class GoodsViewHolder {

            private RelativeLayout statusLayout;
            private LinearLayout senderLayout;
            private LinearLayout goodsLayout;
            private LinearLayout addressLayout;
            private LinearLayout expressLayout;

            private ListView goodsListView;

            public GoodsViewHolder(View convertView) {
                statusLayout = (RelativeLayout) convertView.findViewById(R.id.status_layout);
                senderLayout = (LinearLayout) convertView.findViewById(R.id.sender_layout);
                goodsLayout = (LinearLayout) convertView.findViewById(R.id.goods_layout);
                addressLayout = (LinearLayout) convertView.findViewById(R.id.address_layout);
                expressLayout = (LinearLayout) convertView.findViewById(R.id.express_layout);

                statusLayout.setVisibility(View.GONE);
                senderLayout.setVisibility(View.GONE);
                goodsLayout.setVisibility(View.VISIBLE);
                addressLayout.setVisibility(View.GONE);
                expressLayout.setVisibility(View.GONE);

                goodsListView = (ListView) convertView.findViewById(R.id.goods_list_view);
            }
        }

        /**
         * Shows only the address section, used for the receiver, contact and message rows. getView
         * resets the fields and dividers that differ between those rows.
         */
        protected class AddressViewHolder {

            private RelativeLayout statusLayout;
            private LinearLayout senderLayout;
            private LinearLayout goodsLayout;
            private LinearLayout addressLayout;
            private LinearLayout expressLayout;

            private TextView addressTitleText;
            private TextView addressValueText;
            private TextView addressDetailText;
            private View addressDividerTop;
            private View addressDividerBottom;

            public AddressViewHolder(View convertView) {
                statusLayout = (RelativeLayout) convertView.findViewById(R.id.status_layout);
                senderLayout = (LinearLayout) convertView.findViewById(R.id.sender_layout);
                goodsLayout = (LinearLayout) convertView.findViewById(R.id.goods_layout);
                addressLayout = (LinearLayout) convertView.findViewById(R.id.address_layout);
                expressLayout = (LinearLayout) convertView.findViewById(R.id.express_layout);

                statusLayout.setVisibility(View.GONE);
                senderLayout.setVisibility(View.GONE);
                goodsLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.VISIBLE);
                expressLayout.setVisibility(View.GONE);

                addressTitleText = (TextView) convertView.findViewById(R.id.address_title);
                addressValueText = (TextView) convertView.findViewById(R.id.address_value);
                addressDetailText = (TextView) convertView.findViewById(R.id.address_hint);
                addressDividerTop = convertView.findViewById(R.id.address_divider_top);
                addressDividerBottom = convertView.findViewById(R.id.address_divider_bottom);

            }

        }

        /**
         * Shows only the express section. It serves both express rows and the total row, and
         * getView sets the fields that differ between them.
         */
        protected class ExpressViewHolder {

            private RelativeLayout statusLayout;
            private LinearLayout senderLayout;
            private LinearLayout goodsLayout;
            private LinearLayout addressLayout;
            private LinearLayout expressLayout;

            private TextView titleText;
            private TextView labelText;
            private TextView valueText;
            private TextView hintText;
            private TextView actionText;
            private ImageView arrowIcon;
            private ImageView expressArrow;
            private View expressDivider;

            public ExpressViewHolder(View convertView) {
                statusLayout = (RelativeLayout) convertView.findViewById(R.id.status_layout);
                senderLayout = (LinearLayout) convertView.findViewById(R.id.sender_layout);
                goodsLayout = (LinearLayout) convertView.findViewById(R.id.goods_layout);
                addressLayout = (LinearLayout) convertView.findViewById(R.id.address_layout);
                expressLayout = (LinearLayout) convertView.findViewById(R.id.express_layout);

                statusLayout.setVisibility(View.GONE);
                senderLayout.setVisibility(View.GONE);
                goodsLayout.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
                expressLayout.setVisibility(View.VISIBLE);

                titleText = (TextView) convertView.findViewById(R.id.title_text);
                labelText = (TextView) convertView.findViewById(R.id.label_text);
                valueText = (TextView) convertView.findViewById(R.id.value_text);
                hintText = (TextView) convertView.findViewById(R.id.hint_text);
                actionText = (TextView) convertView.findViewById(R.id.action_text);
                arrowIcon = (ImageView) convertView.findViewById(R.id.arrow_icon);
                expressArrow = (ImageView) convertView.findViewById(R.id.express_arrow);
                expressDivider = convertView.findViewById(R.id.express_divider);

            }

        }

    }

}
