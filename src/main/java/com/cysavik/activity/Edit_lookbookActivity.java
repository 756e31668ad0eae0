/*
 * Edits one lookbook's items in a draggable three-column grid, keeping them in local DataStore
 * tables for items and lookbooks. Items come from the local item table in saved order, merged with
 * pendingItems, and with photos, camera shots and videos added through the popups and activity
 * results. Each add inserts an item row, reads it back to copy its _id into photo_id, and flags
 * the lookbook row with upd=1. refreshItems rebuilds the adapter, sizes the grid and stores the
 * photo count, and every step shares lookbookId, which holds the local row _id once one exists.
 * Server replies go through uiHandler, and saving on pause runs on a background thread.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.draletia.base.db.DataStore;
import com.zalnera.base.util.FileUtils;
import com.zalnera.base.util.ObjectUtils;
import com.zalnera.base.util.StringUtils;
import app.adapter.ImageGridAdapter;
import com.cysavik.model.LookbookData;
import com.cysavik.bean.SearchParams;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.User;
import com.cysavik.base.activity.CysavikApplication;
import app.ui2.UserCenterFragment;
import com.cysavik.util.AppConfig;
import app.calendar.AsyncImageLoader;
import com.cysavik.views.DraggableGridView;
import com.cysavik.views.DraggableGridView.OnRearrangeListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 灵感集编辑
 *
 */
public class Edit_lookbookActivity extends BaseActivity implements OnRearrangeListener {
	private ImageButton menuButton, searchButton,browseButton,photoButton,textButton;	//导航按钮:返回,更多,预览,拍照,添加文字
	private TextView titleView;	//标题

	RelativeLayout mainLayout;
	private DraggableGridView itemGrid; //可拖动调整位置的网格
	/**
	 * Taken from the grid once in initData; refreshItems then writes its height directly, so the
	 * grid grows with the number of rows.
	 */
	private ViewGroup.LayoutParams gridLayoutParams;

	//下面是各弹窗及其中的组件
	PopupWindow textPopup;	//文字相关的弹窗
	private TextView addDynamicView;	//文字提示弹窗：添加动态
	private TextView addPictureView;	//文字提示弹窗：添加图片
	private TextView addTextView;	//文字提示弹窗：添加文字
	private TextView cancelTextView;	//文字提示弹窗：取消

	private PopupWindow photoPopup;	//拍照相关的弹窗
	private TextView addPhotoView;	//相机提示弹窗：添加图片
	private TextView cameraPhotoView;	//相机提示弹窗：拍照
	private TextView grabPhotoView;	//相机提示弹窗：截图
	private TextView selectPhotoView;	//相机提示弹窗：从相册中选择
	private TextView selectVideoView;	//相机提示弹窗：选择视频
	private TextView cancelPhotoView;	//相机提示弹窗：取消

	PopupWindow morePopup;	//导航栏更多按钮的弹窗
	private TextView moreButtonView;	//更多弹窗：关闭
	private TextView lookbookSetView;	//更多弹窗：灵感集设置
	private TextView lookbookDeleteView;	//更多弹窗：删除灵感集 
	private TextView cancelMoreView;	//更多弹窗：取消
	
	PopupWindow removePopup;	//提示弹窗
	private TextView knowView;	//提示弹窗：知道了
	
	/**
	 * Both tables are opened in initData and used by almost every method, so nothing may query
	 * them before initData has run.
	 */
	DataStore itemStore,lookbookStore;	//本地数据表:灵感集的项,灵感集
	private DataStore extraStore;	//本地数据表:其他

	/**
	 * Null when the intent has no "lookbook" extra; then no server request is sent and
	 * refreshItems never creates a local lookbook row.
	 */
	LookbookData lookbookData;	//灵感集主信息
	SearchParams draftInfo;
	/**
	 * Scratch map shared by nearly every method; each step assigns a fresh HashMap before filling
	 * it, so a map already added to items is not changed by a later step.
	 */
	Map params;	//map集合,键值对
	/**
	 * items holds the grid rows as Maps, in on-screen order; pendingItems are merged into items by
	 * their "id" value in refreshItems.
	 */
	List items,savedItems,pendingItems;	//List集合,也叫做列表
	private List selectedPaths,queryResult,lookbookRows;	//List集合,也叫做列表
	private SharedPreferences userPrefs;	//用户配置
	private Handler uiHandler = new UiHandler(this);	//主线程消息处理
	private Message handlerMessage;	//线程消息

