/*
 * Lets the user write a new text item for a lookbook or edit an existing one. It stores the item
 * in a local item table and sends edits and deletions to the server. Intent extras choose the
 * mode. In edit mode the left header button and Back both save, and the right button opens a
 * bottom popup offering delete. Otherwise left and Back simply finish. The text type, 1 or 2, is
 * kept in isTypeTwo and written with each save, and saving and deleting both set the shared
 * AppConfig.needRefresh flag.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draletia.base.db.DataStore;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.User;
import com.cysavik.util.AppConfig;
import app.calendar.FlipAnimation;

import com.loopj.android.http.RequestParams;
import java.util.HashMap;
import java.util.Map;

public class Edit_TxtActivity extends BaseActivity {

	private ImageButton menuButton;
	ImageButton searchButton;
	private TextView titleView;
	private EditText txtEdit;
	private DataStore dataSource;
	private Map params;
	private String lookbookId;
	private int recordId;
	private int type;
	TextView tvSwitch;
	/**
	 * True when the text is type 2; it starts from the "type" extra and is flipped by the switch
	 * label.
	 */
	boolean isTypeTwo = false;
	private Handler handler = new Handler();
	PopupWindow morePopup;
	private TextView moreView;
	private TextView deleteView;
	private TextView cancelView;
	boolean pending = false;
	private boolean isUpdate;
	/**
	 * Index of this text's row among the lookbook's items as listed by SearchAll in
	 * Edit_lookbookActivity.ITEM_ORDER; it is -1 when the extra is absent, so edit and delete rely
	 * on the caller passing it.
	 */
	private int position;
	private String txt;
	/**
	 * Server id of the text; when it is empty, deletion skips the server call and an edit request
	 * carries no txt_id.
	 */
	private String txtId;

	@Override
	public final void setContentLayout() {
		setContentView(R.layout.activity_edit_txt);
	}

	@Override
	public final void bindViews() {
		menuButton = (ImageButton) findViewById(R.id.ibtn_mune);
		titleView = (TextView) findViewById(R.id.tv_title);
		searchButton = (ImageButton) findViewById(R.id.ibtn_search);
		txtEdit = (EditText) findViewById(R.id.et_txt);
		tvSwitch = (TextView) findViewById(R.id.tv_switch);
	}

	@Override
	public final void initData() {
	}

	@Override
	public final void initPopupAndExtras() {
		LayoutInflater layoutInflater = getLayoutInflater();

		View moreView = layoutInflater.inflate(R.layout.more_txt, null, false);
		morePopup = new PopupWindow(moreView);
		morePopup.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		morePopup.setHeight(WindowManager.LayoutParams.FILL_PARENT);
		morePopup.setFocusable(true);
		moreView.setOnTouchListener(new ViewTouchListener(this));

		this.moreView = (TextView) moreView.findViewById(R.id.tv_morec);
		this.deleteView = (TextView) moreView.findViewById(R.id.tv_txtdelete);
		this.cancelView = (TextView) moreView.findViewById(R.id.tv_cancel);

		searchButton.setVisibility(View.INVISIBLE);
		// Opened here, before any click can reach saveTxt or the delete branch, both of which
		// query it.
		dataSource = new DataStore(Edit_TxtActivity.this, AppConfig.itemTable);
		dataSource.open();
		type = getIntent().getIntExtra("type", 1);
		lookbookId = getIntent().getStringExtra("lookbook_id");
		isUpdate = getIntent().getBooleanExtra("update", false);
		position = getIntent().getIntExtra("position", -1);
		txt = getIntent().getStringExtra("txt");
		txtId = getIntent().getStringExtra("id");
		if (isUpdate) {
			txtEdit.setText(txt);
			searchButton.setVisibility(View.VISIBLE);
			titleView.setText("修改文字");
			searchButton.setImageResource(R.drawable.look_more_selector);
			searchButton.setVisibility(View.VISIBLE);
		}else {
			titleView.setText("撰写文字");
		}
		// Any type above 1 counts as type 2, so 2 or 3 both show editd; 1 or a missing extra shows
		// editp.
		if (type > 1) {
			tvSwitch.setText(R.string.editd);
			isTypeTwo = true;
		} else {
			isTypeTwo = false;
			tvSwitch.setText(R.string.editp);
		}

	}

	@Override
	public final void bindListeners() {
		menuButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		tvSwitch.setOnClickListener(this);
		// The watcher is attached only for new text, so changes to prefilled text in edit mode
		// never reach it.
		if (!isUpdate) {
			txtEdit.addTextChangedListener(new TxtTextWatcher(this));
		}
		cancelView.setOnClickListener(this);
		moreView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
	}

	@Override
	public final void onPrepare() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_switch:
			float centerX = tvSwitch.getWidth() / 2.0f;
			float centerY = tvSwitch.getHeight() / 2.0f;
			FlipAnimation rotation = new FlipAnimation(centerX, centerY, true);
			rotation.setFillAfter(true);
			tvSwitch.startAnimation(rotation);
			// The flag flips at once while the label change waits 320 ms in SwitchRunnable, so a
			// save made during the flip already uses the new type.
			isTypeTwo = !isTypeTwo;
			handler.postDelayed(new SwitchRunnable(this), 320);
			break;
		case R.id.ibtn_mune:
			if (!isUpdate) {
				finish();
			} else {
				saveTxt();
			}
			break;
		case R.id.ibtn_search:
			if (!isUpdate) {
				saveTxt();
			} else {
				hideKeyboard(txtEdit);
				if (morePopup != null) {
					morePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
			}
			break;
		case R.id.tv_cancel:
			dismissPopup();
			break;
		case R.id.tv_morec:
			dismissPopup();
			break;
		case R.id.tv_txtdelete:
			AppConfig.needRefresh = true;
			params = new HashMap();
			params.put("lookbook_id", lookbookId);
			params.put("user_id", User.getCurrentUser().getUserId());
			// The local _id comes from this user's items of the lookbook, fetched in ITEM_ORDER,
			// taking the row at position; the delete is then keyed on _id.
			recordId = Integer.valueOf(((Map) dataSource.SearchAll(params,
					"lookbook_id", "user_id", null, true, Edit_lookbookActivity.ITEM_ORDER).get(position)).get(
					"_id").toString());
			params.put("_id", recordId);
			dataSource.delete(params, "_id");
			
			// Only texts the server already knows (non-empty txtId) are deleted remotely; the
			// local row is removed either way.
			if (!StringUtils.isEmpty(txtId)) {
				requestParams = new RequestParams();
				requestParams.put("txt_id", txtId);
				sendRequest("txt_del", requestParams);
			}			
			finish();
			dismissPopup();
			break;
		}

	}

	private void dismissPopup() {
		if (morePopup != null && morePopup.isShowing()) {
			morePopup.dismiss();
		}
	}

	private void saveTxt() {
		AppConfig.needRefresh = true;
		// needRefresh is set even when the text is empty and nothing is saved.
		if (StringUtils.isEmpty(txtEdit.getText().toString())) {
			ToastUtils.show(Edit_TxtActivity.this, "请输入文字");
		} else {
			if (isUpdate) {
				// 编辑
				params = new HashMap();
				params.put("lookbook_id", lookbookId);
				params.put("user_id", User.getCurrentUser().getUserId());
				// The row id has to be found before params is replaced below, since the same map
				// field is reused for the write.
				recordId = Integer.valueOf(((Map) dataSource.SearchAll(params,
						"lookbook_id", "user_id", null, true, Edit_lookbookActivity.ITEM_ORDER).get(position))
						.get("_id").toString());
			}

			// Locally the type goes under txt_type, while the server request uses the key type.
			params = new HashMap();
			params.put("txt", txtEdit.getText().toString());
			if (isTypeTwo) {
				params.put("txt_type", "2");
			} else {
				params.put("txt_type", "1");
			}
			params.put("lookbook_id", lookbookId);
			params.put("user_id", User.getCurrentUser().getUserId());
			if (!isUpdate) {
				// New text is only inserted locally; no request is sent on this path.
				dataSource.insert(params);
				AppConfig.txtUpdated = true;
			} else {
				params.put("_id", recordId);
				dataSource.update(params, "_id");
				requestParams = new RequestParams();
				// Without a txtId the request carries only txt, with neither txt_id nor type.
				if (!StringUtils.isEmpty(txtId)) {
					requestParams.put("txt_id", txtId);
					if (isTypeTwo) {
						requestParams.put("type", "2");
					} else {
						requestParams.put("type", "1");
					}
				}
				requestParams.put("txt", txtEdit.getText().toString());
				sendRequest("txt_save", requestParams);
				AppConfig.txtUpdated = true;
			}
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) // 捕捉返回事件按钮
	{
		// Back acts like the left header button: it finishes for new text, or saves in edit mode,
		// which also finishes unless the text is empty.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isUpdate) {
				finish();
			} else {
				saveTxt();
			}
		}
		return false;
	}

}
