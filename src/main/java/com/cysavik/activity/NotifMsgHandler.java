/*
 * Applies NotifMsgActivity's network answers, chosen by msg.what, with msg.obj holding the
 * response text. Code 3 marks the notification at activity.position as read. Codes 1 and 2 end the
 * refresh animation, fill the notification or message list according to activity.page, set the
 * "more" footer and refresh the matching adapter.
 */
package com.cysavik.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cysavik.model.DFMessage;
import com.cysavik.model.JSONResult;
import com.cysavik.model.NotifItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Main-thread answers of NotifMsgActivity: 1 a page of notifications, 2 a page of messages (page 1
 * replaces the tab's list, later pages add to it; the loading footer stays while a full page of 20
 * came), 3 a notification marked read (its row shows it).
 */
class NotifMsgHandler extends Handler {
    private final NotifMsgActivity activity;

    NotifMsgHandler(NotifMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // activity.position must still point at the tapped notification when this answer arrives.
        if (msg.what == 3) {
            JSONResult<Object> result = new Gson().fromJson((String) msg.obj, new TypeToken<JSONResult<Object>>() {
            }.getType());
            if (result != null && result.code == 0) {
                ((NotifItem) activity.notifications.get(activity.position)).isRead = "1";
                activity.notifAdapter.notifyDataSetChanged();
            }
            return;
        }
        if (msg.what != 1 && msg.what != 2) {
            return;
        }
        // Called for every list answer, even when parsing fails, so the pull animation always
        // stops.
        activity.refreshList.onRefreshComplete();
        List page = null;
        try {
            // The element type depends on the code: NotifItem for 1, DFMessage for 2.
            JSONResult<List> result = new Gson().fromJson((String) msg.obj, msg.what == 1
                    ? new TypeToken<JSONResult<List<NotifItem>>>() {
                    }.getType()
                    : new TypeToken<JSONResult<List<DFMessage>>>() {
                    }.getType());
            // A non-zero code or a failed parse leaves page null.
            if (result != null && result.code == 0) {
                page = result.data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List list = msg.what == 1 ? activity.notifications : activity.messages;
        // On page 1 the list is cleared even when page is null, so a failed first page leaves the
        // tab empty.
        if (activity.page == 1) {
            list.clear();
        }
        if (page != null) {
            list.addAll(page);
        }
        // A full page means more may follow. 20 items keep the footer; 13 items, or a failure,
        // hide it.
        boolean more = page != null && page.size() >= 20;
        activity.footerView.setVisibility(more ? View.VISIBLE : View.GONE);
        activity.footerProgress.setVisibility(more ? View.VISIBLE : View.GONE);
        if (msg.what == 1) {
            activity.notifAdapter.notifyDataSetChanged();
        } else {
            activity.msgAdapter.notifyDataSetChanged();
        }
    }
}
