/*
 * Shows and edits per-type push notification switches. initData asks for "notif_set_flag", and
 * onResponse queues that reply to handler as what=1. applySettings paints each on/off button pair
 * from settingsData, where "0" means off. Tapping either button of a pair calls toggleSetting,
 * which swaps the pair's two background colors and sends "notif_set_save" with the pair's type and
 * new state. The on/off state exists only as button background colors, which toggleSetting reads
 * back.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalnera.base.util.StringUtils;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.PushSettingsData;

public class PushSettingActivity extends BaseActivity{
	/**
	 * Receives every reply from onResponse; what is 1 for the flags load and 0 otherwise.
	 */
	private Handler handler=new SettingsHandler(this);
	private ImageButton menuButton;
	private TextView titleText;
	private ImageButton searchButton;
	
	Button dailyfOffButton;
	Button dailyfOnButton;
	Button friendOffButton;
	Button friendOnButton;
	Button collectOffButton;
	Button collectOnButton;
	Button assessOnButton;
	Button assessOffButton;
	Button letterOnButton;
	Button letterOffButton;
	Button followOnButton;
	Button followOffButton;
	Button topicOnButton;
	PushSettingsData settingsData;
	Button topicOffButton;
	
	private Message message;
	/**
	 * Compared with the off button's color from before a swap to decide the saved state. It is
	 * stored as a long, so the int color is widened for the comparison.
	 */
	private long activeColor=-10723226;
	/**
	 * Gives b1 the menu_title color and b2 setcolor2; applySettings passes the button for the
	 * current state first.
	 */
	private void applyToggleColors(Button b1,Button b2){
		b1.setBackgroundColor(getResources().getColor(R.color.menu_title));
		b2.setBackgroundColor(getResources().getColor(R.color.setcolor2));
	}
	/**
	 * Both backgrounds must be ColorDrawable or the casts throw. The colors are swapped, then s is
	 * 1 only when b1 (the off button in every caller) had activeColor before the swap, else 0. The
	 * type picks the setting: 0 follow, 1 dailyf, 2 collect, 3 assess, 4 letter, 5 friend, 6
	 * topic.
	 */
	private void toggleSetting(Button b1,Button b2,int type){
		int b1Color=((ColorDrawable)b1.getBackground()).getColor();
		int b2Color=((ColorDrawable)b2.getBackground()).getColor();
		b1.setBackgroundColor(b2Color);
		b2.setBackgroundColor(b1Color);
		int s=0;
		if(b1Color==activeColor){
			s=1;
		}
		Log.e("s==>",s+"");
		// A new RequestParams for each save keeps earlier values from being resent.
		requestParams = new RequestParams();
		requestParams.put("type", type);
		requestParams.put("s", s);
		request("notif_set_save", requestParams);
	}

	// shows the loaded flags; "0" marks a setting as off
	static void applySettings(PushSettingActivity activity){
		// settingsData must already be set. Nothing changes when it has no settings; otherwise a
		// missing or empty value counts as on, like any value other than "0".
		if(activity.settingsData.settings!=null){
			if(!StringUtils.isEmpty(activity.settingsData.settings.follow)&&activity.settingsData.settings.follow.equals("0")){
				activity.applyToggleColors(activity.followOffButton,activity.followOnButton);
			}else{
				activity.applyToggleColors(activity.followOnButton,activity.followOffButton);
			}
			if(!StringUtils.isEmpty(activity.settingsData.settings.cysaVik)&&activity.settingsData.settings.cysaVik.equals("0")){
				activity.applyToggleColors(activity.dailyfOffButton,activity.dailyfOnButton);
			}else{
				activity.applyToggleColors(activity.dailyfOnButton,activity.dailyfOffButton);
			}
			if(!StringUtils.isEmpty(activity.settingsData.settings.collect)&&activity.settingsData.settings.collect.equals("0")){
				activity.applyToggleColors(activity.collectOffButton,activity.collectOnButton);
			}else{
				activity.applyToggleColors(activity.collectOnButton,activity.collectOffButton);
			}
			if(!StringUtils.isEmpty(activity.settingsData.settings.assess)&&activity.settingsData.settings.assess.equals("0")){
				activity.applyToggleColors(activity.assessOffButton,activity.assessOnButton);
			}else{
				activity.applyToggleColors(activity.assessOnButton,activity.assessOffButton);
			}
			if(!StringUtils.isEmpty(activity.settingsData.settings.letter)&&activity.settingsData.settings.letter.equals("0")){
				activity.applyToggleColors(activity.letterOffButton,activity.letterOnButton);
			}else{
				activity.applyToggleColors(activity.letterOnButton,activity.letterOffButton);
			}
			if(!StringUtils.isEmpty(activity.settingsData.settings.friend)&&activity.settingsData.settings.friend.equals("0")){
				activity.applyToggleColors(activity.friendOffButton,activity.friendOnButton);
			}else{
				activity.applyToggleColors(activity.friendOnButton,activity.friendOffButton);
			}
			if(!StringUtils.isEmpty(activity.settingsData.settings.topic)&&activity.settingsData.settings.topic.equals("0")){
				activity.applyToggleColors(activity.topicOffButton,activity.topicOnButton);
			}else{
				activity.applyToggleColors(activity.topicOnButton,activity.topicOffButton);
			}
		}
	}
	
	@Override
	public final void onResponse(String action, String json2) {
		// A new Message is made for each reply. Actions other than "notif_set_flag", such as
		// "notif_set_save", leave what at 0, and the JSON goes in obj either way.
		message=new Message();
		if(action.equals("notif_set_flag")){
			message.what=1;
		}
		message.obj=json2;
		handler.sendMessage(message);
	}

	@Override
	public final void setLayout() {
		setContentView(R.layout.activity_pushsetting);
	}

	@Override
	public final void initViews() {
		menuButton=(ImageButton) findViewById(R.id.ibtn_mune);
		titleText=(TextView) findViewById(R.id.tv_title);
		searchButton=(ImageButton) findViewById(R.id.ibtn_search);
		dailyfOffButton=(Button) findViewById(R.id.btn_dailyf_off);
		dailyfOnButton=(Button) findViewById(R.id.btn_dailyf_on);
		friendOffButton=(Button) findViewById(R.id.btn_friend_off);
		friendOnButton=(Button) findViewById(R.id.btn_friend_on);
		collectOffButton=(Button) findViewById(R.id.btn_collect_off);
		collectOnButton=(Button) findViewById(R.id.btn_collect_on);
		assessOnButton=(Button) findViewById(R.id.btn_assess_on);
		assessOffButton=(Button) findViewById(R.id.btn_assess_off);
		letterOnButton=(Button) findViewById(R.id.btn_letter_on);
		letterOffButton=(Button) findViewById(R.id.btn_letter_off);
		followOnButton=(Button) findViewById(R.id.btn_follow_on);
		followOffButton=(Button) findViewById(R.id.btn_follow_off);
		topicOnButton=(Button) findViewById(R.id.btn_topic_on);
		topicOffButton=(Button) findViewById(R.id.btn_topic_off);
	}

	@Override
	public final void restoreState() {
		
	}

	/**
	 * Relies on initViews for titleText and searchButton; the flags reply comes back through
	 * onResponse as what=1.
	 */
	@Override
	public final void initData(){
		titleText.setText("消息推送设置");
		searchButton.setVisibility(View.GONE);
		requestParams = new RequestParams();
		request("notif_set_flag", requestParams);
	}
	
	/**
	 * Both buttons of each pair get the same listener; onClick sends either one to a single toggle
	 * for that pair.
	 */
	@Override
	public final void bindListeners() {
		menuButton.setOnClickListener(this);
		assessOffButton.setOnClickListener(this);
		assessOnButton.setOnClickListener(this);
		collectOffButton.setOnClickListener(this);
		collectOnButton.setOnClickListener(this);
		dailyfOffButton.setOnClickListener(this);
		dailyfOnButton.setOnClickListener(this);
		followOffButton.setOnClickListener(this);
		followOnButton.setOnClickListener(this);
		friendOffButton.setOnClickListener(this);
		friendOnButton.setOnClickListener(this);
		letterOffButton.setOnClickListener(this);
		letterOnButton.setOnClickListener(this);
		topicOffButton.setOnClickListener(this);
		topicOnButton.setOnClickListener(this);
	}


	@Override
	public final void refreshState() {
		
	}
	/**
	 * Either button of a pair toggles, so tapping the one already highlighted still flips the
	 * state and sends a save. The menu button closes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btn_dailyf_off:
			toggleSetting(dailyfOffButton,dailyfOnButton,1);
			break;
		case R.id.btn_dailyf_on:
			toggleSetting(dailyfOffButton,dailyfOnButton,1);
			break;
		case R.id.btn_friend_off:
			toggleSetting(friendOffButton,friendOnButton,5);
			break;
		case R.id.btn_friend_on:
			toggleSetting(friendOffButton,friendOnButton,5);
			break;
		case R.id.btn_collect_off:
			toggleSetting(collectOffButton,collectOnButton,2);
			break;
		case R.id.btn_collect_on:
			toggleSetting(collectOffButton,collectOnButton,2);
			break;
		case R.id.btn_assess_on:
			toggleSetting(assessOffButton,assessOnButton,3);
			break;
		case R.id.btn_assess_off:
			toggleSetting(assessOffButton,assessOnButton,3);
			break;
		case R.id.btn_letter_on:
			toggleSetting(letterOffButton, letterOnButton, 4);
			break;
		case R.id.btn_letter_off:
			toggleSetting(letterOffButton, letterOnButton, 4);
			break;
		case R.id.btn_follow_on:
			toggleSetting(followOffButton, followOnButton,0);
			break;
		case R.id.btn_follow_off:
			toggleSetting(followOffButton, followOnButton,0);
			break;
		case R.id.btn_topic_on:
			toggleSetting(topicOffButton, topicOnButton, 6);
			break;
		case R.id.btn_topic_off:
			toggleSetting(topicOffButton,topicOnButton,6);
			break;
		case R.id.ibtn_mune:
			this.finish();
		}
	}
	
	
}
