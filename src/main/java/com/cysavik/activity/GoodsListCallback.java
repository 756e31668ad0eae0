/*
 * Handles the text answer of the async HTTP call. onSuccess parses it with Gson into a JSONResult
 * holding a RelatedGoods list, then updates goodsList, currentPage, hasMore and the footer.
 * onFailure only ends the load, and both methods clear activity.loading.
 */
package com.cysavik.activity;

import com.cysavik.model.JSONResult;
import com.cysavik.model.RelatedGoods;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * Answer of one GoodsListActivity "shop_goods_list" page: page 1 replaces the goods, later pages
 * add to them; a full page (20) means more may follow, and the loading footer shows while it does.
 */
class GoodsListCallback extends TextHttpResponseHandler {
    private final GoodsListActivity activity;

    GoodsListCallback(GoodsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        activity.loading = false;
        JSONResult<List<RelatedGoods>> result = null;
        try {
            // A parse error is logged and leaves result null, which is handled below as a failed
            // page.
            result = new Gson().fromJson(responseString, new TypeToken<JSONResult<List<RelatedGoods>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Page 1 is cleared even when the answer fails, so a failed first page leaves the list
        // empty.
        if (activity.page == 1) {
            activity.goodsList.clear();
        }
        if (result != null && result.code == 0 && result.data != null) {
            activity.goodsList.addAll(result.data);
            // currentPage moves to the requested page only on a good answer.
            activity.currentPage = activity.page;
            // Example: 20 goods set hasMore to true; 12 goods set it to false.
            activity.hasMore = result.data.size() >= 20;
        } else {
            activity.hasMore = false;
        }
        activity.setLoadingVisible(activity.hasMore);
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        activity.loading = false;
        // A network failure hides the footer but leaves hasMore, currentPage and the goods as they
        // were.
        activity.setLoadingVisible(false);
    }
}
