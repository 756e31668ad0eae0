/*
 * A screen for writing a description, working in one of two modes chosen by the desc_type intent
 * extra. In mode 1 it posts the photo, its lookbook and the text to the server's forward endpoint.
 * On success it stores the forwarded photo locally, first fetching and inserting the lookbook row
 * if none exists yet for the current user. Any other value edits the pdesc column of an existing
 * local photo row, flags the lookbook draft row as updated, and returns result 104 with the new
 * text. initDatas uses views assigned in initViews, so it must run after them. The params,
 * request, formBody and existingRows fields are overwritten by each step, including inside network
 * callbacks.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.JSONResult;
import com.cysavik.model.Lookbook;
import com.cysavik.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import app.calendar.AppConstants;
import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 添加单品描述
 */
public class AddDesActivity extends BaseActivity
{
	private ImageButton backButton;
	private ImageButton sendButton;
	private TextView titleView;
	private EditText descEdit;
	private Request request;
	private String itemId;
	private RequestBody formBody;
	private SQLiteManager photoDb, lookbookDb;
	private String lookbookId;
	private String photoId;
	private Map params;
	private String recordId;
	private List existingRows;
	/**
	 * Tracks whether the edit box is non-empty. Only afterTextChanged updates it.
	 */
	private boolean hasText = false;
	/**
	 * 1 selects forward mode. Any other value, including the default 0 when the extra is absent,
	 * selects local edit mode.
	 */
	private int descType;
	private String originalDesc;
	private String localId;

	@Override
	public void ResumeDatas()
	{

	}

	@Override
	public void initDatas()
	{
		descType = getIntent().getIntExtra("desc_type", 0);
		if (descType == 1)
		{
			lookbookId = getIntent().getStringExtra("lookbook_id");
			photoId = getIntent().getStringExtra("photo_id");
		}
		else
		{
            // Edit mode reads the row key (_id), the item id, the current description and the
            // local lookbook id. Forward mode leaves these null.
            recordId = getIntent().getStringExtra("_id");
            itemId = getIntent().getStringExtra("id");
            originalDesc = getIntent().getStringExtra("pdesc");
            localId = getIntent().getStringExtra("lookbook_id");
		}

		// Two local tables are opened: photo rows and lookbook draft rows. onSetup must run before
		// Update, Add or SearchAll are used.
		photoDb = new SQLiteManager(this, AppConstants.createLookbookFields);
		photoDb.onSetup();
		lookbookDb = new SQLiteManager(this, AppConstants.createLookbookIdDraftFields());
		lookbookDb.onSetup();
		sendButton.setImageResource(R.drawable.icon_send);
		titleView.setText(R.string.desc);
		// Forward mode can send at once. Edit mode hides the send button until the watcher finds
		// text or an original description.
		if (descType == 1)
		{
			sendButton.setVisibility(View.VISIBLE);
		}
		else
		{
			sendButton.setVisibility(View.GONE);
		}
		if (originalDesc != null && !StringUtils.isEmpty(originalDesc))
		{
			descEdit.setText(originalDesc);
			// Puts the cursor after the prefilled text, e.g. at index 3 for "abc".
			descEdit.setSelection(originalDesc.length());
		}
	}

	@Override
	public void initViews()
	{
		backButton = (ImageButton) findViewById(R.id.back_button);
		titleView = (TextView) findViewById(R.id.title_text);
		sendButton = (ImageButton) findViewById(R.id.send_button);
		descEdit = (EditText) findViewById(R.id.desc_edit);
		descEdit.setHint(R.string.set_desc);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_button:
				finish();
				// finish only schedules the close, so the keyboard can still be hidden on the next
				// line.
				hideKeyboard(descEdit);
				break;
			case R.id.send_button:
				if (descType == 1)
				{
					forwardPhoto();
				}
				else
				{
					saveAndFinish();
					finish();
					hideKeyboard(descEdit);
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key closes the screen. false is returned for every key, so the event is never
	    // reported as consumed.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	finish();
	    }
        return false;
    }

	@Override
	public void setContentView()
	{
		setContentView(R.layout.activity_add_des);
	}

	@Override
	public void setDatas()
	{
		showKeyboard(descEdit);
	}

