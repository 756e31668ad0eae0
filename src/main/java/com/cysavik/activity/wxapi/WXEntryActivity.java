/*
 * Receives the results the WeChat SDK sends back to the app, passed in through the shared
 * CysavikApplication.wxApi. A successful login response starts a chain of HTTP requests: the
 * authorization code is exchanged for tokens, the access token is checked, the token is refreshed
 * if that check does not return errcode "0", and loginByWechat then posts the openid and unionid
 * to the app's own user_login endpoint. Share results and failed logins instead store a message
 * string in AppConstants.pendingUrl and show it as a toast. The token fields and the reused
 * request field are shared by the nested callbacks. Each branch calls finish() on this activity.
 */
package com.cysavik.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cysavik.R;
import com.cysavik.activity.LoginActivity;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.JSONResult;
import com.cysavik.model.User;
import com.cysavik.model.WechatUser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import app.calendar.AppConstants;

import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	
	/**
	 * Filled by the token responses and read later by loginByWechat; unionId is set only from the
	 * first token response.
	 */
	private String accessToken,refreshToken,openId,unionId;
	private Request request;
	private RequestBody requestBody;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the shared API object is null, the intent is not handled and this activity does not
        // finish on its own.
        IWXAPI api = CysavikApplication.wxApi;
        if(api != null)
        	api.handleIntent(getIntent(), this);
    }

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replaces the stored intent so later getIntent() calls return this newer one rather than
		// the one that started the activity.
		setIntent(intent);
        IWXAPI api = CysavikApplication.wxApi;
        if(api != null)
        	api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Both message types go to handlers with empty bodies, so these requests currently have no
		// effect.
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			handleGetMessageReq();
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			handleShowMessageReq((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
    }

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			// The message depends on what was denied: a login (SENDAUTH) gets the login-failed
			// text, anything else the share-denied text.
			int resId = R.string.share_denied;
			if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH)
				resId = R.string.wechat_login_failed;
			// Receives the message text itself, not an address, for other code to read after this
			// activity closes.
			AppConstants.pendingUrl = getString(resId);
			finish();
			Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			resId = R.string.share_canceled;
			if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH)
				resId = R.string.wechat_login_canceled;
			AppConstants.pendingUrl = getString(resId);
			finish();
			Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
			break;
		case BaseResp.ErrCode.ERR_OK:
			if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
				// Authorization code from the login response, used once to obtain the access and
				// refresh tokens.
				String code = ((SendAuth.Resp)resp).code;
				String url = ApiUrls.weixinAccessTokenUrl +  
	                     "appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + 
	                     "&grant_type=authorization_code";
				// First request: exchanges the code for tokens. Its callback runs on the main
				// thread through MainThreadCallback.
				request = new Request.Builder().url(url).build();
				RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {
					@Override
					public void onReqFailed(String response) {
						finish();
						Toast.makeText(WXEntryActivity.this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onReqSuccess(String response) {
						Log.d("wxlogin", "onReqSuccess: 1");
						if (!StringUtils.isEmpty(response)) {
							Type type = new TypeToken<WechatUser>() {
							}.getType();
							WechatUser result = new Gson().fromJson(response, type);
							// A null errcode means the token response carried no error, so its
							// tokens and ids are kept.
							if(result.errcode == null) {
								accessToken = result.access_token;
								openId = result.openid;
								refreshToken = result.refresh_token;
								unionId = result.unionid;
								// Second request checks the new access token against the openid;
								// its reply decides between logging in and refreshing.
								String url = ApiUrls.weixinAuthUrl +  
					                     "access_token=" + result.access_token + 
					                     "&openid=" + openId;
								request = new Request.Builder().url(url).build();
								RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {
									@Override
									public void onReqFailed(String response) {
										finish();
										Toast.makeText(WXEntryActivity.this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onReqSuccess(String response) {
										Log.d("wxlogin", "onReqSuccess: 2" + response);
										if (!StringUtils.isEmpty(response)) {
											Type type = new TypeToken<WechatUser>() {
											}.getType();
											WechatUser result = new Gson().fromJson(response, type);
											// errcode "0" accepts the token; any other value falls
											// through to the refresh request below.
											if(result.errcode.equals("0")) 
												loginByWechat();
											else {
												// Third request trades the saved refresh token for a
												// new access token.
												String url = ApiUrls.weixinRefreshTokenUrl +  
									                     "appid=YOUR_WECHAT_APP_ID&grant_type=refresh_token&refresh_token=" + refreshToken;
												request = new Request.Builder().url(url).build();
												RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {
													@Override
													public void onReqFailed(String response) {
														finish();
														Toast.makeText(WXEntryActivity.this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
													}

													@Override
													public void onReqSuccess(String response) {
														Log.d("wxlogin", "onReqSuccess: 3");
														if (!StringUtils.isEmpty(response)) {
															Type type = new TypeToken<WechatUser>() {
															}.getType();
															WechatUser result = new Gson().fromJson(response, type);
															// On success the refreshed openid and tokens replace
															// the old ones; unionId stays as the first response
															// set it.
															if(result.errcode == null) {
																openId = result.openid;
																refreshToken = result.refresh_token;
																accessToken = result.access_token;
																loginByWechat();
															} else {
																finish();
																Toast.makeText(WXEntryActivity.this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
															}
														} else {
															finish();
															Toast.makeText(WXEntryActivity.this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
														}
													}
												}));
											}
										} else {
											finish();
											Toast.makeText(WXEntryActivity.this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
										}
									}
								}));
							} else {
								finish();
								Toast.makeText(WXEntryActivity.this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
							}
						} else {
							finish();
							Toast.makeText(WXEntryActivity.this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
						}
					}
				}));
				}
			else {
				// Any non-login success counts as a share. The follow-up call is skipped only when
				// lastError holds "coupon".
				if(!AppConstants.lastError.equals("coupon"))
					CommonUtils.shareToPlatform("weixin", AppConstants.lastError, AppConstants.lastMessage, this);
				AppConstants.pendingUrl = getString(R.string.share_success);
				finish();
				Toast.makeText(this, getString(R.string.share_success), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			// Covers every other error code, again choosing login or share wording by response
			// type.
			resId = resp.getType() == ConstantsAPI.COMMAND_SENDAUTH?R.string.wechat_login_error:R.string.share_failed;
			AppConstants.pendingUrl = getString(resId);
			finish();
			Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Posts openid, unionid, third_type "3" and app_type "1" to the user_login endpoint. The token
	 * chain must already have filled openId and unionId.
	 */
	private void loginByWechat() {
		requestBody = new FormBody.Builder().add("openid", openId)
				.add("third_type", "3").add("app_type", "1").add("unionid", unionId)
				.build();
		request = new Request.Builder().post(requestBody)
				.url(ApiUrls.buildV5Url("user_login")).build();
		RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {
			@Override
			public void onReqFailed(String response) {
				finish();
				Toast.makeText(WXEntryActivity.this, getString(R.string.wechat_login_failed),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onReqSuccess(String response) {
				Log.d("wxlogin", "onReqSuccess: 4" + response);
				if (!StringUtils.isEmpty(response)) {
					try {
						Type type = new TypeToken<JSONResult<Map<String, Object>>>() {
						}.getType();
						JSONResult<Map<String, Object>> result = (JSONResult<Map<String, Object>>) new Gson()
								.fromJson(response, type);
						if (result != null) {
							// A result code of 0 means success; its data map fills the current
							// user's fields.
							if (result.code == 0) {
								User.getCurrentUser().fillWithMap(result.data);
								// A missing or empty promo_code makes the current user request
								// one.
								String promoCode = result.data.get("promo_code") == null?"":
									result.data.get("promo_code").toString();
								if (promoCode == null || promoCode.equals(""))
									User.getCurrentUser().requestPromoCode();
								String userName = User.getCurrentUser().getUserName();
								// With no user name yet and both token values present, WeChat is
								// asked for the profile so its nickname and avatar can be passed
								// on; otherwise nulls are passed.
								if(userName == null || StringUtils.isEmpty(userName)){
									if(!StringUtils.isEmpty(accessToken) && !StringUtils.isEmpty(openId)){
										String url = ApiUrls.weixinUserInfoUrl+ "access_token="
												+ accessToken + "&openid=" + openId;
										request = new Request.Builder().url(url).build();
										RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {
											@Override
											public void onReqFailed(String response) {
												Toast.makeText(WXEntryActivity.this, getString(R.string.common_network_error),
														Toast.LENGTH_LONG).show();
											}

											@Override
											public void onReqSuccess(String response) {
												if (!StringUtils.isEmpty(response)) {
													Type type = new TypeToken<WechatUser>() {
													}.getType();
													WechatUser result = new Gson().fromJson(response, type);
													if(result.errcode == null) {
														String name = result.nickname;
														String avatarUrl = result.headimgurl;
														// Passes the WeChat nickname and avatar address to
														// the open LoginActivity; a response with an errcode
														// passes nothing.
														LoginActivity.instance.updateQqProfile(name, avatarUrl);
													}
												}
											}
										}));
									}
									else
										LoginActivity.instance.updateQqProfile(null, null);
								}
								else
									LoginActivity.instance.updateQqProfile(null, null);
							} else
								Toast.makeText(WXEntryActivity.this, getString(R.string.wechat_login_failed), Toast.LENGTH_SHORT).show();
						}
					} catch (JsonParseException e) {
						// Any parse failure ends as a login-failed toast; the activity still
						// finishes below.
						e.printStackTrace();
						Toast.makeText(WXEntryActivity.this, getString(R.string.wechat_login_failed), Toast.LENGTH_SHORT).show();
					}
				}
				// Runs whatever the response was, so the activity can close before the profile
				// request above returns.
				WXEntryActivity.this.finish();
			}
		}));
    }

    private void handleGetMessageReq() {
    }

    private void handleShowMessageReq(ShowMessageFromWX.Req showMessageReq) {
    }
}