	/**
	 * The two request codes tell camera and video results apart in onActivityResult.
	 */
	private int cameraRequestCode = 1;	//相机的请求码
	private int videoRequestCode = 2;	//视频的请求码
	private AsyncImageLoader bitmapLoader;	//图片装载类
	ImageGridAdapter gridAdapter;	//拖动网格的适配器
	/**
	 * Holds the local lookbook row _id when one exists, otherwise the server id or the intent's
	 * "lookbook_id"; it can stay null if the intent supplies neither.
	 */
	String lookbookId;	//灵感集id
	/** The items' saved grid order (photo_sort, stored on pause); items not saved yet come last. */
	static final String ITEM_ORDER = "photo_sort is null, photo_sort+0, _id";
	/**
	 * Number of items whose "photo" is non-null, recomputed by refreshItems and stored on the
	 * lookbook row as pcnt.
	 */
	private int photoCount;
	private int rowCount;

	@Override
	public final void initLayout() {//绑定布局
		setContentView(R.layout.activity_edit_lookbook);
	}

	@Override
	public final void initViews() {//初始化组件
		//绑定相关组件
		menuButton = (ImageButton) findViewById(R.id.ibtn_mune);	//返回按钮
		titleView = (TextView) findViewById(R.id.tv_title);	//标题
		searchButton = (ImageButton) findViewById(R.id.ibtn_search);	//导航按钮:更多(删除,设置lookbook)
		browseButton = (ImageButton) findViewById(R.id.ibtn_browse);	//导航按钮:预览
		photoButton=(ImageButton) findViewById(R.id.ibtn_photo);	//导航按钮:拍照
		textButton = (ImageButton) findViewById(R.id.ibtn_txt);	//导航按钮:添加文字
		itemGrid = (DraggableGridView) findViewById(R.id.dgv_edit);//可拖动调整位置的网格
		mainLayout = (RelativeLayout) findViewById(R.id.rl_main);//主要布局
	}

	@Override
	public final void initOthers() {
	}

