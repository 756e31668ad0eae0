/*
 * Collects a suggestion and a contact (an e-mail address or a number of 5 to 11 digits) and sends
 * them with the app's version name as a "feedback" request. BaseActivity's hooks load the layout,
 * find the views, set the header and attach listeners. The header's right-hand image button acts
 * as the submit button, and onClick validates the input before building the request. The server
 * reply comes back through handleResponse, which wraps it in a Message and hands it to
 * FeedbackHandler on the UI thread.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.cysavik.base.activity.BaseActivity;
import app.calendar.MediaUtils;

import java.util.regex.Pattern;

public class AdviseActivity extends BaseActivity {

	private Handler handler = new FeedbackHandler(this);

	private ImageButton menuButton;
	private TextView titleView;
	ImageButton searchButton;

	private EditText contentInput;
	private EditText contactInput;
	boolean submitting = false;
	boolean checking = false;
	private Message feedbackMessage;

	@Override
	public final void handleResponse(String paramString1, String paramString2) {
		// A fresh Message is built for each reply. Its what code stays 0 unless the tag is
		// "feedback", which is how the handler tells feedback replies from others.
		this.feedbackMessage = new Message();
		if (paramString1.equals("feedback")) {
			this.feedbackMessage.what = 1;
		}
		this.feedbackMessage.obj = paramString2;
		this.handler.sendMessage(this.feedbackMessage);

	}

	@Override
	public final void initLayout() {
		setContentView(R.layout.activity_advise);
	}

	@Override
	public final void bindViews() {
		menuButton = ((ImageButton) findViewById(R.id.ibtn_mune));
		titleView = ((TextView) findViewById(R.id.tv_title));
		searchButton = ((ImageButton) findViewById(R.id.ibtn_search));
		contentInput = ((EditText) findViewById(R.id.et_content));
		contactInput = ((EditText) findViewById(R.id.et_linktype));
	}

	@Override
	public final void initData() {

	}

	@Override
	public final void setupHeader() {
		// The reused search button gets the OK image but starts INVISIBLE. It keeps the click
		// listener attached in bindListeners.
		searchButton.setImageResource(R.drawable.ok_btn);
		titleView.setText("给天天时装提建议");
		searchButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void bindListeners() {

		menuButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		// Each watcher is given the id of the field it watches, so one watcher class can serve
		// both inputs.
		contentInput.addTextChangedListener(new ContentTextWatcher(this,
				R.id.et_content));

		contactInput.addTextChangedListener(new ContentTextWatcher(this,
				R.id.et_linktype));
	}

	@Override
	public final void afterListeners() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ibtn_mune:
			finish();
			break;
		case R.id.ibtn_search:
			// The checks run in order: contact empty, then content empty, then contact format. The
			// first one that fails shows a toast and nothing is sent.
			if (StringUtils.isEmpty(this.contactInput.getText().toString())) {
				ToastUtils.show(this, "请输入邮或QQ！");
			} else if (StringUtils.isEmpty(this.contentInput.getText().toString())) {
				ToastUtils.show(this, "请输入建议内容！");
			} else {
				if (!MediaUtils.isValidEmail(this.contactInput.getText()
						.toString())) {
					// not an e-mail address, so it has to be a QQ number
					String str1 = this.contactInput.getText().toString();
					// A contact that is not an e-mail address must be 5 to 11 digits with no
					// leading zero. For example, "12345" passes, while "01234" and "1234" fail. On
					// failure the break leaves the switch without sending anything.
					if (!Pattern.compile("[1-9]\\d{4,10}").matcher(str1).matches()) {
						ToastUtils.show(this, "请检查邮箱或QQ是否正确！");
						break;
					}
				}
				PackageManager manager;
				manager = getPackageManager();
				String version;
				try {
					// The version name is read from this app's own package info. If the lookup
					// throws, the stack trace is printed and no request goes out.
					PackageInfo info = manager.getPackageInfo(
							getPackageName(), 0);
					version = info.versionName;
					params = new RequestParams();
					params.put("info", this.contentInput.getText().toString());
					params.put("contact", this.contactInput.getText()
							.toString());
					params.put("version", version);
					// The type field is the fixed value 3 for every feedback request.
					params.put("type", 3);
					sendRequest("feedback", params);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			break;
		default:
			break;
		}

	}

}
