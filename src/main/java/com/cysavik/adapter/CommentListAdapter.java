/*
 * Shows reply comments in the platform's two-line rows, with "user_name：comment" on top and "回复 "
 * plus the answered user's name below. Both texts are reset on every bind, so a recycled view
 * keeps nothing from an earlier row.
 */
package com.cysavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysavik.model.TopicComment;
import com.zalnera.base.util.StringUtils;

import java.util.List;

/**
 * The replies under a topic comment (CommentReplyActivity): the writer and the text, then whom it
 * answers.
 */
public class CommentListAdapter extends BaseAdapter {
    private final List<TopicComment> comments;
    private final Context context;

    public CommentListAdapter(List<TopicComment> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    @Override
    public int getCount() {
        // No null check here, so the list passed in must not be null.
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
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
        // When reply_user_name is empty by StringUtils.isEmpty, the second line is set to "",
        // which also clears text left by a recycled row; reply_user_name "A" gives "回复 A".
        TopicComment comment = comments.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(comment.user_name + "：" + comment.comment);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(StringUtils.isEmpty(comment.reply_user_name) ? "" : "回复 " + comment.reply_user_name);
        return convertView;
    }
}
