/*
 * Shows each SubjectStyle's name in a stock one-line row and closes the hosting screen, through
 * the ActivityCloser passed in, when any row is tapped. The click listener is attached only when a
 * row is first inflated, so recycled rows keep it. The tapped row's position is never read, so
 * every row acts the same.
 */
package com.cysavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysavik.callback.ActivityCloser;
import com.cysavik.model.SubjectStyle;

import java.util.List;

/**
 * Rows of the weekly style list (SubjectStyle names); tapping a row closes the screen.
 */
public class WeeklyStyleAdapter extends BaseAdapter implements View.OnClickListener {
    private List topics;
    private Context context;
    private ActivityCloser closer;

    public WeeklyStyleAdapter(List topics, Context context, ActivityCloser closer) {
        this.topics = topics;
        this.context = context;
        this.closer = closer;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform's simple_list_item_1 layout supplies the text1 TextView that is filled
            // below.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            // This is set only on fresh inflation, since recycled views already carry this adapter
            // as their listener.
            convertView.setOnClickListener(this);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(((SubjectStyle) topics.get(position)).name);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is ignored, so no selection is passed back before the screen closes.
        closer.closeActivity();
    }
}
