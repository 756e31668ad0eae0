/*
 * Handles the shop_rec_goods reply for ShopActivity. On code 0, the activity's related goods and
 * banner views are rebuilt from data.top, and its goods list is refilled from data.more. A new
 * ShopPagerAdapter is set because the banner's page views were replaced; the goods list only needs
 * notifyDataSetChanged. A failed request or an unparsable body leaves the screen as it was.
 */
package com.cysavik.activity;

import android.widget.ImageView;

import com.cysavik.model.JSONResult;
import com.cysavik.model.shop_rec_goods;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

/**
 * Answer of ShopActivity's "shop_rec_goods": the top goods become the banner pages (their
 * covers), the other recommended goods the rows of the list.
 */
class ShopRecommendCallback extends TextHttpResponseHandler {
    private final ShopActivity activity;

    ShopRecommendCallback(ShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JSONResult<shop_rec_goods> result;
        try {
            result = new Gson().fromJson(responseString, new TypeToken<JSONResult<shop_rec_goods>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (result == null || result.code != 0 || result.data == null) {
            return;
        }
        // Both lists are cleared before refilling, so a repeated request does not append
        // duplicates; relatedGoods and pageViews stay index-aligned, with banner page i showing
        // top goods i.
        activity.relatedGoods.clear();
        activity.pageViews.clear();
        if (result.data.top != null) {
            activity.relatedGoods.addAll(result.data.top);
            for (int i = 0; i < result.data.top.size(); i++) {
                ImageView cover = new ImageView(activity);
                ImageLoader.getInstance().displayImage(result.data.top.get(i).cover, cover);
                activity.pageViews.add(cover);
            }
        }
        // Runs even when top is null, giving an empty banner instead of the previous pages.
        activity.pageAdapter = new ShopPagerAdapter(activity.pageViews);
        activity.bannerPager.setAdapter(activity.pageAdapter);
        activity.goodsList.clear();
        if (result.data.more != null) {
            activity.goodsList.addAll(result.data.more);
        }
        activity.goodsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    }
}
