/*
 * Runs a password reset by email. The user enters an email address and requests a verification
 * code, then submits the email, the code and a new password. A text watcher on each input keeps a
 * flag for whether that field holds text, and the header submit button is shown only while all
 * three flags are true. Each reply body is posted to the handler with what 1 (code sent) or what 2
 * (password reset), where it is parsed and reported in a toast. initDatas and setListener use the
 * views found in initViews, so initViews must run before them.
 */
package com.cysavik.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.JSONCommonResult;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import app.calendar.MediaUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 重设密码
 */
public class ResetpasswordActivity extends BaseActivity {

    //返回
    private ImageButton backButton;

    //标题
    private TextView titleView;

    /**
     * Header right button used as the submit button; it stays invisible until all three inputs
     * hold text.
     */
    private ImageButton submitButton;

    private EditText codeInput;

    private EditText emailInput;

    private EditText passwordInput;

    //发送验证码
    private TextView sendCodeButton;

    /**
     * These three flags are written only by InputChangeWatcher after each edit, and together they
     * decide whether the submit button is visible.
     */
    private boolean hasCode;

    private boolean hasEmail;

    private boolean hasPassword;

    /**
     * Shared by both requests and overwritten on each click; every request builds new values
     * before it is enqueued.
     */
    private Request request;
    private Message message;
    private RequestBody params;
    /**
     * Built with no Looper argument, so messages are handled on the looper of the thread that
     * constructs the activity; msg.obj always carries the reply body string.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 2 :
                    // A reply that fails to parse, or any code other than 0, counts as failure.
                    // For example, code 0 shows the success toast and closes the screen, while
                    // code 1 shows the failure toast and leaves the form as it is.
                    result = JSONCommonResult.fromJsonString(msg.obj.toString());
                    if(result != null && result.code == 0) {
                        ToastUtils.show(ResetpasswordActivity.this, "已重置密码成功！");
                        ResetpasswordActivity.this.finish();
                    }else{
                        ToastUtils.show(ResetpasswordActivity.this, "重置密码失败！");
                    }
                    break;
                case 1 :
                    // Uses the same success test as the reset reply, but the screen stays open so
                    // the user can enter the code that was sent.
                    result = JSONCommonResult.fromJsonString(msg.obj.toString());
                    if(result != null && result.code == 0) {
                        ToastUtils.show(ResetpasswordActivity.this, "验证码已发送至你的邮箱，请查收！");
                    }else{
                        ToastUtils.show(ResetpasswordActivity.this, "发送失败！");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void initDatas() {

        titleView.setText("使用电子邮箱重设密码");
        // Hidden at start because all three inputs begin empty; only the text watchers make it
        // visible again.
        submitButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initViews() {

        backButton = (ImageButton) findViewById(R.id.header_left_btn);

        titleView = (TextView) findViewById(R.id.header_label);

        submitButton = (ImageButton) findViewById(R.id.header_right_btn);

        emailInput = (EditText) findViewById(R.id.edt_email);
        codeInput = (EditText) findViewById(R.id.edt_code);
        passwordInput = (EditText) findViewById(R.id.edt_pwd);

        sendCodeButton = (TextView) findViewById(R.id.txt_get_code);

    }

    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {
            case R.id.header_left_btn:
                ResetpasswordActivity.this.finish();
                break;
            case R.id.header_right_btn:

                // Checks run in this order: email, password, code, then email format. The first
                // check that fails shows its toast and breaks out of the switch, so each click
                // shows at most one message and sends no request.
                if (StringUtils.isEmpty(emailInput.getText().toString())) {
                    ToastUtils
                            .show(this, "请输入邮箱！");
                    break;
                }
                if (StringUtils.isEmpty(passwordInput.getText().toString())) {
                    ToastUtils
                            .show(this, "请输入密码！");
                    break;
                }
                if (StringUtils.isEmpty(codeInput.getText().toString())) {
                    ToastUtils
                            .show(this, "请输入验证码！");
                    break;
                }
                if (!MediaUtils.isValidEmail(emailInput.getText().toString())){
                    ToastUtils
                            .show(this, "请检查邮箱是否正确！");
                    break;
                }


                // Values are trimmed before sending, so leading and trailing spaces in the code or
                // password never reach the server.
                params =
                        new FormBody.Builder()
                                .add("email",emailInput.getText().toString().trim())
                                .add("code",codeInput.getText().toString().trim())
                                .add("pwd",passwordInput.getText().toString().trim())
                                .build();

                request=new Request.Builder()
                        .post(params)
                        .url(ApiUrls.buildV5Url("resetpassword"))
                        .build();

                // A reply body reaches the user through the handler with what 2, and a failed
                // request shows the failure toast directly. An empty body posts nothing.
                RequestHelper.enqueueRequest(request,new MainThreadCallback(new ResultCallback<String>() {
                    @Override
                    public void onReqFailed(String errorInfo) {
                        ToastUtils.show(ResetpasswordActivity.this, "重置密码失败！");

                    }

                    @Override
                    public void onReqSuccess(String bundle) {
                        if(!StringUtils.isEmpty(bundle)){
                            message = new Message();
                            message.what = 2;
                            message.obj = bundle;
                            handler.sendMessage(message);
                        }

                    }
                }));

                break;
            case R.id.txt_get_code:
                if (StringUtils.isEmpty(emailInput.getText().toString())) {
                    ToastUtils
                            .show(this, "请输入邮箱！");
                    break;
                }
                if (!MediaUtils.isValidEmail(emailInput.getText().toString())){
                    ToastUtils
                            .show(this, "请检查邮箱是否正确！");
                    break;
                }


                // Unlike the reset form, this email value is sent untrimmed.
                params =
                        new FormBody.Builder()
                                .add("email",emailInput.getText().toString())
                                .build();

                request=new Request.Builder()
                        .post(params)
                        .url(ApiUrls.buildV5Url("sendmail"))
                        .build();

                RequestHelper.enqueueRequest(request,new MainThreadCallback(new ResultCallback<String>() {
                    @Override
                    public void onReqFailed(String errorInfo) {
                        ToastUtils.show(ResetpasswordActivity.this, "发送失败！");

                    }

                    @Override
                    public void onReqSuccess(String bundle) {
                        // An empty reply posts no message, so the user sees no toast at all in
                        // that case.
                        if(!StringUtils.isEmpty(bundle)){
                            message = new Message();
                            message.what = 1;
                            message.obj = bundle;
                            handler.sendMessage(message);
                        }

                    }
                }));

                break;
        }

    }

    @Override
    public void setContentView() {

        // The layout must contain every id looked up in initViews.
        setContentView(R.layout.activity_resetpassword);
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {

        // All three clickable views route to this activity's onClick, which tells them apart by
        // view id.
        backButton.setOnClickListener(this);

        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        // Each watcher is given the id of the field it watches, so a single class can update the
        // matching flag.
        codeInput.addTextChangedListener(new InputChangeWatcher(
                R.id.edt_code));

        emailInput.addTextChangedListener(new InputChangeWatcher(
                R.id.edt_email));

        passwordInput.addTextChangedListener(new InputChangeWatcher(
                R.id.edt_pwd));

    }

    public class InputChangeWatcher implements TextWatcher {

        /**
         * Selects which flag afterTextChanged updates. An id outside the three cases updates no
         * flag but still recomputes the button's visibility.
         */
        int viewId;

        public InputChangeWatcher(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (viewId) {
                case R.id.edt_email:
                    if (!StringUtils
                            .isEmpty(s.toString())) {
                        hasEmail = true;
                    } else {
                        hasEmail = false;
                    }
                    break;
                case R.id.edt_pwd:
                    if (!StringUtils.isEmpty(s.toString())) {
                        hasPassword = true;
                    } else {
                        hasPassword = false;
                    }
                    break;
                case R.id.edt_code:
                    if (!StringUtils.isEmpty(s.toString())) {
                        hasCode = true;
                    } else {
                        hasCode = false;
                    }
                    break;
                default:
                    break;
            }

            // Example: email and password are filled and the code is then cleared, so hasCode
            // becomes false and the button hides. Typing one character into the code field makes
            // all three flags true again and shows the button.
            if (hasEmail && hasPassword && hasCode) {
                submitButton.setVisibility(View.VISIBLE);
            }else {
                submitButton.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Left empty because visibility only needs the final text, which afterTextChanged
         * supplies.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

    }

}
