/*
 * Account screen offering one action: unregistering the signed-in user after confirmation.
 * onCreate opens the "userinfo" preferences and binds the views; onClick sends the back button to
 * finish and the log-off text to a CircleDialog with a single item. Choosing that item calls
 * requestLogOff, which posts the user's id and token. On a zero result code it signs the user out
 * locally, clears the stored id and the HTTP cache, broadcasts a logout and closes.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.HttpClientProvider;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import com.cysavik.R;
import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.cysavik.model.User;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.callback.ConfigItems;
import com.mylhyl.circledialog.callback.ConfigSubTitle;
import com.mylhyl.circledialog.callback.ConfigTitle;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.ItemsParams;
import com.mylhyl.circledialog.params.SubTitleParams;
import com.mylhyl.circledialog.params.TitleParams;
import com.zalnera.base.util.StringUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import okhttp3.FormBody;
import okhttp3.Request;

public class LogOffAccountActivity extends AppCompatActivity implements View.OnClickListener {

  private ImageButton backButton;
  private TextView titleView;
  private Button submitButton;
  /**
   * Holds the stored user_id that requestLogOff clears after a successful unregister.
   */
  private SharedPreferences userPreferences;
  private TextView logOffView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.cysavik_activity_log_off_account);
    userPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
    initViews();
  }

  private void initViews() {
    backButton = (ImageButton) findViewById(R.id.btn_back);
    submitButton = (Button) findViewById(R.id.btn_submit);
    titleView = (TextView) findViewById(R.id.tv_title);
    titleView.setText(R.string.login_out_account_management);
    // The layout's submit button is not used on this screen, so it is hidden.
    submitButton.setVisibility(View.GONE);
    // Both clickable views share this activity as listener; onClick tells them apart by id.
    backButton.setOnClickListener(this);
    logOffView = (TextView) findViewById(R.id.tv_log_off);
    logOffView.setOnClickListener(this);
  }

  // request log off
  private void requestLogOff() {
    // Nothing is sent when there is no current user id.
    if (!StringUtils.isEmpty(User.getCurrentUser().getUserId())) {
      // flag is sent as the fixed value "1" alongside the id and token.
      FormBody formBody = new FormBody.Builder()
          .add("user_id", User.getCurrentUser().getUserId())
          .add("user_token", User.getCurrentUser().getAccess_token())
          .add("flag", "1").build();
      Request request = new Request.Builder()
          .post(formBody)
          .url(ApiUrls.buildV5Url("user_unregister_v2"))
          .build();
      RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
        // Network failures, empty bodies and non-zero codes all end silently, leaving the user
        // signed in and the screen open.
        public void handleFailure(String result) {}

        public void handleSuccess(String result) {
          if (!StringUtils.isEmpty(result)) {
            JSONResult jr = JSONCommonResult.fromJsonString(result);
            if (jr != null && jr.code == 0) {
              // remove user_id
              User.getCurrentUser().logout();
              SharedPreferences.Editor editor = userPreferences.edit();
              // Writing null for a key in SharedPreferences removes it; apply commits the change
              // to disk asynchronously.
              editor.putString("user_id", null);
              editor.apply();
              // Receivers of the logout action registered with LocalBroadcastManager are notified
              // only after the local user state and cache are cleared.
              HttpClientProvider.clearCache();
              Intent i = new Intent();
              i.setAction("cn.cysavik.user.LOGOUT");
              LocalBroadcastManager.getInstance(LogOffAccountActivity.this)
                  .sendBroadcast(i);
              finish();
            }
          }
        }
        @Override
        public void onReqFailed(Object result) {
          this.handleFailure((String) result);
        }
        @Override
        public void onReqSuccess(Object result) {
          this.handleSuccess((String) result);
        }
      }));
    }
  }
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_back:
        finish();
        break;
      // Tapping log-off only shows a confirmation dialog; the request itself is sent from the item
      // listener below.
      case R.id.tv_log_off:
        // show dialog
        CircleDialog.Builder builder = new CircleDialog.Builder()
            .setTitle(getString(R.string.log_off_title))
            .configTitle(new ConfigTitle() {
              @Override
              public void onConfig(TitleParams params) {
                params.textColor = getResources().getColor(R.color.log_off_account_title);
                params.textSize = CommonUtils.getScaledSize(LogOffAccountActivity.this, 12);
                params.height = DensityUtils.dpToPx(LogOffAccountActivity.this, 48.0F);
              }
            })
            .setSubTitle("")
            .configSubTitle(new ConfigSubTitle() {
              @Override
              public void onConfig(SubTitleParams params) {
                // The empty subtitle is drawn as a strip one adjusted unit tall in the separator
                // colour, between the title and the item.
                params.height = CommonUtils.getScreenAdjustedValue(1);
                params.backgroundColor = getResources().getColor(R.color.log_off_account_sep);
              }
            })
            .setItems(new String[]{getString(R.string.log_off)},
                new AdapterView.OnItemClickListener() {
                  @Override
                  public void onItemClick(AdapterView parent, View view, int position, long id) {
                    requestLogOff();
                  }
                })
            .configItems(new ConfigItems() {
              @Override
              public void onConfig(ItemsParams params) {
                params.textColor = getResources().getColor(R.color.log_off_account_item);
                params.textSize = CommonUtils.getScaledSize(LogOffAccountActivity.this, 16);
              }
            })
            .setNegative(getString(R.string.cancel_btn_text), null)
            .configNegative(new ConfigButton() {
              @Override
              public void onConfig(ButtonParams button) {
                button.textColor = getResources().getColor(R.color.white);
                button.textSize = CommonUtils.getScaledSize(LogOffAccountActivity.this, 16);
              }
            });
        // The dialog is shown through the support fragment manager.
        builder.show(getSupportFragmentManager());
        break;
    }
  }
}
