/*
 * Shows one discussion topic with its text, reward, lookbooks, hot and regular comments, and lets
 * the user like comments, reply, load more comments and share the topic. initViews binds the views
 * and adds the load-more footer. initDatas then reads topic_id, sends the "topic" request and
 * builds the share popup and the comment adapter. setListener wires the popup's buttons, so it
 * must run after initDatas. Every network answer enters through sendResult, which turns the
 * request key into a message code for the handler; showTopic fills the screen from topicInfo.
 * Results from the reply screen and from Weibo or QQ sign-in return through onActivityResult.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.adapter.CommentAdapter;
import app.adapter.LookbookAdapter;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.listener.CommentActionListener;
import com.cysavik.listener.RequestResultListener;
import com.cysavik.util.AppConfig;
import app.calendar.WeiboTokenStore;
import com.cysavik.model.TopicComment;
import com.cysavik.model.TopicInfo;
import com.cysavik.model.User;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.zalnera.base.view.ScrollListView;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.common.ApiUrls;
import app.calendar.ShareUtils;
import app.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicActivity extends BaseActivity implements
		CommentActionListener, app.listener.CommentActionListener, RequestResultListener {

	/**
	 * Backs commentAdapter. showTopic clears it on page 1 and appends each batch after that, and
	 * load-more reads its last entry.
	 */
	List<TopicComment> comments;
	/**
	 * commentAdapter is built once in initDatas over comments, while hotAdapter is rebuilt on
	 * every showTopic call.
	 */
	CommentAdapter commentAdapter, hotAdapter;
	ListView lookbookList;
	LookbookAdapter lookbookAdapter;

	LinearLayout contentLayout, hotLayout;
	View lookbookTitle, loadMoreFooter;

	private TextView titleView;
	private ImageButton backButton;
	private ImageButton shareButton;

	TextView titleText, contentText, rewardTitle, rewardDesc, hotCountText,
			commentCountText, discussCountText;
	ImageView rewardImage;
	private TextView replyButton, loadMoreButton;
	Button giftButton;
	/**
	 * 1 means the next showTopic replaces the comment list; a higher value makes it append. Each
	 * load-more click raises it, and a finished reply resets it to 1.
	 */
	int page = 1;
	PopupWindow sharePopup;
	ScrollListView hotCommentList, commentList;
	ScrollView scrollView;

	private TextView shareWeiboButton, shareWeixinButton, shareMomentsButton,
			shareQqButton, shareQzoneButton, cancelShareButton;

	private Message message;
	TopicInfo topicInfo;
	String topicId;
	/**
	 * clickedPosition and commentType record which row and which list the pending like request is
	 * for, so its answer can be matched to a row.
	 */
	int clickedPosition;
	boolean loaded = false;

	/**
	 * Receives the codes that sendResult sets, plus code 6 after Weibo sign-in succeeds. It is
	 * created while the activity is built, so its messages are handled on that thread.
	 */
	Handler handler = new ResultHandler(this);
	private Bundle shareParams;
	int commentType;
	private int startPage = 1;

	@Override
	public void ResumeDatas() {
	}

	private void dismissSharePopup() {
		if (sharePopup != null) {
			sharePopup.dismiss();
		}
	}

	/**
	 * Needs topicInfo and topicInfo.topic to be non-null. An empty string leaves that view's text
	 * unchanged, and every missing list hides its section.
	 */
	void showTopic() {
		if (!StringUtils.isEmpty(topicInfo.topic.topic_title)) {
			titleText.setText(topicInfo.topic.topic_title);
		}
		if (!StringUtils.isEmpty(topicInfo.topic.topic_text)) {
			contentText.setText(topicInfo.topic.topic_text);
		}
		if (!StringUtils.isEmpty(topicInfo.topic.reward_title)) {
			rewardTitle.setText(topicInfo.topic.reward_title);
		}
		if (!StringUtils.isEmpty(topicInfo.topic.reward_desc)) {
			rewardDesc.setText(topicInfo.topic.reward_desc);
		}
		if (topicInfo.lookbooks != null && topicInfo.lookbooks.size() > 0) {
			lookbookAdapter = new LookbookAdapter(topicInfo.lookbooks, this);
			lookbookList.setAdapter(lookbookAdapter);
			// 按所有条目的高度撑开列表，使其在 ScrollView 中完整显示
			ListAdapter adapter = lookbookList.getAdapter();
			// Adds up the item heights and the gaps between items. For example, 3 items of 100 px
			// with a 2 px divider give 300 + 2 × 2 = 304 px. measure(0, 0) measures each item with
			// an unspecified size.
			if (adapter != null) {
				int totalHeight = 0;
				for (int index = 0; index < adapter.getCount(); index++) {
					View item = adapter.getView(index, null, lookbookList);
					item.measure(0, 0);
					totalHeight += item.getMeasuredHeight();
				}
				ViewGroup.LayoutParams layoutParams = lookbookList.getLayoutParams();
				int dividerHeight = lookbookList.getDividerHeight();
				layoutParams.height = totalHeight + (adapter.getCount() - 1) * dividerHeight;
				lookbookList.setLayoutParams(layoutParams);
			}
		} else {
			lookbookTitle.setVisibility(View.GONE);
			lookbookList.setVisibility(View.GONE);
		}
		// Only the first reward photo is shown.
		if (topicInfo.topic.reward_photos != null && topicInfo.topic.reward_photos.size() > 0) {
			ImageLoader.getInstance().displayImage(topicInfo.topic.reward_photos.get(0).photo, rewardImage);
		} else {
			rewardImage.setVisibility(View.GONE);
		}
		// The gift button stays visible only when there are at least two reward photos.
		if (topicInfo.topic.reward_photos == null || topicInfo.topic.reward_photos.size() <= 1) {
			giftButton.setVisibility(View.GONE);
		}
		// The hot section is hidden when the list is null or empty. The adapter below is still
		// built either way.
		if (topicInfo.hot_comments == null) {
			hotLayout.setVisibility(View.GONE);
		}
		if (topicInfo.hot_comments != null && topicInfo.hot_comments.size() == 0) {
			hotLayout.setVisibility(View.GONE);
		}
		// Type 1 marks the hot list, so its like taps index hot_comments in onCommentAction.
		hotAdapter = new CommentAdapter(topicInfo.hot_comments, this, this, 1, topicId);
		hotCommentList.setAdapter(hotAdapter);
		// Page 1 replaces the rows; a later page appends to them.
		if (page == 1) {
			comments.clear();
		}
		if (topicInfo.top_comments != null) {
			comments.addAll(topicInfo.top_comments);
		}
		commentAdapter.notifyDataSetChanged();
		if (!StringUtils.isEmpty(topicInfo.topic.comment_count)) {
			commentCountText.setText(topicInfo.topic.comment_count);
			// For a count of "12", the text reads "12人参与讨论" with the number shown in teal.
			String html = "<font color='#50ccaa'>" + topicInfo.topic.comment_count
					+ "</font>人参与讨论";
			discussCountText.setText(Html.fromHtml(html));
		}
		// A batch of fewer than 20 comments is taken as the last page. The footer is removed here
		// and added back only when page 1 is reloaded after a reply. An empty batch removes it too.
		if (topicInfo.top_comments != null && topicInfo.top_comments.size() < 20) {
			commentList.removeFooterView(loadMoreFooter);
		}
		if (topicInfo.hot_comments != null) {
			// Counts the rows in the hot list itself, not a total from the server.
			hotCountText.setText("" + topicInfo.hot_comments.size());
		}
		// Runs TopicScrollRunnable on the handler 300 ms after the views have been set.
		handler.postDelayed(new TopicScrollRunnable(this), 300L);
		// initViews hides the content until this first fill.
		contentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The key "topic" is the one sendResult maps to message code 1.
	 */
	private void requestTopic() {
		requestParams = new RequestParams();
		requestParams.put("topic_id", topicId);
		requestData("topic", requestParams);
	}

	@Override
	public final void onCommentAction(int position, Object o, int type) {
		// Liking needs a logged-in user. Type 1 indexes hot_comments and any other type indexes
		// comments, the rows shown. position must be valid in that list.
		if (!User.getCurrentUser().logined()) {
			openActivity(LoginActivity.class);
		} else {
			// These are stored before the request goes out, so the answer under code 2 can find
			// the same row.
			clickedPosition = position;
			commentType = type;
			requestParams = new RequestParams();

			if (type == 1) {
				requestParams.put("comment_id",
						topicInfo.hot_comments.get(position).comment_id);
				// Toggles the like: "0" or empty sends v=1, and any other value sends v=0.
				if (StringUtils.isEmpty(topicInfo.hot_comments.get(position).liked) || topicInfo.hot_comments.get(position).liked.equals("0")) {
					requestParams.put("v", "1");
				} else {
					requestParams.put("v", "0");
				}
			} else {
				requestParams.put("comment_id",
						comments.get(position).comment_id);
				if (StringUtils.isEmpty(comments.get(position).liked) || comments.get(position).liked.equals("0")) {
					requestParams.put("v", "1");
				} else {
					requestParams.put("v", "0");
				}
			}
			// Its answer comes back under the key "topic_comment_like", which sendResult maps to
			// code 2.
			postData("topic_comment_like", requestParams);
		}
	}

	@Override
	public final void sendResult(String key, String result) {

		message = new Message();
		if (key.equals("topic")) {
			message.what = 1;
		} else if (key.equals("topic_comment_like")) {
			message.what = 2;
		} else if (key.equals("topic_comment_list")) {
			message.what = 3;
		}
		message.obj = result;
		handler.sendMessage(message);
	}

	@Override
	public void initDatas() {
		shareButton.setImageResource(R.drawable.icon_topic_share);
		topicId = getIntent().getStringExtra("topic_id");

		// The answer is handled later through the handler, after this method has finished.
		requestTopic();

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.view_share_popup, null, false);
		sharePopup = new PopupWindow(layout);
		sharePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		sharePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup receive touches and key events while it is open.
		sharePopup.setFocusable(true);
		// 点击其他地方消失
		layout.setOnTouchListener(new PopupTouchListener(this));
		shareWeiboButton = (TextView) layout
				.findViewById(R.id.share_pop_sina_button);
		shareWeixinButton = (TextView) layout
				.findViewById(R.id.share_pop_wei_button);
		shareMomentsButton = (TextView) layout
				.findViewById(R.id.share_pop_moments_button);
		shareQqButton = (TextView) layout.findViewById(R.id.share_pop_qq_button);
		shareQzoneButton = (TextView) layout
				.findViewById(R.id.share_pop_qzone_button);
		cancelShareButton = (TextView) layout
				.findViewById(R.id.share_pop_cancel_button);

		shareWeiboButton.setText("分享到新浪微博");
		shareWeixinButton.setText("分享给微信好友");
		shareMomentsButton.setText("分享到微信朋友圈");
		shareQqButton.setText("分享给QQ好友");
		shareQzoneButton.setText("分享到QQ空间");
		cancelShareButton.setText("取消");

		// Created here because showTopic and the load-more click both read and change this list.
		comments = new ArrayList<TopicComment>();
		// 2 is the regular list and 1 is the hot list, matching the type values that onCommentAction
		// tells apart.
		commentAdapter = new CommentAdapter(comments, this, this, 2, topicId);
		commentList.setAdapter(commentAdapter);

		requestParams.toString();
	}

	@Override
	public void initViews() {
		// Binds the views only. Data and listeners are set later, in initDatas and setListener.
		backButton = (ImageButton) findViewById(R.id.toolbar_back_button);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		shareButton = (ImageButton) findViewById(R.id.toolbar_right_button);

		titleText = (TextView) findViewById(R.id.topic_title);
		contentText = (TextView) findViewById(R.id.topic_content);
		rewardTitle = (TextView) findViewById(R.id.topic_reward_title);
		rewardDesc = (TextView) findViewById(R.id.topic_reward_desc);
		rewardImage = (ImageView) findViewById(R.id.topic_reward_image);

		giftButton = (Button) findViewById(R.id.topic_gift);
		hotCountText = (TextView) findViewById(R.id.topic_hot_count);
		commentCountText = (TextView) findViewById(R.id.topic_comment_count);
		discussCountText = (TextView) findViewById(R.id.topic_discuss_count);
		replyButton = (TextView) findViewById(R.id.topic_reply_button);
		hotCommentList = (ScrollListView) findViewById(R.id.topic_hot_list);
		commentList = (ScrollListView) findViewById(R.id.topic_comment_list);
		scrollView = (ScrollView) findViewById(R.id.topic_scroll_view);

		hotLayout = (LinearLayout) findViewById(R.id.topic_layout_one);
		contentLayout = (LinearLayout) findViewById(R.id.topic_layout_two);
		// Stays hidden until showTopic has data to show.
		contentLayout.setVisibility(View.GONE);
		lookbookTitle = findViewById(R.id.topic_lookbook_title);
		lookbookList = (ListView) findViewById(R.id.topic_lookbook_list);
		lookbookList.setFocusable(false);

		loadMoreFooter = LayoutInflater.from(this).inflate(
				R.layout.view_lookbook_list_footer, null);
		loadMoreButton = (TextView) loadMoreFooter.findViewById(R.id.button);
		// The footer starts attached. showTopic removes it when a batch is shorter than 20.
		commentList.addFooterView(loadMoreFooter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 回复页面返回
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// Page 1 is reloaded whole, so load-more is offered again; showTopic removes it when
			// page 1 is short.
			page = 1;
			// Removing before adding leaves exactly one footer, whether or not the footer was
			// still attached.
			commentList.removeFooterView(loadMoreFooter);
			commentList.addFooterView(loadMoreFooter);
			requestTopic();
			// The adapters keep showing the old rows until the new page 1 arrives and showTopic
			// refills them.
			hotAdapter.notifyDataSetChanged();
			commentAdapter.notifyDataSetChanged();
		} else if (requestCode == 0 && resultCode == RESULT_CANCELED) {
			return;
		} else {
			// 回调新浪微博
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
			if (tencent != null) {
				Tencent.onActivityResultData(requestCode, resultCode, data, this);
			}
			// Results with these two codes also go to Tencent.handleResultData, on top of the call
			// above.
			if (requestCode == 10100 || requestCode == 10102) {
				Tencent.handleResultData(data, this);
			}
		}
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Load-more asks for the comments older than the last row's comment_time, so comments must
		// not be empty. page goes up right away (for example from 1 to 2), so showTopic will
		// append the batch.
		case R.id.button:
			requestParams = new RequestParams();
			requestParams.put("topic_id", topicId);
			requestParams.put("last", comments.get(comments.size() - 1).comment_time);
			postData("topic_comment_list", requestParams);
			page++;
			break;
		case R.id.toolbar_back_button:
			this.finish();
			break;
		// Replying needs login. Request code 0 brings the result back to the first branch of
		// onActivityResult.
		case R.id.topic_reply_button:
			if (User.getCurrentUser().logined()) {
				intent = new Intent(this, ReplyActivity.class);
				intent.putExtra("topic_id", topicInfo.topic.topic_id);
				intent.putExtra("topic_title", topicInfo.topic.topic_title);
				startActivityForResult(intent, 0);
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		case R.id.toolbar_right_button:
			if (sharePopup != null) {
				sharePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.share_pop_sina_button:
			// With a valid saved token this opens the share screen. Otherwise it starts Weibo
			// sign-in, whose answer reaches onComplete(Bundle), and the user taps share again
			// afterwards.
			if (accessToken != null && accessToken.isSessionValid()) {
				intent = new Intent(this, SinaShareActivity.class);
				intent.putExtra("obj_id", topicInfo.topic.topic_id);
				intent.putExtra("image_url", ApiUrls.imageUrl("df_cafe.jpg"));
				intent.putExtra("title", topicInfo.topic.topic_title + "[一起来参与天天时装的讨论吧]"
						+ ApiUrls.topicUrl(topicInfo.topic.topic_id));
				intent.putExtra("desc", "");
				intent.putExtra("obj_type", "topic");
				intent.putExtra("url", ApiUrls.topicUrl(topicInfo.topic.topic_id));
				startActivity(intent);
			} else {
				ssoHandler = new SsoHandler(this, CysavikApplication.weiboAuthInfo);
				ssoHandler.authorize(this);
			}
			dismissSharePopup();
			break;
		case R.id.share_pop_wei_button:
			// The second argument picks the target: 0 here for a WeChat friend and 1 below for
			// Moments. The static AppConfig fields record what was shared.
			ShareUtils.shareTopic(ApiUrls
					.imageUrl("df_cafe.jpg"), 0, topicInfo.topic.topic_id,
					topicInfo.topic.topic_title);
			AppConfig.shareObjType = "topic";
			AppConfig.shareObjId = topicInfo.topic.topic_id;
			dismissSharePopup();
			break;
		case R.id.share_pop_moments_button:
			ShareUtils.shareTopic(ApiUrls
					.imageUrl("df_cafe.jpg"), 1, topicInfo.topic.topic_id,
					topicInfo.topic.topic_title);
			AppConfig.shareObjType = "topic";
			AppConfig.shareObjId = topicInfo.topic.topic_id;
			dismissSharePopup();
			break;
		case R.id.share_pop_qq_button:
			// The QQ and Qzone branches build the same bundle and differ only in cflag (2 here, 1
			// for Qzone). This activity is the listener, so the outcome arrives at
			// onComplete(Object), onError or onCancel.
			shareParams = new Bundle();
			shareParams.putString("title",
					topicInfo.topic.topic_title);
			shareParams.putString("targetUrl", ApiUrls
					.topicUrl(topicInfo.topic.topic_id));
			shareParams.putString("summary", "一起来参与天天时装的讨论吧");
			shareParams.putString("imageUrl", ApiUrls
					.imageUrl("df_cafe.jpg"));
			shareParams.putString("appName", "天天时装");
			shareParams.putInt("req_type", 1);
			shareParams.putInt("cflag", 2);
			// The Tencent instance is created on first use and then reused.
			if (tencent != null) {
				tencent.shareToQQ(this, shareParams, this);
			} else {
				tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
				tencent.shareToQQ(this, shareParams, this);
			}
			dismissSharePopup();
			break;
		case R.id.share_pop_qzone_button:
			shareParams = new Bundle();
			shareParams.putString("title",
					topicInfo.topic.topic_title);
			shareParams.putString("targetUrl", ApiUrls
					.topicUrl(topicInfo.topic.topic_id));
			shareParams.putString("summary", "一起来参与天天时装的讨论吧");
			shareParams.putString("imageUrl", ApiUrls
					.imageUrl("df_cafe.jpg"));
			shareParams.putString("appName", "天天时装");
			shareParams.putInt("req_type", 1);
			shareParams.putInt("cflag", 1);
			if (tencent != null) {
				tencent.shareToQQ(this, shareParams, this);
			} else {
				tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
				tencent.shareToQQ(this, shareParams, this);
			}
			dismissSharePopup();
			break;
		case R.id.share_pop_cancel_button:
			dismissSharePopup();
			break;
		case R.id.topic_gift:
			intent = new Intent(this, GiftDetailsActivity.class);
			intent.putExtra("topic", topicInfo.topic);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onComplete(Bundle values) {
		// 认证成功，保存Token
		accessToken = Oauth2AccessToken.parseAccessToken(values);
		if (accessToken.isSessionValid()) {
			WeiboTokenStore.saveWeiboToken(this,
					accessToken);
			handler.sendEmptyMessage(6);
		} else {
			String code = values.getString("code", "");
		}
	}

	@Override
	public void onComplete(Object response) {
		if (response == null) {
			ToastUtils.show(this, R.string.share_failed);
		} else {
			try {
				JSONObject json = new JSONObject(response.toString());
				if (json.has("ret")) {
					if (json.getString("ret").equals("0")) {
						ToastUtils.show(this, R.string.share_success);
						CommonUtils.shareToPlatform("qq", "topic", topicInfo.topic.topic_id,
								this);
					} else {
						ToastUtils.show(this, R.string.share_failed);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onError(UiError error) {

	}

	@Override
	public void onWeiboException(WeiboException exception) {

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_topic);
	}

	@Override
	public void setDatas() {
	}

	@Override
	public void setListener() {
		backButton.setOnClickListener(this);
		replyButton.setOnClickListener(this);
		loadMoreButton.setOnClickListener(this);
		giftButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		cancelShareButton.setOnClickListener(this);
		shareQzoneButton.setOnClickListener(this);
		shareQqButton.setOnClickListener(this);
		shareWeiboButton.setOnClickListener(this);
		shareWeixinButton.setOnClickListener(this);
		shareMomentsButton.setOnClickListener(this);

	}

}
