/*
 * Shows a raw list of strings in the platform's one-line rows, colouring the row at selectedIndex
 * red and the rest black. setSelectedIndex stores the new index and calls notifyDataSetChanged, so
 * the visible rows are rebound and the old selection turns black again.
 */
package com.cysavik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The old lookbook search's kind picker (图片, 笔记, 趋势, 品牌, 用户): one text row each, the
 * selected one in red.
 */
public class SelectedAdapter extends BaseAdapter {
    private final List items;
    private final Context context;
    /**
     * Starts at 0, so the first row is red until setSelectedIndex is called; an index outside the
     * list leaves every row black.
     */
    private int selectedIndex;

    public SelectedAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // simple_list_item_1's root is a TextView, so the row view itself is the text; elements
        // must be Strings for the cast below.
        TextView text = (TextView) convertView;
        text.setText((String) items.get(position));
        // Both colours are set on each bind because a recycled view keeps its last colour.
        text.setTextColor(position == selectedIndex ? Color.RED : Color.BLACK);
        return convertView;
    }
}
