/*
 * Gives each LookbookPhoto in a raw list its own ImageView row, loaded from imageUrl through the
 * shared image loader. The row view is the image itself, made once and reused on recycling.
 */
package com.cysavik.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cysavik.model.LookbookPhoto;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of the old trend page: one full-width picture per photo of the trend (LookbookPhoto).
 */
public class TrendDataLoader extends BaseAdapter {
    /**
     * Raw list cast to LookbookPhoto per row; it must not be null, since getCount reads its size.
     */
    private List photos;
    private Context context;

    public TrendDataLoader(List photos, Context context) {
        this.photos = photos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is always an ImageView made here, so the cast holds; null means a new
        // row is needed.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // adjustViewBounds lets the view resize to keep the picture's aspect ratio, so a row
            // takes the image's height instead of leaving empty bands.
            imageView.setAdjustViewBounds(true);
        }
        ImageLoader.getInstance().displayImage(((LookbookPhoto) photos.get(position)).imageUrl, imageView);
        return imageView;
    }
}