	@Override
	public final void initData() {//初始化变量 
		lookbookData = (LookbookData) getIntent().getSerializableExtra("lookbook");	//接收传入的灵感集信息

		// These preferences hold the "remove" flag that suppresses the delayed hint once the user
		// taps the know button.
		userPrefs = getSharedPreferences("userinfo", MODE_APPEND);//读取用户信息
		 //设置导航按钮
		searchButton.setImageResource(R.drawable.look_more_selector);
		titleView.setText("编辑笔记");
		browseButton.setVisibility(View.VISIBLE);//表示预览按钮可见
		browseButton.setImageResource(R.drawable.preview_selector);
		 //得到传过来的灵感集 id
		lookbookId = getIntent().getStringExtra("lookbook_id");
		Log.e("lookbook_id==>", lookbookId + "");
		//灵感集中的项
		items = new ArrayList();
		//打开本地数据表
		itemStore = new DataStore(this, AppConfig.itemTable);	
		itemStore.open();
		
		lookbookStore = new DataStore(this, AppConfig.lookbookTable);
		lookbookStore.open();
		
		extraStore = new DataStore(this, AppConfig.extraTable);
		extraStore.open();
		 //如果传入了灵感集信息
		if (lookbookData != null) {
			params = new HashMap();
			params.put("lookbook_id", lookbookData.lookbookId);	//灵感集id
			// Looks up a local copy of this lookbook by its server lookbook_id.
			lookbookRows = lookbookStore.query(params, "lookbook_id", null, null, false);//查询本地是否已有该灵感集的记录
			//如果存在
			if (lookbookRows != null && lookbookRows.size() > 0) {
				// The local row _id wins over the passed id, so later item rows point at the local
				// record.
				lookbookId = ((Map) lookbookRows.get(0)).get("_id").toString();
			}

			if (StringUtils.isEmpty(lookbookId)) {
				lookbookId = lookbookData.lookbookId;
			}
			// The server id must parse as an integer or Integer.valueOf throws; items are
			// requested from the server only when it exceeds 1000.
			if ((Integer.valueOf(lookbookData.lookbookId).intValue())> 1000)//如果灵感集id大于1000
			{
				requestParams = new RequestParams();
				requestParams.put("lookbook_id", lookbookData.lookbookId);
				requestParams.put("lookbook", "1");
				requestParams.put("thumb", "1");
				// The reply comes back through onRequestSuccess, which forwards it to uiHandler.
				sendRequest("lookbook_items", requestParams);//向服务端请求灵感集的项
			}
		}

		itemGrid.init();

		//添加文字弹窗
		View textv = getLayoutInflater().inflate(R.layout.edit_txt, null, false);
		textPopup = new PopupWindow(textv);
		textPopup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		textPopup.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		textPopup.setFocusable(true);
		
		textv.setOnTouchListener(new EditPopupTouchListener(this));
		//查找弹窗里面的组件
		addDynamicView = (TextView) textv.findViewById(R.id.tv_addd);
		addPictureView = (TextView) textv.findViewById(R.id.tv_addp);
		addTextView = (TextView) textv.findViewById(R.id.tv_addtxt);
		cancelTextView = (TextView) textv.findViewById(R.id.tv_cancel);
		
		
		//拍照/视频弹窗选择
		View photov = getLayoutInflater().inflate(R.layout.edit_photo, null, false);//edit_photo这个是一个布局
		photoPopup = new PopupWindow(photov);
		photoPopup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		photoPopup.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		photoPopup.setFocusable(true);
		
		photov.setOnTouchListener(new EditPopupTouchListener(this));
		addPhotoView = (TextView) photov.findViewById(R.id.tv_addphoto);
		cameraPhotoView = (TextView) photov.findViewById(R.id.tv_cphoto);
		selectPhotoView = (TextView) photov.findViewById(R.id.tv_selectphoto);
		grabPhotoView = (TextView) photov.findViewById(R.id.tv_hphoto);
		selectVideoView = (TextView) photov.findViewById(R.id.tv_selectvideo);
		cancelPhotoView = (TextView) photov.findViewById(R.id.tv_canceld);

		//导航栏更多按钮的弹窗
		View morev = getLayoutInflater().inflate(R.layout.more_lookbook, null, false);
		morePopup = new PopupWindow(morev);
		morePopup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		morePopup.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		morePopup.setFocusable(true);
		
		morev.setOnTouchListener(new EditPopupTouchListener(this));
		moreButtonView = (TextView) morev.findViewById(R.id.tv_morec);
		lookbookSetView = (TextView) morev.findViewById(R.id.tv_lookbookset);
		lookbookDeleteView = (TextView) morev.findViewById(R.id.tv_lookbookdelete);
		cancelMoreView = (TextView) morev.findViewById(R.id.tv_mcancel);

		//提示弹窗
		View removev = getLayoutInflater().inflate(R.layout.remove_window, null, false);
		removePopup = new PopupWindow(removev);
		removePopup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		removePopup.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		removePopup.setFocusable(true);
		removev.setOnTouchListener(new EditPopupTouchListener(this));

		knowView = (TextView) removev.findViewById(R.id.tv_know);
		
		//网格的布局参数
		gridLayoutParams = itemGrid.getLayoutParams();
		//创建按先进先出顺序加载的图片加载对象
		bitmapLoader = AsyncImageLoader.getInstance(2, AsyncImageLoader.QueueOrder.FIFO);

		// Set on every open of the editor, whether or not anything changes.
		UserCenterFragment.needRefresh = true;
	}

