package com.cysavik.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.common.ApiUrls;

/**
 * GoodsListActivity's main-thread steps: 2 shares the listed brand or category to Weibo once a
 * valid token is at hand (the Weibo share screen, with the first goods' cover).
 */
class GoodsListHandler extends Handler {
    private final GoodsListActivity activity;

    GoodsListHandler(GoodsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 2) {
            return;
        }
        Intent intent = new Intent(activity, SinaShareActivity.class);
        intent.putExtra("obj_id", activity.subId);
        intent.putExtra("obj_type", activity.subType);
        intent.putExtra("title", activity.subName);
        intent.putExtra("desc", "");
        intent.putExtra("url", ApiUrls.getShareUrl(activity.subId, activity.subType));
        intent.putExtra("image_url", activity.goodsList.get(0).cover);
        activity.startActivity(intent);
    }
}
