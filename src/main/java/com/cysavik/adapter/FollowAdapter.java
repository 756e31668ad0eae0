/*
 * Inflates my_follow_item rows and writes each FollowItem's name into follow_entity_name. Recycled
 * views are reused and only that text is reset. Items arrive as a raw list and are cast per row.
 */
package com.cysavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.bean.FollowItem;

import java.util.List;

/**
 * Rows of the old follow list: the name of each followed brand or style.
 */
public class FollowAdapter extends BaseAdapter {
    private final List items;
    private final Context context;

    public FollowAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list must not be null; an element that is not a FollowItem fails with
        // ClassCastException in getView.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent with attachToRoot false, so the layout's sizing applies
            // while the ListView attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.my_follow_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.follow_entity_name)).setText(((FollowItem) items.get(position)).name);
        return convertView;
    }
}
