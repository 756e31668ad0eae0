/*
 * Lets a logged-in user close their account, and first proves phone ownership with an SMS code
 * when the account has a stored mobile number. initViews picks the mode: with no stored number the
 * unregister button shows at once, otherwise InputWatcher instances reveal it only while both the
 * phone and code fields hold text. Tapping send_code posts the phone to the SMS endpoint, keeps
 * the returned sms_token and starts a one-second countdown on the static counter. The confirm
 * button opens a dialog whose negative button posts user_unregister. A success clears the stored
 * user id and the HTTP cache, broadcasts a logout and finishes with RESULT_OK.
 */
package com.cysavik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cysavik.R;
import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.cysavik.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import app.common.ApiUrls;
import app.common.HttpClientProvider;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CloseAccountActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These hold the most recently built request body and request. Each send-code or unregister
     * call overwrites them, and they are read only right after being built.
     */
    private RequestBody request;
    private Request httpRequest;

    private ImageButton backButton;
    private TextView titleView;
    private Button unregisterButton;
    private LinearLayout phoneLayout;
    private EditText codeEdit, phoneEdit;
    private TextView sendCodeView, tipView, codeHintView;

    /**
     * InputWatcher sets these flags, and the unregister button is visible only while both are
     * true.
     */
    private boolean phoneFilled = false, codeFilled = false;
    /**
     * smsToken stays empty until a send-code reply with code 0 supplies one, so confirming before
     * that sends an empty sms_token. phoneNumber holds the trimmed phone last submitted through
     * send_code.
     */
    private String smsToken = "", phoneNumber = "";
    private Timer countdownTimer;
    private User currentUser;
    /**
     * Seconds left on the resend countdown. Because the field is static, every instance shares the
     * value, which is why stopCountdown, the tick handler and the 20015 branch each put it back to
     * 60.
     */
    private static int countdown = 60;
    private TimerTask countdownTask;

    /**
     * Cancels the timer and its task if they exist and nulls both, so repeated calls do nothing
     * extra, then resets the shared counter. It runs before each new countdown so the earlier
     * countdown stops before the new one starts.
     */
    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        countdown = 60;
    }

    private void initViews() {
        backButton = findViewById(R.id.nav_back);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.nav_title);
        titleView.setText(R.string.label_account_close);
        unregisterButton = findViewById(R.id.confirm);
        unregisterButton.setText("注销");
        // The button starts hidden. The branch below shows it for users without a phone, or
        // InputWatcher shows it once both fields are filled. When no user is logged in, nothing is
        // wired and it stays hidden.
        unregisterButton.setVisibility(View.GONE);
        unregisterButton.setOnClickListener(this);

        phoneLayout = findViewById(R.id.phone_layout);
        codeEdit = findViewById(R.id.code_edit);
        phoneEdit = findViewById(R.id.phone_edit);
        phoneEdit.setHint(R.string.label_close_hint);
        sendCodeView = findViewById(R.id.send_code);
        tipView = findViewById(R.id.tip);
        tipView.setText(R.string.label_close_info);
        codeHintView = findViewById(R.id.warn_code);

        currentUser = User.getCurrentUser();
        if (currentUser != null && currentUser.logined()) {

            // A null or empty mobile number hides the phone row and shows the button directly. A
            // stored number attaches the watchers instead, which later decide whether the button
            // is visible.
            if (currentUser.getMobile_phone() == null || StringUtils.isEmpty(currentUser.getMobile_phone())) {
                phoneLayout.setVisibility(View.GONE);
                unregisterButton.setVisibility(View.VISIBLE);
            } else {
                // 手机输入框
                codeEdit.addTextChangedListener(new CloseAccountActivity.InputWatcher(R.id.code_edit));
                phoneEdit.addTextChangedListener(new CloseAccountActivity.InputWatcher(R.id.phone_edit));
            }
        }
    }

    /**
     * mode 1 adds phone, sms_token and code to the multipart form, and mode 0 sends only user_id.
     * The negative button's handler builds and sends the request. The positive button only
     * finishes the activity without contacting the server.
     */
    private void confirmUnregister(int mode, String phone, String code, String token) {

        new AlertDialog.Builder(this)
                .setTitle(R.string.button_confirm_title)
                .setMessage(R.string.label_close_info)
                .setNegativeButton(R.string.label_cancel, (dialog1, which) -> {
                    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    builder.addFormDataPart("user_id", currentUser.getUserId());
                    if (mode == 1) {
                        builder.addFormDataPart("phone", phone);
                        builder.addFormDataPart("sms_token", token);
                        builder.addFormDataPart("code", code);
                    }
                    request = builder.build();
                    httpRequest = new Request.Builder().post(request).url(ApiUrls.buildV5Url("user_unregister")).build();
                    RequestHelper.enqueueRequest(httpRequest, new MainThreadCallback(new ResultCallback() {
                        public void onSuccess(String obj) {
                            // An empty reply is ignored. Code 0 logs the user out locally and
                            // 20016 reports a wrong phone number. Any other code is shown as a
                            // wrong verification code. A null parse result shows the retry toast,
                            // while a JsonParseException is only printed.
                            if (! StringUtils.isEmpty(obj)) {
                                JSONResult result = null;
                                try {
                                    result = JSONCommonResult.fromJsonString(obj);
                                    if (result != null) {
                                        if (result.code == 0) {
                                            // Local login state is cleared first: user_id is
                                            // written as null and the HTTP cache is dropped. Then
                                            // the local broadcast announces the logout, and
                                            // RESULT_OK tells the calling screen the account was
                                            // closed.
                                            SharedPreferences.Editor sharedata = getSharedPreferences("userinfo", MODE_PRIVATE).edit();
                                            sharedata.putString("user_id", null);
                                            sharedata.apply();
                                            HttpClientProvider.clearCache();
                                            Intent broadcast = new Intent();
                                            broadcast.setAction("cn.cysavik.user.LOGOUT");
                                            LocalBroadcastManager.getInstance(CloseAccountActivity.this).sendBroadcast(broadcast);
                                            setResult(Activity.RESULT_OK);
                                            finish();
                                        } else if (result.code == 20016) {
                                            ToastUtils.show(CloseAccountActivity.this, "手机号不正确！");
                                        } else {
                                            // The server checks the code against sms_token.
                                            ToastUtils.show(CloseAccountActivity.this, R.string.tip_wrong_code);
                                        }
                                    } else {
                                        ToastUtils.show(CloseAccountActivity.this, "注销失败，请重试！");
                                    }
                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Nothing happens here, so a failed request shows no message and the user
                        // stays on this screen.
                        public void onFailure(String msg) {

                        }

                        // Both adapters convert the untyped callback into the typed handlers above
                        // and assume the payload is a String.
                        @Override
                        public void onReqFailed(Object data) {
                            onFailure((String) data);
                        }

                        @Override
                        public void onReqSuccess(Object data) {
                            onSuccess((String) data);
                        }
                    }));


        }).setPositiveButton("我手滑了", (dialog12, which) -> {
            finish();
        }).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_close_account);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stopping the countdown here keeps the timer thread from posting further ticks that touch
        // this activity's views. It also resets the shared counter to 60 for the next instance.
        stopCountdown();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // A user with a stored phone must fill both fields. The token from the last
                // successful send-code reply goes along, or an empty string if none arrived. Users
                // without a phone get the confirmation in mode 0.
                if (currentUser != null && ! StringUtils.isEmpty(currentUser.getMobile_phone())) {
                    String phone = phoneEdit.getText().toString(), code = codeEdit.getText().toString();
                    if (StringUtils.isEmpty(phone)) {
                        ToastUtils.show(this, R.string.tip_phone);
                        return;
                    }
                    if (StringUtils.isEmpty(code)) {
                        ToastUtils.show(this, R.string.tip_code);
                        return;
                    }
                    confirmUnregister(1, phone, code, smsToken);
                } else {
                    confirmUnregister(0, null, null, null);
                }
                break;
            case R.id.nav_back:
                finish();
                break;
            case R.id.send_code:
                // The phone is trimmed before any check, so surrounding spaces neither count
                // toward the length nor reach the server.
                phoneNumber = phoneEdit.getText().toString().trim();
                if (StringUtils.isEmpty(phoneNumber)) {
                    ToastUtils.show(this, R.string.tip_phone);
                    return;
                }
                // Only exactly 11 characters pass: an 11-character entry sends the request, while
                // 10 or 12 characters falls through to the wrong-phone toast.
                if (phoneNumber.length() >= 11 && phoneNumber.length() <= 11) {
                    request = new FormBody.Builder().add("phone", phoneNumber).build();
                    httpRequest = new Request.Builder().post(request).url(ApiUrls.buildV5Url(ApiUrls.USER_SMSCODE)).build();
                    RequestHelper.enqueueRequest(httpRequest, new MainThreadCallback(new ResultCallback() {
                        public void onSuccess(String obj) {
                            if (! StringUtils.isEmpty(obj)) {
                                JSONResult result = null;
                                try {
                                    Type type = new TypeToken<JSONResult<Map<String, String>>>() {
                                    }.getType();
                                    Gson gson = new Gson();
                                    result = gson.fromJson(obj, type);
                                    // On success the sms_token is taken from the data map and the
                                    // code hint is shown. Code 20015 stops the countdown, restores
                                    // the label in gray and detaches the click listener, so
                                    // send_code stays inert until the phone field reaches 11
                                    // characters again and InputWatcher re-attaches it. Other
                                    // codes change nothing.
                                    if (result != null && result.code == 0 && result.data != null) {
                                        smsToken = ((Map<String, String>) result.data).get("sms_token");
                                        codeHintView.setText(R.string.label_code_hint);
                                    } else if (result != null && result.code == 20015) {
                                        countdownTimer.cancel();
                                        countdown = 60;
                                        sendCodeView.setText(R.string.label_got_code);
                                        sendCodeView.setTextColor(ContextCompat.getColor(CloseAccountActivity.this, R.color.gray));
                                        sendCodeView.setOnClickListener(null);
                                        ToastUtils.show(CloseAccountActivity.this, R.string.user_phone_used);
                                        codeHintView.setText("");
                                    }
                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                    codeHintView.setText("");
                                }
                            }
                        }

                        public void onFailure(String msg) {

                        }

                        @Override
                        public void onReqFailed(Object msg) {
                            onFailure((String) msg);
                        }

                        @Override
                        public void onReqSuccess(Object data) {
                            onSuccess((String) data);
                        }
                    }));
                    // The countdown starts as soon as the request is queued, without waiting for
                    // the reply.
                    stopCountdown();
                    countdownTimer = new Timer();
                    // Timer runs on its own thread, so each tick switches to the UI thread before
                    // touching views. Starting from 60, the first tick one second later shows 59s.
                    // The sixtieth tick reaches 0, cancels the timer, resets the counter and turns
                    // the label orange again.
                    countdownTask = new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    --countdown;
                                    sendCodeView.setText(String.valueOf(countdown + "s"));
                                    sendCodeView.setTextColor(ContextCompat.getColor(CloseAccountActivity.this, R.color.gray));
                                    if (countdown <= 0) {
                                        countdownTimer.cancel();
                                        countdown = 60;
                                        sendCodeView.setText(R.string.label_got_code);
                                        sendCodeView.setTextColor(ContextCompat.getColor(CloseAccountActivity.this, R.color.orange));
                                    }
                                }
                            });
                        }
                    };
                    countdownTimer.schedule(countdownTask, 1000, 1000);
                } else {
                    ToastUtils.show(this, R.string.tip_wrong_phone);
                }
                break;

        }
    }

    /**
     * One watcher class serves both fields. fieldId picks which flag a change updates, and every
     * change then recomputes the unregister button's visibility from both flags.
     */
    private class InputWatcher implements TextWatcher {

        private int fieldId;

        public InputWatcher(int fieldId) {
            this.fieldId = fieldId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (fieldId) {
                case R.id.phone_edit:
                    if (! StringUtils.isEmpty(s.toString())) {
                        phoneFilled = true;
                        // 检测手机号格式11位
                        if (s.toString().length() >= 11) {
                            // Shorter text only recolors the label gray. The click handler stays
                            // attached, and the send_code branch of onClick rechecks the length
                            // before sending.
                            sendCodeView.setTextColor(ContextCompat.getColor(CloseAccountActivity.this, R.color.orange));
                            sendCodeView.setOnClickListener(CloseAccountActivity.this);
                        } else {
                            sendCodeView.setTextColor(ContextCompat.getColor(CloseAccountActivity.this, R.color.gray));
                        }
                    } else {
                        phoneFilled = false;
                        sendCodeView.setTextColor(ContextCompat.getColor(CloseAccountActivity.this, R.color.gray));
                    }
                    break;
                case R.id.code_edit:
                    if (! StringUtils.isEmpty(s.toString())) {
                        codeFilled = true;
                    } else {
                        codeFilled = false;
                    }
                    break;
            }
            // Once both fields are filled, the button is shown and onClick is attached again.
            // Emptying either field hides it.
            if (phoneFilled && codeFilled) {
                unregisterButton.setVisibility(View.VISIBLE);
                unregisterButton.setOnClickListener(CloseAccountActivity.this);
            } else {
                unregisterButton.setVisibility(View.GONE);
            }
        }
    }
}
