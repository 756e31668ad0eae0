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
import com.cysavik.model.TopicComment;
import com.cysavik.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.Store;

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

    @Test
    public void topicCommentThreadStoresAReplyAndAnAnswerToAnotherReply() {
        server.store().add("topic_comment", "comment_id", Store.row("topic_id", "1", "pcomment_id", "1", "reply_comment_id", "",
                "user_id", "2", "comment", "Try it with linen", "comment_time", "1704800000"));
        TopicActivity topic = open(TopicActivity.class, new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class).putExtra("topic_id", "1"));
        ListView comments = topic.findViewById(R.id.topic_comment_list);
        Backend.waitFor(() -> comments.getAdapter().getCount() - comments.getFooterViewsCount() == 1);

        CommentReplyActivity thread = open(CommentReplyActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommentReplyActivity.class)
                .putExtra("comment", (TopicComment) comments.getAdapter().getItem(0)).putExtra("topic_id", "1"));
        ListView replies = thread.findViewById(R.id.reply_listview);
        Backend.waitFor(() -> replies.getAdapter().getCount() == 3);
        assertEquals("Alice：Agreed!", row(replies, 1, android.R.id.text1));
        assertEquals("Bob Studio：Try it with linen", row(replies, 2, android.R.id.text1));

        shadowOf(thread).setCurrentFocus(thread.findViewById(R.id.reply_input_edit)); // the user taps into the box
        ((EditText) thread.findViewById(R.id.reply_input_edit)).setText("Mint works too");
        thread.findViewById(R.id.reply_submit_btn).performClick();
        Backend.waitFor(() -> replies.getAdapter().getCount() == 4);
        assertEquals("Alice：Mint works too", row(replies, 3, android.R.id.text1));
        assertEquals(1, server.store().count("topic_comment", "pcomment_id", "1", "user_id", "1", "comment", "Mint works too"));

        String bobs = ((TopicComment) replies.getAdapter().getItem(2)).comment_id;
        replies.getOnItemLongClickListener().onItemLongClick(replies, null, 2, 2);
        thread.replyMenuPopup.getContentView().findViewById(R.id.reply_action_tv).performClick();
        Intent toAnswer = shadowOf(thread).getNextStartedActivity();
        ComReplyActivity answer = open(ComReplyActivity.class, toAnswer);
        ((EditText) answer.findViewById(R.id.et_comment)).setText("Linen, yes");
        answer.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor(answer::isFinishing);
        assertEquals(1, server.store().count("topic_comment", "topic_id", "1", "pcomment_id", "1", "reply_comment_id", bobs, "user_id", "1", "comment", "Linen, yes"));
    }
}
