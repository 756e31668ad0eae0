/*
 * Shows one lookbook photo full screen and lets the user edit its description, browse and edit the
 * goods linked to it, play its video, or delete it. initDatas uses views found by initViews, and
 * setDatas and setListener use views created by the popups that initDatas builds, so that order of
 * calls is required. The photo's row in the local lookbook table is cached in photoRows and
 * photoRowId by loadPhotoRecord, which most actions call first, and edits returned by the
 * description and goods screens are written back to that row in onActivityResult. Goods come from
 * the local shop table and then from the server via responseHandler.
 */
package com.cysavik.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cysavik.R;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.JSONResult;
import com.cysavik.model.RelatedGoods;
import com.cysavik.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.ObjectUtils;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import app.adapter.RelatedGoodsAdapter;
import app.calendar.AppConstants;
import app.calendar.AsyncImageLoader;
import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.ui2.MessageDialog;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑图片
 */
public class EditPhotoActivity extends BaseActivity {
	private ImageView goodsIcon, descriptionIcon, videoButton;
	private ListView goodsListView;
	private ImageButton closeButton;
	private RelatedGoodsAdapter goodsAdapter;
	private LinearLayout descLayout;
	private TextView descView, operateView, addGoodsView, deleteView,
			cancelView, goodsCountView;
	private RelativeLayout overlayLayout;
	private RelativeLayout.LayoutParams fullLayoutParams;
	private TextView goodsTitleView;
	private PhotoView photoView;
	/**
	 * Values from the launching intent, except photoRowId, which is the local _id of this photo
	 * and is filled by loadPhotoRecord.
	 */
	private String photoDesc, photoUrl, videoUrl, goodsCount, photoRowId,
			lookbookId, photoId;
	/**
	 * goodsItems is the list the adapter shows; goodsList collects server results before they are
	 * appended to goodsItems.
	 */
	private List<RelatedGoods> goodsItems, goodsList;
	/**
	 * photoRows holds this lookbook's photos ordered by photo_sort, and position indexes into it.
	 */
	private List<Map<String, Object>> goodsRows, photoRows;
	private Map queryParams;
	private RelatedGoods currentGoods;
	/**
	 * Index of this photo in photoRows; it is -1 when the intent has no position extra.
	 */
	private int position;
	private PopupWindow descPopup;
	private PopupWindow goodsPopup;
	private SQLiteManager photoDb, goodsDb;

