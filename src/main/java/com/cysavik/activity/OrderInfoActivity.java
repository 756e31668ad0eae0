/*
 * Shows one order for the "order_id" extra and pays an unpaid one with WeChat. loadOrder posts
 * "sale_order_info" and showOrder fills the views; the pay button appears only for WAIT_PAY.
 * Paying posts "sale_order_pay" through the shared static requestPrePay, which turns the server's
 * prepay data into a PayReq for the WeChat SDK. The result comes back as the local broadcast
 * registered in onCreate, which reloads the order and opens the thank-you screen. The receiver is
 * removed in onDestroy.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.adapter.CartOrderAdapter;
import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.GlobalData;
import com.cysavik.model.JSONResult;
import com.cysavik.model.OrderInfo;
import com.cysavik.model.User;
import com.cysavik.model.WeChatPrePay;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.TimeUtils;
import com.zalnera.base.util.ToastUtils;

import java.lang.reflect.Type;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Buyer's order detail ("order_id" extra) with WeChat Pay for an unpaid order. A paid order
 * (order.pay.UPDATE from WXPayEntryActivity) reloads, opens ThankYouActivity and returns OK.
 */
public class OrderInfoActivity extends AppCompatActivity implements View.OnClickListener, DFBroadcastReceiver.ReceiveCallback {
    private String orderId;
    private OrderInfo orderInfo;
    private TextView statusView, orderNoView, receiverView, totalView;
    private ListView goodsList;
    private View payButton;
    private DFBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        orderId = getIntent().getStringExtra("order_id");
        findViewById(R.id.back_button).setOnClickListener(this);
        statusView = (TextView) findViewById(R.id.order_status);
        orderNoView = (TextView) findViewById(R.id.order_no);
        receiverView = (TextView) findViewById(R.id.order_receiver);
        totalView = (TextView) findViewById(R.id.order_total);
        goodsList = (ListView) findViewById(R.id.order_goods);
        payButton = findViewById(R.id.pay_button);
        payButton.setOnClickListener(this);
        receiver = new DFBroadcastReceiver(this);
        // Listens only through LocalBroadcastManager, so only broadcasts sent through it inside
        // this app arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("cn.cysavik.order.pay.UPDATE"));
        loadOrder();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver, which was registered in onCreate, so it doesn't outlive the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void loadOrder() {
        // A missing id is sent as an empty string instead of leaving the field out.
        FormBody body = new FormBody.Builder().add("order_id", orderId == null ? "" : orderId).build();
        Request request = new Request.Builder().url(ApiUrls.buildV5Url("sale_order_info")).post(body).build();
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                // Ignores empty answers and answers that arrive after the screen started closing.
                if (StringUtils.isEmpty(result) || isFinishing()) return;
                try {
                    Type type = new TypeToken<JSONResult<OrderInfo>>() {
                    }.getType();
                    JSONResult<OrderInfo> jr = new Gson().fromJson(result, type);
                    if (jr != null && jr.code == 0 && jr.data != null) {
                        orderInfo = jr.data;
                        showOrder();
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
            }
        }));
    }

    private void showOrder() {
        statusView.setText(CommonUtils.getOrderStatusLabel(orderInfo.getOrder_status()));
        orderNoView.setText(getString(R.string.screens_order_no, orderInfo.getOrder_no(), TimeUtils.getStrTime(orderInfo.getOrder_time())));
        receiverView.setText(orderInfo.getReceiver_name() + "  " + orderInfo.getReceiver_mobile() + "\n" + orderInfo.getReceiver_address());
        totalView.setText(getString(R.string.screens_order_total, orderInfo.getTotal_fee(), orderInfo.getExpress_fee()));
        // A new adapter is created on every load instead of refreshing the old one.
        goodsList.setAdapter(new CartOrderAdapter(this, orderInfo.getItems(), 108, 1, orderInfo.getOrder_status()));
        // Only an order in WAIT_PAY shows the pay button; every other status hides it.
        payButton.setVisibility("WAIT_PAY".equals(orderInfo.getOrder_status()) ? View.VISIBLE : View.GONE);
    }

    /** Asks the server for the order's WeChat prepay and hands it to WeChat. */
    private void payOrder() {
        FormBody body = new FormBody.Builder().add("order_id", orderId).add("pay_mode", "weixin").build();
        Request request = new Request.Builder().url(ApiUrls.buildV5Url("sale_order_pay")).post(body).build();
        // USER_ACTION_ORDER_PAY marks this as an order payment for the code that handles WeChat's
        // result.
        requestPrePay(this, request, GlobalData.USER_ACTION_ORDER_PAY);
    }

    /**
     * Posts a prepay request (order, VIP or support) and sends the returned PayReq through the
     * WeChat SDK, marking the user's pending action for WXPayEntryActivity. Returns nothing: the
     * payment result arrives as a broadcast from WXPayEntryActivity.
     */
    public static void requestPrePay(final Context context, Request request, final int userAction) {
        // Static so other screens can request VIP or support payments with their own request and
        // action code; it keeps no state on this activity.
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                // An empty answer ends silently, with no toast.
                if (StringUtils.isEmpty(result)) return;
                try {
                    Type type = new TypeToken<JSONResult<WeChatPrePay>>() {
                    }.getType();
                    JSONResult<WeChatPrePay> jr = new Gson().fromJson(result, type);
                    if (jr != null && jr.code == 0 && jr.data != null) {
                        sendPayReq(context, jr.data, userAction);
                    } else if (jr != null && !StringUtils.isEmpty(jr.msg)) {
                        ToastUtils.show(context, jr.msg);
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                ToastUtils.show(context, "支付请求失败");
            }
        }));
    }

    static void sendPayReq(Context context, WeChatPrePay prePay, int userAction) {
        // Uses the application's shared WeChat API when it is set; otherwise creates one for the
        // app id in the prepay data.
        IWXAPI api = CysavikApplication.wxApi != null ? CysavikApplication.wxApi : WXAPIFactory.createWXAPI(context, prePay.appid);
        // Without WeChat installed nothing is sent and the user action is left unchanged.
        if (!api.isWXAppInstalled()) {
            ToastUtils.show(context, "请安装微信客户端");
            return;
        }
        PayReq req = new PayReq();
        req.appId = prePay.appid;
        req.partnerId = prePay.partnerid;
        req.prepayId = prePay.prepayid;
        req.nonceStr = prePay.noncestr;
        // The SDK field is a String, so the numeric timestamp is converted.
        req.timeStamp = String.valueOf(prePay.timestamp);
        req.packageValue = prePay._package;
        req.sign = prePay.sign;
        // Set before sendReq so that the pending action is already recorded when WeChat reports
        // the payment result.
        User.getCurrentUser().setUser_action(userAction);
        api.sendReq(req);
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        if ("cn.cysavik.order.pay.UPDATE".equals(intent.getAction())) {
            // The reload runs in the background; setResult(RESULT_OK) tells the caller that a
            // payment went through.
            loadOrder();
            setResult(RESULT_OK);
            Intent thanks = new Intent(this, ThankYouActivity.class);
            thanks.putExtra("thank_type", 0);
            // Uses the order loaded before this reload, and an empty string when that order or its
            // flag is missing.
            thanks.putExtra("is_self", orderInfo != null && orderInfo.getIs_self() != null ? orderInfo.getIs_self() : "");
            startActivity(thanks);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.pay_button:
                // Paying needs a loaded order, so taps before the first answer do nothing.
                if (orderInfo != null) payOrder();
                break;
        }
    }
}
