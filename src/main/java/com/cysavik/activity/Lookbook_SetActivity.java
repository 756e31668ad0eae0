/*
 * Edits one lookbook's title, privacy (public or password) and cover. initData reads the lookbook
 * and its photos from local DataStore tables, using the id passed in the intent, fills the views
 * and builds the privacy popup. bindListeners attaches clicks to that popup's text views, so it
 * needs initData to have run first. The cover is chosen in SetcoverActivity; its result 103 shows
 * the new cover, and a remote cover that matches a stored photo is also sent as lookbook_save.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.draletia.base.db.DataStore;
import com.zalnera.base.util.ObjectUtils;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.User;
import com.cysavik.util.AppConfig;
import app.calendar.AsyncImageLoader;

import com.loopj.android.http.RequestParams;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Lookbook_SetActivity extends BaseActivity {
	/**
	 * Last cover path returned by SetcoverActivity.
	 */
	private String coverPath;
	private ImageButton menuButton, searchButton;
	private TextView titleText;
	private ImageView coverView;
	TextView lbTitleText, typeText;
	private AsyncImageLoader imageLoader;
	String lookbookId;
	/**
	 * Opened in initData and written in onClick when privacy is set to public.
	 */
	DataStore lookbookStore;
	private List lookbookList;
	private DataStore photoStore;
	private List photoList;
	/**
	 * Used as the query filter in initData and rebuilt as the update row in onClick.
	 */
	Map params;

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_lookbook_set);
	}

	/**
	 * Prefills the field with the target's text and puts the cursor at the end. For typeText, the
	 * prefill (the current privacy label) is cleared and input is masked as a password. Confirm is
	 * handled by EditDialogClickListener with the field and the target; cancel only closes the
	 * dialog.
	 */
	private void showEditDialog(String title, TextView target) {
		View view = LayoutInflater.from(this).inflate(R.layout.update_info,
				null);
		EditText infoText = (EditText) view.findViewById(R.id.info_text);
		infoText.setText(target.getText().toString());
		infoText.setSelection(infoText.getText().length());
		if (target == typeText) {
			infoText.setText("");
			infoText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			infoText.setHint("输入密码");
		}
		new AlertDialog.Builder(this).setTitle(title).setView(view)
				.setPositiveButton("确定", new EditDialogClickListener(this, infoText, target))
				.setNegativeButton("取消", null).show();
	}

	@Override
	public void initViews() {
		menuButton = (ImageButton) findViewById(R.id.ibtn_mune);
		titleText = (TextView) findViewById(R.id.tv_title);
		searchButton = (ImageButton) findViewById(R.id.ibtn_search);
		coverView = (ImageView) findViewById(R.id.iv_cover);
		lbTitleText = (TextView) findViewById(R.id.tv_lbtitle);
		typeText = (TextView) findViewById(R.id.tv_type);
	}

	/**
	 * Privacy chooser, shown at the bottom of the screen when tv_type is clicked.
	 */
	PopupWindow popupWindow;
	private TextView needPwdText, publicText, noteText, cancelText;
	/**
	 * Image paths from the intent; the cover chooser opens only when this list is non-empty.
	 */
	private List paths;

	private void dismissPopup() {
		if (popupWindow != null)
			popupWindow.dismiss();
	}

	@Override
	public void refreshUserInfo() {

	}

	@Override
	public void setupMenu() {

	}

	@Override
	public void initData() {
		// Either extra may be missing; an empty id skips loading and leaves the layout defaults.
		lookbookId = getIntent().getStringExtra("lookbook_id");
		paths = getIntent().getStringArrayListExtra("paths");
		imageLoader = AsyncImageLoader.getInstance(3, AsyncImageLoader.QueueOrder.LIFO);
		lookbookStore = new DataStore(this, AppConfig.lookbookTable);
		lookbookStore.open();
		photoStore = new DataStore(this, AppConfig.photoTable);
		photoStore.open();
		// Full-screen, focusable popup; its four texts are relabelled below for the privacy
		// choice.
		View view = getLayoutInflater().inflate(R.layout.edit_txt, null, false);
		popupWindow = new PopupWindow(view);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		view.setOnTouchListener(new EditPopupTouchListener(this));
		needPwdText = (TextView) view.findViewById(R.id.tv_addd);
		publicText = (TextView) view.findViewById(R.id.tv_addp);
		noteText = (TextView) view.findViewById(R.id.tv_addtxt);
		cancelText = (TextView) view.findViewById(R.id.tv_cancel);
		noteText.setText("笔记隐私");
		publicText.setText("公开的");
		needPwdText.setText("需要输入密码浏览");
		// Both queries use the same map of user id and lookbook id, and only the first lookbook
		// row is read.
		if (!StringUtils.isEmpty(lookbookId)) {
			params = new HashMap();
			params.put("user_id", User.getCurrentUser().getUserId());
			params.put("_id", lookbookId);
			photoList = photoStore.query(params, "user_id", null, null, false);
			lookbookList = lookbookStore.query(params, "_id", "user_id", null,
					false);
			if (lookbookList != null && lookbookList.size() > 0) {
				if (!ObjectUtils.isEquals(((Map) lookbookList.get(0)).get("title"),
						null))
					lbTitleText.setText(((Map) lookbookList.get(0)).get("title")
							.toString());
				// An islock above 0 shows the stored password when one is present; 0 shows the
				// public label.
				if (Integer.valueOf(((Map) lookbookList.get(0)).get("islock")
						.toString()) > 0) {
					if (!ObjectUtils.isEquals(((Map) lookbookList.get(0))
							.get("view_pwd"), null))
						typeText.setText("密码:"
								+ ((Map) lookbookList.get(0)).get("view_pwd"));
				} else
					typeText.setText("公开的");
				if (!ObjectUtils.isEquals(((Map) lookbookList.get(0)).get("cover"),
						null))
					if (((Map) lookbookList.get(0)).get("cover").toString()
							.indexOf("http://") >= 0)
						ImageLoader.getInstance().displayImage(
								((Map) lookbookList.get(0)).get("cover")
										.toString(), coverView);
					else
						imageLoader.loadImage(
								((Map) lookbookList.get(0)).get("cover")
										.toString(), coverView);
			}
		}
		titleText.setText(R.string.lbset);
		searchButton.setVisibility(View.GONE);
	}

	@Override
	public void bindListeners() {
		menuButton.setOnClickListener(this);
		coverView.setOnClickListener(this);
		lbTitleText.setOnClickListener(this);
		typeText.setOnClickListener(this);
		needPwdText.setOnClickListener(this);
		publicText.setOnClickListener(this);
		noteText.setOnClickListener(this);
		cancelText.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the cover chooser started in onClick; only result 103 is handled.
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case 103:
				coverPath = data.getStringExtra("cover");
				if (!StringUtils.isEmpty(coverPath)) {
					// For a remote cover, this sets the change flag and sends lookbook_save for
					// the first stored photo whose photo field equals the path, then displays the
					// cover. With no match, the cover is displayed without a request; a local path
					// is only displayed.
					if (coverPath.indexOf("http://") >= 0) {
						AppConfig.coverChanged = true;
						for (int i = 0; photoList != null && i < photoList.size(); i++) {
							if (!ObjectUtils.isEquals(((Map) photoList.get(i))
									.get("photo"), null)
									&& ((Map) photoList.get(i)).get("photo")
											.toString().equals(coverPath)) {
								requestParams = new RequestParams();
								requestParams.put("lookbook_id",
										((Map) lookbookList.get(0))
												.get("lookbook_id").toString());
								requestParams.put("title", ((Map) lookbookList.get(0)).get(
										"title").toString());
								requestParams.put("photo_id", ((Map) photoList.get(i)).get(
										"photo_id").toString());
								sendRequest("lookbook_save", requestParams);
								// Stops at the first match, so at most one request is sent.
								break;
							}
						}
						ImageLoader.getInstance().displayImage(coverPath, coverView);
					} else
						imageLoader.loadImage(coverPath, coverView);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_cover:
			// Choosing a cover needs uploaded paths; otherwise a toast is shown and nothing opens.
			if (paths != null && paths.size() > 0) {
				intent = new Intent(this, SetcoverActivity.class);
				intent.putStringArrayListExtra("paths", (ArrayList) paths);
				intent.putExtra("lookbook_id", lookbookId);
				startActivityForResult(intent, 1);
			} else
				ToastUtils.show(this, "请先上传图片");
			break;
		case R.id.tv_lbtitle:
			showEditDialog("修改标题", lbTitleText);
			break;
		case R.id.tv_type:
			if (popupWindow != null)
				popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.ibtn_mune:
			finish();
			break;
		case R.id.tv_cancel:
			dismissPopup();
			break;
		case R.id.tv_addtxt:
			dismissPopup();
			break;
		case R.id.tv_addp:
			dismissPopup();
			params = new HashMap();
			params.put("_id", lookbookId);
			// Marks the lookbook public in the local table by _id; no request is sent here.
			params.put("islock", 0);
			lookbookStore.update(params, "_id");
			typeText.setText("公开的");
			break;
		case R.id.tv_addd:
			dismissPopup();
			// The password is entered through the dialog, where the typeText branch masks the
			// input.
			showEditDialog("输入密码", typeText);
			break;
		default:
			break;
		}
	}

}
