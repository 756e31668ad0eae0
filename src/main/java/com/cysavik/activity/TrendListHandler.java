package com.cysavik.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cysavik.model.JSONResult;
import com.cysavik.model.Trend;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.openapi.StatusesAPI;

import java.util.List;

import app.calendar.WeiboTokenStore;
import app.common.ApiUrls;

/**
 * Main-thread work of Trend_listActivity: "trend_list" (what 1) fills the list with the page that
 * was asked for (page 1 replaces it) and moves on to the next page while pages come back full;
 * what 2 posts the cookbook or category to Weibo with the saved token.
 */
class TrendListHandler extends Handler {
    /** Rows of a full page of trend_list. */
    private static final int PAGE_SIZE = 20;

    private final Trend_listActivity activity;

    TrendListHandler(Trend_listActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            String text = activity.cookbook != null
                    ? "推荐#潮流衣橱#趋势指南:" + activity.cookbook.title + " " + activity.cookbook.subtitle + " " + ApiUrls.buildTrendCookbookUrl(activity.cookbook.id)
                    : "推荐#潮流衣橱#趋势指南:" + activity.category.title + " " + activity.category.subtitle + " " + ApiUrls.buildTrendStyleUrl(activity.category.id);
            new StatusesAPI(activity, "YOUR_WEIBO_APP_KEY", WeiboTokenStore.loadWeiboToken(activity)).update(text, null, null,
                    activity.weiboRequestListener);
            return;
        }
        if (msg.what != 1) {
            return;
        }
        activity.refreshView.onHeaderRefreshComplete();
        activity.refreshView.onFooterRefreshComplete();
        try {
            JSONResult<List<Trend>> result = new Gson().fromJson((String) msg.obj,
                    new TypeToken<JSONResult<List<Trend>>>() {
                    }.getType());
            if (result == null || result.code != 0 || result.data == null) {
                return;
            }
            if (activity.page == 1) {
                activity.trendList.clear();
            }
            activity.trendList.addAll(result.data);
            activity.trendAdapter.notifyDataSetChanged();
            boolean more = result.data.size() >= PAGE_SIZE;
            if (more) {
                activity.page++;
            }
            activity.footerView.setVisibility(more ? View.VISIBLE : View.GONE);
            activity.footerProgress.setVisibility(more ? View.VISIBLE : View.GONE);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }
}
