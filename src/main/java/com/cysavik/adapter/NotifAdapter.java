/*
 * Binds NotifItem entries to the platform's two-line rows. The first line names the sender
 * (suname), followed by the title after a full-width colon when there is one. The second line
 * shows the read state. Views are recycled, and both lines are rewritten on each bind.
 */
package com.cysavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysavik.model.NotifItem;
import com.zalnera.base.util.StringUtils;

import java.util.List;

/**
 * Notifications of the old message screen: who caused it and what it says, then whether it has
 * been read.
 */
public class NotifAdapter extends BaseAdapter {
    /**
     * Raw list cast to NotifItem per row; it must not be null, since getCount reads its size.
     */
    private final List notifications;
    private final Context context;

    public NotifAdapter(List notifications, Context context) {
        this.notifications = notifications;
        this.context = context;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // suname "A" with title "liked" gives "A：liked", and an empty title gives just "A"; isRead
        // "0" shows "未读" and any other value "已读".
        NotifItem item = (NotifItem) notifications.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(StringUtils.isEmpty(item.title) ? item.suname : item.suname + "：" + item.title);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText("0".equals(item.isRead) ? "未读" : "已读");
        return convertView;
    }
}
