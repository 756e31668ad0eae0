/*
 * Inflates item_follow_user rows and puts each FriendItem's uname into the nickname text; recycled
 * views are reused, so only that text changes per bind.
 */
package com.cysavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.bean.FriendItem;

import java.util.List;

/**
 * Rows of the old friend list: the name of each followed user or follower.
 */
public class FriendAdapter extends BaseAdapter {
    /**
     * Raw list cast to FriendItem per row; it must be non-null since getCount reads its size, and
     * an element of another type fails with ClassCastException.
     */
    private final List items;
    private final Context context;

    public FriendAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot false, so the layout takes its sizing from parent while the ListView
            // adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_follow_user, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.nickname)).setText(((FriendItem) items.get(position)).uname);
        return convertView;
    }
}
