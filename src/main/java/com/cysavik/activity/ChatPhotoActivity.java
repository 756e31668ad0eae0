package com.cysavik.activity;

import com.cysavik.R;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.calendar.ImageUtils;
import app.common.CommonUtils;
import app.ui2.MessageDialog;

import com.cysavik.model.GlobalData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;

/**
 * 供聊天时查看图片使用
 */
//长按可保存
public class ChatPhotoActivity extends AppCompatActivity{
	private RelativeLayout container;
	private PhotoView photoView;
	private TextView tipView;
	
	/**
	 * Last touch position inside photoView, updated on every touch event and read by the
	 * long-press handler to place the popup.
	 */
	private int touchX;
	private int touchY;
	
	private String imageUrl = "";
	/**
	 * Created on the first long press and reused after that, as are the measured sizes below.
	 */
	private PopupWindow menuPopup;
	private int popupWidth;
	private int popupHeight;
	
	/**
	 * Created on the main thread, so posting to it moves work from the download thread back to the
	 * UI thread.
	 */
	private Handler handler = new Handler(){
		
	};
	
	private void saveImage(){
		// The download runs on a background thread so the UI thread does not block. Any failure is
		// printed and dropped, so no toast appears.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					if(!StringUtils.isEmpty(imageUrl)){
						String downloadUrl = imageUrl.startsWith("http") ? imageUrl : GlobalData.FILE_ROOT + imageUrl;
						Bitmap bitmap = ImageUtils.downloadBitmap(downloadUrl);
						// File name is everything after the last slash, e.g. "a/b/c.jpg" gives
						// "c.jpg". With no slash, lastIndexOf returns -1 and the whole string is
						// kept.
						String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
						ImageUtils.saveBitmapToFashionFolder(bitmap, fileName, ChatPhotoActivity.this);
						
						// The toast and media scan touch the UI and the Context, so they are
						// posted back to the main thread after the file is written.
						handler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtils.show(ChatPhotoActivity.this, "已经保存到手机相册");
								scanMediaFolder();
							}
						});
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private void showMenu(){
		View content = getLayoutInflater().inflate(R.layout.view_chat_image_menu, null, false);
		menuPopup = new PopupWindow(content);
		menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		menuPopup.setFocusable(true);
		content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the popup dismisses it but returns false, so the touch still reaches
				// the save label.
				if(menuPopup != null && menuPopup.isShowing()){
					menuPopup.dismiss();
				}
				return false;
			}
		});
		// Measured with unspecified sizes before the popup is shown, so popupWidth and popupHeight
		// are known when the long-press handler computes offsets.
		content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		popupHeight = content.getMeasuredHeight();
		popupWidth = content.getMeasuredWidth();
		TextView saveView = (TextView) content.findViewById(R.id.text_save);
		
		saveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CommonUtils.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE, ChatPhotoActivity.this)){
					MessageDialog messageDialog = MessageDialog.newInstance(getString(R.string.permission_title), getString(R.string.permission_content));
					messageDialog.setListener(new MessageDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							// Request code 2 must match the check in onRequestPermissionsResult,
							// which calls saveImage once the permission is granted.
							ActivityCompat.requestPermissions(ChatPhotoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
						}
					});
					messageDialog.show(getSupportFragmentManager(), "alert_write");
				} else {
					saveImage();
				}
				// The popup is dismissed on every path, whether the save starts now or waits for
				// the permission result.
				CommonUtils.dismissPopup(menuPopup);
			}
		});
	}
	
	/**
	 * 初始化View
	 */
	private void initViews(){
		container = (RelativeLayout) findViewById(R.id.container);
		photoView = (PhotoView) findViewById(R.id.photo_view);
		tipView = (TextView) findViewById(R.id.tips_view);
		tipView.setVisibility(View.GONE);
		
		if(!StringUtils.isEmpty(imageUrl)){
			if(imageUrl.startsWith("http")){
				ImageLoader.getInstance().displayImage(imageUrl, photoView);
			} else {
				ImageLoader.getInstance().displayImage(GlobalData.FILE_ROOT + imageUrl, photoView);
			}
		}
		
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
			}
		});
		
		photoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchX = (int) event.getX();
				touchY = (int) event.getY();
				// Returning false only records the coordinates and leaves tap, zoom and long-press
				// handling to the other listeners.
				return false;
			}
		});
		container.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(menuPopup == null){
					showMenu();
				}
				// showAsDropDown places the popup below the anchor's bottom-left corner. With
				// touchX=300 and popupWidth=200, xOffset=200 centres the popup on the finger. With
				// a view height of 1000, touchY=600 and popupHeight=100, yOffset=-(400)-100=-500,
				// so the popup's bottom edge sits at the touch point.
				int xOffset = touchX - popupWidth / 2;
				int yOffset = 0 - (v.getHeight() - touchY) - popupHeight;
				menuPopup.showAsDropDown(v, xOffset, yOffset);
				// Returning true consumes the long press, so the click listener below does not
				// also close the screen.
				return true;
			}
		});
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 扫描接相册 更新
	 */
	public void scanMediaFolder() {
		// Asks the media scanner to rescan the CysaVik folder on external storage so saved
		// images appear in the gallery.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/CysaVik/"));
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_chat_photo);
		imageUrl = getIntent().getStringExtra("url");
		initViews();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Only the request made from the save menu is handled; an empty grant array counts as
		// denied.
		if(requestCode == 2){
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				saveImage();
			} else {
				ToastUtils.show(this, "请在应用管理中打开天天时装访问存储空间的权限！");
			}
		}
	}
}
