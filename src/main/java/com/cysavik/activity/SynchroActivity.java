/*
 * Uploads one locally stored lookbook (note) to the server and shows progress on a round progress
 * bar. initData reads the LookbookData extra and opens the lookbook, photo and text DataStore
 * tables. It then loads the matching local rows, sizes the bar and sends "lookbook_save". Each
 * server reply passes through onResult to SynchroHandler, which is constructed with this activity.
 * running, progress and savedProgress let the stop button pause and resume the sync. submitSort
 * posts the final order and closes the screen, and saveSyncState writes server ids back into the
 * local tables.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.draletia.base.db.DataStore;
import com.zalnera.base.util.ObjectUtils;
import com.zalnera.base.util.StringUtils;
import com.cysavik.model.LookbookData;
import com.cysavik.model.LookbookInfo;
import com.cysavik.model.SyncItem;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.User;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.util.AppConfig;
import com.cysavik.views.RoundProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同步栏目
 */
public class SynchroActivity extends BaseActivity {

	private ImageButton menuButton;
	private TextView titleText;
	private ImageButton searchButton;

	RelativeLayout stopLayout;
	RoundProgressBar progressBar;
	private Button stopButton;
	RelativeLayout syncLayout;
	private Button syncButton;
	LookbookData lookbookRecord;
	TextView pitText;

	/**
	 * Counts replies seen by onResult. Every reply adds one, except "photo_add_desc", which takes
	 * it back off, so those replies leave the count unchanged.
	 */
	int pendingCount = 0;
	private int maxProgress=0;
	int progress = 0;
	int count = 0;
	/**
	 * Set only by markModified. When true, the back button submits the sort order instead of
	 * simply finishing, and saveSyncState writes update 0 to the lookbook row.
	 */
	boolean modified = false;
	DataStore lookbookTable;
	DataStore photoTable;
	DataStore textTable;
	private List lookbookRows;
	List photoRows;
	List textRows;
	Map rowValues;
	Message message;
	LookbookInfo lookbookInfo;
	SyncItem pendingItem;
	private List items;
	private int savedProgress;
	Handler handler = new SynchroHandler(this);

	/**
	 * 本地复制文件
	 */
	private static byte[] readFileBytes(String path) {
		// Reads the whole file into memory in 1024-byte chunks and returns the bytes, or null if
		// the file cannot be opened or read.
		FileInputStream read;
		ByteArrayOutputStream byteStream;
		byte[] bytes;
		try {
			read = new FileInputStream(new File(path));
			byteStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = read.read(buffer)) != -1) {
				byteStream.write(buffer, 0, len);
			}
			read.close();
			bytes = byteStream.toByteArray();
			byteStream.close();
			return bytes;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 提交排序
	 */
	private void submitSort() {
		// Encodes the order of photoRows as a JSON array string. Rows whose "txt" entry
		// ObjectUtils.isEquals does not match null become t -1, and the rest become t 1. For
		// example, row id 5 with text then row id 7 without gives
		// [{"id":5,"t":-1},{"id":7,"t":1}], and no rows gives "[]".
		params = new RequestParams();
		params.put("lookbook_id", lookbookInfo.lookbook.lookbook_id);
		int size = photoRows.size();
		String temp = "[";
		for (int i = 0; i < size; i++) {
			if (!ObjectUtils.isEquals(
					((Map) photoRows.get(i)).get("txt"), null)) {
				temp += "{\"id\":"
						+ ((Map) photoRows.get(i)).get("id")
						+ ",\"t\":-1}";
			} else {
				temp += "{\"id\":"
						+ ((Map) photoRows.get(i)).get("id")
						+ ",\"t\":1}";
			}

			if (size == i + 1) {
				temp += "]";
			} else {
				temp += ",";
			}
		}
		if (size == 0) {
			temp += "]";
		}
		Log.e("sort",temp);
		params.put("sort", temp);
		// The screen finishes right after sending, without waiting for the "sort_save" reply.
		sendRequest("sort_save", params);
		finish();
	}

