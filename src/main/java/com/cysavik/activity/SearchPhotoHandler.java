/*
 * Applies a page parsed by SearchHandler.items to Search_lookbook_photo_Activity: type 2 selects
 * the photo list and adapter, any other type the lookbook ones, and activity.page advances only
 * after a full page of SearchHandler.PAGE_SIZE rows.
 */
package com.cysavik.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.cysavik.bean.LookbookItem;

import java.util.List;

/**
 * Search_lookbook_photo_Activity's "search" answer (what 1): the page's lookbooks or photos fill
 * the current tab's list (page 1 replaces it); loading more goes on while pages come back full.
 */
class SearchPhotoHandler extends Handler {
    private final Search_lookbook_photo_Activity activity;

    SearchPhotoHandler(Search_lookbook_photo_Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        // The header refresh ends before parsing, so a failed answer (null page) still stops the
        // indicator and leaves the list as it was.
        activity.refreshView.onHeaderRefreshComplete();
        List<LookbookItem> page = SearchHandler.items((String) msg.obj);
        if (page == null) {
            return;
        }
        List list = activity.type == 2 ? activity.photoList : activity.lookbookList;
        if (activity.page == 1) {
            list.clear();
        }
        list.addAll(page);
        (activity.type == 2 ? activity.photoAdapter : activity.lookbookAdapter).notifyDataSetChanged();
        // For example 20 rows move page from 1 to 2 and keep footer and progress visible; 5 rows
        // hide both.
        boolean more = page.size() >= SearchHandler.PAGE_SIZE;
        if (more) {
            activity.page++;
        }
        activity.footerView.setVisibility(more ? View.VISIBLE : View.GONE);
        activity.loadProgress.setVisibility(more ? View.VISIBLE : View.GONE);
    }
}
