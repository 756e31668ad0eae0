/*
 * Shows the current user's promo code with a coloured description of the coupon offer, and lets
 * the user share the invitation to WeChat friends, WeChat Moments or Sina Weibo. WeChat shares go
 * straight to ShareUtils. The Weibo route first needs a valid OAuth token: either the user's
 * current one, or one obtained through weiboApi.authorize, whose onComplete callback stores it.
 * Both Weibo routes end by posting message 2 to shareHandler, which opens SinaShareActivity with
 * the share content. onActivityResult forwards results to weiboApi so the SSO authorization can
 * finish and reach onComplete.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.AppStatus;
import com.cysavik.model.User;
import com.zalnera.base.util.StringUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

import app.calendar.AppConstants;
import app.calendar.ShareUtils;
import app.calendar.WeiboTokenStore;
import app.common.ApiUrls;
import app.text.StyledTextBuilder;

public class ShareCouponCodeActivity extends AppCompatActivity
    implements View.OnClickListener, WbAuthListener {

  /**返回按钮*/
  private ImageButton backButton;
  /**标题*/
  private TextView titleView;
  /**功能按钮*/
  private Button actionButton;

  private TextView descView;

  private TextView promoCodeView;
  /**分享到微信好友*/
  private TextView wechatButton;
  /**分享到朋友圈*/
  private TextView momentsButton;
  /**分享到新浪微博*/
  private TextView weiboButton;

  /**
   * Loaded from storage in onCreate, but a Weibo click replaces it with the current user's token
   * before checking it.
   */
  private Oauth2AccessToken accessToken;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.share_coupon_code_view);
    accessToken = WeiboTokenStore.loadWeiboToken(this);
    initViews();
  }

  private void initViews() {
    backButton = (ImageButton) findViewById(R.id.share_coupon_back);
    backButton.setOnClickListener(this);
    titleView = (TextView) findViewById(R.id.share_coupon_title);
    titleView.setText(R.string.my_coupon_promo_code);
    actionButton = (Button) findViewById(R.id.share_coupon_action);
    actionButton.setVisibility(View.GONE);

    descView = (TextView) findViewById(R.id.promo_code_desc);
    // Builds the text as alternating spans, with plain wording in color_002070 and the coupon term
    // and amounts in color_c65a47. The amount comes from AppStatus, so with a coupon value of 10
    // the highlighted parts read "10元代金券".
    StyledTextBuilder stb = new StyledTextBuilder();
    stb.appendWithSpan("分享您的",
        new ForegroundColorSpan(
            ContextCompat.getColor(this, R.color.color_002070)));
    stb.appendWithSpan("「优惠码」",
        new ForegroundColorSpan(
            ContextCompat.getColor(this, R.color.color_c65a47)));
    stb.appendWithSpan("给好友，好友即可使用",
        new ForegroundColorSpan(
            ContextCompat.getColor(this, R.color.color_002070)));
    stb.appendWithSpan("「优惠码」",
        new ForegroundColorSpan(
            ContextCompat.getColor(this, R.color.color_c65a47)));
    stb.appendWithSpan("兑换",
        new ForegroundColorSpan(
            ContextCompat.getColor(this, R.color.color_002070)));
    stb.appendWithSpan(AppStatus.getAppStatus().getCoupon_value() + "元代金券",
        new ForegroundColorSpan(
            ContextCompat.getColor(this, R.color.color_c65a47)));
    stb.appendWithSpan("，好友兑换成功后，天天时装也发给您一张",
        new ForegroundColorSpan(
            ContextCompat.getColor(this, R.color.color_002070)));
    stb.appendWithSpan(AppStatus.getAppStatus().getCoupon_value() + "元代金券",
        new ForegroundColorSpan(
            ContextCompat.getColor(this, R.color.color_c65a47)));
    descView.setText(stb);

    promoCodeView = (TextView) findViewById(R.id.promo_code);
    // Keeps the layout's default text when the user has no promo code.
    if (!StringUtils.isEmpty(User.getCurrentUser().getPromo_code())) {
      promoCodeView.setText(User.getCurrentUser().getPromo_code());
    }

    wechatButton = (TextView) findViewById(R.id.share_to_wechat);
    momentsButton = (TextView) findViewById(R.id.share_to_moments);
    weiboButton = (TextView) findViewById(R.id.share_to_weibo);
    wechatButton.setOnClickListener(this);
    momentsButton.setOnClickListener(this);
    weiboButton.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.share_coupon_back:
        finish();
        break;
      case R.id.share_to_wechat:
        // The second argument selects the target: 0 here for WeChat friends, 1 in the next branch
        // for Moments. After starting the share, both branches set lastError to "coupon" and clear
        // lastMessage.
        ShareUtils.shareCouponInvite(this, 0);
        AppConstants.lastError = "coupon";
        AppConstants.lastMessage = "";
        break;
      case R.id.share_to_moments:
        ShareUtils.shareCouponInvite(this, 1);
        AppConstants.lastError = "coupon";
        AppConstants.lastMessage = "";
        break;
      case R.id.share_to_weibo:
        // A valid session goes straight to the share screen. Otherwise authorization starts with
        // this activity as the listener, and the share continues in onComplete.
        accessToken = User.getCurrentUser().getAccessToken();
        if (accessToken != null && accessToken.isSessionValid()) {
          shareHandler.sendEmptyMessage(2);
        } else {
          CysavikApplication.weiboApi.authorize(ShareCouponCodeActivity.this, ShareCouponCodeActivity.this);
        }
        break;
    }
  }

  /**
   * Message 2 is the only case handled; both the click and onComplete send it, so both routes open
   * the same screen. The share URL is built from the current user's id, and the title embeds the
   * coupon value.
   */
  private Handler shareHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 2:
          Intent intent = new Intent(ShareCouponCodeActivity.this, SinaShareActivity.class);
          intent.putExtra("obj_id", "");
          intent.putExtra("image_url", ApiUrls.iconUrl);
          intent.putExtra("title", "我在天天时装给你发福利啦，马上领" + AppStatus.getAppStatus().getCoupon_value() + "元代金券");
          intent.putExtra("desc", "");//分享文字
          intent.putExtra("obj_type", "coupon");
          intent.putExtra("url", ApiUrls.buildPromoCodeUrl(User.getCurrentUser().getUserId()));//分享URL
          ShareCouponCodeActivity.this.startActivity(intent);
          break;
      }
    }
  };

  /**
   * 授权成功回调
   *
   * @param token 认证成功后返回的Token
   */
  @Override public void onComplete(Oauth2AccessToken token) {
    // An invalid token is dropped without being saved or shared. A valid one is set on the current
    // user and passed to saveWeiboToken before the share starts.
    accessToken = token;
    if (accessToken.isSessionValid()) {
      User.getCurrentUser().setAccessToken(accessToken);
      WeiboTokenStore.saveWeiboToken(ShareCouponCodeActivity.this, accessToken);
      shareHandler.sendEmptyMessage(2);
    }
  }

  /**
   * 授权出错回调
   */
  @Override public void onError(UiError uiError) {

  }

  /**
   * 授权取消回调
   */
  @Override public void onCancel() {

  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // SSO 授权回调
    if (CysavikApplication.weiboApi != null) {
      // The result is only forwarded when weiboApi exists.
      CysavikApplication.weiboApi.authorizeCallback(this, requestCode, resultCode, data);
    }
  }
}
