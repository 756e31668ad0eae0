/*
 * Robolectric tests drive the older topic, comment-thread, notification and shop screens against a
 * local backend server. Each test seeds rows in the server's store, opens a screen from an
 * explicit intent through open, and waits with Backend.waitFor for the asynchronous loads. It then
 * checks both the rendered rows and what the server stored. setUp starts a fresh server and signs
 * in with id "1" before every test, so answers posted here show as Alice's. tearDown stops that
 * server.
 */
package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.model.TopicComment;
import com.cysavik.model.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.HttpClientProvider;
import backend.BackendServer;
import backend.Store;

import java.io.IOException;
import java.time.Duration;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;

/** Older topic, notification and shop screens (docs/jobs.md §2b), each started from an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class OldTopicShopScreensTest {
    /**
     * Replaced in every setUp; tests read and seed its store directly.
     */
    BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        // Clears the process-wide current user first, so sign-in state from an earlier test cannot
        // leak into this one.
        User.getCurrentUser().logout();
        Backend.signIn("1", "seed-token-alice", "1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and becoming visible, so its
        // views are inflated and its first loads have started.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Posts an answer through ReplyActivity and hands its result back to the topic. */
    private static void answer(TopicActivity topic, String text) {
        // The topic's reply button only starts ReplyActivity, so the started intent is captured
        // and opened by hand with the extras the topic put in it.
        topic.findViewById(R.id.topic_reply_button).performClick();
        Intent toReply = shadowOf(topic).getNextStartedActivity();
        ReplyActivity reply = open(ReplyActivity.class, toReply);
        ((EditText) reply.findViewById(R.id.et_comment)).setText(text);
        reply.findViewById(R.id.tv_submit).performClick();
        // The submit is asynchronous; the screen finishing marks the post as done.
        Backend.waitFor(reply::isFinishing);
        // Robolectric does not route a finished activity's result back, so RESULT_OK is delivered
        // to the topic with the same intent, as the system would.
        shadowOf(topic).receiveResult(toReply, Activity.RESULT_OK, null);
    }

    /** The text of a list row as the list draws it (a row's first text view). */
    private static String row(ListView list, int position, int textId) {
        // A null convertView builds a fresh row from the adapter's current data. Positions count
        // header rows, because a ListView with headers or footers wraps its adapter.
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(textId)).getText().toString();
    }

    private static boolean isInside(View view, View parent) {
        // Walks the whole ancestor chain, so any enclosing view counts, not only the direct
        // parent.
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p == parent) return true;
        }
        return false;
    }

    /** The HTML page served at url. */
    private static String page(String url) {
        // A failed fetch becomes an AssertionError, so the calling test fails instead of needing a
        // checked exception.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void topicListOpensTheTopicAndAnAnswerShowsOnceStored() {
        // Gives topic 1 two reward photos; the gift screen later lists exactly these two.
        server.store().get("topic", "topic_id", "1").set("reward_photos", "/media/topic_1_r1.jpg,/media/topic_1_r2.jpg");
        TopiclistActivity topics = open(TopiclistActivity.class, new Intent(RuntimeEnvironment.getApplication(), TopiclistActivity.class));
        ListView list = topics.findViewById(R.id.topiclist_listview);
        // The list carries a footer row, so data rows are the adapter count minus footers.
        Backend.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        assertEquals("Your spring colour", row(list, 0, android.R.id.text1));
        // The click reaches the item listener, which starts TopicActivity; that intent is picked
        // up on the next line.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        TopicActivity topic = open(TopicActivity.class, shadowOf(topics).getNextStartedActivity());
        ListView comments = topic.findViewById(R.id.topic_comment_list);
        Backend.waitFor(() -> comments.getAdapter().getCount() - comments.getFooterViewsCount() == 1);
        assertEquals("Your spring colour", ((TextView) topic.findViewById(R.id.topic_title)).getText().toString());
        assertEquals("Bob Studio：Butter yellow, of course.", row(comments, 0, android.R.id.text1));

        assertEquals(View.VISIBLE, topic.findViewById(R.id.topic_gift).getVisibility()); // a second reward photo to see
        assertEquals("查看礼物", ((TextView) topic.findViewById(R.id.topic_gift)).getText().toString());
        assertEquals("回答", ((TextView) topic.findViewById(R.id.topic_reply_button)).getText().toString());
        // Opens the share popup; cancel then closes it before the Weibo step.
        topic.findViewById(R.id.toolbar_right_button).performClick();
        assertEquals("取消", ((TextView) topic.sharePopup.getContentView().findViewById(R.id.share_pop_cancel_button)).getText().toString());
        topic.sharePopup.getContentView().findViewById(R.id.share_pop_cancel_button).performClick();
        // once signed in to Weibo, the topic is shared with a link to its own page (not weekly subject 1's)
        Bundle weibo = new Bundle();
        weibo.putString("access_token", "weibo-token-of-the-test");
        weibo.putString("expires_in", "3600");
        // Feeds a sign-in result straight into the topic's callback. Idling the main looper runs
        // the work it posts, after which the started activity carries a "url" that is fetched from
        // the server.
        topic.onComplete(weibo);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(shadowOf(topic).getNextStartedActivity().getStringExtra("url")).contains("<h1>Your spring colour</h1>"));
        topic.findViewById(R.id.topic_gift).performClick();
        GiftDetailsActivity gift = open(GiftDetailsActivity.class, shadowOf(topic).getNextStartedActivity());
        assertEquals("Best answer", ((TextView) gift.findViewById(R.id.gift_title_tv)).getText().toString());
        assertEquals("礼物价值：100元", ((TextView) gift.findViewById(R.id.gift_price_tv)).getText().toString());
        assertEquals(2, ((ListView) gift.findViewById(R.id.gift_listview)).getAdapter().getCount());

        // Afterwards the store must hold the answer under user "1", and the reloaded list shows it
        // on top.
        answer(topic, "Sage green");
        assertEquals(1, server.store().count("topic_comment", "topic_id", "1", "user_id", "1", "comment", "Sage green"));
        Backend.waitFor(() -> comments.getAdapter().getCount() - comments.getFooterViewsCount() == 2);
        assertEquals("Alice：Sage green", row(comments, 0, android.R.id.text1));
    }

    @Test
    public void topicsAndCommentsPageOnceAndALikeAfterLoadMoreLandsOnTheTappedRow() {
        // i runs from 2 to 28, adding 27 topics and 27 comments; with the seeded ones that makes
        // 28 of each. Their later ctime values leave topic 1 as the oldest.
        for (int i = 2; i <= 28; i++) {
            server.store().add("topic", "topic_id", Store.row("title", "Topic #" + i, "ctime", String.valueOf(1704500000 + i)));
            server.store().add("topic_comment", "comment_id", Store.row("topic_id", "1", "pcomment_id", "", "reply_comment_id", "",
                    "user_id", "2", "comment", "Hue #" + i, "comment_time", String.valueOf(1704600000 + i)));
        }
        TopiclistActivity topics = open(TopiclistActivity.class, new Intent(RuntimeEnvironment.getApplication(), TopiclistActivity.class));
        ListView list = topics.findViewById(R.id.topiclist_listview);
        // The first page holds 20 of the 28 topics.
        Backend.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 20);
        // 14 + 7 = 21 reaches the total, footer included, which asks for page 2. The second call
        // hits the end again before page 2 arrives, so a duplicate fetch would show 36 rows
        // instead of 28.
        shadowOf(list).getOnScrollListener().onScroll(list, 14, 7, 21); // the end comes into view, again before page 2 is in
        shadowOf(list).getOnScrollListener().onScroll(list, 15, 6, 21);
        // Also waits for the HTTP client's pool to go idle, so any second page request has
        // finished before counting.
        Backend.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() >= 28
                && ((ThreadPoolExecutor) HttpClientProvider.getClient().getThreadPool()).getActiveCount() == 0);
        // 28 = 20 + the 8 rows of page 2.
        assertEquals(28, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("Your spring colour", row(list, 27, android.R.id.text1));

        TopicActivity topic = open(TopicActivity.class, new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class).putExtra("topic_id", "1"));
        ListView comments = topic.findViewById(R.id.topic_comment_list);
        Backend.waitFor(() -> comments.getAdapter().getCount() - comments.getFooterViewsCount() == 20);
        // below the toolbar the page scrolls: the answer button and every comment row, down to load-more, can be reached
        ScrollView scroll = topic.findViewById(R.id.topic_scroll_view);
        assertTrue(isInside(topic.findViewById(R.id.topic_reply_button), scroll));
        // Lets the posted scroll back to the top run before scrolling down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the bound page has scrolled back to its top
        // Asks for the child's full height; the ScrollView clamps this to its furthest scroll.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the page lays out where it is scrolled to
        // Position 20 is the load-more footer after comments 0–19. All rows are laid out inside
        // the page, so the comment list itself does not scroll.
        assertEquals(20, comments.getLastVisiblePosition());
        int[] at = new int[2];
        comments.getChildAt(20).getLocationInWindow(at);
        // The footer's bottom edge must fit inside the window, so load-more is reachable.
        assertTrue(at[1] + comments.getChildAt(20).getHeight() <= topic.getWindow().getDecorView().getHeight());
        comments.getAdapter().getView(20, null, comments).findViewById(R.id.button).performClick(); // load more
        Backend.waitFor(() -> comments.getAdapter().getCount() - comments.getFooterViewsCount() == 28);
        // Newest first, page 1 is Hue #28 down to #9, so row 20 is Hue #8 and row 21 is Hue #7.
        assertEquals("Bob Studio：Hue #7", row(comments, 21, android.R.id.text1));
        // The text2 view of a row is the like control; after the like its label shows the count.
        comments.getAdapter().getView(21, null, comments).findViewById(android.R.id.text2).performClick();
        Backend.waitFor(() -> row(comments, 21, android.R.id.text2).equals("已赞 1"));
        String hue7 = server.store().get("topic_comment", "comment", "Hue #7").s("comment_id");
        assertEquals(1, server.store().count("topic_like", "comment_id", hue7, "user_id", "1"));

        // an answer posted after load-more brings back page 1 alone, with load-more again
        answer(topic, "Sage green");
        // Waits until the count leaves 28 and the pool is idle, so the reload has fully settled.
        Backend.waitFor(() -> comments.getAdapter().getCount() - comments.getFooterViewsCount() != 28
                && ((ThreadPoolExecutor) HttpClientProvider.getClient().getThreadPool()).getActiveCount() == 0);
        assertEquals(20, comments.getAdapter().getCount() - comments.getFooterViewsCount());
        assertEquals("Alice：Sage green", row(comments, 0, android.R.id.text1));
        // The new answer plus Hue #28 down to #10 gives 1 + 19 = 20 rows.
        assertEquals("Bob Studio：Hue #10", row(comments, 19, android.R.id.text1));
        assertEquals(1, comments.getFooterViewsCount());
        assertTrue(comments.getAdapter().getView(20, null, comments).findViewById(R.id.button) != null); // load more
    }

    @Test
    public void topicCommentThreadStoresAReplyAndAnAnswerToAnotherReply() {
        // pcomment_id "1" makes this a reply inside comment 1's thread, written by user "2".
        server.store().add("topic_comment", "comment_id", Store.row("topic_id", "1", "pcomment_id", "1", "reply_comment_id", "",
                "user_id", "2", "comment", "Try it with linen", "comment_time", "1704800000"));
        TopicActivity topic = open(TopicActivity.class, new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class).putExtra("topic_id", "1"));
        ListView comments = topic.findViewById(R.id.topic_comment_list);
        Backend.waitFor(() -> comments.getAdapter().getCount() - comments.getFooterViewsCount() == 1);

        CommentReplyActivity thread = open(CommentReplyActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommentReplyActivity.class)
                .putExtra("comment", (TopicComment) comments.getAdapter().getItem(0)).putExtra("topic_id", "1"));
        ListView replies = thread.findViewById(R.id.reply_listview);
        // No footer here; rows 1 and 2 are the two replies checked below.
        Backend.waitFor(() -> replies.getAdapter().getCount() == 3);
        assertEquals("Alice：Agreed!", row(replies, 1, android.R.id.text1));
        assertEquals("Bob Studio：Try it with linen", row(replies, 2, android.R.id.text1));

        assertEquals("评论详情", ((TextView) thread.findViewById(R.id.nav_title)).getText().toString());
        assertTrue(thread.findViewById(R.id.reply_input_edit).isFocused()); // the box has the focus as the screen opens
        shadowOf(thread).setCurrentFocus(thread.getWindow().getDecorView().findFocus()); // as a window answers getCurrentFocus
        ((EditText) thread.findViewById(R.id.reply_input_edit)).setText("Mint works too");
        thread.findViewById(R.id.reply_submit_btn).performClick();
        Backend.waitFor(() -> replies.getAdapter().getCount() == 4);
        assertEquals("Alice：Mint works too", row(replies, 3, android.R.id.text1));
        assertEquals(1, server.store().count("topic_comment", "pcomment_id", "1", "user_id", "1", "comment", "Mint works too"));

        // Kept before the long press so the stored answer's reply_comment_id can be matched
        // against it.
        String bobs = ((TopicComment) replies.getAdapter().getItem(2)).comment_id;
        // Calls the long-click listener directly with a null view; the listener opens
        // replyMenuPopup for the row at position 2.
        replies.getOnItemLongClickListener().onItemLongClick(replies, null, 2, 2);
        TextView answerEntry = thread.replyMenuPopup.getContentView().findViewById(R.id.reply_action_tv);
        assertEquals("回复", answerEntry.getText().toString());
        answerEntry.performClick();
        Intent toAnswer = shadowOf(thread).getNextStartedActivity();
        ComReplyActivity answer = open(ComReplyActivity.class, toAnswer);
        ((EditText) answer.findViewById(R.id.et_comment)).setText("Linen, yes");
        answer.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor(answer::isFinishing);
        // The answer stays in the same thread (pcomment_id "1") and points at Bob's reply through
        // reply_comment_id.
        assertEquals(1, server.store().count("topic_comment", "topic_id", "1", "pcomment_id", "1", "reply_comment_id", bobs, "user_id", "1", "comment", "Linen, yes"));
    }

    @Test
    public void oldNotificationsListTheServedOnesAndATapMarksOneRead() {
        NotifMsgActivity notes = open(NotifMsgActivity.class, new Intent(RuntimeEnvironment.getApplication(), NotifMsgActivity.class));
        // The pull-to-refresh widget wraps a plain ListView; its header rows shift every position
        // below by header.
        ListView list = ((PullToRefreshListView) notes.findViewById(R.id.pl_notif_msg)).getRefreshableView();
        int header = list.getHeaderViewsCount();
        Backend.waitFor(() -> list.getAdapter().getCount() - header - list.getFooterViewsCount() == 2);
        // newest first: the seeded comment notice (read), then Bob's unread one
        assertEquals("已读", row(list, header, android.R.id.text2));
        assertEquals("Bob Studio", row(list, header + 1, android.R.id.text1));
        assertEquals("未读", row(list, header + 1, android.R.id.text2));

        // header + 2 is past the two data rows. Had this click started anything,
        // getNextStartedActivity would return it first and the UserHomeActivity check would fail.
        list.performItemClick(list.getAdapter().getView(header + 2, null, list), header + 2, -1); // the footer row: nothing
        list.performItemClick(list.getAdapter().getView(header + 1, null, list), header + 1, header + 1);
        Backend.waitFor(() -> row(list, header + 1, android.R.id.text2).equals("已读"));
        // The row just marked read is notification "1" in the store.
        assertEquals("1", server.store().get("notification", "id", "1").s("isread"));
        Intent toUser = shadowOf(notes).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), toUser.getComponent().getClassName());
        assertEquals("2", toUser.getStringExtra("uid"));

        // Tapping tv_msg reloads the list with a single message row.
        notes.findViewById(R.id.tv_msg).performClick();
        Backend.waitFor(() -> list.getAdapter().getCount() - header - list.getFooterViewsCount() == 1);
        assertEquals("Bob Studio：Your dress ships tomorrow.", row(list, header, android.R.id.text1));
    }

    @Test
    public void oldShopListsTheServedGoodsAndSortsACategoryByPrice() {
        ShopActivity shop = open(ShopActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class));
        ListView rows = shop.findViewById(R.id.slv_shop);
        // Shop rows come after header views and have no footer, so only headers are subtracted.
        Backend.waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() == 2);
        assertEquals("Made-to-order suit", row(rows, rows.getHeaderViewsCount(), R.id.name));
        assertEquals(2, shop.bannerPager.getAdapter().getCount()); // the two top goods
        // A positive height shows the banner was laid out, not just filled.
        assertTrue(shop.bannerPager.getHeight() > 0);

        // Twenty goods at 10.00 in style "1", added after the shop screen has loaded.
        for (int i = 1; i <= 20; i++) {
            server.store().add("goods", "goods_id", Store.row("brand_id", "3", "style_id", "1", "name", "Tee #" + i, "price", "10.00", "cover", "/media/g4.jpg"));
        }
        GoodsListActivity goods = open(GoodsListActivity.class, new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class)
                .putExtra(GoodsListActivity.EXTRA_SUB_TYPE, "category").putExtra(GoodsListActivity.EXTRA_SUB_ID, "1").putExtra(GoodsListActivity.EXTRA_SUB_NAME, "Womenswear"));
        ListView list = goods.findViewById(R.id.goods_list);
        Backend.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() >= 20);
        assertEquals("Womenswear", ((TextView) goods.findViewById(R.id.title)).getText().toString());
        assertEquals("Tee #20", row(list, 0, R.id.name)); // newest first
        // 14 + 7 = 21 reaches the end and loads page 2, which brings the total to 23.
        shadowOf(list).getOnScrollListener().onScroll(list, 14, 7, 21);
        Backend.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 23);
        assertEquals("Silk scarf", row(list, 20, R.id.name));

        TextView sort = goods.findViewById(R.id.sort_btn);
        assertEquals("Default order", sort.getText().toString());
        sort.performClick();
        TextView dearest = goods.sortPopup.getContentView().findViewById(R.id.sort_third);
        assertEquals("Price: high to low", dearest.getText().toString());
        dearest.performClick();
        // With price descending, the cheap tees fall below the seeded goods, so Silk scarf is
        // third.
        Backend.waitFor(() -> row(list, 0, R.id.name).equals("Wool coat")); // dearest first
        assertEquals("Silk scarf", row(list, 2, R.id.name));
        goods.findViewById(R.id.btn_share).performClick();
        // The goods list has its own share popup, whose cancel entry reads "Cancel".
        assertEquals("Cancel", ((TextView) goods.sharePopup.getContentView().findViewById(R.id.cancel_button)).getText().toString());
    }
}
