package com.cysavik.activity;

import android.view.View;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.model.User;
import com.loopj.android.http.RequestParams;
import com.zalnera.base.util.StringUtils;

/**
 * Answers one reply of a topic comment (opened from CommentReplyActivity with its comment_id and
 * writer's username): the answer screen of ReplyActivity, posting "topic_comment" with
 * reply_comment_id; the topic and thread are the replied comment's.
 */
public class ComReplyActivity extends ReplyActivity {

    @Override
    public void initDatas() {
        super.initDatas();
        ((TextView) findViewById(R.id.tv_topic_title)).setText("回复 " + getIntent().getStringExtra("username"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_submit && User.getCurrentUser().logined()
                && !StringUtils.isEmpty(commentInput.getText().toString())) {
            requestParams = new RequestParams();
            requestParams.put("reply_comment_id", getIntent().getStringExtra("comment_id"));
            requestParams.put("comment", commentInput.getText().toString());
            postRequest("topic_comment", requestParams);
        } else {
            super.onClick(v);
        }
    }
}
