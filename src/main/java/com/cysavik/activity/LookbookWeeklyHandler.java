/*
 * Runs two kinds of work from Lookbook_list_weeklyActivity on the Handler's thread, chosen by
 * msg.what. For 2 it posts a status built from the activity's week through Weibo's StatusesAPI,
 * and the result goes to the activity's weiboRequestListener. For 1 it parses msg.obj as a JSON
 * list of lookbooks and installs a new list and adapter. Any other value is ignored.
 */
package com.cysavik.activity;

import android.os.Handler;
import android.os.Message;

import com.cysavik.model.JSONResult;
import com.cysavik.model.Lookbook;
import com.cysavik.model.LookbookList;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.openapi.StatusesAPI;

import java.util.List;

import app.adapter.LookbookListAdapter;
import app.calendar.WeiboTokenStore;
import app.common.ApiUrls;

/**
 * Main-thread work of Lookbook_list_weeklyActivity: "lookbook_list_weekly" (what 1) fills the list
 * with the weekly's lookbooks; what 2 posts the weekly to Weibo with the saved token.
 */
class LookbookWeeklyHandler extends Handler {
    private final Lookbook_list_weeklyActivity activity;

    LookbookWeeklyHandler(Lookbook_list_weeklyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The token is reloaded from WeiboTokenStore on every post instead of being kept here.
        if (msg.what == 2) {
            // The status text is a fixed prefix, the weekly's title, a space and the topic URL
            // built from the week's id.
            new StatusesAPI(activity, "YOUR_WEIBO_APP_KEY", WeiboTokenStore.loadWeiboToken(activity)).update(
                    "推荐潮流志精彩专题:" + activity.week.title + " " + ApiUrls.buildTopicUrl(activity.week.id), null, null,
                    activity.weiboRequestListener);
            return;
        }
        if (msg.what != 1) {
            return;
        }
        try {
            // msg.obj must be the response text as a String for message 1.
            JSONResult<List<Lookbook>> result = new Gson().fromJson((String) msg.obj,
                    new TypeToken<JSONResult<List<Lookbook>>>() {
                    }.getType());
            if (result != null && result.code == 0 && result.data != null) {
                // Each successful message builds a fresh LookbookList and adapter, replacing the
                // previous ones rather than adding to them.
                activity.lookbookList = new LookbookList();
                activity.lookbookList.lookbooks = result.data;
                activity.adapter = new LookbookListAdapter(activity, result.data);
                activity.lookbookListView.setAdapter(activity.adapter);
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }
}
