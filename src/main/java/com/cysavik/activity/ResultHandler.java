/*
 * Dispatches TopicActivity's background answers by msg.what on the handler's thread, rewriting the
 * activity's shared topicInfo and comment lists and then rebinding the views through showTopic or
 * the two comment adapters. Case 6 runs before the try block; in the other cases any parse or cast
 * error is only logged, so a malformed answer leaves the screen as it was.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cysavik.model.JSONResult;
import com.cysavik.model.LookbookSimple;
import com.cysavik.model.TopicComment;
import com.cysavik.model.TopicInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.common.ApiUrls;

/**
 * Main-thread answers of TopicActivity: 1 the topic (bound by showTopic; its lookbooks become
 * rows of title = brief), 2 a like (the liked comment takes the new state and count), 3 the next
 * page of comments (appended by showTopic), 6 a Weibo sign-in that went through (the share opens).
 */
class ResultHandler extends Handler {
    private final TopicActivity activity;

    ResultHandler(TopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Case 6 uses no message body, only the loaded topic's id and title.
        if (msg.what == 6) {
            Intent intent = new Intent(activity, SinaShareActivity.class);
            intent.putExtra("obj_id", activity.topicInfo.topic.topic_id);
            intent.putExtra("image_url", ApiUrls.imageUrl("df_cafe.jpg"));
            // The shared title joins the topic title, a fixed invitation and the topic's web
            // address; url carries the same address on its own.
            intent.putExtra("title", activity.topicInfo.topic.topic_title + "[一起来参与天天时装的讨论吧]"
                    + ApiUrls.topicUrl(activity.topicInfo.topic.topic_id));
            intent.putExtra("desc", "");
            intent.putExtra("obj_type", "topic");
            intent.putExtra("url", ApiUrls.topicUrl(activity.topicInfo.topic.topic_id));
            activity.startActivity(intent);
            return;
        }
        try {
            if (msg.what == 1) {
                JSONResult<TopicInfo> result = new Gson().fromJson((String) msg.obj, new TypeToken<JSONResult<TopicInfo>>() {
                }.getType());
                // A failed or partial answer returns without touching topicInfo, so the previous
                // topic stays shown.
                if (result == null || result.code != 0 || result.data == null || result.data.topic == null) {
                    return;
                }
                List<LookbookSimple> lookbooks = new ArrayList<LookbookSimple>();
                if (result.data.lookbooks != null) {
                    // Gson leaves these lookbooks untyped, so each is read as a map by key;
                    // String.valueOf turns a missing key into the text "null" rather than failing,
                    // and a non-map entry throws and is caught below.
                    for (Object o : result.data.lookbooks) {
                        LookbookSimple lookbook = new LookbookSimple();
                        lookbook.lookbook_id = String.valueOf(((Map) o).get("lookbook_id"));
                        lookbook.lookbook_title = String.valueOf(((Map) o).get("lookbook_brief"));
                        lookbooks.add(lookbook);
                    }
                }
                // The raw list is replaced with the LookbookSimple rows before showTopic reads it.
                result.data.lookbooks = lookbooks;
                activity.topicInfo = result.data;
                activity.showTopic();
            } else if (msg.what == 2) {
                JSONResult<Map<String, String>> result = new Gson().fromJson((String) msg.obj, new TypeToken<JSONResult<Map<String, String>>>() {
                }.getType());
                if (result == null || result.code != 0 || result.data == null) {
                    return;
                }
                // clickedPosition indexes hot_comments when commentType is 1 and the regular
                // comments otherwise; the served like state is written into that comment in
                // memory.
                TopicComment comment = activity.commentType == 1 ? activity.topicInfo.hot_comments.get(activity.clickedPosition)
                        : activity.comments.get(activity.clickedPosition);
                comment.liked = result.data.get("liked");
                comment.like_count = result.data.get("like_count");
                // Both adapters are refreshed because the changed comment may belong to either
                // list.
                activity.hotAdapter.notifyDataSetChanged();
                activity.commentAdapter.notifyDataSetChanged();
            } else if (msg.what == 3) {
                JSONResult<List<TopicComment>> result = new Gson().fromJson((String) msg.obj, new TypeToken<JSONResult<List<TopicComment>>>() {
                }.getType());
                if (result == null || result.code != 0 || result.data == null) {
                    return;
                }
                // The served page is stored as top_comments before showTopic rebinds the screen.
                activity.topicInfo.top_comments = result.data;
                activity.showTopic();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
