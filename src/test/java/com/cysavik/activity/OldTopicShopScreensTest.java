package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Older topic, notification and shop screens (docs/jobs.md §2b), each started from an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class OldTopicShopScreensTest {
    BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        User.getCurrentUser().logout();
        Backend.signIn("1", "seed-token-alice", "1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The text of a list row as the list draws it (a row's first text view). */
    private static String row(ListView list, int position, int textId) {
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(textId)).getText().toString();
    }

    @Test
    public void topicListOpensTheTopicAndAnAnswerShowsOnceStored() {
        TopiclistActivity topics = open(TopiclistActivity.class, new Intent(RuntimeEnvironment.getApplication(), TopiclistActivity.class));
        ListView list = topics.findViewById(R.id.topiclist_listview);
        Backend.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        assertEquals("Your spring colour", row(list, 0, android.R.id.text1));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        TopicActivity topic = open(TopicActivity.class, shadowOf(topics).getNextStartedActivity());
        ListView comments = topic.findViewById(R.id.topic_comment_list);
        Backend.waitFor(() -> comments.getAdapter().getCount() - comments.getFooterViewsCount() == 1);
        assertEquals("Your spring colour", ((TextView) topic.findViewById(R.id.topic_title)).getText().toString());
        assertEquals("Bob Studio：Butter yellow, of course.", row(comments, 0, android.R.id.text1));

        topic.findViewById(R.id.topic_reply_button).performClick();
        Intent toReply = shadowOf(topic).getNextStartedActivity();
        ReplyActivity reply = open(ReplyActivity.class, toReply);
        ((EditText) reply.findViewById(R.id.et_comment)).setText("Sage green");
        reply.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor(reply::isFinishing);
        assertEquals(1, server.store().count("topic_comment", "topic_id", "1", "user_id", "1", "comment", "Sage green"));
        shadowOf(topic).receiveResult(toReply, Activity.RESULT_OK, null);
        Backend.waitFor(() -> comments.getAdapter().getCount() - comments.getFooterViewsCount() == 2);
        assertEquals("Alice：Sage green", row(comments, 0, android.R.id.text1));
    }
}
