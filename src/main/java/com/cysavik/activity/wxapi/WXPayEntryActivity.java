/*
 * Receives WeChat Pay results through an IWXAPI that onCreate builds for this activity. A pay
 * response with errCode 0 sends one local broadcast, and the current user's user_action picks it:
 * order payment, support, VIP (with is_vip and expired_in extras) or photo download. errCode -1
 * and -2 show an error or cancel toast. Every pay response then resets user_action to 0, and the
 * activity finishes after every response.
 */
package com.cysavik.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavik.model.GlobalData;
import com.cysavik.model.User;
import com.zalnera.base.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.common.Logger;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	/**
	 * Created in onCreate; onNewIntent depends on it already being set.
	 */
	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.logVerbose("MicroMsg.SDKSample.WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode+resp.errStr);

		// Responses that are not payment results skip straight to finish() without touching
		// user_action.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if(resp.errCode == 0){
				// The action stored on the current user decides which screen hears of the success;
				// an action matching none of the four sends no broadcast.
				if(User.getCurrentUser().getUser_action() == GlobalData.USER_ACTION_ORDER_PAY) {
					Intent intent = new Intent();  
		            intent.setAction("cn.cysavik.order.pay.UPDATE");  
		            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				}
				else if(User.getCurrentUser().getUser_action() == GlobalData.USER_ACTION_SUPPORT) {
					Intent intent = new Intent();  
		            intent.setAction("cn.cysavik.order.support.UPDATE");  
		            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				}
				else if(User.getCurrentUser().getUser_action() == GlobalData.USER_ACTION_VIP) {
					Intent intent = new Intent();  
					intent.setAction("cn.cysavik.user.VIP_UPDATE");
					// VIP status and expiry are read from the current user when this runs and
					// travel in the broadcast.
					intent.putExtra("is_vip", User.getCurrentUser().getIs_vip());
					intent.putExtra("expired_in", User.getCurrentUser().getExpired_in());
					LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				}
				else if(User.getCurrentUser().getUser_action() == GlobalData.USER_ACTION_PHOTO_DOWNLOAD) {
					Intent intent = new Intent();  
					intent.setAction("cn.cysavik.user.PHOTO_DOWNLOAD_UPDATE");
					LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				}
			}
			else if(resp.errCode == -1)
				ToastUtils.show(this, "支付发生错误！");
			else if(resp.errCode == -2)
				ToastUtils.show(this, "已取消支付");
				
			// Clears the action so a later payment result is not routed by this one.
			User.getCurrentUser().setUser_action(0);			
		}
		finish();
	}

}
