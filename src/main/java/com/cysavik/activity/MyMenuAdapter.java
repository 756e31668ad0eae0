/*
 * Builds MyActivity's fixed menu of eight rows. Positions 0 and 4 use separator views that can't
 * be tapped, and the rest share one item layout whose icon, title and value are set by position.
 * Values are read from User.getCurrentUser() and the activity's database on every getView. A row
 * with a count of zero shows an empty value, and the height row instead shows a "fill" prompt
 * until weight and chest are both set.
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
import com.cysavik.model.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Menu of MyActivity under its profile header. The item id is the row: 1 lookbooks, 2 favourites,
 * 3 follows, 5 orders, 6 height and weight, 7 coupons; 0 and 4 are separators. Counts come from
 * the current user (lookbooks: the larger of the server count and the local drafts).
 */
class MyMenuAdapter extends BaseAdapter {
    private final Context context;
    private final MyActivity activity;

    MyMenuAdapter(Context context, MyActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Always eight rows, positions 0 to 7, whatever the user's data.
        return 8;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a separator (positions 0 and 4); every other position is type 1.
        return position == 0 || position == 4 ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Separators can't be tapped; every item row can.
        return getItemViewType(position) == 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (getItemViewType(position) == 0) {
            // ListView recycles views per type, so a type-0 convertView is always a separator and
            // is returned unchanged.
            return convertView != null ? convertView : inflater.inflate(R.layout.list_separator, parent, false);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
        TextView title = (TextView) convertView.findViewById(R.id.list_item_title);
        TextView value = (TextView) convertView.findViewById(R.id.list_item_value);
        // The badge is hidden on every row, including recycled ones.
        convertView.findViewById(R.id.list_item_badge).setVisibility(View.GONE);
        // The current user is read again for each row, so counts reflect the latest user data
        // whenever the list redraws.
        User user = User.getCurrentUser();
        int count = 0;
        switch (position) {
            case 1:
                icon.setImageResource(R.drawable.icon_lookbook);
                title.setText(R.string.mine);
                Map<String, Object> where = new HashMap<String, Object>();
                where.put("user_id", user.getUserId());
                // Local rows from activity.database whose user_id matches the current user; null
                // is treated as zero rows below.
                List<Map<String, Object>> drafts = activity.database.SearchAll(where, "user_id", null, null, false, "");
                // Shows the larger of the two numbers. A server count of 3 with 5 local rows shows
                // 5.
                count = Math.max(user.getLookbook_cnt(), drafts == null ? 0 : drafts.size());
                break;
            case 2:
                icon.setImageResource(R.drawable.icon_fav);
                title.setText(R.string.store_favorite);
                break;
            case 3:
                icon.setImageResource(R.drawable.icon_faved);
                title.setText("我的关注");
                break;
            case 5:
                icon.setImageResource(R.drawable.icon_order);
                title.setText(R.string.order);
                count = user.getOrder_cnt();
                break;
            case 6:
                icon.setImageResource(R.drawable.icon_height_weight);
                title.setText(R.string.my_height_weight);
                break;
            case 7:
                icon.setImageResource(R.drawable.icon_coupon);
                title.setText(R.string.coupon);
                count = user.getCoupon_cnt();
                break;
        }
        // The height row shows blank only when weight and chest are both non-zero; otherwise it
        // shows the fill prompt.
        if (position == 6) {
            value.setText(user.getData_weight() != 0 && user.getData_chest() != 0 ? "" : context.getString(R.string.fill));
        } else {
            // Rows 2 and 3 never set count, so they always show blank, as do counts of zero or
            // less.
            value.setText(count > 0 ? String.valueOf(count) : "");
        }
        return convertView;
    }
}
