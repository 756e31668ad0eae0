/*
 * Binds TopicComment rows into the platform's two-line layout, with "user_name：comment" on the
 * first line and a like label on the second. The label's click handler captures the row's position
 * and comment and calls the listener with this adapter's type. The listener can then tell which
 * list, and which slot, to update. A null comments list yields zero rows.
 */
package com.cysavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysavik.model.TopicComment;

import java.util.List;

import app.listener.CommentActionListener;

/**
 * Comments of a topic (TopicActivity's hot list is type 1, its regular list type 2): the writer
 * and the text, then the likes. Tapping the likes hands (position, comment, type) to the
 * listener, which likes or unlikes it.
 */
public class CommentAdapter extends BaseAdapter {
    private final List<TopicComment> comments;
    private final Context context;
    private final CommentActionListener listener;
    /**
     * Passed back unchanged with every like click, so one listener can serve several adapters.
     */
    private final int type;

    public CommentAdapter(List<TopicComment> comments, Context context, CommentActionListener listener, int type, String topicId) {
        this.comments = comments;
        this.context = context;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // Final because the click handler below captures it along with position.
        final TopicComment comment = comments.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(comment.user_name + "：" + comment.comment);
        TextView likes = (TextView) convertView.findViewById(android.R.id.text2);
        // liked equal to "1" shows "已赞 ", and any other value, null included, shows "赞 "; for
        // example liked "1" with like_count 12 gives "已赞 12".
        likes.setText(("1".equals(comment.liked) ? "已赞 " : "赞 ") + comment.like_count);
        // A new listener is set on each bind, replacing the one from the row this view showed
        // before recycling, so a click reports the row now shown.
        likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCommentAction(position, comment, type);
            }
        });
        return convertView;
    }
}
