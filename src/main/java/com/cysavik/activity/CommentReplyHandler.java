package com.cysavik.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.cysavik.model.JSONResult;
import com.cysavik.model.TopicComment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.ToastUtils;

import java.util.List;
import java.util.Map;

/**
 * Main-thread answers of CommentReplyActivity: 1 the replies (the list shows them), 2 a like of
 * the comment (its state and count are redrawn), 3 a reply sent (the box empties and the replies
 * reload), 4 a reply deleted (reload), 5 a report taken, 6 the comment deleted (the screen closes
 * with RESULT_OK). A refused request shows the server's message.
 */
class CommentReplyHandler extends Handler {
    private final CommentReplyActivity activity;

    CommentReplyHandler(CommentReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        JSONResult<Object> result;
        try {
            result = new Gson().fromJson((String) msg.obj, new TypeToken<JSONResult<Object>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (result == null) {
            return;
        }
        if (result.code != 0) {
            ToastUtils.show(activity, result.msg == null ? "操作失败" : result.msg);
            return;
        }
        Gson gson = new Gson();
        switch (msg.what) {
            case 1:
                List<TopicComment> replies = gson.fromJson(gson.toJson(result.data), new TypeToken<List<TopicComment>>() {
                }.getType());
                activity.comments.clear();
                if (replies != null) {
                    activity.comments.addAll(replies);
                }
                activity.commentAdapter.notifyDataSetChanged();
                break;
            case 2:
                Map<String, String> like = gson.fromJson(gson.toJson(result.data), new TypeToken<Map<String, String>>() {
                }.getType());
                activity.comment.liked = like.get("liked");
                activity.comment.like_count = like.get("like_count");
                activity.refreshLikeState();
                break;
            case 3:
                activity.inputEdit.setText("");
                activity.ResumeDatas();
                break;
            case 4:
                activity.ResumeDatas();
                break;
            case 5:
                ToastUtils.show(activity, "举报成功");
                break;
            case 6:
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            default:
                break;
        }
    }
}
