package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.model.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Older-version screens (docs/jobs.md §2b): one screen of each family, started from an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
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

    private static <T extends android.app.Activity> T open(Class<T> type, Intent extras) {
        return Robolectric.buildActivity(type, extras.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void oldMeAreaShowsTheServedProfile() {
        MyActivity me = open(MyActivity.class, new Intent());
        Backend.waitFor(() -> text(me, R.id.follower_btn).equals(server.store().count("follow", "type", "3", "obj_id", "1") + "名关注者"));
        assertEquals("Alice", text(me, R.id.name));
        assertEquals("Linen and light", text(me, R.id.signature));
    }

    @Test
    public void oldSearchListsTheServedBrands() {
        SearchAllActivity search = open(SearchAllActivity.class, new Intent().putExtra("TYPE", 3).putExtra("KEY", "Acne"));
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.lv_list)).getRefreshableView();
        Backend.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        TextView name = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.item_text_view);
        assertTrue(name.getText().toString().contains("Acne Studios"));
    }

    @Test
    public void oldTopicReplyIsStored() {
        ReplyActivity reply = open(ReplyActivity.class, new Intent().putExtra("topic_id", "1").putExtra("topic_title", "Your spring colour"));
        assertEquals("Your spring colour", text(reply, R.id.tv_topic_title));
        ((EditText) reply.findViewById(R.id.et_comment)).setText("Sage green");
        reply.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor(() -> server.store().count("topic_comment", "topic_id", "1", "user_id", "1", "comment", "Sage green") == 1);
    }

    @Test
    public void oldPushSettingsShowTheServedSwitchesAndSaveAChange() {
        server.store().add("notif_setting", null, backend.Store.row("user_id", "1", "s0", "1", "s1", "1", "s2", "1", "s3", "1", "s4", "0", "s5", "1", "s6", "1"));
        PushSettingActivity settings = open(PushSettingActivity.class, new Intent());
        int highlighted = settings.getResources().getColor(R.color.menu_title);
        try { Backend.waitFor(() -> color(settings, R.id.btn_letter_off) == highlighted); } catch (AssertionError e) { System.out.println("DBG hl=" + Integer.toHexString(highlighted) + " off=" + Integer.toHexString(color(settings, R.id.btn_letter_off)) + " data=" + settings.settingsData + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); throw e; }
        assertEquals(highlighted, color(settings, R.id.btn_follow_on));
        settings.findViewById(R.id.btn_letter_on).performClick();
        Backend.waitFor(() -> server.store().get("notif_setting", "user_id", "1").is("s4", "1"));
    }

    private static int color(android.app.Activity a, int id) {
        android.graphics.drawable.Drawable d = a.findViewById(id).getBackground();
        return d instanceof android.graphics.drawable.ColorDrawable ? ((android.graphics.drawable.ColorDrawable) d).getColor() : 0;
    }

    @Test
    public void oldProfileEditorShowsTheSessionProfileAndSavesANewName() {
        User_reviseActivity revise = open(User_reviseActivity.class, new Intent());
        assertEquals("Alice", text(revise, R.id.tv_name));
        revise.findViewById(R.id.tv_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog(); // android.app's, as the screen builds it
        ((EditText) dialog.findViewById(R.id.info_text)).setText("Alice Linen");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> text(revise, R.id.tv_name).equals("Alice Linen"));
        revise.findViewById(R.id.ibtn_search).performClick();
        try { Backend.waitFor(revise::isFinishing); } catch (AssertionError e) { System.out.println("DBG toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " name=" + text(revise, R.id.tv_name)); throw e; }
        assertEquals("Alice Linen", server.store().get("user", "user_id", "1").s("user_name"));
    }
}
