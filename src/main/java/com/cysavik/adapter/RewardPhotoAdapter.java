/*
 * Turns each RewardPhoto into a bare ImageView row whose picture comes from its photo URL through
 * the shared image loader. The row view is the ImageView itself, created on first use and reused
 * when recycled.
 */
package com.cysavik.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cysavik.model.RewardPhoto;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The reward photos of a topic (GiftDetailsActivity), one image a row; a null list has no rows.
 */
public class RewardPhotoAdapter extends BaseAdapter {
    private final List<RewardPhoto> photos;
    private final Context context;

    public RewardPhotoAdapter(List<RewardPhoto> photos, Context context) {
        this.photos = photos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        // No null guard, but with a null list getCount is 0, so the list never asks for an item.
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views come from this adapter's own rows, all ImageViews, so the cast holds; a
        // new one gets no layout params or scale type and keeps ImageView defaults.
        ImageView image = convertView == null ? new ImageView(context) : (ImageView) convertView;
        ImageLoader.getInstance().displayImage(photos.get(position).photo, image);
        return image;
    }
}
