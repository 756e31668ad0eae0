/*
 * Lets the user edit and share a message to Weibo. The text is prefilled from the "content" extra,
 * and a bundled default image is attached when a "url" extra is present. setDatas must have run
 * before any click, because onClick relies on the shareType and weiboShareAPI it sets. initViews
 * must precede initDatas, which writes into its views. A share goes either straight through the
 * share API or with auth info and the saved token, depending on shareType. onResponse turns the
 * SDK's result code into a toast.
 */
package com.cysavik.activity;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.base.activity.BaseActivity;
import app.calendar.WeiboTokenStore;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.AccessTokenKeeper;
import com.sina.weibo.sdk.constant.WBConstants;

public class SinaActivity extends BaseActivity implements IWeiboHandler.Response {

	private ImageButton backButton;
	private TextView titleView;
	private ImageButton shareButton;

	private String content;
	private String url;
	private EditText contentEdit;
	private String imageUrl;
	private String itemId;
	private String sourceType;
	/** Saved Weibo token; 1 shares through the Weibo app, 2 signs in first; the old Weibo share API. */
	Oauth2AccessToken session;
	int shareType;
	IWeiboShareAPI weiboShareAPI;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ic_back:
			finish();
			break;
		case R.id.btn_extra:

			 WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息

			 // With empty text, no text object is added, and the message carries at most the
			 // image.
			 if (!StringUtils.isEmpty(contentEdit.getText().toString())){
			 TextObject textObject = new TextObject();
			 textObject.text = contentEdit.getText().toString();
			 weiboMessage.textObject = textObject;
			 }

			// The url only decides whether an image is attached. The image itself is always the
			// bundled share_default drawable, never one downloaded from imageUrl.
			if (!StringUtils.isEmpty(url)) {
				ImageObject imageObject = new ImageObject();
				imageObject.setImageObject(BitmapFactory.decodeResource(
						getResources(), R.drawable.share_default));
				weiboMessage.imageObject = imageObject;
			}

			// 2. 初始化从第三方到微博的消息请求
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// 用transaction唯一标识一个请求
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;

			// 3. 发送请求消息到微博，唤起微博分享界面
			if (shareType == 1) {
				// Any shareType other than 1 or 2 matches neither branch, so the click builds the
				// message but sends nothing.
				weiboShareAPI.sendRequest(this, request);
			} else if (shareType == 2) {
				// The auth info carries the app key, a redirect URL and a comma-separated list of
				// requested scopes, so the SDK can authorise the user as part of this share.
				AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
						"http://open.weibo.com/apps/YOUR_WEIBO_APP_KEY/privilege/oauth",
						"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
				// The token is reloaded from the store at click time rather than taken from the
				// session field.
				Oauth2AccessToken accessToken = WeiboTokenStore
						.loadWeiboToken(getApplicationContext());
				// If no token is stored, the token stays empty and is passed as an empty string,
				// not null.
				String token = "";
				if (accessToken != null) {
					token = accessToken.getToken();
				}
				// SinaShareListener is given this activity so the auth outcome can be reported
				// back to it.
				weiboShareAPI.sendRequest(this, request, authInfo, token,
						new SinaShareListener(this));
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void initDatas() {
		content = getIntent().getStringExtra("content");
		imageUrl = getIntent().getStringExtra("imgurl");
		url = getIntent().getStringExtra("url");
		itemId = getIntent().getStringExtra("id");
		sourceType = getIntent().getStringExtra("t");
		titleView.setText("分享到微博");

		if (!StringUtils.isEmpty(content)) {
			contentEdit.setText(content);
			// Puts the caret after the prefilled text; for example, 12 characters of content leave
			// it at index 12.
			contentEdit.setSelection(content.length());
		}
	}

	@Override
	public void initViews() {
		backButton = (ImageButton) findViewById(R.id.ic_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		shareButton = (ImageButton) findViewById(R.id.btn_extra);
		contentEdit = (EditText) findViewById(R.id.et_content);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_share_sina);
	}

	@Override
	public void setDatas() {
		session = WeiboTokenStore.loadWeiboToken(this);
		// Without a "key_share_type" extra, sharing defaults to type 1.
		shareType = getIntent().getIntExtra("key_share_type", 1);
		weiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
	}

	@Override
	public void setListener() {
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// A null response is ignored, and codes other than OK, cancel and fail show nothing.
		if (baseResp != null) {
			switch (baseResp.errCode) {
			case WBConstants.ErrorCode.ERR_OK:
				ToastUtils.show(this, R.string.weibosdk_demo_toast_share_success);
				break;
			case WBConstants.ErrorCode.ERR_CANCEL:
				ToastUtils.show(this, R.string.weibosdk_demo_toast_share_canceled);
				break;
			case WBConstants.ErrorCode.ERR_FAIL:
				ToastUtils.show(this, R.string.weibosdk_demo_toast_share_failed);
				break;
			}
		}
	}

	@Override
	public void ResumeDatas() {
	}
}
