/*
 * Lets the logged-in user edit their profile (avatar, nickname, signature, gender, birthday and
 * city) and submit all edits in one request. initData fills the views from User.getCurrentUser()
 * and parses the stored birthday into year, month and day before building the date dialog from
 * them. onClick opens the pickers and edit dialogs; the search button sends every filled field
 * under the "user_info_save" flag. onActivityResult chains the image pick (request 0) into a crop
 * (request 2) that saves the avatar, and request 1 receives the chosen Area; server replies go
 * through onResponse to UserInfoHandler.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.cysavik.model.Area;
import com.cysavik.model.UserInfo;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.GlobalData;
import com.cysavik.model.User;
import com.cysavik.util.AppConfig;
import com.cysavik.util.BitmapUtils;
import com.cysavik.util.UriUtils;

import com.loopj.android.http.RequestParams;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class User_reviseActivity extends BaseActivity{

	private ImageButton menuButton;
	private TextView titleView;
	private ImageButton searchButton;
	ImageView avatarView;
	private TextView nameView,birthdayView,areaView,signatureView;
	private RadioButton maleButton,femaleButton;
	private Message message;
	/**
	 * Set only after a cropped image has been saved; while it is null, the save request carries no
	 * avatar.
	 */
	private String avatarPath;
	private BirthdayPickerDialog birthdayDialog;
	/**
	 * 1 means male and 2 means female. It stays 0 until a stored gender is loaded or a radio
	 * button is tapped, and it is sent in every save even when still 0.
	 */
	private int gender;
	UserInfo userInfo;
	/**
	 * Stays null until CityChoiceActivity returns a city, so city_id is sent only after a new
	 * choice on this screen.
	 */
	private Area area;
	/**
	 * These are the defaults for the birthday dialog when no birthday is stored. month is
	 * zero-based like the picker, so 11 opens December. dashIndex holds the position of the first
	 * '-'.
	 */
	int year = 1989,month =11,day = 1,dashIndex=0;
	private Handler handler = new UserInfoHandler(this);
	private DatePickerDialog.OnDateSetListener dateSetListener = new BirthdaySetListener(this);
	@Override
	public final void initContentView() {
		setContentView(R.layout.activity_user_revise);
	}

	@Override
	public final void initViews() {
		menuButton = (ImageButton) findViewById(R.id.ibtn_mune);
		titleView = (TextView) findViewById(R.id.tv_title);
		searchButton = (ImageButton) findViewById(R.id.ibtn_search);
		avatarView = (ImageView) findViewById(R.id.iv_avatar); 
		nameView = (TextView) findViewById(R.id.tv_name);
		birthdayView = (TextView) findViewById(R.id.tv_brith);
		areaView = (TextView) findViewById(R.id.tv_area);
		signatureView = (TextView) findViewById(R.id.tv_signature);
		maleButton = (RadioButton) findViewById(R.id.rbtn_male);
		femaleButton = (RadioButton) findViewById(R.id.rbnt_female);
	}

	@Override
	public final void loadData() {
	}

	@Override
	public final void initData() {
		titleView.setText("设置头像与资料");
		if(User.getCurrentUser().logined()){
			if(!StringUtils.isEmpty(User.getCurrentUser().getUserName()))
    			nameView.setText(User.getCurrentUser().getUserName());
			if(!StringUtils.isEmpty(User.getCurrentUser().getCityId())){
    			String areaString = GlobalData.getCity(User.getCurrentUser().getCityId(), this);
    			if(!StringUtils.isEmpty(areaString))
    				areaView.setText(areaString);
    		}
			if(!StringUtils.isEmpty(User.getCurrentUser().getBirtday())){
				birthdayView.setText(User.getCurrentUser().getBirtday());
				// Expects "yyyy-MM-dd" with two dashes. For "1990-05-07", dashIndex is 4, year is
				// 1990, month "05" becomes 5 and is then decremented to 4, and day is taken from
				// after the second dash, giving 7.
				dashIndex = User.getCurrentUser().getBirtday().indexOf("-");
				year = Integer.valueOf(User.getCurrentUser().getBirtday().substring(0,dashIndex));
				month = Integer.valueOf(User.getCurrentUser().getBirtday().substring(dashIndex+1,User.getCurrentUser().getBirtday().indexOf("-", dashIndex+1)));
				// 日期选择框的月份从0开始
				month--;
				day = Integer.valueOf(User.getCurrentUser().getBirtday().substring(User.getCurrentUser().getBirtday().indexOf("-", dashIndex+1)+1));
				Log.e("Year==>", year+"--"+month+"--"+day);
			}
			if(!StringUtils.isEmpty(User.getCurrentUser().getAvatar())){
    			ImageLoader.getInstance().displayImage(User.getCurrentUser().getAvatar(), avatarView,new AvatarLoadCallback(this));
    		}
    		if(!StringUtils.isEmpty(User.getCurrentUser().getSignature())){
    			signatureView.setText(User.getCurrentUser().getSignature());
    		}
    		// Any stored value other than "2" is treated as male.
    		if(!StringUtils.isEmpty(User.getCurrentUser().getGender())){
    			if(User.getCurrentUser().getGender().equals("2")){
    				femaleButton.setChecked(true);
    				gender = 2;
    			}
    			else{
    				maleButton.setChecked(true);
    				gender = 1;
    			}
    		}
		}
		// Built after the parsing above so the dialog opens on the stored birthday, or on the
		// defaults if none is stored.
		birthdayDialog = new BirthdayPickerDialog(
				User_reviseActivity.this, 
				User_reviseActivity.this, 
				dateSetListener,
				year, month, day);
	}

	@Override
	public final void initListeners() {
		menuButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		nameView.setOnClickListener(this);
		signatureView.setOnClickListener(this);
		femaleButton.setOnClickListener(this);
		maleButton.setOnClickListener(this);
		birthdayView.setOnClickListener(this);
		areaView.setOnClickListener(this);
		
	}

	@Override
	public final void initOthers() {
		
	}
	
	@Override
	public final void onResponse(String flag, String result) {
		// Only "user_info_save" sets what to 1; any other flag leaves it 0. The raw result always
		// travels as obj to the handler.
		message = new Message();
		if(flag.equals("user_info_save"))
			message.what = 1;
		message.obj = result;
		handler.sendMessage(message);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_avatar:
			// Request code 0 routes the picked image to the crop step in onActivityResult.
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, 0);
			break;
		case R.id.ibtn_mune:
			finish();
			break;
		case R.id.ibtn_search:
			// The search button acts as Save. A fresh RequestParams on each tap keeps earlier
			// values out; empty text fields are left out, and the birthday is sent exactly as
			// displayed.
			requestParams = new RequestParams();
			if(avatarPath!=null){
				File file = new File(avatarPath);
				try {
					// If the saved file is missing, the request simply goes out without an avatar.
					requestParams.put("avatar", file);
				} catch (FileNotFoundException e) {
				}
			}
			if(!StringUtils.isEmpty(birthdayView.getText().toString()))
				requestParams.put("birthday", birthdayView.getText().toString());
			if(!StringUtils.isEmpty(nameView.getText().toString()))
				requestParams.put("user_name", nameView.getText().toString());
			if(!StringUtils.isEmpty(signatureView.getText().toString()))
				requestParams.put("signature", signatureView.getText().toString());
			if(area!=null)
				requestParams.put("city_id",area.id);
			requestParams.put("gender", gender);
			sendRequest("user_info_save",requestParams);
			break;
		case R.id.tv_name:
			showEditDialog("修改昵称",nameView);
			break;
		case R.id.tv_signature:
			showEditDialog("修改个性签名",signatureView);
			break;
		// Only the gender field changes here; the RadioButton handles its own checked state.
		case R.id.rbnt_female:
			gender = 2;
			break;
		case R.id.rbtn_male:
			gender = 1;
			break;
		case R.id.tv_brith:
			birthdayDialog.show();
			break;
		case R.id.tv_area:
			// Request code 1 is handled in onActivityResult, which only accepts result code 99.
			startActivityForResult(new Intent(this,CityChoiceActivity.class), 1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Prefills the editor with the view's current text and puts the cursor at the end.
	 * InfoEditListener receives both the target view and the editor so the OK button can write the
	 * edit back. The null cancel handler just dismisses the dialog.
	 */
	private void showEditDialog(String title,final TextView view){
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View textEntryView = layoutInflater.inflate(R.layout.update_info, null);
		final EditText infoEdit = (EditText) textEntryView.findViewById(R.id.info_text);
		infoEdit.setText(view.getText().toString());
		infoEdit.setSelection(infoEdit.getText().length());
		@SuppressWarnings("unused")
		AlertDialog ad = new AlertDialog.Builder(this)
		                .setTitle(title)
		                .setView(textEntryView)
		                .setPositiveButton(
		                        "确定",
		                        new InfoEditListener(User_reviseActivity.this,view, infoEdit))
		                .setNegativeButton(
		                        "取消",
		                        null)
		                 .show();
	}
	
	// 以yyyy-MM-dd格式显示生日，month从0开始
	void updateBirthdayText(){
		// Month is stored zero-based, so 1 is added, and month and day are zero-padded: year 1990,
		// month 4, day 7 gives "1990-05-07", the same shape initData parses.
		birthdayView.setText(new StringBuilder().append(year).append("-")
				.append(month + 1 < 10 ? "0" + (month + 1) : month + 1).append("-")
				.append(day < 10 ? "0" + day : day));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picked URI is converted and handed to the crop action with a 1:1 frame and 150x150
		// output. return-data makes the cropped bitmap come back in the "data" extra under request
		// 2.
		if (requestCode == 0) {
			if (data != null) {
				if (data != null) {
					Uri uri = data.getData();
					if (uri == null) {
						Log.i("tag", "The uri is not exist.");
					} else {
						Intent intent = new Intent("com.android.camera.action.CROP");
						intent.setDataAndType(UriUtils.convertUri(User_reviseActivity.this, uri), "image/*");
						intent.putExtra("crop", "true");

						intent.putExtra("aspectX", 1);// 裁剪框比例
						intent.putExtra("aspectY", 1);
						intent.putExtra("outputX", 150);// 输出图片大小
						intent.putExtra("outputY", 150);
						intent.putExtra("return-data", true);
						startActivityForResult(intent, 2);
					}
				}
			}
		}else if(requestCode == 2){
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// This is the bitmap returned because the crop intent set return-data.
					Bitmap image = extras.getParcelable("data");
					if (image != null) {
						try {
							BitmapUtils.saveBitmap(image, "header.png", User_reviseActivity.this);
							// The path is built here rather than returned by saveBitmap, so it
							// must match where saveBitmap writes "header.png". An IOException
							// skips this line and leaves the previous avatarPath.
							avatarPath = Environment.getExternalStorageDirectory() + "/StyleApp/header.png";
							// Only the preview goes through processBitmap with 100; the saved file
							// keeps the unprocessed crop.
							avatarView.setImageBitmap(BitmapUtils.processBitmap(image, 100));
						} catch (java.io.IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}else if(requestCode == 1){
			// 99 is the result code that carries an "area" extra; any other result leaves the
			// current area untouched.
			if(resultCode == 99){
				area = (Area) data.getSerializableExtra("area");
				if(area!=null){
					areaView.setText(area.name);
				}
			}
		}
	}
	
}
