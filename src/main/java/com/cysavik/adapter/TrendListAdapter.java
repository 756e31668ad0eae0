/*
 * Binds a list of Trend items to list rows and forwards scroll positions to the list that shows
 * them. getView reuses a recycled row when the list offers one and inflates a new one otherwise,
 * then sets the title, info and cover of every row it returns, so a reused row shows none of its
 * earlier item's text. Covers load through the process-wide ImageLoader singleton. onScroll is the
 * only scroll callback that does anything.
 */
package com.cysavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.callback.ActivityCallback;
import com.cysavik.model.Trend;
import com.cysavik.views.TopHeaderListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of the old trend list (Trend cover, title and season). As the list's scroll listener it
 * keeps the list's pinned header in step with the first visible row.
 */
public class TrendListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    /**
     * Items are cast to Trend in getView, so an element of another type fails there with a
     * ClassCastException.
     */
    private List trends;
    private Context context;
    private ActivityCallback callback;

    public TrendListAdapter(List trends, Context context, ActivityCallback callback) {
        this.trends = trends;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // The row count follows the list's current size, so after changing the list the owner must
        // call notifyDataSetChanged for the view to see it.
        return trends.size();
    }

    @Override
    public Object getItem(int position) {
        return trends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across inserts or removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row the ListView's layout params
            // without adding it, since the ListView adds rows itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.fh_trend_list_item, parent, false);
        }
        Trend trend = (Trend) trends.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(trend.title);
        ((TextView) convertView.findViewById(R.id.info)).setText(trend.season);
        ImageLoader.getInstance().displayImage(trend.cover, (ImageView) convertView.findViewById(R.id.cover));
        return convertView;
    }

    /**
     * Scroll state needs no handling, because only the first visible position drives the header.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a TopHeaderListView has a pinned header, so other lists are ignored. For example,
        // when the fourth row is topmost, 3 is passed.
        if (view instanceof TopHeaderListView) {
            ((TopHeaderListView) view).controlPinnedHeader(firstVisibleItem);
        }
    }
}
