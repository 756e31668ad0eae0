package com.cysavik.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.cysavik.bean.LookbookItem;

import java.util.List;

/**
 * Retrieve_allActivity's "retrieve_all" answer (what 1): a pull's open bar closes, and the page's
 * photos fill the list (page 1 replaces it). A full page (100) moves on to the next one and lets
 * the list load it; a shorter one hides the load-more footer and loads nothing further.
 */
class RetrieveAllHandler extends Handler {
    /** Photos of a full retrieve_all page. */
    private static final int PAGE_SIZE = 100;

    private final Retrieve_allActivity activity;

    RetrieveAllHandler(Retrieve_allActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        activity.refreshView.onHeaderRefreshComplete();
        List<LookbookItem> page = SearchHandler.items((String) msg.obj);
        if (page == null) {
            return;
        }
        if (activity.page == 1) {
            activity.items.clear();
        }
        activity.items.addAll(page);
        activity.adapter.notifyDataSetChanged();
        boolean more = page.size() >= PAGE_SIZE;
        activity.listView.setFooterVisibility(more ? View.VISIBLE : View.GONE);
        if (more) {
            activity.page++;
            activity.listView.pageLoaded();
        }
    }
}
