/*
 * Shows the sale orders returned by the order list endpoint and handles the actions offered on
 * each order. onCreate builds the views, registers for the local order-update broadcast and calls
 * loadOrders, which posts the list request and, on a good reply, replaces the shared orders list
 * before refreshing OrderAdapter. OrderAdapter draws each order row, tags every action button with
 * its row position and sends all taps to the one OrderClickListener, which reads that position
 * back to find the order. An unpaid order is cancelled through a confirm dialog and then the
 * reason popup, whose CancelReasonListener posts the cancel request. Confirming receipt posts a
 * request and then reloads the list, while other orders get a popup that points to customer
 * service chat.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.adapter.CartOrderAdapter;
import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.RequestHelper;
import app.common.MainThreadCallback;
import app.common.ResultCallback;

import com.cysavik.model.DFMessage;
import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.cysavik.model.OrderInfo;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Broadcasts registered in initViews come back through onReceiveBroadcast, because this activity
 * is the receiver's callback.
 */
public class MyOrderActivity extends AppCompatActivity implements DFBroadcastReceiver.ReceiveCallback {
    private TextView titleView;
    private ImageButton backButton;
    private Button cancelButton;
    private OrderAdapter orderAdapter;
    private CartOrderAdapter itemAdapter;
    private PopupWindow cancelPopup;
    private PopupWindow contactPopup;
    private RelativeLayout contactLayout;
    private TextView contactTitle;
    private TextView contactHint;
    private TextView contactButton;
    private ImageButton contactCloseButton;
    private TextView reasonNotBought;
    private TextView reasonWrongInfo;
    private TextView reasonOther;
    private TextView reasonCancelButton;
    private DFMessage message;
    Intent intent;
    /**
     * Every request in this class overwrites these two fields and builds new ones just before it
     * is queued, so they only ever hold the most recent request.
     */
    private RequestBody requestParams;
    private Request httpRequest;
    /**
     * Holds OrderInfo objects that the adapter and the listeners look up by row position. It
     * starts empty and is replaced only by a non-null data list from a successful reply, so it is
     * never null.
     */
    private List orders = new ArrayList();

    /**
     * One instance serves the back button, the row buttons of every order and the buttons in both
     * popups, and it picks the action by view id.
     */
    MyOrderActivity.OrderClickListener clickListener = new MyOrderActivity.OrderClickListener();
    private LocalBroadcastManager localBroadcast;
    private DFBroadcastReceiver receiver;
    private ListView orderList;

    // Popup telling the user that a paid or shipped order has to be cancelled through customer service
    private void initContactPopup() {
        View popupView = this.getLayoutInflater().inflate(R.layout.popupenter, null, false);
        this.contactPopup = new PopupWindow(popupView);
        // -1 is MATCH_PARENT, so the contact popup fills the window in both directions.
        this.contactPopup.setWidth(-1);
        this.contactPopup.setHeight(-1);
        this.contactPopup.setFocusable(true);
        this.contactTitle = (TextView) popupView.findViewById(R.id.unique_desc);
        this.contactHint = (TextView) popupView.findViewById(R.id.prom_desc);
        this.contactButton = (TextView) popupView.findViewById(R.id.login_enter);
        this.contactCloseButton = (ImageButton) popupView.findViewById(R.id.close_floatbtn);
        this.contactLayout = (RelativeLayout) popupView.findViewById(R.id.layoutl);
        this.contactLayout.setVisibility(View.GONE);
        this.contactTitle.setTextSize(16.0f);
        this.contactHint.setTextSize(16.0f);
        this.contactButton.setText("联系客服");
        this.contactButton.setVisibility(View.VISIBLE);
        // Both buttons are handled by the shared listener, under the login_enter and
        // close_floatbtn cases.
        this.contactButton.setOnClickListener(this.clickListener);
        this.contactCloseButton.setOnClickListener(this.clickListener);
    }