	@Override
	public final void initListeners() {//绑定监听器
		//导航按钮
		browseButton.setOnClickListener(this);	//导航按钮:预览监听
		menuButton.setOnClickListener(this);	//导航按钮:返回监听
		searchButton.setOnClickListener(this);	//导航按钮:更多监听	
		photoButton.setOnClickListener(this);	//导航按钮:拍照监听
		textButton.setOnClickListener(this);	//导航按钮:文字监听

		//文字提示弹窗
		addDynamicView.setOnClickListener(this);//添加动态监听
		addPictureView.setOnClickListener(this);//添加图片监听
		addTextView.setOnClickListener(this);//添加文字监听
		cancelTextView.setOnClickListener(this);//取消监听
		
		//相机提示弹窗
		addPhotoView.setOnClickListener(this);//添加监听
		cameraPhotoView.setOnClickListener(this);//拍照监听
		selectPhotoView.setOnClickListener(this);//从相册中选择监听
		grabPhotoView.setOnClickListener(this);//截图监听
		selectVideoView.setOnClickListener(this);//选择视频监听
		cancelPhotoView.setOnClickListener(this);//取消监听

		//提示弹窗及网格的监听
		knowView.setOnClickListener(this);
		itemGrid.setOnItemClickListener(new GridRearrangeListener(this));
		itemGrid.setOnItemLongClickListener(new GridItemListener(this));
		itemGrid.setOnRearrangeListener(this);

		//更多弹窗
		moreButtonView.setOnClickListener(this);
		lookbookSetView.setOnClickListener(this);
		lookbookDeleteView.setOnClickListener(this);
		cancelMoreView.setOnClickListener(this);
	}

	@Override
	public final void ResumeDatas() {//逻辑处理
		// The delayed runnable is posted only when something was added and the user has not set
		// "remove" through the know button.
		if ((AppConfig.itemsAdded || (AppConfig.selectedPhotos != null && AppConfig.selectedPhotos.size() > 0))
				&& !userPrefs.getBoolean("remove", false)) {
			//未点过"知道了"时延时执行
			uiHandler.postDelayed(new SyncRunnable(this), 300);
		}

		// Each path chosen in the photo picker becomes one item row owned by the current user.
		if (AppConfig.selectedPhotos != null && AppConfig.selectedPhotos.size() > 0) {//把选择的照片存为灵感集的项
			for (int i = 0; i < AppConfig.selectedPhotos.size(); i++) {//遍历数据
				params = new HashMap();
				params.put("lookbook_id", lookbookId);
				params.put("user_id", User.getCurrentUser().getUserId());
				params.put("photo", AppConfig.selectedPhotos.get(i));
				//插入记录
				itemStore.insert(params);
				//查询刚插入的记录
				queryResult = itemStore.query(params, "lookbook_id", "user_id", "photo", true);
				//如果集合不为空
				if (queryResult != null && queryResult.size() > 0) {
					// The inserted row is found again by lookbook, user and photo to learn its
					// _id, which is copied into photo_id and written back.
					params.put("photo_id", ((Map) queryResult.get(0)).get("_id"));
					params.put("_id", ((Map) queryResult.get(0)).get("_id"));
					 //记录photo_id
					itemStore.update(params, "_id");
				}
			}
			
			//标记灵感集已修改
			params = new HashMap();
			// upd=1 marks the lookbook as locally modified.
			params.put("upd", 1);
			params.put("_id", lookbookId);
			lookbookStore.update(params, "_id");
			// Cleared so the same selections are not inserted again on the next resume.
			AppConfig.selectedPhotos.clear();
		}

		if (AppConfig.lookbookUpdated) {
			params = new HashMap();
			params.put("upd", 1);
			params.put("_id", lookbookId);	//id
			lookbookStore.update(params, "_id");
			AppConfig.lookbookUpdated = false;
		}
		// Runs on every resume, so the grid reflects rows added by other screens.
		refreshItems();//刷新界面
	}

