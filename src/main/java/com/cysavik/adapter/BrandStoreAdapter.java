/*
 * Feeds a raw list of StoreItem objects to a ListView using the platform's two-line row, with the
 * name on the first line and the city on the second. A passed-in view is reused and only its texts
 * are reset.
 */
package com.cysavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysavik.model.StoreItem;

import java.util.List;

/**
 * Rows of the old brand screen's store list (StoreItem name and city).
 */
public class BrandStoreAdapter extends BaseAdapter {
    /**
     * Raw List, so each element is cast to StoreItem in getView, and any other type there throws
     * ClassCastException; getCount reads its size directly, so it must not be null.
     */
    private List stores;
    private Context context;

    public BrandStoreAdapter(List stores, Context context) {
        this.stores = stores;
        this.context = context;
    }

    @Override
    public int getCount() {
        return stores.size();
    }

    @Override
    public Object getItem(int position) {
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        StoreItem store = (StoreItem) stores.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(store.storeName);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(store.city);
        return convertView;
    }
}