    // Popup offering the reasons for cancelling the order at the given position
    private void initCancelPopup(final int position) {
        // The popup is inflated again on each request, so the reason listeners below always hold
        // the order for the row that was tapped.
        View popupView = this.getLayoutInflater().inflate(R.layout.cancelpopup, null, false);
        this.cancelPopup = new PopupWindow(popupView);
        // -2 is WRAP_CONTENT, so the popup takes the size of its layout.
        this.cancelPopup.setWidth(-2);
        this.cancelPopup.setHeight(-2);
        this.cancelPopup.setFocusable(true);
        // Any touch that reaches the popup's root view dismisses it. Returning false leaves the
        // event unconsumed.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (cancelPopup != null && cancelPopup.isShowing()) {
                    cancelPopup.dismiss();
                }

                return false;
            }
        });
        this.reasonNotBought = (TextView) popupView.findViewById(R.id.reason_not_bought);
        this.reasonWrongInfo = (TextView) popupView.findViewById(R.id.reason_wrong_info);
        this.reasonOther = (TextView) popupView.findViewById(R.id.reason_other);
        this.reasonCancelButton = (TextView) popupView.findViewById(R.id.reason_cancel_button);
        this.reasonNotBought.setText("不买了");
        this.reasonWrongInfo.setText("信息填写有误重新下单");
        this.reasonOther.setText("其他原因");
        this.reasonCancelButton.setText(R.string.cancel);
        // Each reason is sent as a fixed code ("1", "2" or "3") in the reason form field. Each
        // listener reads its OrderInfo from orders when it is built.
        this.reasonNotBought.setOnClickListener(new MyOrderActivity.CancelReasonListener("1", position));
        this.reasonWrongInfo.setOnClickListener(new MyOrderActivity.CancelReasonListener("2", position));
        this.reasonOther.setOnClickListener(new MyOrderActivity.CancelReasonListener("3", position));
        // This button only dismisses the popup, through the reason_cancel_button case.
        this.reasonCancelButton.setOnClickListener(this.clickListener);
    }

    private void loadOrders() {
        // The list request is a POST with an empty form body.
        requestParams = new FormBody.Builder()
                .build();

        httpRequest = new Request.Builder()
                .post(requestParams)
                .url(ApiUrls.buildV5Url("sale_order_list"))
                .build();

        // Both outcomes hand the raw reply string to the local onFailure and onSuccess. onFailure
        // is empty, so a failed request leaves the list as it was.
        RequestHelper.enqueueRequest(httpRequest, new MainThreadCallback(new ResultCallback() {
            @Override
            public void onReqFailed(Object error) {
                onFailure((String) error);
            }

            @Override
            public void onReqSuccess(Object result) {
                onSuccess((String) result);
            }

            public void onFailure(String s) {

            }

            public void onSuccess(String s) {
                if (!StringUtils.isEmpty(s)) {
                    JSONResult<List<OrderInfo>> rsp = null;
                    try {
                        // The TypeToken keeps the full generic type, so Gson parses data as a List
                        // of OrderInfo and not as plain maps.
                        Type const_rsp_type = new TypeToken<JSONResult<List<OrderInfo>>>() {
                        }.getType();
                        rsp = new Gson().fromJson(s, const_rsp_type);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if (rsp != null) {
                        // The list is replaced only when code is 0 and data is present. For
                        // example, a reply with code 1 keeps the previous orders on screen.
                        if (rsp.code == 0 && rsp.data != null) {
                            orders = rsp.data;
                        }
                    }
                    // The adapter is refreshed for any non-empty reply, even when the list did not
                    // change.
                    orderAdapter.notifyDataSetChanged();
                }
            }
        }));
    }

    private void initViews() {
        // The order-update receiver is registered here and unregistered in onDestroy. Each update
        // broadcast makes the list reload.
        localBroadcast = LocalBroadcastManager.getInstance(this);
        receiver = new DFBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.cysavik.order.UPDATE");
        localBroadcast.registerReceiver(receiver, filter);

        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.title_view);
        titleView.setText("我的订单");
        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setVisibility(View.GONE);
        orderList = (ListView) findViewById(R.id.lvOrderList);
        // setNewOrder is called with "u" only for a logged-in user.
        if (User.getCurrentUser().logined()) {
            User.getCurrentUser().setNewOrder(this, "u");
        }
        // The adapter must exist before the first reply arrives, because the reply handler in
        // loadOrders calls orderAdapter.notifyDataSetChanged.
        this.orderAdapter = new MyOrderActivity.OrderAdapter(this);
        this.orderList.setAdapter(this.orderAdapter);
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        // The action is checked again here, but the filter registers only this action.
        if (action != null && action.equals("cn.cysavik.order.UPDATE")) {
            loadOrders();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.my_order_layout);
        this.initViews();
        // This must come after initViews, which creates orderAdapter for the reply handler to use.
        loadOrders();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registerReceiver call in initViews.
        this.localBroadcast.unregisterReceiver(this.receiver);
    }

    public class OrderClickListener implements View.OnClickListener {
        public OrderClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Row buttons carry their row position as the view tag, and that tag picks the order.
            // Popup buttons and the back button carry no tag.
            switch (v.getId()) {
                case R.id.back_button:
                    MyOrderActivity.this.finish();
                    break;
                case R.id.order_cancelorder:

                    // The tag is the position set in getView. For example, tapping cancel on the
                    // third row gives tag 2, which reads orders.get(2).
                    String status = ((OrderInfo) orders.get((int) v.getTag())).getOrder_status();

                    // Only WAIT_PAY orders can be cancelled online. All other statuses that show
                    // this button get the customer service popup.
                    if (status.equals("WAIT_PAY")) {
                        // Unpaid orders can be cancelled online after choosing a reason
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyOrderActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage("确定要取消订单吗？");
                        builder.setNegativeButton("再看看", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        });
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                dialog.dismiss();
                                // The clicked view is captured, so its tag is read again when the
                                // user confirms. That tag tells the reason popup which order to
                                // cancel.
                                initCancelPopup((Integer) v.getTag());
                                if (cancelPopup != null) {
                                    cancelPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                                }
                            }
                        }).show();
                    } else {
                        // The contact popup is built once and reused. Only its two texts change on
                        // each use.
                        if (contactPopup == null) {
                            initContactPopup();
                        }
                        // WAIT_SEND gets the refund text. Any other status that reaches this
                        // branch, such as SENDED or PART_SENDED, gets the return text.
                        if (status.equals("WAIT_SEND")) {
                            contactTitle.setText("该订单已支付，无法在线取消");
                            contactHint.setText("请联系客服申请退款");
                        } else {
                            contactTitle.setText("该订单已发货，无法在线取消");
                            contactHint.setText("请联系客服申请退货");
                        }
                        if (contactPopup != null) {
                            contactPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                        }
                    }
                    break;
                case R.id.order_contact:
                    // This ignores the row tag and opens the chat with the same fixed store
                    // contact, passed as a DFMessage under the "msg" extra.
                    intent = new Intent(MyOrderActivity.this, ChatActivity.class);
                    message = new DFMessage();
                    message.other_avatar = "https://www.store.example/photo/avatar/201603/66_4204_1459328324.jpg";
                    message.other_id = "66";
                    message.other_name = "示例商店";
                    intent.putExtra("msg", message);
                    startActivity(intent);
                    break;
                case R.id.order_logistics:
                    intent = new Intent(MyOrderActivity.this, OrderInfoActivity.class);
                    // These are the same extras that an item tap in getView sends: the order id
                    // plus simple set to 0.
                    intent.putExtra("order_id", ((OrderInfo) orders.get((int) v.getTag())).getOrder_id());
                    intent.putExtra("simple", 0);
                    startActivity(intent);
                    break;
                case R.id.order_confirmreceipt:
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyOrderActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("确认已收货了吗？");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                            // The order id is read when the user confirms, using the position
                            // stored on the tapped button.
                            requestParams = new FormBody.Builder()
                                    .add("order_id", ((OrderInfo) orders.get((int) v.getTag())).getOrder_id())
                                    .build();

                            httpRequest = new Request.Builder()
                                    .post(requestParams)
                                    .url(ApiUrls.buildV5Url(ApiUrls.saleOrderFinished))
                                    .build();

                            RequestHelper.enqueueRequest(httpRequest, new MainThreadCallback(new ResultCallback() {
                                @Override
                                public void onReqFailed(Object error) {
                                    onFailure((String) error);
                                }

                                @Override
                                public void onReqSuccess(Object result) {
                                    onSuccess((String) result);
                                }

                                public void onFailure(String s) {

                                }

                                public void onSuccess(String s) {

                                    if (!StringUtils.isEmpty(s)) {

                                        try {
                                            Type const_rsp_type = new TypeToken<JSONResult>() {
                                            }.getType();
                                            JSONResult rsp = new Gson().fromJson(s, const_rsp_type);

                                            // On code 0 the whole list is reloaded, so the new
                                            // status comes from the server. Any exception during
                                            // parsing is caught and logged.
                                            if (rsp != null && rsp.code == 0) {
                                                loadOrders();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }));

                        }
                    });
                    builder.show();
                    break;
                case R.id.close_floatbtn:
                    // This closes the contact popup without any other action.
                    if (contactPopup != null && contactPopup.isShowing()) {
                        contactPopup.dismiss();
                    }
                    break;
                case R.id.login_enter:
                    // The popup is dismissed first. Then the same store chat is opened as for the
                    // order_contact button.
                    if (contactPopup != null && contactPopup.isShowing()) {
                        contactPopup.dismiss();
                    }
                    Intent chatIntent = new Intent(MyOrderActivity.this, ChatActivity.class);
                    message = new DFMessage();
                    message.other_avatar = "https://www.store.example/photo/avatar/201603/66_4204_1459328324.jpg";
                    message.other_id = "66";
                    message.other_name = "示例商店";
                    chatIntent.putExtra("msg", message);
                    startActivity(chatIntent);
                    break;
                case R.id.reason_cancel_button:
                    // As the last case, this needs no break.
                    if (cancelPopup != null && cancelPopup.isShowing()) {
                        cancelPopup.dismiss();
                    }
            }

        }
    }

    private class OrderAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public OrderAdapter(Context c) {
            this.context = c;
            this.inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            // An empty or null list gives zero rows.
            return orders == null ? 0 : orders.size();
        }

        @Override
        public Object getItem(int position) {
            return MyOrderActivity.this.orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyOrderActivity.OrderAdapter.OrderViewHolder holder;
            // A new row is inflated only when there is no view to recycle. Its holder is stored in
            // the view's tag and reused on later binds.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.my_order_item, parent, false);
                holder = new MyOrderActivity.OrderAdapter.OrderViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MyOrderActivity.OrderAdapter.OrderViewHolder) convertView.getTag();
            }

            String status = ((OrderInfo) MyOrderActivity.this.orders.get(position)).getOrder_status();
            // Button visibility follows the status. Finished or cancelled orders show no action
            // buttons, WAIT_PAY and WAIT_SEND show only cancel, and PART_SENDED and SENDED show
            // cancel, logistics and confirm receipt.
            if (status.equals("FINISHED_CANCELED") || status.equals("FINISHED_OK")) {
                holder.cancelView.setVisibility(View.GONE);
                holder.logisticsView.setVisibility(View.GONE);
                holder.confirmView.setVisibility(View.GONE);
            } else if (status.equals("WAIT_PAY") || status.equals("WAIT_SEND")) {
                holder.cancelView.setVisibility(View.VISIBLE);
                holder.logisticsView.setVisibility(View.GONE);
                holder.confirmView.setVisibility(View.GONE);
                holder.cancelView.setText("取消订单");
            } else if (status.equals("PART_SENDED") || status.equals("SENDED")) {
                holder.cancelView.setVisibility(View.VISIBLE);
                holder.cancelView.setText("取消订单");
                holder.logisticsView.setVisibility(View.VISIBLE);
                holder.logisticsView.setText("查看物流");
                holder.confirmView.setVisibility(View.VISIBLE);
                holder.confirmView.setText("确认收货");
            }

            // Tags and listeners are set again on every bind because rows are recycled. Otherwise
            // a reused row would still point to the order it showed before.
            holder.cancelView.setTag(position);
            holder.cancelView.setOnClickListener(MyOrderActivity.this.clickListener);
            holder.contactView.setText("咨询客服");
            holder.contactView.setTag(position);
            holder.contactView.setOnClickListener(MyOrderActivity.this.clickListener);
            holder.logisticsView.setTag(position);
            holder.logisticsView.setOnClickListener(MyOrderActivity.this.clickListener);
            holder.confirmView.setTag(position);
            holder.confirmView.setOnClickListener(MyOrderActivity.this.clickListener);
            // A new item adapter is made for each bind from that order's items and status. The
            // itemAdapter field only keeps the last one made.
            itemAdapter = new CartOrderAdapter(MyOrderActivity.this, ((OrderInfo) MyOrderActivity.this.orders.get(position)).getItems(), 108, 2, ((OrderInfo) MyOrderActivity.this.orders.get(position)).getOrder_status());
            holder.itemList.setAdapter(MyOrderActivity.this.itemAdapter);


            // This runs after the adapter is set, so it works from this order's items.
            CommonUtils.setListViewHeight(holder.itemList);

            // Tapping any item opens the details of the whole order
            holder.itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> itemParent, View itemView, int itemPosition, long itemId) {
                    Intent intent = new Intent(MyOrderActivity.this, OrderInfoActivity.class);
                    intent.putExtra("order_id", ((OrderInfo) MyOrderActivity.this.orders.get(position)).getOrder_id());
                    intent.putExtra("simple", 0);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        protected class OrderViewHolder {

            private ListView itemList;
            private TextView cancelView;
            private TextView contactView;
            private TextView logisticsView;
            private TextView confirmView;

            public OrderViewHolder(View v) {
                this.itemList = (ListView) v.findViewById(R.id.order_item_list);
                // The holder is created only when a row is inflated, so each nested list gets a
                // single footer however often the row is rebound.
                this.itemList.addFooterView(new ViewStub(MyOrderActivity.this));
                this.cancelView = (TextView) v.findViewById(R.id.order_cancelorder);
                this.contactView = (TextView) v.findViewById(R.id.order_contact);
                this.logisticsView = (TextView) v.findViewById(R.id.order_logistics);
                this.confirmView = (TextView) v.findViewById(R.id.order_confirmreceipt);
            }
        }
    }

    private class CancelReasonListener implements View.OnClickListener {
        String reason;
        int position;
        OrderInfo order;

        /**
         * The OrderInfo is looked up once, here, from the row position.
         */
        public CancelReasonListener(String reason, int position) {
            this.reason = reason;
            this.position = position;
            this.order = (OrderInfo) orders.get(position);
        }

        @Override
        public void onClick(View v) {
            // The popup is closed before the request is sent, so the user cannot tap a second
            // reason on it.
            if (cancelPopup != null && cancelPopup.isShowing()) {
                cancelPopup.dismiss();
            }
            // The order was captured when the popup was built, so a reload of orders since then
            // does not change which order is cancelled.
            requestParams = new FormBody.Builder()
                    .add("order_id", order.getOrder_id())
                    .add("reason", reason)
                    .build();

            httpRequest = new Request.Builder()
                    .post(requestParams)
                    .url(ApiUrls.buildV5Url("sale_order_cancel"))
                    .build();

            RequestHelper.enqueueRequest(httpRequest, new MainThreadCallback(new ResultCallback() {
                @Override
                public void onReqFailed(Object error) {
                    onFailure((String) error);
                }

                @Override
                public void onReqSuccess(Object result) {
                    onSuccess((String) result);
                }

                public void onFailure(String s) {

                }

                public void onSuccess(String s) {

                    if (!StringUtils.isEmpty(s)) {

                        // JSONCommonResult parses the reply, and only a reply with code 0 counts
                        // as success.
                        JSONResult rsp = JSONCommonResult.fromJsonString(s);

                        if (rsp != null && rsp.code == 0) {
                            // The status is changed locally and no reload follows. getView then
                            // hides every action button for this order on the next draw.
                            order.setOrder_status("FINISHED_CANCELED");
                            orderAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }));
        }
    }
}