	/**
	 * 标记笔记已修改
	 */
	void markModified() {
		modified = true;
	}

	/**
	 * 将同步结果写回本地表
	 */
	void saveSyncState() {
		// Needs lookbookRecord, lookbookInfo and photoRows to be set. The lookbook row, found by
		// its local _id, gets the server lookbook_id and upd 0, plus update 0 only after
		// markModified. Then each photo row writes its "id" back under its own _id.
		rowValues = new HashMap<String, Object>();
		rowValues.put("_id", lookbookRecord.localId);
		if (modified) {
			rowValues.put("update", 0);
		}
		rowValues.put("lookbook_id", lookbookInfo.lookbook.lookbook_id);
		rowValues.put("upd", 0);
		lookbookTable.update(rowValues, "_id");
		int size = photoRows.size();
		for (int i = 0; i < size; i++) {
			rowValues = new HashMap<String, Object>();
			rowValues.put("_id", ((Map) photoRows.get(i)).get("_id"));
			rowValues.put("id", ((Map) photoRows.get(i)).get("id"));
			photoTable.update(rowValues, "_id");
		}
	}

	/**
	 * 服务器返回记录，处理服务器发回数据
	 */
	@Override
	public final void onResult(String result, String res) {
		message = new Message();
		++this.pendingCount;
		// Each reply name maps to a handler code: lookbook_save 2, txt_save 4,
		// lookbook_photo_upload 5, video_save 6, goods_save 7, photo_add_desc 9. Any other name
		// keeps what at 0.
		if (result.equals("lookbook_save")) {
			message.what = 2;
		} else if (result.equals("goods_save")) {
			message.what = 7;
		} else if (result.equals("txt_save")) {
			message.what = 4;
		} else if (result.equals("lookbook_photo_upload")) {
			message.what = 5;
			
		} else if (result.equals("video_save")) {
			message.what = 6;
		} else if (result.equals("photo_add_desc")) {
			message.what = 9;
			--this.pendingCount;
		}
		// Empty message 8 is queued on the same handler before the reply message, so the handler
		// sees 8 first for every reply.
		this.handler.sendEmptyMessage(8);
		message.obj = res;
		this.handler.sendMessage(message);
	}

	/**
	 * 获取布局
	 */
	@Override
	public final void initLayout() {

		setContentView(R.layout.activity_synchro);
	}

	/**
	 * 获取ID
	 */
	@Override
	public final void initViews() {
		menuButton = (ImageButton) this
				.findViewById(R.id.ibtn_mune);
		titleText = (TextView) this.findViewById(R.id.tv_title);
		searchButton = (ImageButton) this.findViewById(R.id.ibtn_search);
		stopLayout = (RelativeLayout) this
				.findViewById(R.id.rl_sync_stop);
		progressBar = (RoundProgressBar) this
				.findViewById(R.id.rp_sync);
		stopButton = (Button) this.findViewById(R.id.btn_sync_stop);
		syncLayout = (RelativeLayout) this.findViewById(R.id.rl_sync);
		syncButton = (Button) this.findViewById(R.id.btn_sync);
		pitText = (TextView) this.findViewById(R.id.tv_pit);

	}

	/**
	 * 绑定监听
	 */
	@Override
	public final void initListeners() {
	}

