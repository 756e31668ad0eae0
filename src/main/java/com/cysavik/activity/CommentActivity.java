/*
 * Lists, posts and deletes comments for a lookbook, narrowed to one photo when a photo_id extra is
 * present. Replies from the list, post and delete requests are forwarded to a Handler as messages
 * 1, 2 and 3. A successful post or delete reloads the list, and each list reply rebuilds the
 * adapter. Swipe menus let a row be reported, replied to or deleted, and the reply target lives in
 * two fields until it is sent or abandoned. initDatas writes to titleView and rightButton, so it
 * depends on initViews having run first.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cysavik.R;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.Comment;
import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.cysavik.views.alertview.AlertView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import app.adapter.CommentAdapter;
import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import app.listener.CommentActionListener;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.List;

public class CommentActivity extends BaseActivity implements CommentActionListener {
	
	private ImageButton backButton, rightButton;
	private TextView titleView;
	private SwipeMenuListView listView;
	private EditText commentEdit;
	private Button sendButton;
	/**
	 * An empty replyCommentId and replyUserId mean a top-level comment. The reply swipe action
	 * sets them, and they are sent as reply_cid and reply_uid. A successful post, a report or the
	 * start of a touch scroll resets them.
	 */
	private String photoId, lookbookId, replyCommentId = "", replyUserId = "";
	/**
	 * The handler and the swipe listener both index into this list by position. It must stay the
	 * same list the adapter shows, so rows and entries line up.
	 */
	private List comments;
	private CommentAdapter adapter;
	private RequestBody request;
	private Request httpRequest;
	private Message message;
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// The message code identifies the reply: 1 is the comment list, 2 a post result and 3
			// a delete result.
			switch (msg.what) {
				case 1:
					try {
						Type type = new TypeToken<JSONResult<List<Comment>>>() {
						}.getType();
						Gson gson = new Gson();
						JSONResult<List<Comment>> list = gson.fromJson(msg.obj.toString(), type);
						// The old list is emptied first. If the reply's code is not 0 or its data
						// is null, comments stays as that emptied list, or null on the first load,
						// and the adapter is rebuilt from it anyway.
						if (comments != null) comments.clear();
						if (list.code == 0 && list.data != null)
							comments = list.data;
					} catch (JsonParseException e) {
						e.printStackTrace();
						ToastUtils.show(CommentActivity.this, "加载评论失败！");
					}
					if (comments != null) {
						// With a photo selected, entries for other photos are removed in place,
						// and the index steps back after each removal so the element shifted into
						// slot i is checked too. For example, photo ids [A, B, A] with photoId A:
						// at i=1, B is removed, i drops to 0, and the loop resumes at 1 and keeps
						// the second A.
						if (! StringUtils.isEmpty(photoId)) {
							for (int i = 0; i < comments.size(); i++) {
								if (! ((Comment) comments.get(i)).photo_id.equals(photoId)) {
									comments.remove(i);
									--i;
								}
							}
						}
						adapter = new CommentAdapter(comments, CommentActivity.this, CommentActivity.this);
						listView.setAdapter(adapter);
					} else {
						adapter = new CommentAdapter(comments, CommentActivity.this, CommentActivity.this);
						listView.setAdapter(adapter);
					}
					
					break;
				case 2:
					// A successful post reloads the list and clears the input and the reply
					// target, so the next comment is top-level.
					result = JSONCommonResult.fromJsonString(msg.obj.toString());
					if (result != null && result.code == 0) {
						loadComments();
						commentEdit.setText("");
						replyCommentId = "";
						replyUserId = "";
					} else {
						ToastUtils.show(CommentActivity.this, "提交评价失败！");
					}
					break;
				case 3:
					// A successful delete reloads the list, and any other result leaves it
					// unchanged.
					result = JSONCommonResult.fromJsonString(msg.obj.toString());
					if (result != null && result.code == 0) {
						loadComments();
					}
					break;
			}
		}
	};
	
	/**
	 * Posts lookbook_id to comment_list, with an empty photo_id when no photo is selected. A
	 * non-empty reply becomes message 1, and failures or empty replies leave the current list on
	 * screen.
	 */
	private void loadComments() {
		request = new FormBody.Builder()
				.add("lookbook_id", lookbookId)
				.add("photo_id", ! StringUtils.isEmpty(photoId) ? photoId : "")
				.build();
		httpRequest = new Request.Builder().post(request).url(ApiUrls.buildV5Url("comment_list")).build();
		RequestHelper.enqueueRequest(httpRequest, new MainThreadCallback(new ResultCallback() {
			public void onSuccess(String data) {
				if (! StringUtils.isEmpty(data)) {
					message = new Message();
					message.what = 1;
					message.obj = data;
					handler.sendMessage(message);
				}
			}
			
			public void onFailure(String msg) {
			
			}
			
			@Override
			public void onReqFailed(Object msg) {
				onFailure((String) msg);
			}
			
			@Override
			public void onReqSuccess(Object data) {
				onSuccess((String) data);
			}
		}));
	}
	
	@Override
	public void ResumeDatas() {
	
	}
	
	@Override
	public void onCommentAction(int posation, Object data, int actiontype) {
		// Action type 2 returns the chosen photo_id to the caller with result code 102 and closes.
		// Other action types are ignored.
		switch (actiontype) {
			case 2:
				intent = new Intent();
				intent.putExtra("photo_id", data.toString());
				setResult(102, intent);
				finish();
				break;
		}
	}
	
	@Override
	public void initDatas() {
		photoId = getIntent().getStringExtra("photo_id");
		lookbookId = getIntent().getStringExtra("lookbook_id");
		titleView.setText("评论");
		rightButton.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void initViews() {
		backButton = (ImageButton) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.title);
		rightButton = (ImageButton) findViewById(R.id.right);
		listView = (SwipeMenuListView) findViewById(R.id.comment_list);
		commentEdit = (EditText) findViewById(R.id.comment_edit);
		sendButton = (Button) findViewById(R.id.button_send);
		// Half alpha marks the button as inactive. The watcher below attaches the click listener
		// only while the field has text.
		sendButton.setAlpha(0.5f);
		
		commentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && ! StringUtils.isEmpty(s.toString())) {
					sendButton.setAlpha(1f);
					sendButton.setOnClickListener(CommentActivity.this);
				} else {
					sendButton.setAlpha(0.5f);
					sendButton.setOnClickListener(null);
				}
			}
		});
		
		// create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Type 0 rows get report and reply items, and type 1 rows get a single delete
				// item. onMenuItemClick relies on the same layout, where index 0 is report or
				// delete and index 1 is reply. Each item is 60 dp converted with integer math: at
				// 480 dpi, 60 * 480 / 160 = 180 px.
				switch (menu.getViewType()) {
					case 0:
						// create "report" item
						SwipeMenuItem reportItem = new SwipeMenuItem(getApplicationContext());
						// set item background
						reportItem.setBackground(R.color.reportRed);
						// set item width
						reportItem.setWidth(60 * CysavikApplication.screenDensityDpi / 160);
						reportItem.setTitle("举报");
						reportItem.setTitleSize(18);
						reportItem.setTitleColor(Color.WHITE);
						// add to menu
						menu.addMenuItem(reportItem);
						// create "reply" item
						SwipeMenuItem replyItem = new SwipeMenuItem(getApplicationContext());
						// set item background
						replyItem.setBackground(R.color.colorPrimary);
						// set item width
						replyItem.setWidth(60 * CysavikApplication.screenDensityDpi / 160);
						replyItem.setTitle("回复");
						replyItem.setTitleSize(18);
						replyItem.setTitleColor(Color.WHITE);
						// add to menu
						menu.addMenuItem(replyItem);
						break;
					case 1:
						// create "delete" item
						SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
						// set item background
						deleteItem.setBackground(R.color.reportRed);
						// set item width
						deleteItem.setWidth(60 * CysavikApplication.screenDensityDpi / 160);
						deleteItem.setTitle("删除");
						deleteItem.setTitleSize(18);
						deleteItem.setTitleColor(Color.WHITE);
						// add to menu
						menu.addMenuItem(deleteItem);
						break;
				}
			}
		};
		
		// set creator
		listView.setMenuCreator(creator);
		
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				int viewType = menu.getViewType();
				// The comment is looked up by the clicked position, which must match the adapter's
				// row order.
				final Comment comment = (Comment) comments.get(position);
				
				switch (index) {
					case 0: // report or delete
						// Reporting first abandons any pending reply and clears the input. It then
						// opens the feedback dialog tagged with the comment id as <comment-ID>.
						if (viewType == 0) {
							CommonUtils.hideKeyboard(CommentActivity.this, commentEdit);
							commentEdit.setHint(R.string.label_comment_hint);
							commentEdit.setText("");
							replyCommentId = "";
							replyUserId = "";
							CommonUtils.showFeedbackDialog(CommentActivity.this, "<comment-" + comment.comment_id + ">", getSupportFragmentManager());
						} else if (viewType == 1) {
							// Deleting posts comment_id to comment_del. A non-empty reply goes to
							// the handler as message 3, which reloads on success.
							if (comment != null) {
								request = new FormBody.Builder().add("comment_id", comment.comment_id).build();
								httpRequest = new Request.Builder().post(request).url(ApiUrls.buildV5Url("comment_del")).build();
								
								RequestHelper.enqueueRequest(httpRequest, new MainThreadCallback(new ResultCallback() {
									public void onSuccess(String data) {
										if (! StringUtils.isEmpty(data)) {
											message = new Message();
											message.what = 3;
											message.obj = data;
											handler.sendMessage(message);
										}
									}
									
									public void onFailure(String msg) {
									
									}
									
									@Override
									public void onReqFailed(Object msg) {
										onFailure((String) msg);
									}
									
									@Override
									public void onReqSuccess(Object data) {
										onSuccess((String) data);
									}
								}));
							}
						}
						break;
					case 1: // reply
						// Only type 0 rows offer reply. The action focuses the input, shows the
						// author's name as a hint, opens the keyboard and records the ids the next
						// send will include.
						if (viewType == 0) {
							commentEdit.requestFocus();
							commentEdit.setHint("回复：" + comment.uname);
							CommonUtils.toggleSoftInput2(CommentActivity.this);
							replyCommentId = comment.comment_id;
							replyUserId = comment.uid;
						}
						break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A touch scroll cancels any pending reply and discards the typed text.
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 正在滚动
						CommonUtils.hideKeyboard(CommentActivity.this, commentEdit);
						commentEdit.setHint(R.string.label_comment_hint);
						commentEdit.setText("");
						replyCommentId = "";
						replyUserId = "";
						break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.button_send:
				// The text is checked again here, and an empty field shows an alert instead of
				// posting. photo_id is added only when a photo is selected. reply_cid and
				// reply_uid are always sent, and both are empty for a top-level comment.
				if (! StringUtils.isEmpty(commentEdit.getText().toString())) {
					MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
					if (! StringUtils.isEmpty(photoId)) {
						builder.addFormDataPart("lookbook_id", lookbookId);
						builder.addFormDataPart("photo_id", photoId);
					} else
						builder.addFormDataPart("lookbook_id", lookbookId);
					builder.addFormDataPart("content", commentEdit.getText().toString());
					builder.addFormDataPart("reply_cid", replyCommentId);
					builder.addFormDataPart("reply_uid", replyUserId);
					request = builder.build();
					httpRequest = new Request.Builder().url(ApiUrls.buildV5Url("comment_add")).post(request).build();
					RequestHelper.enqueueRequest(httpRequest, new MainThreadCallback(new ResultCallback() {
						public void onSuccess(String data) {
							// Code 0 passes the reply to the handler as message 2, and 20020 shows
							// the rejection dialog. Other codes, a null result and empty replies
							// do nothing.
							if (! StringUtils.isEmpty(data)) {
								JSONResult result = JSONCommonResult.fromJsonString(data);
								if (result != null) {
									if (result.code == 0) {
										message = new Message();
										message.what = 2;
										message.obj = data;
										handler.sendMessage(message);
									} else if (result.code == 20020) {
										new AlertDialog.Builder(CommentActivity.this).setMessage(R.string.tip_comment_rejected).show();
									}
								}
							}
						}
						
						public void onFailure(String msg) {
						
						}
						
						@Override
						public void onReqFailed(Object msg) {
							onFailure((String) msg);
						}
						
						@Override
						public void onReqSuccess(Object data) {
							onSuccess((String) data);
						}
					}));
				} else {
					new AlertView.Builder().setContext(this)
							.setStyle(AlertView.Style.Alert)
							.setTitle(getString(R.string.button_confirm_title))
							.setMessage("评价内容不能为空！")
							.setDestructive(getString(R.string.label_button_sure))
							.build()
							.show();
				}
				break;
		}
	}
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_comment);
	}
	
	@Override
	public void setDatas() {
		loadComments();
	}
	
	@Override
	public void setListener() {
		// Only the back button is wired here. sendButton gets its listener from the text watcher
		// in initViews.
		backButton.setOnClickListener(this);
	}
}
