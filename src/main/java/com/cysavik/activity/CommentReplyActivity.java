/*
 * Shows one topic comment as the header of a reply list, and lets the user reply to it, like it,
 * and delete or report it or its replies. initDatas reads the comment and topic id from the
 * intent, fills the header, and builds two bottom popups: a per-reply menu opened by long-pressing
 * a list row, and a "more" menu for the header comment. Every server action goes through
 * submitData or loadData under an action name, and onResponse maps that name to a numeric code and
 * hands the raw JSON to the handler. replyToCommentId, selectedPosition and deleteRequested are
 * shared between the click handlers and onResponse, and they carry the context of the last action.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.adapter.CommentListAdapter;
import com.cysavik.base.activity.BaseActivity;
import app.calendar.ImageOptions;
import com.cysavik.model.JSONResult;
import com.cysavik.model.TopicComment;
import com.cysavik.model.User;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.TimeUtils;
import com.zalnera.base.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题评论回复页
 */
public class CommentReplyActivity
        extends BaseActivity
        implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private ImageButton backButton;
    private TextView titleView;

    private View headerView;
    private ImageButton moreButton;

    EditText inputEdit;
    private Button submitButton;
    private ListView listView;

    ImageView avatarView;
    TextView contentView;
    TextView likeCountView;
    TextView userNameView;
    TextView timeView;
    TextView replyCountView;
    View dividerView;

    //评论回复
    List<TopicComment> comments;
    CommentListAdapter commentAdapter;
    PopupWindow replyMenuPopup;
    private TextView replyActionText;
    private CharSequence replyActionLabel;
    private TextView reportText;
    private TextView cancelText;
    private View reportDivider;
    private View replyDivider;
    /**
     * ListView position of the last long-pressed row; since the header takes position 0, the reply
     * it stands for is comments.get(selectedPosition - 1).
     */
    private int selectedPosition;
    PopupWindow moreMenuPopup;
    private TextView copyText;
    private TextView deleteText;
    private TextView cancelMoreText;
    private View deleteDivider;
    private View copyDivider;

    JSONResult<Object> replyResult;
    private Message message;
    private Handler handler = new CommentReplyHandler(this);
    /**
     * Set only when the header comment itself is deleted, so onResponse can tell that delete (code
     * 6) from a reply delete (code 4); it is cleared when that response arrives.
     */
    private boolean deleteRequested = false;

    private String topicId;// 当前专题id
    /**
     * Starts as the header comment's id and is reset to it whenever the header row is tapped; the
     * submit branch compares it with that id to pick the request parameter name.
     */
    private String replyToCommentId;//当前回复的评论id
    TopicComment comment;//需要回复的评论


    @Override
    public void initViews() {
        backButton = (ImageButton) findViewById(R.id.nav_back_btn);
        titleView = (TextView) findViewById(R.id.nav_title);
        moreButton = (ImageButton) findViewById(R.id.nav_more_btn);
        inputEdit = (EditText) findViewById(R.id.reply_input_edit);
        listView = (ListView) findViewById(R.id.reply_listview);
        submitButton = (Button) findViewById(R.id.reply_submit_btn);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_comment_reply);
    }

    @Override
    public void initDatas() {

        // The "comment" extra is required: without it comment is null and the dereference just
        // below throws.
        comment = getIntent().getParcelableExtra("comment");
        topicId = getIntent().getStringExtra("topic_id");

        replyToCommentId = comment.comment_id;

        moreButton.setImageResource(R.drawable.icon_action);

        //获取头部视图
        headerView = LayoutInflater.from(this).inflate(R.layout.header_reply_list, null);
        avatarView = (ImageView) headerView.findViewById(R.id.user_avatar_img);
        contentView = (TextView) headerView.findViewById(R.id.comment_content_tv);
        likeCountView = (TextView) headerView.findViewById(R.id.reply_like_count_tv);
        userNameView = (TextView) headerView.findViewById(R.id.comment_username_tv);
        timeView = (TextView) headerView.findViewById(R.id.comment_time_tv);
        replyCountView = (TextView) headerView.findViewById(R.id.reply_count_tv);
        dividerView = headerView.findViewById(R.id.section_divider);
        dividerView.setVisibility(View.VISIBLE);

        // Attached before setAdapter below, which older platform versions require for
        // addHeaderView; it makes the header row position 0 and shifts every reply row by one.
        listView.addHeaderView(headerView);

        if (!StringUtils.isEmpty(comment.avatar)) {
            ImageLoader.getInstance().displayImage(comment.avatar, avatarView,
                    ImageOptions.createRoundedOptions(80));
        }
        if (!StringUtils.isEmpty(comment.comment)) {
            contentView.setText(comment.comment);
        }
        if (!StringUtils.isEmpty(comment.user_name)) {
            userNameView.setText(comment.user_name);
            inputEdit.setHint("回复 " + comment.user_name);
        }
        if (!StringUtils.isEmpty(comment.reply_time)) {
            timeView.setText(TimeUtils.getdate(comment.reply_time));
        }
        if (!StringUtils.isEmpty(comment.reply_count)) {
            // A count of "0" clears the field rather than showing a zero; an empty count leaves
            // the layout's text untouched.
            if (comment.reply_count.equals("0")) {
                replyCountView.setText("");
            } else {
                replyCountView.setText(comment.reply_count);
            }
        }

        refreshLikeState();

        // The adapter holds this list, which starts empty, so no reply rows show until it is
        // filled.
        comments = new ArrayList<TopicComment>();
        commentAdapter = new CommentListAdapter(comments, this);
        listView.setAdapter(commentAdapter);

        //回复编辑菜单
        View replyPopupView = getLayoutInflater().inflate(R.layout.popup_comment_reply, null, false);
        replyMenuPopup = new PopupWindow(replyPopupView);
        replyMenuPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        replyMenuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        replyMenuPopup.setFocusable(true);
        replyPopupView.setOnTouchListener(new ReplyPopupTouchListener(this));
        replyActionText = (TextView) replyPopupView.findViewById(R.id.reply_action_tv);
        // The layout's original label is saved so onItemLongClick can restore it after switching
        // the text to "删除" for the user's own reply.
        replyActionLabel = replyActionText.getText();
        reportText = (TextView) replyPopupView.findViewById(R.id.report_text_tv);
        cancelText = (TextView) replyPopupView.findViewById(R.id.popup_cancel_tv);
        reportDivider = replyPopupView.findViewById(R.id.report_divider);
        replyDivider = replyPopupView.findViewById(R.id.reply_divider);


        //回复右上方更多
        View morePopupView = getLayoutInflater().inflate(R.layout.popup_reply_more, null, false);

        moreMenuPopup = new PopupWindow(morePopupView);
        moreMenuPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        moreMenuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        moreMenuPopup.setFocusable(true);
        morePopupView.setOnTouchListener(new MorePopupTouchListener(this));
        copyText = (TextView) morePopupView.findViewById(R.id.reply_copy_tv);
        deleteText = (TextView) morePopupView.findViewById(R.id.reply_delete_tv);
        cancelMoreText = (TextView) morePopupView.findViewById(R.id.reply_cancel_tv);
        deleteDivider = morePopupView.findViewById(R.id.reply_delete_divider);
        copyDivider = morePopupView.findViewById(R.id.popup_copy_divider);

        //隐藏复制按钮
        copyText.setVisibility(View.GONE);
        copyDivider.setVisibility(View.GONE);

        // The more-menu entry becomes a real delete only for the author of the header comment; for
        // anyone else it keeps its layout text, and onClick sends a report instead because that
        // branch keys on the text "删除".
        if (User.getCurrentUser().logined()) {
            if (comment.user_id.equals(User.getCurrentUser().getUserId())) {
                deleteText.setText("删除");
            }
        }
    }

    /**
     * Uses the liked icon only when liked is exactly "1" and the unliked one otherwise, drawn
     * above the count; setBounds is needed because setCompoundDrawables draws with the bounds it
     * is given. An empty like_count leaves the previous text.
     */
    final void refreshLikeState() {
        Drawable drawable;
        if (!StringUtils.isEmpty(comment.liked) && comment.liked.equals("1")) {
            drawable = getResources().getDrawable(R.drawable.reply_liked);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            likeCountView.setCompoundDrawables(null, drawable, null, null);
        } else {
            drawable = getResources().getDrawable(R.drawable.reply_like);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            likeCountView.setCompoundDrawables(null, drawable, null, null);
        }
        if (!StringUtils.isEmpty(comment.like_count)) {
            likeCountView.setText(comment.like_count);
        }
    }

    @Override
    public void setListener() {
        // Every click routes to this activity's onClick, dispatched by view id; the popup item
        // views are created in initDatas, which must run first or these calls dereference null.
        backButton.setOnClickListener(this);
        likeCountView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        cancelText.setOnClickListener(this);
        replyActionText.setOnClickListener(this);
        reportText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        cancelMoreText.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reply_cancel_tv:
                dismissPopups();
                break;
            case R.id.reply_delete_tv:

                // The action follows the button text: "删除" deletes the header comment and flags
                // deleteRequested, while any other text reports the header comment.
                if (deleteText.getText().toString().equals("删除")) {
                    requestParams = new RequestParams();
                    requestParams.put("comment_id", replyToCommentId);
                    deleteRequested = true;
                    submitData("topic_comment_delete", requestParams);
                } else {
                    requestParams = new RequestParams();
                    requestParams.put("obj_type", 5);
                    requestParams.put("obj_id", replyToCommentId);
                    if (User.getCurrentUser().logined()) {
                        requestParams.put("uid", User.getCurrentUser().getUserId());
                    }
                    submitData("report", requestParams);
                }
                dismissPopups();
                break;
            case R.id.reply_like_count_tv:
                // A logged-out user is sent to login and no like request is made.
                if (!User.getCurrentUser().logined()) {
                    openActivity(LoginActivity.class);
                    break;
                }
                requestParams = new RequestParams();
                requestParams.put("comment_id", comment.comment_id);
                // Sends the opposite of the current state: v=1 when liked is "0" or empty, v=0 for
                // any other value.
                if (StringUtils.isEmpty(comment.liked) || comment.liked.equals("0")) {
                    requestParams.put("v", "1");
                } else {
                    requestParams.put("v", "0");
                }
                submitData("topic_comment_like", requestParams);

                break;
            case R.id.report_text_tv:
                //举报评论
                requestParams = new RequestParams();
                requestParams.put("obj_type", 5);
                // selectedPosition - 1 maps the list row back to the reply list; a long press on
                // row 3 reports comments.get(2).
                requestParams.put("obj_id", comments.get(selectedPosition - 1).comment_id);
                if (User.getCurrentUser().logined()) {
                    requestParams.put("uid", User.getCurrentUser().getUserId());
                }
                submitData("report", requestParams);
                dismissPopups();
                break;
            case R.id.reply_action_tv:
                // The label was set in onItemLongClick: "删除" for the user's own reply, and
                // otherwise the saved label, which opens ComReplyActivity to answer that reply.
                if (replyActionText.getText().toString().equals("删除")) {
                    //删除回复
                    requestParams = new RequestParams();
                    requestParams.put("comment_id", comments.get(selectedPosition - 1).comment_id);
                    submitData("topic_comment_delete", requestParams);
                } else {
                    targetIntent = new Intent(this, ComReplyActivity.class);
                    targetIntent.putExtra("comment_id", comments.get(selectedPosition - 1).comment_id);
                    targetIntent.putExtra("username", comments.get(selectedPosition - 1).user_name);
                    startActivity(targetIntent);
                }

                dismissPopups();
                break;

            case R.id.popup_cancel_tv:
                //关闭回复编辑菜单
                dismissPopups();
                break;
            case R.id.nav_back_btn:
                // Leaving by the back button reports RESULT_CANCELED to the caller.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.reply_submit_btn:

                if (!User.getCurrentUser().logined()) {
                    openActivity(LoginActivity.class);
                    break;
                }

                // Empty input shows a toast and sends nothing.
                if (StringUtils.isEmpty(inputEdit.getText().toString())) {
                    ToastUtils.show(this, "输入回复内容");
                    break;
                }

                requestParams = new RequestParams();
                requestParams.put("topic_id", topicId);
                requestParams.put("comment", inputEdit.getText().toString());

                // Replying to the header comment sends its id as pcomment_id, and any other target
                // goes as reply_comment_id; for example, when replyToCommentId equals
                // comment.comment_id, only pcomment_id is set.
                if (replyToCommentId.equals(comment.comment_id)) {
                    requestParams.put("pcomment_id", comment.comment_id);
                } else {
                    requestParams.put("reply_comment_id", replyToCommentId);
                }
                submitData("topic_comment", requestParams);
                break;

            case R.id.nav_more_btn:
                if (moreMenuPopup != null) {
                    moreMenuPopup.showAtLocation(getCurrentFocus(), Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.user_avatar_img: {
                Intent intent = new Intent(this, UserHomeActivity.class);
                intent.putExtra("uid", comment.user_id);
                startActivity(intent);

                break;
            }
            default:
                break;
        }
    }

    /**
     * Closes whichever of the two menus is open and leaves a closed one alone, so every menu
     * action can end with this call.
     */
    private void dismissPopups() {
        if (replyMenuPopup != null && replyMenuPopup.isShowing()) {
            replyMenuPopup.dismiss();
        }
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        }
    }

    @Override
    public void setDatas() {
    }

    @Override
    public void ResumeDatas() {
        //刷新评论列表
        requestParams = new RequestParams();
        // Requests the reply thread for the header comment each time ResumeDatas runs; the answer
        // comes back through onResponse as code 1.
        requestParams.put("comment_id", comment.comment_id);
        loadData("topic_comment_show", requestParams);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only the header row changes the target: tapping it points the reply back at the header
        // comment and restores the hint, while taps on reply rows do nothing here.
        if (position == 0) {
            inputEdit.setHint("回复 " + comment.user_name);
            replyToCommentId = comment.comment_id;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        selectedPosition = position;

        // The header row gets no menu. For a reply row the menu is first reset to report plus the
        // saved label; then, if the logged-in user wrote that reply, report is hidden and the
        // label becomes "删除".
        if (position != 0) {

            reportDivider.setVisibility(View.VISIBLE);
            reportText.setVisibility(View.VISIBLE);
            replyActionText.setText(replyActionLabel);
            if (User.getCurrentUser().logined()) {
                if (comments.get(position - 1).user_id.equals(User.getCurrentUser().getUserId())) {
                    reportDivider.setVisibility(View.GONE);
                    reportText.setVisibility(View.GONE);
                    replyActionText.setText("删除");
                }
            }
            if (replyMenuPopup != null) {
                replyMenuPopup.showAtLocation(getCurrentFocus(), Gravity.BOTTOM, 0, 0);
            }
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public final void onResponse(String action, String jsonStr) {
        // Maps the action to a code: show 1, like 2, post 3, reply delete 4, report 5, header
        // delete 6, and any other action leaves what at 0. For example, topic_comment_delete with
        // deleteRequested true gives 6 and clears the flag. The JSON goes unparsed in obj.
        message = new Message();
        if (action.equals("topic_comment_show")) {
            message.what = 1;
        } else if (action.equals("topic_comment_like")) {
            message.what = 2;
        } else if (action.equals("topic_comment")) {
            message.what = 3;
        } else if (action.equals("topic_comment_delete") && !deleteRequested) {
            message.what = 4;
        } else if (action.equals("report")) {
            message.what = 5;
        } else if (action.equals("topic_comment_delete") && deleteRequested) {
            message.what = 6;
            deleteRequested = false;
        }
        message.obj = jsonStr;
        handler.sendMessage(message);
    }
}
