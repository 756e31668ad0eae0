/*
 * Parses a bare JSON array of SubjectStyle from the message and appends it to
 * Weekly_styleActivity's topics as one flat list, then tells the adapter to redraw. Each parent is
 * followed directly by its subs. Existing topics are kept, so each delivered message adds to the
 * list.
 */
package com.cysavik.activity;

import android.os.Handler;
import android.os.Message;

import com.cysavik.model.SubjectStyle;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Main-thread answer of Weekly_styleActivity: "weekly_style" (what 1, a bare list of styles) fills
 * the list with each style followed by its sub-styles.
 */
class WeeklyStyleHandler extends Handler {
    private final Weekly_styleActivity activity;

    WeeklyStyleHandler(Weekly_styleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        try {
            List<SubjectStyle> styles = new Gson().fromJson((String) msg.obj, new TypeToken<List<SubjectStyle>>() {
            }.getType());
            if (styles == null) {
                return;
            }
            // Flattening example: styles A (subs a1, a2) and B (no subs) give topics A, a1, a2, B.
            for (SubjectStyle style : styles) {
                activity.topics.add(style);
                if (style.subs != null) {
                    activity.topics.addAll(style.subs);
                }
            }
            // Reached only after parsing succeeded; a JsonParseException skips both the appends
            // and the redraw.
            activity.adapter.notifyDataSetChanged();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }
}