	/**
	 * 设置头数据和控件
	 */
	@Override
	public final void initData() {
		lookbookRecord = (LookbookData) getIntent().getSerializableExtra("data");
		titleText.setText("同步笔记");
		searchButton.setVisibility(View.GONE);
		// Screens wider than 1000 pixels get a ring width of 120, others 80.
		if(CysavikApplication.screenWidth>1000){
			progressBar.setRoundWidth(120.0F);
		}else{
			progressBar.setRoundWidth(80.0F);
		}
		progressBar.setRoundColor(getResources()
				.getColor(R.color.viewbg));
		progressBar.setProgressColor(getResources().getColor(
				R.color.sync));
		progressBar.setProgressTextColor(getResources().getColor(
				R.color.sync));
		progressBar.applyStyle();
		syncLayout.setVisibility(View.GONE);
		lookbookTable = new DataStore(this,
				AppConfig.lookbookTable);
		lookbookTable.open();
		photoTable = new DataStore(this,
				AppConfig.photoTable);
		photoTable.open();
		textTable = new DataStore(this,
				AppConfig.textTable);
		textTable.open();
		// Queues message 1 with a status string before the first request is sent.
		message = new Message();
		message.what = 1;
		message.obj = "正在同步笔记结构...";
		this.handler.sendMessage(message);
		if (lookbookRecord != null) {
			params = new RequestParams();
			rowValues = new HashMap<String, Object>();
			rowValues.put("user_id", User.getCurrentUser().getUserId());
			// Only a non-empty remoteFlag adds lookbook_id to the request. Both branches query the
			// local row by the current user_id and the record's localId.
			if (!StringUtils.isEmpty(lookbookRecord.remoteFlag)) {
				params.put("lookbook_id", lookbookRecord.lookbookId);
				rowValues.put("_id", lookbookRecord.localId);
				lookbookRows = lookbookTable.query(rowValues, "user_id", "_id", "", false);
			} else {
				rowValues.put("_id", lookbookRecord.localId);
				lookbookRows = lookbookTable.query(rowValues, "user_id", "_id", "", false);
			}

			params.put("title", lookbookRecord.title);
			// view_pwd is sent only when privacy, after trimming, parses as an integer above 0. A
			// non-empty privacy value must therefore hold a number.
			if (!StringUtils.isEmpty(lookbookRecord.privacy)
					&& Integer.valueOf(lookbookRecord.privacy.trim()) > 0) {
				params.put("view_pwd", lookbookRecord.viewPwd);
			}

		}
		if (lookbookRows != null) {
			Log.e("look==>",((Map) lookbookRows.get(0)).get("title").toString());
			rowValues = new HashMap<String, Object>();
			// The first matching lookbook row's _id is the key for both child queries; photo rows
			// come back ordered by Edit_lookbookActivity.ITEM_ORDER.
			rowValues.put("lookbook_id",
					((Map) lookbookRows.get(0)).get("_id"));
			photoRows = photoTable.SearchAll(rowValues,
					"lookbook_id", "", "", true, Edit_lookbookActivity.ITEM_ORDER);
			textRows = textTable.query(rowValues, "lookbook_id", "", "", false);
			Log.e("len==>",photoRows.size()+"--"+textRows.size());
			// One progress step per photo row and per text row, plus one more; for example, 4
			// photos and 2 texts give a maximum of 7.
			maxProgress += photoRows.size() + textRows.size() + 1;
		}
		items = new ArrayList();
		Log.e("max==>",maxProgress+"");
		progressBar.setMax(maxProgress);
		sendRequest("lookbook_save", params);

	}

	/**
	 * 设置监听
	 */
	@Override
	public final void bindListeners() {
		this.menuButton.setOnClickListener(this);
		this.syncButton.setOnClickListener(this);
		this.stopButton.setOnClickListener(this);
	}

	@Override
	public final void afterInit() {
	}

	@Override
	public final void setupWindow() {
	}

	// "点击事件"
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_mune:
			// With no changes, the back button just finishes and sets progress to the photo count.
			// With changes, it submits the sort order, which also finishes the screen.
			if (!modified) {
				finish();
				if (photoRows != null)
					progress = photoRows.size();
			} else
				submitSort();
			break;
		case R.id.btn_sync_stop:
			// Stop/resume toggle: pausing saves the current progress, and resuming restores it,
			// relabels the button and posts message 3. running flips after either branch.
			if (running) {
				this.savedProgress = this.progress;
				stopButton.setText("开始同步");
			} else {
				this.progress = this.savedProgress;
				stopButton.setText("停止同步");
				this.handler.sendEmptyMessage(3);
			}
			running = !running;
			break;
		case R.id.btn_sync:
			submitSort();
			break;
		}
	}

	/**
	 * Starts true, so the first press of the stop button pauses the sync.
	 */
	boolean running = true;
	long syncTime = 0;
}
