/*
 * Shows DFMessage entries in the platform's two-line rows, with "other_name：msg" above and a read
 * state below. Recycled row views are reused, and both lines are rewritten on each bind.
 */
package com.cysavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysavik.model.DFMessage;

import java.util.List;

/**
 * Private messages of the old message screen: the other user and the message, then whether it
 * has been read.
 */
public class MsgAdapter extends BaseAdapter {
    /**
     * Raw list cast to DFMessage per row; it must not be null, since getCount reads its size.
     */
    private final List messages;
    private final Context context;

    public MsgAdapter(List messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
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
        // isread equal to "0" shows "未读"; any other value, null included, shows "已读", so isread
        // "1" gives "已读".
        DFMessage message = (DFMessage) messages.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(message.other_name + "：" + message.msg);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText("0".equals(message.isread) ? "未读" : "已读");
        return convertView;
    }
}
