/*
 * Applies one topic_list reply to TopiclistActivity's state. loading is cleared first, so another
 * page can be requested. The topics are then rebuilt or extended, and hasMore and the footer are
 * updated before the adapter is notified. currentPage is the page that was requested and page is
 * the last one that loaded, so page moves only on a good answer.
 */
package com.cysavik.activity;

import com.cysavik.model.JSONResult;
import com.cysavik.model.TopicList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * Answer of one TopiclistActivity "topic_list" page: page 1 replaces the topics, later pages add
 * to them; a full page (20) means more may follow, and the footer shows while it does.
 */
class TopicListCallback extends TextHttpResponseHandler {
    private final TopiclistActivity activity;

    TopicListCallback(TopiclistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        activity.loading = false;
        JSONResult<List<TopicList>> result = null;
        try {
            result = new Gson().fromJson(responseString, new TypeToken<JSONResult<List<TopicList>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list is cleared for page 1 even when the answer is bad, so a failed first page
        // leaves an empty list.
        if (activity.currentPage == 1) {
            activity.topics.clear();
        }
        if (result != null && result.code == 0 && result.data != null) {
            activity.topics.addAll(result.data);
            activity.page = activity.currentPage;
            // 20 or more rows set hasMore to true; 7 rows or an empty list end paging.
            activity.hasMore = result.data.size() >= 20;
        } else {
            activity.hasMore = false;
        }
        activity.setFooterVisible(activity.hasMore);
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A network failure keeps the topics, page and hasMore as they were and only hides the
        // footer.
        activity.loading = false;
        activity.setFooterVisible(false);
    }
}
