/*
 * Adapts TopiclistActivity's topics for a ListView using the platform's two-line row layout. It
 * reads the activity's list on every call instead of holding its own copy, so changes show after
 * notifyDataSetChanged. Recycled rows have both texts set again each time, so nothing from an
 * earlier topic carries over.
 */
package com.cysavik.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysavik.model.TopicList;

/**
 * Rows of TopiclistActivity's topics: the title, then its replies and views. Ids are positions,
 * which onItemClick uses as indexes into topics.
 */
class TopicListAdapter extends BaseAdapter {
    private final Context context;
    private final TopiclistActivity activity;

    TopicListAdapter(Context context, TopiclistActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // topics must be non-null from the moment this adapter is attached to the list.
        return activity.topics.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TopicList topic = activity.topics.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(topic.title);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(topic.reply_count + "回复 · " + topic.views + "浏览");
        return convertView;
    }
}
