package com.cysavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.bean.LookbookItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;

import java.util.List;

/**
 * Rows of the old favourite and search lists: a photo (mode 1, with its brand) or a lookbook (mode 2, with its
 * title), each with its picture; a row without the text of its mode shows the other one.
 */
public class LookbookAdapter2 extends BaseAdapter {
    private final List items;
    private final Context context;
    private final int mode;

    public LookbookAdapter2(List items, Context context, int mode) {
        this.items = items;
        this.context = context;
        this.mode = mode;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        }
        LookbookItem item = (LookbookItem) items.get(position);
        String text = mode == 1 ? item.brandName : item.title;
        ((TextView) convertView.findViewById(R.id.list_item_title)).setText(StringUtils.isEmpty(text) ? (mode == 1 ? item.title : item.brandName) : text);
        ImageLoader.getInstance().displayImage(item.photo, (ImageView) convertView.findViewById(R.id.list_item_icon));
        return convertView;
    }
}
