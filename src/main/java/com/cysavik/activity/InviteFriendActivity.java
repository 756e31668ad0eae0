/*
 * Offers four ways to share an invite link for the current user: WeChat chat, WeChat Moments,
 * Weibo, and copying the link to the clipboard. Every option sends a user who is not logged in to
 * LoginActivity instead. The Weibo path needs a valid access token: if the user's token is missing
 * or expired it starts Weibo authorization, whose result comes back through onActivityResult to
 * the SDK and then to onComplete. With a valid token, shareHandler receives message 2 and opens
 * SinaShareActivity with the invite URL and texts.
 */
package com.cysavik.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.User;
import com.zalnera.base.util.ToastUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;

import app.common.ApiUrls;

import app.calendar.AppConstants;
import app.calendar.ShareUtils;
import app.calendar.WeiboTokenStore;

/**
 * The activity for invite friends.
 * 
 */
public class InviteFriendActivity extends AppCompatActivity
	implements View.OnClickListener, WbAuthListener {
	
	private ImageButton backButton;
	private Button shareButton;
	private TextView titleView;
	private TextView wechatButton;
	private TextView momentsButton;
	private TextView weiboButton;
	private TextView copyLinkButton;
	
	/**
	 * Loaded from storage in onCreate, replaced by the user's token on each Weibo click and by the
	 * new token in onComplete.
	 */
	private Oauth2AccessToken accessToken;	
	
	private void initViews() {
		backButton = (ImageButton)findViewById(R.id.nav_back);
		shareButton = (Button)findViewById(R.id.nav_right);
		shareButton.setVisibility(View.GONE);
		titleView = (TextView)findViewById(R.id.nav_title);
		titleView.setText(R.string.invite_friend);
		
		wechatButton = (TextView)findViewById(R.id.wechat_button);
		momentsButton = (TextView)findViewById(R.id.moment_button);
		weiboButton = (TextView)findViewById(R.id.weibo_button);
		copyLinkButton = (TextView)findViewById(R.id.copy_button);
		
		// Set listeners
		backButton.setOnClickListener(this);
		momentsButton.setOnClickListener(this);
		copyLinkButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
		wechatButton.setOnClickListener(this);
	}
	
    /**
     * Hands the activity result to the Weibo SDK so it can deliver onComplete, onCancel or onError
     * to this listener; nothing happens if the SDK object was never created.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    	IWBAPI iwbapi = CysavikApplication.weiboApi;
        if (iwbapi != null) {
            iwbapi.authorizeCallback(this, requestCode, resultCode, data);
        }
    }	
	
	@Override
	public void onCancel() {
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.nav_back:
			this.finish();
			break;
		case R.id.weibo_button:{
			// 新浪微博分享
			User curUser = User.getCurrentUser();
			if (curUser.logined()) {
				// 授权
				this.accessToken = curUser.getAccessToken();
				// A null or expired token starts authorization; the shared AuthInfo is created
				// only the first time and kept on the application object.
				if (this.accessToken == null || !accessToken.isSessionValid()) {
					if (CysavikApplication.weiboAuthInfo == null) { 
						CysavikApplication.weiboAuthInfo = new AuthInfo(this, 
								"YOUR_WEIBO_APP_KEY",
								"http://open.weibo.com/apps/YOUR_WEIBO_APP_KEY/privilege/oauth",
								"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
					}
				    // This activity serves as both the host and the WbAuthListener, so the outcome
				    // arrives in onComplete, onCancel or onError below.
				    CysavikApplication.weiboApi.authorize(this, this);	
				} else {
					this.shareHandler.sendEmptyMessage(2);
				}
			} else {
				this.startActivity(new Intent(this, LoginActivity.class));						
			}
		}
			break;
		case R.id.wechat_button:
			// 微信分享
    		if (User.getCurrentUser().logined()) {
    			ShareUtils.shareAppInvite(this, 0);
				AppConstants.lastError = "invite";
				AppConstants.lastMessage = "";
    		} else {
    			this.startActivity(new Intent(this, LoginActivity.class));
    		}
			break;
		case R.id.moment_button:
			// 朋友圈分享
    		if (User.getCurrentUser().logined()) {
    			ShareUtils.shareAppInvite(this, 1);
				AppConstants.lastError = "invite";
				AppConstants.lastMessage = "";
    		} else {
    			this.startActivity(new Intent(this, LoginActivity.class));
    		}
			break;
		case R.id.copy_button:
			if (User.getCurrentUser().logined()) {
				// 复制链接
				String url = ApiUrls.buildInviteUrl(User.getCurrentUser().getUserId());
	            
				// Places the invite URL on the clipboard as plain text, then confirms with a
				// toast.
				ClipboardManager cmb = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clipData = ClipData.newPlainText("label", url);
				cmb.setPrimaryClip(clipData);
				ToastUtils.show(this, R.string.copy_link_success);
			} else {
    			this.startActivity(new Intent(this, LoginActivity.class));
    		}
			break;
		}
		
	}

	/**
	 * Only a valid token is stored on the user, saved through WeiboTokenStore and followed by the
	 * share; an invalid one is kept in the field but triggers nothing else.
	 */
	@Override
	public void onComplete(Oauth2AccessToken token) {
		this.accessToken = token;
        if (token.isSessionValid()) {
        	User.getCurrentUser().setAccessToken(accessToken);
        	// 保存授权信息
        	WeiboTokenStore.saveWeiboToken(this, accessToken);
        	this.shareHandler.sendEmptyMessage(2);
        }
		
	}

	@Override
	public void onError(UiError uierror) {
		
	}
	
	/**
	 * Both Weibo branches post message 2 here, which builds the share intent; any other message
	 * code is ignored.
	 */
	private Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2: {
				Intent intent = new Intent(InviteFriendActivity.this,
						SinaShareActivity.class);
				intent.putExtra("obj_id", "");
				intent.putExtra("image_url", ApiUrls.iconUrl);
				intent.putExtra("title", InviteFriendActivity.this.getString(R.string.invite_content));
				intent.putExtra("desc", InviteFriendActivity.this.getString(R.string.invite_desc));
				intent.putExtra("obj_type", "invite");
				String url = ApiUrls.buildInviteUrl(User.getCurrentUser().getUserId());
				intent.putExtra("url", url);
				InviteFriendActivity.this.startActivity(intent);
			}
				break;
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.activity_invite_friend);
		
		// 加载存储的微博授权信息
        this.accessToken = WeiboTokenStore.loadWeiboToken(this);        
		
        this.initViews();
    }
}
