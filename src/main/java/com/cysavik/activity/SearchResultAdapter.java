/*
 * Adapts SearchAllActivity's SearchItem list to rows, reading activity.searchType at bind time so
 * the same items are drawn with the fields of the current tab. Rows are recycled through
 * convertView, so every bind overwrites both the text and the image.
 */
package com.cysavik.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.model.SearchItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of SearchAllActivity for its current tab (0 photo, 1 lookbook, 2 trend, 3 brand, 4 user):
 * a picture and a text. The item id is the position in the result list.
 */
class SearchResultAdapter extends BaseAdapter {
    private final Context context;
    private final SearchAllActivity activity;
    private final List<SearchItem> items;

    SearchResultAdapter(Context context, SearchAllActivity activity, List<SearchItem> items) {
        this.context = context;
        this.activity = activity;
        this.items = items;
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
        // The id is only the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_all_list_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.item_img_view);
        TextView text = (TextView) convertView.findViewById(R.id.item_text_view);
        SearchItem item = items.get(position);
        String picture;
        String label;
        // searchType 1 and any other unlisted value use the default case: cover and title.
        switch (activity.searchType) {
            case 0:
                picture = item.photo;
                label = item.photo_desc;
                break;
            case 2:
                picture = item.cover;
                label = item.content;
                break;
            case 3:
                picture = item.cover;
                // A brand shows both names on two lines, for example name, a newline, then
                // name_en; with no name_en only name is shown.
                label = item.name_en == null ? item.name : item.name + "\n" + item.name_en;
                break;
            case 4:
                picture = item.avatar;
                label = item.user_name;
                break;
            default:
                picture = item.cover;
                label = item.title;
                break;
        }
        // A null label becomes empty text so a recycled row does not keep its previous text.
        text.setText(label == null ? "" : label);
        // The image is cleared first because ImageLoader fills it later, and a row without a
        // picture must not keep a recycled one.
        image.setImageDrawable(null);
        if (picture != null && picture.length() > 0) {
            ImageLoader.getInstance().displayImage(picture, image);
        }
        return convertView;
    }
}
