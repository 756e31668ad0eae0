/*
 * Lets a user register with an email address, a nickname and a password after accepting the terms.
 * Each of the three inputs has a RequiredFieldWatcher that sets one fill flag and then calls
 * updateSubmitBg, which attaches the submit click listener and full opacity only once all three
 * flags are true. A submit tap with the agreement checked runs the field checks in order, posts a
 * form to the user_register endpoint and hands any non-empty reply to resultHandler. resultHandler
 * parses the reply and either closes the screen or reports the email as taken. If the agreement is
 * unchecked, the terms row shakes and the error text appears instead.
 */
package com.cysavik.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.calendar.MediaUtils;
import app.common.ApiUrls;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.text.StyledTextBuilder;

import com.cysavik.R;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.JSONCommonResult;
import com.cysavik.views.MyClickableSpan;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UserRegisterActivity extends BaseActivity {

    private ImageButton          backButton;
    private ImageButton          submitButton;
    private TextView             titleView;
    private EditText             emailInput;
    private EditText             nameInput;
    private EditText             passwordInput;
    private RelativeLayout       shakeLayout;
    private RadioButton          agreeCheck;
    private Button               agreementLink;
    private TextView             agreementText;
    private TextView             errorMsg;
    private RequestBody          body;
    private Request          request;

    /**
     * Holds the message handed to resultHandler. A fresh Message is created for each reply rather
     * than reused.
     */
    private Message              msg;
    private boolean              isRequestPosting = false;

    /**
     * Each fill flag is written only by RequiredFieldWatcher and read by updateSubmitBg. All three
     * start false, so submit stays disabled until every input has been typed into.
     */
    private boolean              isEmailFilled;
    private boolean              isPasswordFilled;
    private boolean              isNameFilled;


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    public void initViews() {
        backButton = (ImageButton) findViewById(R.id.activity_back);
        titleView = (TextView) findViewById(R.id.activity_title);
        submitButton = (ImageButton) findViewById(R.id.activity_submit);
        emailInput = (EditText) findViewById(R.id.input_email);
        nameInput = (EditText) findViewById(R.id.input_name);
        passwordInput = (EditText) findViewById(R.id.input_pwd);
        shakeLayout = (RelativeLayout) findViewById(R.id.shake_layout_register);
        agreeCheck = (RadioButton) findViewById(R.id.rb_terms);
        agreementLink = (Button) findViewById(R.id.tv_terms);
        agreementText = (TextView) findViewById(R.id.tvdialog);
        errorMsg = (TextView) findViewById(R.id.tv_error);

        // The terms text gets two clickable ranges. 11 to 17 and 18 to 24 are character offsets
        // into the terms_register string, so they must be moved if that string's wording or length
        // changes.
        StyledTextBuilder builder = new StyledTextBuilder();
        String text = getString(R.string.terms_register);
        builder.append(text);
        builder.setSpan(new MyClickableSpan(UserRegisterActivity.this) {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(UserRegisterActivity.this, MiscActivity.class);
                // Each span opens MiscActivity with a different TAG extra: 4 here and 6 for the
                // second range.
                intent.putExtra("TAG", 4);
                startActivity(intent);
            }
        }, 11, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new MyClickableSpan(UserRegisterActivity.this) {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(UserRegisterActivity.this, MiscActivity.class);
                intent.putExtra("TAG", 6);
                startActivity(intent);
            }
        }, 18, 24, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // LinkMovementMethod is what lets taps on the spans reach their onClick. The transparent
        // highlight keeps a tapped range from being tinted.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        agreementText.setText(builder);
        // Tapping the terms button toggles the agreement radio through onClick, because a
        // RadioButton alone cannot be unchecked by tapping it again.
        agreementLink.setOnClickListener(this);
    }

    @Override
    public void initDatas() {
        titleView.setText("使用电子邮箱注册");
        // Submit starts dimmed, and since setListener never registers it, it is also unclickable.
        // updateSubmitBg enables it later.
        submitButton.setAlpha(0.2f);
    }

    @Override
    public void setListener() {
        backButton.setOnClickListener(this);
        // Each watcher gets the view id of its input, which afterTextChanged uses to pick the flag
        // to update.
        emailInput.addTextChangedListener(new RequiredFieldWatcher(R.id.input_email));
        nameInput.addTextChangedListener(new RequiredFieldWatcher(R.id.input_name));
        passwordInput.addTextChangedListener(new RequiredFieldWatcher(R.id.input_pwd));
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void setDatas() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_back:
            finish();
            break;

        case R.id.activity_submit:
            // The checks run in a fixed order and stop at the first failure: empty email, empty
            // password, password under 6 characters, empty name, then email format. For example, a
            // 5-character password shows the dialog even when the email is also malformed.
            if (agreeCheck.isChecked()) {
                if (StringUtils.isEmpty(emailInput.getText().toString())) {
                    ToastUtils.show(UserRegisterActivity.this, "请输入邮箱");
                    return;
                }

                String pwd = passwordInput.getText().toString();
                if (StringUtils.isEmpty(pwd)) {
                    ToastUtils.show(UserRegisterActivity.this, "请输入密码");
                    return;
                }

                if (pwd.length() < 6) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(UserRegisterActivity.this);
                    builder.setMessage("密码至少6位");
                    builder.setPositiveButton(R.string.pmx_alert_button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return;
                }

                if (StringUtils.isEmpty(nameInput.getText().toString())) {
                    ToastUtils.show(UserRegisterActivity.this, "请输入昵称");
                    return;
                }

                if (!MediaUtils.isValidEmail(emailInput.getText().toString())) {
                    ToastUtils.show(UserRegisterActivity.this, "请检查邮箱地址");
                    return;
                }

                // The password is sent exactly as typed, with no trimming, while email and name
                // are read again from their inputs at build time.
                body = new FormBody.Builder().add("email", emailInput.getText().toString())//
                        .add("name", nameInput.getText().toString()).add("pwd", pwd).build();

                request = new Request.Builder().post(body).url(ApiUrls.buildV5Url("user_register")).build();
                // onReqSuccess and onReqFailed cast the payload to String and forward it to
                // onSuccess and onFailure. An empty or null reply is dropped without any message,
                // while a failure shows a retry toast.
                RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
                    public void onSuccess(String resultStr) {
                        if (!StringUtils.isEmpty(resultStr)) {
                            // The reply text travels in msg.obj with what = 1, which is the only
                            // code resultHandler acts on.
                            msg = new Message();
                            msg.what = 1;
                            msg.obj = resultStr;
                            resultHandler.sendMessage(msg);
                        }
                    }

                    public void onFailure(String error) {
                        ToastUtils.show(UserRegisterActivity.this, "注册失败，请稍后重试");
                    }

                    @Override
                    public void onReqFailed(Object o) {
                        onFailure((String) o);
                    }

                    @Override
                    public void onReqSuccess(Object o) {
                        onSuccess((String) o);
                    }
                }));
            } else {
                // The shake moves the layout from 0 to 20 dp and back. CycleInterpolator(0.5f)
                // traces half a sine wave, and one reversed repeat plays it again, giving two 200
                // ms bumps in total.
                Animation shake = new TranslateAnimation(0, DensityUtils.dpToPx(UserRegisterActivity.this, 20.0f), 0, 0);
                shake.setInterpolator(new CycleInterpolator(0.5f));
                shake.setDuration(200);
                shake.setRepeatCount(1);
                shake.setRepeatMode(Animation.REVERSE);
                shakeLayout.startAnimation(shake);
                // The error text stays visible until the agreement is checked through the terms
                // button.
                errorMsg.setVisibility(View.VISIBLE);
            }
            break;

        case R.id.tv_terms:
            // updateSubmitBg is called here too, but it only looks at the fill flags, so toggling
            // the agreement never changes whether submit is enabled.
            agreeCheck.setChecked(!agreeCheck.isChecked());
            if (agreeCheck.isChecked()) {
                errorMsg.setVisibility(View.GONE);
            }
            updateSubmitBg();
            break;

        default:
            break;
        }
    }

    /**
     * The handler is built on the activity's thread with its default looper, so handleMessage runs
     * on the main thread and may touch views and call finish.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                // A null parse result or any code other than 0 is reported as the email already
                // being registered, so every other server error shows that same message.
                commonResult = JSONCommonResult.fromJsonString(msg.obj.toString());
                if (commonResult != null && commonResult.code == 0) {
                    finish();
                    ToastUtils.show(UserRegisterActivity.this, "注册成功");
                } else {
                    ToastUtils.show(UserRegisterActivity.this, "邮箱已经被注册使用");
                }

                break;

            default:
                break;
            }
        }
    };

    /**
     * Tracks one required input. The view id passed to the constructor selects which fill flag
     * afterTextChanged sets: true for any non-empty text, false once the text is cleared.
     */
    public class RequiredFieldWatcher implements TextWatcher {

        int fieldName;

        public RequiredFieldWatcher(int fieldName) {
            super();
            this.fieldName = fieldName;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (fieldName) {
            case R.id.input_email:
                if (!StringUtils.isEmpty(s.toString())) {
                    isEmailFilled = true;
                } else {
                    isEmailFilled = false;
                }
                break;
            case R.id.input_name:
                if (!StringUtils.isEmpty(s.toString())) {
                    isNameFilled = true;
                } else {
                    isNameFilled = false;
                }
                break;
            case R.id.input_pwd:
                if (!StringUtils.isEmpty(s.toString())) {
                    isPasswordFilled = true;
                } else {
                    isPasswordFilled = false;
                }
                break;
            }
            // This runs after every edit, so clearing any one field immediately dims submit and
            // detaches its listener.
            updateSubmitBg();
        }

    }


    /**
     * Submit is enabled or disabled by swapping its click listener, not by setEnabled. While the
     * listener is null, taps on the button do nothing.
     */
    private void updateSubmitBg() {
        if (isEmailFilled && isPasswordFilled && isNameFilled) {
            submitButton.setAlpha(1f);
            submitButton.setOnClickListener(this);
        } else {
            submitButton.setAlpha(0.2f);
            submitButton.setOnClickListener(null);
        }
    }
}
