/*
 * Feeds DFMyLookBookActivity's list straight from the activity's lookbooks field, so changes there
 * appear after notifyDataSetChanged. Each row shows a title, and its sync button carries the row
 * position as its tag, with the activity as the click listener, so the activity can tell which
 * lookbook was tapped.
 */
package com.cysavik.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysavik.R;

/**
 * Rows of DFMyLookBookActivity's lookbooks: each title, and a sync button tagged with its position
 * that the screen's click handler answers.
 */
class MyLookbookAdapter extends BaseAdapter {
    private final Context context;
    private final DFMyLookBookActivity activity;

    MyLookbookAdapter(Context context, DFMyLookBookActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Reads the activity's list on every call instead of keeping a copy.
        return activity.lookbooks.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.lookbooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so the title, tag and listener are set again every time.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mylookbook_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.lookbook_title)).setText(activity.lookbooks.get(position).title);
        View sync = convertView.findViewById(R.id.lookbook_list_item_moreaction);
        // The position is boxed into an Integer tag; the activity's onClick reads it back to pick
        // the lookbook.
        sync.setTag(position);
        sync.setOnClickListener(activity);
        return convertView;
    }
}
