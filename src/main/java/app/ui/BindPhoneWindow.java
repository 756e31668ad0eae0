/*
 * Shows a full-screen popup over a half-transparent backdrop where the user enters an 11-character
 * phone number, asks for an SMS code and then submits the phone and code to bind them. Both
 * requests go through the shared post helper, which parses a JSONResult and calls the step's Done
 * only on code 0. The send-code reply may carry an sms_token, which is kept and sent with the bind
 * request, so the code is meant to be requested first; otherwise an empty token is posted. On
 * success the current User is updated and a local broadcast chosen by type is sent before the
 * popup closes.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import com.cysavik.R;
import com.cysavik.model.JSONResult;
import com.cysavik.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Phone binding popup: an SMS code is requested for the phone, then the phone is bound with it.
 * Type 0 (after login, LoginActivity) announces BIND_PHONE_SUCCESS, type 1 (change of phone,
 * MineFragment) announces _ACTION_CHANGE_PHONE_BACK.
 */
public class BindPhoneWindow extends PopupWindow implements View.OnClickListener {
    private final Context context;
    private final int type;
    private final EditText phoneEdit, codeEdit;
    /**
     * Stays empty until a send-code reply supplies a token. A later reply with a token replaces
     * it, and one without a token leaves the old value in place.
     */
    private String smsToken = "";

    public BindPhoneWindow(Context context, int type) {
        // The last argument makes the popup focusable, which the EditTexts need to take keyboard
        // input. The content is inflated without a parent and fills the screen both ways.
        super(LayoutInflater.from(context).inflate(R.layout.dialog_bind_phone, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.context = context;
        this.type = type;
        View root = getContentView();
        // 0x80000000 is black at half alpha, which dims whatever lies behind the popup.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        ((TextView) root.findViewById(R.id.bind_title)).setText(type == 1 ? R.string.screens_change_phone : R.string.screens_bind_phone);
        phoneEdit = (EditText) root.findViewById(R.id.phone_edit);
        codeEdit = (EditText) root.findViewById(R.id.code_edit);
        root.findViewById(R.id.send_code).setOnClickListener(this);
        root.findViewById(R.id.confirm_button).setOnClickListener(this);
        root.findViewById(R.id.close_button).setOnClickListener(this);
    }

    /**
     * Anchoring to the activity's decor view centres the popup over the whole window.
     */
    public void show2(Activity activity) {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // The phone field is read and trimmed for every button, close included, so both request
        // branches use the same value.
        final String phone = phoneEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.close_button:
                dismiss();
                break;
            case R.id.send_code:
                // Only the length is checked. Any 11 characters pass, while 10 or 12 characters
                // show a toast and send nothing.
                if (phone.length() != 11) {
                    ToastUtils.show(context, context.getString(R.string.screens_phone_required));
                    return;
                }
                post(ApiUrls.USER_SMSCODE, new FormBody.Builder().add("phone", phone).build(), new Done() {
                    @Override
                    public void ok(Object data) {
                        // The token is replaced only when the reply data is a map with a non-null
                        // sms_token.
                        if (data instanceof Map && ((Map) data).get("sms_token") != null) smsToken = ((Map) data).get("sms_token").toString();
                        ToastUtils.show(context, context.getString(R.string.screens_code_sent));
                    }
                });
                break;
            case R.id.confirm_button:
                String code = codeEdit.getText().toString().trim();
                // The bind request needs both an 11-character phone and a non-empty code.
                if (phone.length() != 11 || StringUtils.isEmpty(code)) {
                    ToastUtils.show(context, context.getString(R.string.screens_code_required));
                    return;
                }
                post("user_bind_phone", new FormBody.Builder().add("phone", phone).add("code", code).add("sms_token", smsToken).build(), new Done() {
                    @Override
                    public void ok(Object data) {
                        // The local user is updated before the broadcast, so receivers that read
                        // User.getCurrentUser() see the new phone and the bound flag.
                        User.getCurrentUser().setMobile_phone(phone);
                        User.getCurrentUser().setPhone_bound(1);
                        // Type 1 sends the change-phone action and any other type sends the
                        // bind-success action. The broadcast goes through LocalBroadcastManager,
                        // so it stays inside this app.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                                type == 1 ? "cn.cysavik_ACTION_CHANGE_PHONE_BACK" : "cn.cysavik.user.BIND_PHONE_SUCCESS"));
                        dismiss();
                    }
                });
                break;
        }
    }

    private interface Done {
        void ok(Object data);
    }

    /** Code 0 goes to done; 20015 (phone used by another account) and other codes are shown. */
    private void post(String action, FormBody body, final Done done) {
        // Both actions are turned into full URLs by ApiUrls.buildV5Url and posted as form bodies.
        Request request = new Request.Builder().url(ApiUrls.buildV5Url(action)).post(body).build();
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                // An empty reply is dropped silently: neither Done nor a toast runs.
                if (StringUtils.isEmpty(result)) return;
                try {
                    Type t = new TypeToken<JSONResult<Object>>() {
                    }.getType();
                    JSONResult<Object> jr = new Gson().fromJson(result, t);
                    // A null parse result is also ignored, and malformed JSON is caught below and
                    // only logged, so the user sees no message in either case.
                    if (jr == null) return;
                    // Only code 0 passes the data payload to done. Code 20015 gets its own
                    // message, and any other code shows the server's msg, or the generic failure
                    // text when msg is empty.
                    if (jr.code == 0) done.ok(jr.data);
                    else if (jr.code == 20015) ToastUtils.show(context, context.getString(R.string.screens_phone_used));
                    else ToastUtils.show(context, StringUtils.isEmpty(jr.msg) ? context.getString(R.string.screens_bind_failed) : jr.msg);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A request failure shows the same generic failure text for both the send-code and
                // the bind request.
                ToastUtils.show(context, context.getString(R.string.screens_bind_failed));
            }
        }));
    }
}