	@Override
	public void setListener()
	{
		descEdit.addTextChangedListener(new DescTextWatcher(R.id.desc_edit));
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		
	}

	/**
	 * 编辑节点描述调整
	 */
	public class DescTextWatcher implements TextWatcher
	{
		int viewId;

		public DescTextWatcher(int viewId)
		{
			this.viewId = viewId;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
			
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			if (viewId == R.id.desc_edit )
			{
				if (!StringUtils.isEmpty(s.toString()))
				{
					hasText = true;
				}
				else
				{
					hasText = false;
				}
			}
			// In edit mode the button stays visible while either the new text or the original
			// description is non-empty. For example, with originalDesc "abc", clearing the box
			// keeps the button, so an empty description can be saved. Forward mode never hides it
			// here.
			if (descType == 0)
			{
				if (hasText
						|| originalDesc != null
						&& !StringUtils.isEmpty(originalDesc))
				{
					sendButton.setVisibility(View.VISIBLE);
				}
				else
				{
					sendButton.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 获取描述，保存数据库，修改节点描述
	 */
	private void saveAndFinish()
	{
		// Updates the photo row whose _id equals recordId, storing the current text in pdesc.
		params = new HashMap<>();
		params.put("pdesc", descEdit.getText().toString());
		params.put("_id", recordId);
		photoDb.Update(params, "_id");
		// Only when a local lookbook id was passed is that draft row marked with upd = 1.
		if (!StringUtils.isEmpty(localId))
		{
			params = new HashMap<>();
			params.put("upd", 1);
			params.put("_id", localId);
			lookbookDb.Update(params, "_id");
		}

		// Result code 104 carries the new text back under "pdesc".
		intent = new Intent();
		intent.putExtra("pdesc", descEdit.getText().toString());
		setResult(104, intent);
		finish();
	}

	/**
	 * 转发请求
	 */
	private void forwardPhoto()
	{
		// POSTs lookbook_id, photo_id and the current text to the lookbook_photo_fw endpoint. Only
		// the callbacks below close the screen.
		formBody = new FormBody.Builder().add("lookbook_id", lookbookId)
				.add("photo_id", photoId)
				.add("pdesc", descEdit.getText().toString()).build();
		request = new Request.Builder().post(formBody)
				.url(ApiUrls.buildV5Url("lookbook_photo_fw")).build();
		RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback()
		{
			public void handleFailure(String response)
			{
				ToastUtils.show(AddDesActivity.this, "转发失败！");
				finish();
				hideKeyboard(descEdit);
			}

			public void handleSuccess(String response)
			{
				if (!StringUtils.isEmpty(response))
				{
					try
					{
						// A reply counts as success only when it parses, code is 0 and data is
						// non-null. The data map supplies the photo, id, width and height used by
						// addPhotoRow.
						Type type = new TypeToken<JSONResult<Map<String, String>>>()
						{
						}.getType();
						JSONResult<Map<String, String>> result = new Gson()
								.fromJson(response, type);
						if (result != null)
						{
							if (result.code == 0 && result.data != null)
							{
								// Looks up the lookbook draft row for the current user and this
								// lookbook.
								params = new HashMap<>();
								params.put("user_id", User.getCurrentUser().getUserId());
								params.put("lookbook_id", lookbookId);
								existingRows = lookbookDb.SearchAll(params,
										"user_id", "lookbook_id", "", true, "");
								final Map<String, String> fwData = result.data;
								if (existingRows != null)
								{
									// There is no local row for this lookbook yet. This fetch runs
									// asynchronously, so the photo row is added once it finishes.
									if (existingRows.size() == 0)
									{
										// With no local row, lookbook_info is fetched first, so
										// the photo can be linked to a new lookbook row once that
										// row exists.
										formBody = new FormBody.Builder().add(
												"lookbook_id", lookbookId).build();
										request = new Request.Builder()
												.post(formBody)
												.url(ApiUrls
														.buildV5Url("lookbook_info"))
												.build();
										RequestHelper
												.enqueueRequest(request,
														new MainThreadCallback(new ResultCallback()
														{
															public void handleFailure(String response)
															{
																// If the fetch fails, the photo row is still added.
																// existingRows is empty, so it is saved without a
																// lookbook link.
																addPhotoRow(fwData);

															}

															public void handleSuccess(String response)
															{
																if (!StringUtils
																		.isEmpty(response))
																{
																	try
																	{
																		Type type = new TypeToken<JSONResult<Lookbook>>()
																		{
																		}.getType();
																		JSONResult<Lookbook> result = new Gson()
																				.fromJson(
																						response,
																						type);
																		if (result != null
																				&& result.code == 0
																				&& result.data != null)
																		{
																			Lookbook item = result.data;
																			params = new HashMap<>();
																			params.put(
																					"lookbook_id",
																					item.lookbook_id);
																			params.put(
																					"cover",
																					item.cover);
																			params.put(
																					"title",
																					item.title);
																			params.put(
																					"view_pwd",
																					item.view_pwd);
																            // islock is "1" when the lookbook has a non-empty
																            // view password, otherwise "0". upd starts at 0 for
																            // a row that came from the server.
																            if (!StringUtils.isEmpty(item.view_pwd))
															                {
															                    params.put("islock", "1");
															                }
															                else
															                {
															                    params.put("islock", "0");
															                }
																			params.put(
																					"uptime",
																					item.uptime);
																			params.put(
																					"upd",
																					0);
																			params.put(
																					"user_id",
																					User.getCurrentUser().getUserId());
																			lookbookDb
																					.Add(params);
																			params = new HashMap<>();
																			params.put("user_id", User.getCurrentUser().getUserId());
																			params.put("lookbook_id", lookbookId);
																			// Re-queries after the insert, so existingRows holds
																			// the new row and addPhotoRow can link to its local
																			// _id.
																			existingRows = lookbookDb.SearchAll(params,"user_id", "lookbook_id", "", true, "");
																		}
																	}
																	catch (JsonParseException e)
																	{
																		e.printStackTrace();
																	}
																}
																// Runs whether or not the reply parsed, so the photo
																// row is always stored.
																addPhotoRow(fwData);
															}

															@Override
															public void onReqFailed(Object response)
															{
																handleFailure((String) response);
															}

															@Override
															public void onReqSuccess(Object response)
															{
																handleSuccess((String) response);
															}
														}));
									}
									else
									{
										addPhotoRow(fwData);
									}
								}
								else
								{
									addPhotoRow(fwData);
								}
								// The success toast appears right after this branch, possibly
								// before the nested lookbook_info request answers.
								ToastUtils.show(AddDesActivity.this, "转发成功！");
							}
						}
					}
					catch (JsonParseException e)
					{
						e.printStackTrace();
					}
				    // Any non-empty reply closes the screen, even one whose code is not 0. An
				    // empty reply skips this block and leaves the screen open.
				    finish();
					hideKeyboard(descEdit);
				}
			}

			@Override
			public void onReqFailed(Object response)
			{
				handleFailure((String) response);
			}

			@Override
			public void onReqSuccess(Object response)
			{
				handleSuccess((String) response);
			}
		}));
	}

	/**
	 * 保存转发的图片
	 */
	private void addPhotoRow(Map<String, String> data)
	{
		// Finds the first cached row whose lookbook_id matches. The photo stores that row's local
		// _id in its own lookbook_id column. Without a match, lookbook_id is left out.
		int referenceIndex = -1;
		if (existingRows != null)
		{
			for (int i = 0; i < existingRows.size(); i++)
			{
				Map item = (Map) existingRows.get(i);
				if (item.get("lookbook_id").equals(
						lookbookId))
				{
					referenceIndex = i;
					break;
				}
			}
		}
		params = new HashMap<>();
		if (referenceIndex > -1)
		{
			params.put(
					"lookbook_id",
					((Map) existingRows.get(referenceIndex))
							.get("_id"));
		}
		params.put("user_id", User.getCurrentUser().getUserId());
		params.put("photo",
				data.get("photo"));
		params.put("pdesc", descEdit.getText()
				.toString());
		// The server's "id" fills both the id and photo_id columns.
		params.put("id", data.get("id"));
		params.put("photo_id", data.get("id"));
		params.put("width", data.get("width"));
		params.put("height",
				data.get("height"));
		photoDb.Add(params);
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard(EditText v)
	{
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 显示键盘
	 */
	public void showKeyboard(EditText v)
	{
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED); // 强制显示软键盘
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
}
