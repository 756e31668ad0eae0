/*
 * Shows the recommend-the-app page: a static hint, the current user's QR code fetched from the
 * server, and two WeChat sharing buttons. onCreate sets the layout and calls initViews, which
 * wires the views and requests the QR code only for a logged-in user. Failed requests are silently
 * ignored, and the image view keeps whatever the layout gives it.
 */
package com.cysavik.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysavik.R;
import com.cysavik.model.JSONResult;
import com.cysavik.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;

import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import app.calendar.AppConstants;
import app.calendar.ShareUtils;

import app.text.StyledTextBuilder;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.Map;

public class RecommendAppActivity extends AppCompatActivity implements View.OnClickListener {

	private ImageButton backButton;

	private TextView titleView;

	private Button actionButton;

	private TextView hintView;

	private TextView wechatShareView, momentsShareView;

	private ImageView qrcodeView;

	private RequestBody requestBody;

	private Request request;

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.recommend_app);

		actionButton = (Button) findViewById(R.id.right_action_btn);
		actionButton.setVisibility(View.GONE);

		hintView = (TextView) findViewById(R.id.hint);

		StyledTextBuilder hintBuilder = new StyledTextBuilder();
		hintBuilder.append("请朋友扫描以下二维码");
		hintBuilder.append("\n");
		hintBuilder.append("去下载安装");
		hintView.setText(hintBuilder);

		wechatShareView = (TextView) findViewById(R.id.wechat_share);
		momentsShareView = (TextView) findViewById(R.id.moments_share);

		qrcodeView = (ImageView) findViewById(R.id.qrcode);

		momentsShareView.setOnClickListener(this);
		wechatShareView.setOnClickListener(this);

		// Only a logged-in user has a user id to post, so guests never make the request.
		if (User.getCurrentUser().logined()) {
			requestBody = new FormBody.Builder()
			        .add("user_id", User.getCurrentUser().getUserId())
			        .build();
			
			request = new Request.Builder()
			.post(requestBody)
			.url(ApiUrls.buildApiUrl(ApiUrls.userQrcode))
			.build();
			
			RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
				@Override
				public void onReqFailed(Object errorMsg) {
					handleFailure((String) errorMsg);
				}

				@Override
				public void onReqSuccess(Object result) {
					handleResponse((String) result);
				}

				// Left empty: a failed request shows no message and leaves the QR code view
				// unchanged.
				public void handleFailure(String errorMsg) {
					
				}

				public void handleResponse(String response) {

					if (!StringUtils.isEmpty(response)) {
						JSONResult<Map<String, String>> jsonResult;
						try {
							Type jsonType = new TypeToken<JSONResult<Map<String, String>>>() {
							}.getType();
							jsonResult = (JSONResult<Map<String, String>>) new Gson().fromJson(response, jsonType);
							if (jsonResult != null && jsonResult.code == 0 && jsonResult.data != null) {
								Map<String, String> data = jsonResult.data;
								String qrcode = data.get("qrcode");
								// The "qrcode" value is handed to ImageLoader as the image source
								// only when it is present and non-empty.
								if (qrcode != null && !qrcode.equals("")) {
									ImageLoader.getInstance().displayImage(qrcode, qrcodeView);
								}
							}
						} catch (JsonParseException e) {
							e.printStackTrace();
						}
					}
				}
			}));
			
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.wechat_share:
			// The two buttons differ only in the first argument to shareApp, 0 for the WeChat
			// session and 1 for moments. Both then record type "code" with an empty message in the
			// static AppConstants fields.
			ShareUtils.shareApp(0, this);
			AppConstants.lastError = "code";
			AppConstants.lastMessage = "";
			break;
		case R.id.moments_share:
			ShareUtils.shareApp(1, this);
			AppConstants.lastError = "code";
			AppConstants.lastMessage = "";
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_app);

		initViews();
	}
}
