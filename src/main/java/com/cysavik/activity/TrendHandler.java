/*
 * Handles two messages for Trend_infoActivity on the looper of the thread that created it. What 2
 * posts a Weibo status with the trend's season and detail link, using the stored token and the
 * activity's listener for the answer. What 1 parses the trend_info JSON and builds a TrendInfo
 * whose detail keeps the author id and one LookbookPhoto per photo. It stores that TrendInfo on
 * the activity, fills the text views and sets a TrendDataLoader over the photos on the list. A bad
 * body or a non-zero code leaves the screen unchanged.
 */
package com.cysavik.activity;

import android.os.Handler;
import android.os.Message;

import com.cysavik.adapter.TrendDataLoader;
import com.cysavik.model.JSONResult;
import com.cysavik.model.LookbookPhoto;
import com.cysavik.model.Photo;
import com.cysavik.model.Trend;
import com.cysavik.model.TrendInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.calendar.WeiboTokenStore;
import app.common.ApiUrls;

/**
 * Main-thread work of Trend_infoActivity: "trend_info" (what 1) shows the trend's title, text,
 * season, author, date and photos; what 2 posts the trend to Weibo with the saved token.
 */
class TrendHandler extends Handler {
    private final Trend_infoActivity activity;

    /**
     * No looper is given, so the handler must be created on a thread that has one.
     */
    TrendHandler(Trend_infoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2) {
            new StatusesAPI(activity, "YOUR_WEIBO_APP_KEY", WeiboTokenStore.loadWeiboToken(activity)).update(
                    "推荐星衣坊趋势:" + activity.season + " " + ApiUrls.buildTrendDetailUrl(activity.trendId), null, null,
                    activity.weiboListener);
            return;
        }
        if (msg.what != 1) {
            return;
        }
        try {
            JSONResult<Trend> result = new Gson().fromJson((String) msg.obj, new TypeToken<JSONResult<Trend>>() {
            }.getType());
            if (result == null || result.code != 0 || result.data == null) {
                return;
            }
            Trend trend = result.data;
            TrendInfo info = new TrendInfo();
            info.detail = new TrendInfo.Detail();
            info.detail.uid = trend.user_id;
            // Created even when the trend has no photos, so the loader always gets a non-null
            // list, possibly empty.
            info.detail.photos = new ArrayList();
            if (trend.photos != null) {
                for (Photo photo : trend.photos) {
                    LookbookPhoto item = new LookbookPhoto();
                    item.photoId = photo.photo_id;
                    item.lookbookId = photo.lookbook_id;
                    item.imageUrl = photo.photo;
                    info.detail.photos.add(item);
                }
            }
            activity.trendInfo = info;
            activity.subtitleText.setText(trend.title);
            activity.contentText.setText(trend.content);
            activity.seasonText.setText(trend.season);
            activity.userNameText.setText(trend.user_name);
            // create_time is read as seconds and multiplied by 1000 to get milliseconds; for
            // example, "1500000000" becomes 1500000000000, which is formatted as a yyyy-MM-dd day.
            if (!StringUtils.isEmpty(trend.create_time)) {
                activity.createTimeText.setText(TimeUtils.getTime(Long.parseLong(trend.create_time) * 1000, new SimpleDateFormat("yyyy-MM-dd")));
            }
            // A new loader is set on each answer, so the list shows only this trend's photos
            // rather than adding them to earlier ones.
            activity.trendDataLoader = new TrendDataLoader(info.detail.photos, activity);
            activity.listView.setAdapter(activity.trendDataLoader);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }
}