	@Override
	public final void onRequestSuccess(String apiPath, String obj) {//请求结果交给handler处理
		// what stays 0 for any api path other than "lookbook_items".
		handlerMessage = new Message();
		if (apiPath.equals("lookbook_items")) {
			handlerMessage.what = 1;
		}
		handlerMessage.obj = obj;
		uiHandler.sendMessage(handlerMessage);
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.ibtn_photo://拍照按钮
			if (photoPopup != null) {
				photoPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			}
			break;
			
		case R.id.ibtn_txt://文字按钮
			if (textPopup != null) {
				textPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			}
			break;
			
		case R.id.ibtn_mune://返回按钮
			finish();
			break;
		case R.id.ibtn_search://导航按钮:更多(删除,设置lookbook)
			if (morePopup != null) {
				morePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.ibtn_browse://导航按钮:预览按钮
			// Preview opens only once a lookbook id is known, with "create" set to true.
			if (!StringUtils.isEmpty(lookbookId)) {//灵感集id不为空
				jumpIntent = new Intent(this, LookbookItemsActivity.class);
				jumpIntent.putExtra("lookbook_id", lookbookId);
				jumpIntent.putExtra("create", true);
				//进入预览
				startActivity(jumpIntent);
			}
			break;
		/**
		 * 文字部分的弹窗选择
		 */
		case R.id.tv_cancel:				//文字提示弹窗：取消
			dismissPopups();
			break;

		case R.id.tv_addphoto:				//相机页面弹窗:添加图片
			dismissPopups();
			break;

		case R.id.tv_cphoto:				//相机页面弹窗:拍照
			// The camera always writes to the same fixed file, overwriting the previous shot;
			// onActivityResult reads it back from that path.
			File storageDir = new File(Environment.getExternalStorageDirectory() + "/Cysavik");
			if (!storageDir.exists()) {
				storageDir.mkdirs();	//创建文件夹
			}
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imageUri = Uri.fromFile(new File(storageDir, "1.png"));
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(cameraIntent, cameraRequestCode);
			dismissPopups();
			break;
			
		case R.id.tv_selectphoto:			//相机页面弹窗:选择相册
			openActivity(SelectPhotoActivity.class);
			dismissPopups();
			break;
				
		case R.id.tv_hphoto:				//相机页面弹窗:截图
			openActivity(Grab_lookbook_Activity.class);
			dismissPopups();
			break;
			
		case R.id.tv_selectvideo:			//相机页面弹窗:添加视频
			// Opens a video picker; the chosen video is handled under videoRequestCode.
			Intent intent = new Intent();
			intent.setType("video/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, videoRequestCode);
			dismissPopups();
			break;
		case R.id.tv_canceld:				//相机页面弹窗:取消
			dismissPopups();
			break;
		case R.id.tv_addtxt:				//文字页面弹窗:添加文字
			dismissPopups();
			break;
		case R.id.tv_addp:					//文字页面弹窗:添加图片
			// Type 1 and type 2 open the same editor for a new item: update false, position -1,
			// empty text and id.
			openTextEditor(1, false, -1, "", "");
			dismissPopups();
			break;
			
		case R.id.tv_addd:					//文字页面弹窗:添加动态
			openTextEditor(2, false, -1, "", "");
			dismissPopups();
			break;
			
			
		/**
		 * 更多弹窗操作
		 */
		case R.id.tv_morec:					//更多弹窗:关闭
			dismissPopups();
			break;
			
		case R.id.tv_lookbookset:			//更多弹窗:点击灵感集设置
			// Collects only plain photos: an item with a "video" value is skipped, because its
			// "photo" is only the video thumbnail.
			selectedPaths = new ArrayList();
			jumpIntent = new Intent(this, Lookbook_SetActivity.class);
			jumpIntent.putExtra("lookbook_id", lookbookId);
			for (int i = 0; i < items.size(); i++) {
				if (!ObjectUtils.isEquals(((Map) items.get(i)).get("photo"), null)&& ObjectUtils.isEquals(((Map) items.get(i)).get("video"), null)) {
					selectedPaths.add(((Map) items.get(i)).get("photo").toString());
				}
			}
			jumpIntent.putStringArrayListExtra("paths", (ArrayList) selectedPaths);
			startActivity(jumpIntent);
			dismissPopups();
			break;
			
		case R.id.tv_lookbookdelete:		//更多弹窗:点击删除灵感集
			// What happens on confirm or cancel is decided by the two listener classes.
			new AlertDialog.Builder(this).setTitle("确定完全删除此笔记吗？")
					.setPositiveButton("确定", new DeleteConfirmListener(this))
					.setNegativeButton("返回", new DeleteCancelListener(this)).show();
			dismissPopups();
			break;
			
		case R.id.tv_mcancel:				//更多弹窗:点击取消
			dismissPopups();
			break;
			
		/**
		 * 提示弹窗:知道了,以后不再提示
		 */
		case R.id.tv_know:					
			// Storing "remove"=true stops ResumeDatas and onActivityResult from posting the
			// delayed runnable again.
			SharedPreferences.Editor editor = userPrefs.edit();
			editor.putBoolean("remove", true);
			editor.commit();
			dismissPopups();
			break;
		}

	}

	/**
	 * 打开文字编辑界面
	 *
	 * @param type 类别
	 * @param update 是否为修改
	 * @param po 项的位置
	 * @param txt 文字内容
	 * @param txtId 项的id
	 */
	final void openTextEditor(int type, boolean update, int po, String txt, String txtId) {
		// Edit_TxtActivity receives the current lookbookId, so the new or edited item is tied to
		// this lookbook.
		jumpIntent = new Intent(this, Edit_TxtActivity.class);
		jumpIntent.putExtra("type", type);
		jumpIntent.putExtra("update", update);
		jumpIntent.putExtra("lookbook_id", lookbookId);
		jumpIntent.putExtra("position", po);
		jumpIntent.putExtra("txt", txt);
		jumpIntent.putExtra("id", txtId);
		startActivity(jumpIntent);
	}

	/**
	 * 从数据库读取灵感集的项并刷新网格
	 */
	final void refreshItems() {
		params = new HashMap();
		params.put("lookbook_id", lookbookId);	//灵感集Id
		params.put("user_id", User.getCurrentUser().getUserId());
		// The count is reset here because refreshItems reloads the whole list each time.
		photoCount = 0;
		// Reads every item row for this lookbook and user in ITEM_ORDER, replacing the in-memory
		// list.
		items = itemStore.SearchAll(params, "lookbook_id", "user_id", null, true, ITEM_ORDER);
		// The merge runs only after pendingItems has been set.
		if (pendingItems != null && items != null) {
			if (lookbookData != null) {
				params = new HashMap();
				params.put("lookbook_id", lookbookData.lookbookId);
				lookbookRows = lookbookStore.query(params, "lookbook_id", null, null, false);
			}
			//本地没有记录时先保存灵感集
			if (lookbookData != null && (lookbookRows == null || lookbookRows.size() == 0)) {
				params = new HashMap();
				params.put("cover", lookbookData.cover);
				params.put("title", lookbookData.title);
				params.put("view_pwd", lookbookData.viewPwd);
				params.put("lookbook_id", lookbookData.lookbookId);
				// islock is "1" whenever a view password is present, otherwise "0".
				if (!StringUtils.isEmpty(lookbookData.viewPwd))	//有查看密码则加锁
					params.put("islock", "1");
				else
					params.put("islock", "0");
				params.put("uptime", lookbookData.uptime);
				// upd=0 because the new row holds exactly the server's values.
				params.put("upd", 0);
				params.put("user_id", User.getCurrentUser().getUserId());
				//存到数据库
				lookbookStore.insert(params);
				//从数据库里面取出灵感集记录
				lookbookRows = lookbookStore.query(params, "lookbook_id", null, null, false);
				if (lookbookRows != null && lookbookRows.size() > 0) {
					// From here on lookbookId is the new local _id.
					lookbookId = ((Map) lookbookRows.get(0)).get("_id").toString();//获取id
				}
			}
			/*添加项到灵感集data中*/
			for (int i = 0; i < pendingItems.size(); i++) {
				int j;
				//查找id相同的项
				for (j = 0; j < items.size(); j++) {
					// Linear search by "id"; a pending item matching any loaded row is skipped, so
					// repeated refreshes never duplicate it.
					if (ObjectUtils.isEquals(((Map) pendingItems.get(i)).get("id"), ((Map) items.get(j)).get("id"))) {
						break;
					}
				}
				//items中没有记录，才往里面增加记录
				if (j == items.size()) {
					((Map) pendingItems.get(i)).put("lookbook_id", lookbookId);
					// The added item takes the local lookbookId.
					items.add((Map) pendingItems.get(i));	//加入列表
				}
			}
		}
		
		for (int i = 0; i < items.size(); i++) {
			if (!ObjectUtils.isEquals(((Map) items.get(i)).get("photo"), null)) {
				photoCount++;
			}
		}
		//设置适配器
		gridAdapter = new ImageGridAdapter(this, items);
		itemGrid.setAdapter(gridAdapter);

		if (items != null) {
			// Ceiling of size/3 for three columns: 10 items give 10/3+1 = 4 rows, and 14 items
			// give 5.
			rowCount = items.size() % 3 == 0 ? items.size() / 3 : items.size() / 3 + 1;//三列,计算行数
			itemGrid.setRowCount(rowCount > 4 ? rowCount : 4);
			// At least four rows are always laid out; with 5 rows the grid height is screenWidth/3
			// × 5, so each cell is roughly square.
			gridLayoutParams.height = (CysavikApplication.screenWidth / 3) * (rowCount > 4 ? rowCount : 4);
		}

		params = new HashMap();
		// An empty id is used when lookbookId is null.
		params.put("_id", ((lookbookId != null) ? lookbookId : ""));//id
		params.put("user_id", User.getCurrentUser().getUserId());	//用户id
		params.put("pcnt", photoCount);	//记录照片数量
		// Stores the photo count on the lookbook row after every refresh.
		lookbookStore.update(params, "_id");//保存照片数量
	}

	/**
	 * 关闭所有弹窗
	 */
	final void dismissPopups() {
		// The text and photo popups are dismissed unconditionally, the other two only while they
		// are showing.
		if (textPopup != null) {
			textPopup.dismiss();
		}
		if (photoPopup != null) {
			photoPopup.dismiss();
		}
		if (morePopup != null && morePopup.isShowing()) {
			morePopup.dismiss();
		}
		if (removePopup != null && removePopup.isShowing()) {
			removePopup.dismiss();
		}
	}

	@Override
	public final void onRearrange(int from, int too) {//设置排列顺序,from指的是现在的位置,too指的是移动到的位置
		Log.e("onRearrange", "OnRearrangeListener.onRearrange from=" + from + ", to=" + too);
		// Remove and then insert at too: in [A,B,C], from=0 and too=2 gives [B,C,A]. Only the
		// in-memory list changes here.
		params = (Map) items.get(from);
		items.remove(from);
		items.add(too, params);

		params = new HashMap();
		params.put("upd", 1);	//标记灵感集已修改
		params.put("_id", lookbookId);
		// Reordering marks the lookbook as modified, just like adding an item.
		lookbookStore.update(params, "_id");
	}
	
	/**
	 * 请求结果与处理
	 * @param requestCode	摄像头,video
	 * @param resultCode	请求结果
	 * @param data			数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == cameraRequestCode) {
			if (resultCode == RESULT_OK) {
				// Without mounted storage the method returns early, which also skips the upd flag
				// at the end.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					return;
				}
				// Same fixed file the camera intent was told to write.
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/Cysavik/" + "1.png");
				try {
					// Also adds the shot to the system gallery; if the file is missing the
					// exception is only logged.
					Uri uri = Uri.parse(MediaStore.Images.Media
							.insertImage(getContentResolver(),file.getAbsolutePath(), null,null));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				DateFormat formats = new DateFormat();
				// The resized copy is named by the current time to the second.
				String photoName = formats.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA)) + ".jpg";
				String imgPath = file.getAbsolutePath();

				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds, decodeFile returns no bitmap and only fills outWidth
				// and outHeight.
				options.inJustDecodeBounds = true;
				Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
				Log.e("Test", "Bitmap Height == " + options.outHeight);
				String sText = options.outWidth + "," + options.outHeight;
				// The "w,h" string is split back into width and height.
				int rw = Integer.valueOf(sText.substring(0, sText.indexOf(",")));
				int rh = Integer.valueOf(sText.substring(sText.indexOf(",") + 1));

				// Scales to a height of 1200 and keeps the aspect ratio: a 3000×4000 shot gives
				// width 3000*1200/4000 = 900.
				bitmap = bitmapLoader.decodeBitmap(file.getAbsolutePath(), rw * 1200 / rh, 1200);
				FileUtils.writeFile(Environment.getExternalStorageDirectory()+ "/CysaVik/" + photoName, bitmap);

				params = new HashMap();
				params.put("lookbook_id", lookbookId);
				params.put("user_id", User.getCurrentUser().getUserId());
				params.put("photo", Environment.getExternalStorageDirectory()+ "/CysaVik/" + photoName);

				itemStore.insert(params);
				queryResult = itemStore.query(params, "lookbook_id", "user_id","photo", true);
				if (queryResult != null && queryResult.size() > 0) {
					params.put("photo_id", ((Map) queryResult.get(0)).get("_id"));
					params.put("_id", ((Map) queryResult.get(0)).get("_id"));
					itemStore.update(params, "_id");

				}
				// Appended to the in-memory list only; the grid is rebuilt from the table by the
				// next refreshItems.
				items.add(params);
				if (!userPrefs.getBoolean("remove", false)) {
					uiHandler.postDelayed(new SyncRunnable(this), 300);
				}
			}
		}else if (requestCode == videoRequestCode) {
			if (resultCode == RESULT_OK) {
				// The picker returns a content Uri, which is queried for the file path.
				Uri selectedVideo = data.getData();
				Cursor cursor = getContentResolver().query(selectedVideo,null, null, null, null);
				if (cursor == null) {
					return;
				}
				String videoPath = null;
				String title = null;
				String thumbnail = null;
				try {
					if (cursor.moveToFirst()) {
						videoPath = getColumnString(cursor, MediaStore.Video.Media.DATA);
						title = getColumnString(cursor, MediaStore.Video.Media.TITLE);
						// Column index 3 is read only when the cursor has more than three columns.
						thumbnail = cursor.getColumnCount() > 3 ? cursor.getString(3) : null;
					}
				} finally {
					cursor.close();
				}
				// With no readable path the video is ignored, and the upd flag below is skipped.
				if (videoPath == null) {
					return;
				}
				Log.e("VideoimgPath==>", videoPath);
				
				DateFormat formats = new DateFormat();
				String photoName = formats.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA)) + ".jpg";
				// A micro video thumbnail is center-cropped to 600×600; OPTIONS_RECYCLE_INPUT
				// recycles the micro bitmap.
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,MediaStore.Video.Thumbnails.MICRO_KIND);
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, 600, 600,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				FileUtils.writeFile(Environment.getExternalStorageDirectory()
						+ "/CysaVik/" + photoName, bitmap);

				params = new HashMap();
				params.put("lookbook_id", lookbookId);
				params.put("user_id", User.getCurrentUser().getUserId());
				params.put("photo", Environment.getExternalStorageDirectory()+ "/CysaVik/" + photoName);
				// "photo" holds the thumbnail and "video" the real path, which is why lookbook
				// settings leave these items out.
				params.put("video", videoPath);

				itemStore.insert(params);
				queryResult = itemStore.query(params, "lookbook_id", "user_id","photo", true);
				if (queryResult != null && queryResult.size() > 0) {
					params.put("photo_id", ((Map) queryResult.get(0)).get("_id"));
					params.put("_id", ((Map) queryResult.get(0)).get("_id"));
					itemStore.update(params, "_id");
				}
				items.add(params);

			}
		}
		// Reached for any request code and result, including a cancelled pick, so the lookbook is
		// flagged whenever no early return occurred.
		params = new HashMap();
		params.put("upd", 1);
		params.put("_id", lookbookId);
		lookbookStore.update(params, "_id");
	}

	private static String getColumnString(Cursor cursor, String column) {
		// getColumnIndex returns -1 for an absent column, which maps to null here.
		int index = cursor.getColumnIndex(column);
		return index >= 0 ? cursor.getString(index) : null;
	}

	/**
	 * 暂停时在新线程中执行保存
	 */
	@Override
	protected void onPause() {
		// The save starts on its own thread before super.onPause returns, so it can still be
		// running after the activity pauses.
		new Thread(new SaveOnPauseRunnable(this)).start();
		super.onPause();
	}
}