	private BitmapFactory.Options decodeOptions;
	private Message msg;
	private RequestBody requestBody;
	private Request request;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_edit_photo);
	}

	/**
	 * Runs on the main looper. A message with what == 1 carries the raw goods_list response body.
	 */
	@SuppressLint("HandlerLeak")
	private Handler responseHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				try {
					// A TypeToken keeps the generic type that erasure would otherwise drop, so
					// Gson can build the nested list of goods.
					java.lang.reflect.Type type = new TypeToken<JSONResult<List<RelatedGoods>>>() {
					}.getType();
					JSONResult<List<RelatedGoods>> jsonResult = new Gson()
							.fromJson(msg.obj.toString(), type);
					// Only code 0 with data adds goods. A parse failure is logged and leaves
					// goodsList unchanged.
					if (jsonResult.code == 0 && jsonResult.data != null) {
						goodsList.addAll(jsonResult.data);
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
				if (goodsList != null) {
					// The server goods are appended after the local rows that loadGoodsList
					// already put in goodsItems.
					goodsItems.addAll(goodsList);
					goodsAdapter.notifyDataSetChanged();
				}
			}

		}

	};

	/**
	 * 获取显示图片信息
	 */
	@Override
	public void initDatas() {
		// Each extra is read fresh on every call, and a missing string extra gives null.
		position = getIntent().getIntExtra("position", -1);
		lookbookId = getIntent().getStringExtra("lookbook_id");
		photoId = getIntent().getStringExtra("photo_id");
		videoUrl = getIntent().getStringExtra("video");
		photoUrl = getIntent().getStringExtra("photo");
		photoDesc = getIntent().getStringExtra("pdesc");
		goodsCount = getIntent().getStringExtra("goods");

		// The goods badge and the description start hidden and are revealed below only when the
		// extras call for them.
		goodsIcon.setVisibility(View.GONE);
		descView.setVisibility(View.GONE);
		goodsCountView.setVisibility(View.GONE);

		// The popups assign operateView, addGoodsView, deleteView and cancelView, so they must be
		// built before the text is set on those views.
		initDescPopup();
		initGoodsPopup();
		operateView.setText("操作");
		addGoodsView.setText("添加商品购买信息");
		// 隐藏增加商品信息
		addGoodsView.setVisibility(View.GONE);
		deleteView.setText("删除");

		// Each helper is set up before any search, update or delete runs on it.
		photoDb = new SQLiteManager(this, AppConstants.createLookbookFields);
		photoDb.onSetup();

		goodsList = new ArrayList<RelatedGoods>();

		goodsDb = new SQLiteManager(this, AppConstants.createShopFields);
		goodsDb.onSetup();

		// Integer.valueOf throws on a non-numeric count. For example, "3" shows the badge with 3,
		// while "0" leaves it hidden.
		if (!StringUtils.isEmpty(goodsCount)
				&& Integer.valueOf(goodsCount) > 0) {
			goodsIcon.setVisibility(View.VISIBLE);
			goodsCountView.setVisibility(View.VISIBLE);
			goodsCountView.setText(goodsCount);
		}

		// The description check below runs after this one, so a photo with both a video and a
		// description still shows its description text.
		if (!StringUtils.isEmpty(videoUrl)) {
			videoButton.setVisibility(View.VISIBLE);
			descView.setVisibility(View.GONE);
			descLayout.setVisibility(View.GONE);
		}

		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;

		if (!StringUtils.isEmpty(photoDesc)) {
			descView.setVisibility(View.VISIBLE);
			descView.setText(photoDesc);
			descLayout.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(photoUrl)) {
			// A path starting with http is loaded from the network. Any other path is treated as a
			// local file and decoded at no more than screen size.
			if (photoUrl.startsWith("http")) {
				ImageLoader.getInstance().displayImage(photoUrl, photoView);
			} else {
				Bitmap bitmap = AsyncImageLoader
						.getInstance(3,
								AsyncImageLoader.QueueOrder.LIFO)
						.decodeBitmap(photoUrl,
								CysavikApplication.screenWidth,
								CysavikApplication.screenHeight);
				photoView.setImageBitmap(bitmap);
			}
		}
		fullLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		photoView.setLayoutParams(fullLayoutParams);
	}

	/**
	 * 初始化描述界面
	 */
	public void initDescPopup() {

		// This local view shadows the descView field; the field keeps pointing at the photo's
		// description text.
		View descView = getLayoutInflater().inflate(R.layout.popup_edit_desc,
				null, false);
		descPopup = new PopupWindow(descView);
		descPopup.setWidth(LayoutParams.MATCH_PARENT);
		descPopup.setHeight(LayoutParams.MATCH_PARENT);
		descPopup.setFocusable(true);
		// Any touch on the popup dismisses it. Returning false lets the touch continue to child
		// views, so their clicks still fire.
		descView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (descPopup != null && descPopup.isShowing()) {
					descPopup.dismiss();
				}
				return false;
			}
		});

		operateView = (TextView) descView.findViewById(R.id.txt_title);
		addGoodsView = (TextView) descView.findViewById(R.id.txt_add_goods);
		// The ids are crossed: deleteView, labelled as delete, is txt_edit, and cancelView is
		// txt_delete. onClick relies on this pairing.
		deleteView = (TextView) descView.findViewById(R.id.txt_edit);
		cancelView = (TextView) descView.findViewById(R.id.txt_delete);

		descView.findViewById(R.id.btn_camera).setVisibility(View.GONE);
	}

	/**
	 * 初始化商品信息界面
	 */
	public void initGoodsPopup() {
		View goodsView = getLayoutInflater().inflate(R.layout.popup_goods,
				null, false);
		goodsPopup = new PopupWindow(goodsView);
		goodsPopup.setWidth(LayoutParams.MATCH_PARENT);
		goodsPopup.setHeight(LayoutParams.MATCH_PARENT);
		goodsPopup.setFocusable(true);

		goodsTitleView = (TextView) goodsView.findViewById(R.id.txt_goods_title);
		goodsListView = (ListView) goodsView.findViewById(R.id.list_relate_goods);

		closeButton = (ImageButton) goodsView.findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);
	}

	@Override
	public void ResumeDatas() {

	}

	@Override
	public void initViews() {
		photoView = (PhotoView) findViewById(R.id.photo_view);
		goodsIcon = (ImageView) findViewById(R.id.img_goods_icon);
		descriptionIcon = (ImageView) findViewById(R.id.img_description_icon);
		descLayout = (LinearLayout) findViewById(R.id.lay_add_desc);
		descView = (TextView) findViewById(R.id.txt_photo_des);
		goodsCountView = (TextView) findViewById(R.id.txt_goods_number);
		overlayLayout = (RelativeLayout) findViewById(R.id.lay_overlay);
		videoButton = (ImageView) findViewById(R.id.btn_video);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the description editor returning 104. Request 2 is the goods editor
		// returning 105 when goods are added or 106 when goods are removed.
		if (requestCode == 1 && resultCode == 104) {
			photoDesc = data.getStringExtra("pdesc");
			if (!StringUtils.isEmpty(photoDesc)) {
				descView.setVisibility(View.VISIBLE);
				descView.setText(photoDesc);
				descLayout.setVisibility(View.GONE);
			} else {
				descView.setVisibility(View.GONE);
				descView.setText("");
				descLayout.setVisibility(View.VISIBLE);
			}
		} else if (requestCode == 2 && resultCode == 105) {
			goodsCount = data.getStringExtra("goods");
			// The row is only updated when the goods extra is present and loadPhotoRecord has
			// already set photoRowId.
			if (!ObjectUtils.isEquals(goodsCount, null)
					&& !StringUtils.isEmpty(photoRowId)) {
				queryParams = new HashMap();
				queryParams.put("_id", photoRowId);
				// This increments the cached count, e.g. a stored "2" becomes 3. The new value is
				// then written to the row matched by _id, and a missing count becomes 1.
				if (!ObjectUtils.isEquals(photoRows.get(position).get("goods"),
						null)) {
					photoRows.get(position).put(
							"goods",
							Integer.valueOf(photoRows.get(position).get(
									"goods").toString()) + 1);
				} else {
					photoRows.get(position).put("goods", 1);
				}
				queryParams.put("goods", photoRows.get(position).get("goods"));
				photoDb.Update(queryParams, "_id");
				goodsIcon.setVisibility(View.VISIBLE);
				goodsCountView.setText(photoRows.get(position).get("goods")
						.toString());
				goodsCountView.setVisibility(View.VISIBLE);
			}
		} else if (requestCode == 2 && resultCode == 106) {
			goodsCount = data.getStringExtra("goods");
			if (!ObjectUtils.isEquals(goodsCount, null)
					&& !StringUtils.isEmpty(photoRowId)) {
				queryParams = new HashMap();
				queryParams.put("_id", photoRowId);
				// This decrements the cached count, e.g. 1 becomes 0, which hides the badge below.
				// A missing count becomes 0.
				if (!ObjectUtils.isEquals(photoRows.get(position).get("goods"),
						null)) {
					photoRows.get(position).put(
							"goods",
							Integer.valueOf(photoRows.get(position).get(
									"goods").toString()) - 1);
				} else {
					photoRows.get(position).put("goods", 0);
				}
				queryParams.put("goods", photoRows.get(position).get("goods"));
				photoDb.Update(queryParams, "_id");
				goodsCountView.setText(photoRows.get(position).get("goods")
						.toString());
				if (Integer.valueOf(photoRows.get(position).get("goods")
						.toString()) == 0) {
					goodsIcon.setVisibility(View.GONE);
					goodsCountView.setVisibility(View.GONE);
				}
			}
		}
		// 设置数据刷新
		AppConstants.isUploading = true;
	}

	@Override
	public void onClick(View v) {
		// Clicks from the screen and from both popups arrive here, since setListener and
		// initGoodsPopup register this activity.
		switch (v.getId()) {
		case R.id.img_description_icon:
			if (descPopup != null) {
				descPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.lay_add_desc:
		case R.id.txt_photo_des:

			// This refreshes photoRows and photoRowId so the extras below describe the current
			// row.
			loadPhotoRecord();

			intent = new Intent(this, AddDesActivity.class);
			intent.putExtra("_id", photoRowId);
			intent.putExtra("pdesc", descView.getText().toString());
			// Passes the photo's server id from the cached row, or an empty string when the row
			// has none.
			intent.putExtra("id", !ObjectUtils.isEquals(
					photoRows.get(position).get("id"), null) ? photoRows.get(position).get("id").toString() : "");
			intent.putExtra("lookbook_id", !ObjectUtils.isEquals(lookbookId, null) ? lookbookId : "");
			launchIntentForResult(intent, 1);
			break;
		case R.id.img_goods_icon:

			loadPhotoRecord();
			if (goodsPopup != null) {
				goodsPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);

				// The overlay stays hidden while the goods popup is open. The close button or a
				// goods item tap restores it.
				overlayLayout.setVisibility(View.GONE);
				loadGoodsList();
			}
			break;
		case R.id.photo_view:
			finish();
			break;
		case R.id.txt_title:
		// txt_delete is the cancel entry, so it only closes the popups.
		case R.id.txt_delete:
			dismissPopups();
			break;

		case R.id.txt_add_goods:

			loadPhotoRecord();
			intent = new Intent(this, AddShopActivity.class);
			intent.putExtra("photo_id", photoId);
			intent.putExtra("id", !ObjectUtils.isEquals(
					photoRows.get(position).get("id"), null) ? photoRows.get(position).get("id").toString() : "");
			intent.putExtra("lookbook_id", !ObjectUtils.isEquals(photoRows.get(
					position).get("lookbook_id"), null) ? photoRows
					.get(position).get("lookbook_id").toString() : "");
			launchIntentForResult(intent, 2);

			dismissPopups();
			break;
		// txt_edit is the view labelled as delete, so it removes the photo.
		case R.id.txt_edit:
			deletePhoto();
			dismissPopups();
			break;
		case R.id.btn_close:
			overlayLayout.setVisibility(View.VISIBLE);
			dismissPopups();
			break;
		case R.id.btn_video:
			intent = new Intent(this, VideoActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("url", videoUrl);
			launchIntent(intent);
			break;
		}
	}

	 /**
	  * Loads every photo row matching this lookbook and the current user, ordered by photo_sort.
	  * position must be a valid index into that list. When nothing matches, photoRowId keeps its
	  * earlier value.
	  */
	 private void loadPhotoRecord() {
	        queryParams = new HashMap();
	        queryParams.put("lookbook_id", lookbookId);
	        queryParams.put("user_id", User.getCurrentUser().getUserId());
	        photoRows = photoDb.SearchAll(queryParams, "lookbook_id",
	                "user_id", null, true, "photo_sort");
	        if (photoRows != null && photoRows.size() > 0) {
	            photoRowId = photoRows.get(position).get("_id").toString();
	        }
	    }

	/**
	 * Any exception is logged, and the boolean returned by delete is not checked.
	 */
	private void deletePhotoFile(String filePath) {
		try {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the goods rows and then the photo row keyed by photo_id. It then removes the local
	 * image file, asking for storage permission first when it is denied. The caller gets RESULT_OK
	 * with the position so it can drop that item.
	 */
	private void deletePhoto() {
		boolean waitForGrant = false;
		// Sets the shared refresh flag, as onActivityResult also does after an edit.
		AppConstants.isUploading = true;
		queryParams = new HashMap();
		queryParams.put("_id", photoRowId);
		queryParams.put("photo_id", photoId);
		goodsDb.Delete(queryParams, "photo_id");
		photoDb.Delete(queryParams, "photo_id");
		if (CommonUtils.alwaysTrue()) {
			// When permission is denied, the file deletion and finish move to
			// onRequestPermissionsResult, which is triggered by request code 2.
			if (CommonUtils.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE, this)) {
				MessageDialog writePermissionDialog = MessageDialog.newInstance(getString(R.string.warning), getString(R.string.write_file_warning));
				writePermissionDialog.setListener(new MessageDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						ActivityCompat.requestPermissions(EditPhotoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
					}
				});
				writePermissionDialog.show(getSupportFragmentManager(), "alert_write");
				waitForGrant = true;
			} else {
				// Network URLs have no local file, so only other paths are deleted.
				if (photoUrl != null && !photoUrl.startsWith("http"))
					deletePhotoFile(photoUrl);
			}
		}
		else {
			if (photoUrl != null && !photoUrl.startsWith("http"))
				deletePhotoFile(photoUrl);
		}
		// The result is set before any wait for permission, so the later finish still returns the
		// position.
		intent = new Intent();
		intent.putExtra("position", position);
		setResult(RESULT_OK, intent);
		// While the permission request is pending, onRequestPermissionsResult closes the screen.
		if (!waitForGrant) {
			finish();
		}
	}

	/**
	 * Shows the local goods rows for this photo at once, then asks the server for more if the
	 * photo has a server id.
	 */
	private void loadGoodsList() {
		queryParams = new HashMap();
		queryParams.put("photo_id", photoId);
		goodsRows = goodsDb.SearchAll(queryParams, "photo_id", null, null,
				false, "");
		// Both lists are cleared on every call, so reopening the popup does not duplicate entries.
		goodsItems.clear();
		goodsList.clear();
		if (goodsRows != null && goodsRows.size() > 0) {
			for (int i = 0; i < goodsRows.size(); i++) {
				currentGoods = new RelatedGoods();
				currentGoods.brand = ObjectUtils.isEquals(
								goodsRows.get(i).get("brand"), null) ? "" : goodsRows
								.get(i).get("brand").toString();
				currentGoods.name = ObjectUtils.isEquals(
						goodsRows.get(i).get("goods"), null) ? "" : goodsRows
						.get(i).get("goods").toString();
				currentGoods.store = ObjectUtils.isEquals(
								goodsRows.get(i).get("store"), null) ? "" : goodsRows
								.get(i).get("store").toString();
				currentGoods.goods_url = ObjectUtils.isEquals(goodsRows.get(i)
						.get("goods_url"), null) ? "" : goodsRows.get(i)
						.get("goods_url").toString();
				// goods_id holds the local row _id, not a server id.
				currentGoods.goods_id = ObjectUtils.isEquals(goodsRows.get(i)
						.get("_id"), null) ? "" : goodsRows.get(i).get("_id")
						.toString();
				goodsItems.add(currentGoods);
			}
			goodsAdapter.notifyDataSetChanged();
		}

		// The server query needs the photo's server id. A row without one shows only local goods.
		if (photoRows != null) {
			if (!ObjectUtils
					.isEquals(photoRows.get(position).get("id"), null)) {
				requestBody = new FormBody.Builder()
						.add("photo_id",
								photoRows.get(position).get("id").toString())
						.build();

				request = new Request.Builder().post(requestBody).url(ApiUrls.buildV5Url("goods_list")).build();

				// A successful non-empty response is handed to responseHandler as message 1. A
				// failure leaves the list with only the local rows.
				RequestHelper.enqueueRequest(request, new MainThreadCallback(
						new ResultCallback<String>() {

							@Override
							public void onReqFailed(String errorMsg) {

							}

							@Override
							public void onReqSuccess(String result) {
								if (!StringUtils.isEmpty(result)) {
									msg = new Message();
									msg.what = 1;
									msg.obj = result;
									responseHandler.sendMessage(msg);
								}
							}
						}));
			}
		}
	}

	/**
	 * 消失弹出框
	 */
	private void dismissPopups() {
		if (descPopup != null && descPopup.isShowing()) {
			descPopup.dismiss();
		}
		if (goodsPopup != null && goodsPopup.isShowing()) {
			goodsPopup.dismiss();
		}
	}

	/**
	 * The adapter keeps this same list instance. Later code mutates goodsItems and calls
	 * notifyDataSetChanged instead of replacing it. goodsListView must already exist from
	 * initGoodsPopup.
	 */
	@Override
	public void setDatas() {
		goodsItems = new ArrayList<RelatedGoods>();
		goodsAdapter = new RelatedGoodsAdapter(goodsItems, this);
		goodsListView.setAdapter(goodsAdapter);
	}

	/**
	 * 调用上面onClick事件
	 */
	@Override
	public void setListener() {
		goodsIcon.setOnClickListener(this);
		descriptionIcon.setOnClickListener(this);
		descLayout.setOnClickListener(this);
		descView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		addGoodsView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		operateView.setOnClickListener(this);
		photoView.setOnClickListener(this);
		videoButton.setOnClickListener(this);

		// A single tap on the image closes the screen, the same as a click on photo_view.
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
			}
		});

		// 商品列表点击事件：编辑商品信息
		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				loadPhotoRecord();
				intent = new Intent(EditPhotoActivity.this,
						AddShopActivity.class);
				// The tapped goods item is sent as a Parcelable for editing, and the result
				// returns under request 2 like an added item.
				intent.putExtra("data", (Parcelable) goodsItems.get(position));
				intent.putExtra("id", !ObjectUtils.isEquals(
						photoRows.get(EditPhotoActivity.this.position).get("id"), null) ? photoRows.get(EditPhotoActivity.this.position).get("id").toString() : "");
				dismissPopups();
				overlayLayout.setVisibility(View.VISIBLE);
				launchIntentForResult(intent, 2);
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == 2) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (photoUrl != null && !photoUrl.startsWith("http"))
					deletePhotoFile(photoUrl);
			} else {
				ToastUtils.show(this, "请在应用管理中打开天天时装文件访问权限！");
			}
			finish();
		}
	}
}
