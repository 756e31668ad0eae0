/*
 * Fills fh_trend_list_item rows from a raw list of CookbookInfo. Title and subtitle go into the
 * title and info texts, and the cover is loaded from imageUrl through the shared Universal Image
 * Loader instance. Views are inflated once and reused when the list recycles them.
 */
package com.cysavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.model.CookbookInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of the old trend search: a cookbook's cover, title and subtitle.
 */
public class CookbookAdapter extends BaseAdapter {
    /**
     * Raw List whose elements are cast to CookbookInfo; it must not be null, since getCount reads
     * its size.
     */
    private final List cookbooks;
    private final Context context;

    public CookbookAdapter(List cookbooks, Context context) {
        this.cookbooks = cookbooks;
        this.context = context;
    }

    @Override
    public int getCount() {
        return cookbooks.size();
    }

    @Override
    public Object getItem(int position) {
        return cookbooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fh_trend_list_item, parent, false);
        }
        CookbookInfo cookbook = (CookbookInfo) cookbooks.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(cookbook.title);
        ((TextView) convertView.findViewById(R.id.info)).setText(cookbook.subtitle);
        // displayImage loads the picture asynchronously; the ImageLoader singleton must have been
        // initialised with a configuration before the first row binds, or this call throws.
        ImageLoader.getInstance().displayImage(cookbook.imageUrl, (ImageView) convertView.findViewById(R.id.cover));
        return convertView;
    }
}
