/*
 * Collects a sponsorship amount and posts it as the form field amount to the support_pay endpoint,
 * then hands the request to OrderInfoActivity.requestPrePay. A local broadcast receiver listens
 * for the support update action; when it arrives, the screen opens the thanks screen and closes
 * itself. The receiver is registered in onCreate and unregistered in onDestroy, so it hears
 * broadcasts only while this activity exists.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.ApiUrls;

import com.cysavik.R;
import com.cysavik.model.GlobalData;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Sponsoring the app: an amount in yuan paid through WeChat. A paid sponsorship
 * (order.support.UPDATE from WXPayEntryActivity) opens ThankYouActivity type 1.
 */
public class SupportActivity extends AppCompatActivity implements View.OnClickListener, DFBroadcastReceiver.ReceiveCallback {
    private EditText amountEdit;
    private DFBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        amountEdit = (EditText) findViewById(R.id.amount_edit);
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.pay_button).setOnClickListener(this);
        // The receiver is given this activity as its ReceiveCallback.
        receiver = new DFBroadcastReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("cn.cysavik.order.support.UPDATE"));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; skipping it would leave the receiver registered
        // after the screen is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.pay_button:
                // Only emptiness is checked after trimming, with no number check here; for
                // example, " 12.5 " is sent as "12.5", while "   " shows the prompt toast.
                String amount = amountEdit.getText().toString().trim();
                if (StringUtils.isEmpty(amount)) {
                    ToastUtils.show(this, getString(R.string.screens_support_amount));
                    return;
                }
                FormBody body = new FormBody.Builder().add("amount", amount).build();
                Request request = new Request.Builder().url(ApiUrls.buildV5Url("support_pay")).post(body).build();
                OrderInfoActivity.requestPrePay(this, request, GlobalData.USER_ACTION_SUPPORT);
                break;
        }
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        // finish follows startActivity so that Back from the thanks screen does not return to the
        // payment form.
        if ("cn.cysavik.order.support.UPDATE".equals(intent.getAction())) {
            Intent thanks = new Intent(this, ThankYouActivity.class);
            thanks.putExtra("thank_type", 1);
            startActivity(thanks);
            finish();
        }
    }
}
