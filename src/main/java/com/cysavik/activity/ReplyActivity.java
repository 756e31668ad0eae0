/*
 * Lets a user post an answer to a topic whose id and title arrive as the intent extras "topic_id"
 * and "topic_title". Submitting sends the typed text as a "topic_comment" request through the
 * inherited postRequest, or opens login if the user is signed out. The reply comes back through
 * dispatchMessage, which wraps it in a Message for ReplyHandler. initViews must run before
 * initDatas and setListener, since both use the views it looks up.
 */
package com.cysavik.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.User;
import com.loopj.android.http.RequestParams;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

public class ReplyActivity extends BaseActivity {

	private ImageButton backButton;
	private TextView titleView;
	private ImageButton extraButton;
	private Button submitButton;

	private String topicId;
	private String topicTitle;

	private TextView topicTitleView;
	EditText commentInput;
	TextView counterView;

	/**
	 * Rebuilt on every dispatchMessage call and kept only as the most recent message sent to the
	 * handler.
	 */
	private Message pendingMessage;

	/**
	 * Built with this activity so the handler's work on a reply can reach the activity.
	 */
	private Handler replyHandler = new ReplyHandler(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ic_back:
			finish();
			break;

		case R.id.tv_submit:
			// A signed-out user is sent to login and nothing is posted; the typed text stays in
			// the box.
			if (!User.getCurrentUser().logined()) {
				openActivity(LoginActivity.class);

			} else {
				if (StringUtils.isEmpty(commentInput.getText().toString())) {
					ToastUtils.show(this, "请输入回答");
				} else {
					// requestParams is the inherited field; a fresh instance for each submit keeps
					// keys from an earlier request out of this one.
					requestParams = new RequestParams();
					requestParams.put("topic_id", topicId);
					requestParams.put("comment", commentInput.getText().toString());
					postRequest("topic_comment", requestParams);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void initDatas() {
		topicTitle = getIntent().getStringExtra("topic_title");
		topicId = getIntent().getStringExtra("topic_id");

		titleView.setText("我来回答");
		extraButton.setVisibility(View.GONE);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setText("提交");

		// With no title extra, the topic title view keeps whatever the layout gives it.
		if (!StringUtils.isEmpty(topicTitle)) {
			topicTitleView.setText(topicTitle);
		}
	}

	@Override
	public void initViews() {
		backButton = (ImageButton) findViewById(R.id.ic_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		extraButton = (ImageButton) findViewById(R.id.btn_extra);
		submitButton = (Button) findViewById(R.id.tv_submit);

		topicTitleView = (TextView) findViewById(R.id.tv_topic_title);
		commentInput = (EditText) findViewById(R.id.et_comment);
		counterView = (TextView) findViewById(R.id.tv_counter);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_reply);
	}

	@Override
	public void setDatas() {
	}

	@Override
	public void setListener() {
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		commentInput.addTextChangedListener(new CommentWatcher(this));

	}

	@Override
	public final void dispatchMessage(String mothed, String message) {
		// A new Message is needed for each call, because Android does not allow a Message already
		// passed to sendMessage to be sent again.
		pendingMessage = new Message();
		// Only "topic_comment" sets what to 1; any other method name leaves it at 0. In every case
		// obj carries the raw response string.
		if (mothed.equals("topic_comment")) {
			pendingMessage.what = 1;
		}
		pendingMessage.obj = message;
		replyHandler.sendMessage(pendingMessage);
	}

	@Override
	public void ResumeDatas() {
	}
}
