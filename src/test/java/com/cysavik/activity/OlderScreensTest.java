/*
 * Runs one screen from each older screen family under Robolectric against a local backend, opening
 * each activity straight from an explicit intent instead of navigating to it. setUp starts a fresh
 * server, logs the shared current user out and signs in user "1" with a seeded token, and tearDown
 * stops the server, so every test starts from the same signed-in session. Before opening a screen,
 * a test seeds either the server store or one of the app's local SQLite tables. It then waits on
 * Backend.waitFor for asynchronous loads and asserts on views or on rows the screen wrote back to
 * the store.
 */
package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.model.User;
import com.cysavik.util.DatabasePaths;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnera.base.data.SQLiteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import app.calendar.AppConstants;
import backend.BackendServer;

/** Older-version screens (docs/jobs.md §2b): one screen of each family, started from an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        // Logging out first clears whatever session the shared current user still holds from an
        // earlier test, so signIn starts from a signed-out state.
        User.getCurrentUser().logout();
        Backend.signIn("1", "seed-token-alice", "1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setClass returns the same Intent, so the caller's extras stay on it; setup() runs the
     * activity through create, start and resume before it is returned.
     */
    private static <T extends android.app.Activity> T open(Class<T> type, Intent extras) {
        return Robolectric.buildActivity(type, extras.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * A missing id or a view that is not a TextView makes this throw rather than return an empty
     * string.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void oldMeAreaShowsTheServedProfile() {
        MyActivity me = open(MyActivity.class, new Intent());
        // The expected label comes from the server's live count of follow rows with type "3" and
        // obj_id "1", plus a fixed suffix, so the test follows the seed data rather than a fixed
        // number. Waiting on it also proves the profile response has arrived before the name and
        // signature are checked.
        Backend.waitFor(() -> text(me, R.id.follower_btn).equals(server.store().count("follow", "type", "3", "obj_id", "1") + "名关注者"));
        assertEquals("Alice", text(me, R.id.name));
        assertEquals("Linen and light", text(me, R.id.signature));
    }

    @Test
    public void oldSearchListsTheServedBrands() {
        SearchAllActivity search = open(SearchAllActivity.class, new Intent().putExtra("TYPE", 3).putExtra("KEY", "Acne"));
        // The list sits inside a pull-to-refresh wrapper, so the real ListView comes from
        // getRefreshableView.
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.lv_list)).getRefreshableView();
        // The adapter count includes header and footer views, so both are subtracted; for example,
        // a count of 3 with one header and one footer leaves the 1 data row the wait expects.
        Backend.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // The first data row sits at position getHeaderViewsCount(), not at 0.
        TextView name = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.item_text_view);
        assertTrue(name.getText().toString().contains("Acne Studios"));
    }

    @Test
    public void oldTopicReplyIsStored() {
        ReplyActivity reply = open(ReplyActivity.class, new Intent().putExtra("topic_id", "1").putExtra("topic_title", "Your spring colour"));
        assertEquals("Your spring colour", text(reply, R.id.tv_topic_title));
        ((EditText) reply.findViewById(R.id.et_comment)).setText("Sage green");
        reply.findViewById(R.id.tv_submit).performClick();
        // The count must be exactly 1, so a double submission of the same comment also fails the
        // wait.
        Backend.waitFor(() -> server.store().count("topic_comment", "topic_id", "1", "user_id", "1", "comment", "Sage green") == 1);
    }

    @Test
    public void oldPushSettingsShowTheServedSwitchesAndSaveAChange() {
        // Every switch column is "1" except s4, so s4 is the one the screen should show as off and
        // the one the later click should turn on.
        server.store().add("notif_setting", null, backend.Store.row("user_id", "1", "s0", "1", "s1", "1", "s2", "1", "s3", "1", "s4", "0", "s5", "1", "s6", "1"));
        PushSettingActivity settings = open(PushSettingActivity.class, new Intent());
        // The highlight colour is read from resources, so the checks do not depend on its actual
        // value.
        int highlighted = settings.getResources().getColor(R.color.menu_title);
        // The wait ends once the letter switch's off button carries the highlight, showing the
        // served s4 value was applied. On timeout, the colours, the screen's settingsData and the
        // latest toast are printed before the same AssertionError is rethrown.
        try { Backend.waitFor(() -> color(settings, R.id.btn_letter_off) == highlighted); } catch (AssertionError e) { System.out.println("DBG hl=" + Integer.toHexString(highlighted) + " off=" + Integer.toHexString(color(settings, R.id.btn_letter_off)) + " data=" + settings.settingsData + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); throw e; }
        assertEquals(highlighted, color(settings, R.id.btn_follow_on));
        settings.findViewById(R.id.btn_letter_on).performClick();
        // Clicking the on button must write s4 back to the server as "1".
        Backend.waitFor(() -> server.store().get("notif_setting", "user_id", "1").is("s4", "1"));
    }

    /**
     * Returns 0 for a missing background or any non-ColorDrawable, so such a view only matches a
     * highlight colour that is itself 0.
     */
    private static int color(android.app.Activity a, int id) {
        android.graphics.drawable.Drawable d = a.findViewById(id).getBackground();
        return d instanceof android.graphics.drawable.ColorDrawable ? ((android.graphics.drawable.ColorDrawable) d).getColor() : 0;
    }

    @Test
    public void oldProfileEditorShowsTheSessionProfileAndSavesANewName() {
        User_reviseActivity revise = open(User_reviseActivity.class, new Intent());
        assertEquals("Alice", text(revise, R.id.tv_name));
        revise.findViewById(R.id.tv_name).performClick();
        // Clicking the name opens an edit dialog; the newest dialog shown is the one to fill in.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog(); // android.app's, as the screen builds it
        ((EditText) dialog.findViewById(R.id.info_text)).setText("Alice Linen");
        // The positive button only changes the name on screen; the wait below checks the label,
        // not the server.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> text(revise, R.id.tv_name).equals("Alice Linen"));
        // This button triggers the save and finishes the screen; the last assertion then proves
        // the new name reached the server's user row.
        revise.findViewById(R.id.ibtn_search).performClick();
        try { Backend.waitFor(revise::isFinishing); } catch (AssertionError e) { System.out.println("DBG toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " name=" + text(revise, R.id.tv_name)); throw e; }
        assertEquals("Alice Linen", server.store().get("user", "user_id", "1").s("user_name"));
    }

    /**
     * Pairs consecutive arguments as key and value, so row("a", 1, "b", 2) gives {a=1, b=2}. Keys
     * must be Strings, a repeated key keeps its later value, and an odd argument count throws on
     * the last key.
     */
    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) row.put((String) kv[i], kv[i + 1]);
        return row;
    }

    @Test
    public void oldOfflineListShowsTheSavedLookbooks() {
        SQLiteManager saved = new SQLiteManager(RuntimeEnvironment.getApplication(), AppConstants.lookbookTable());
        saved.onSetup();
        // The row is saved before the screen is opened so it is there on the first load; the count
        // below is checked without waiting.
        saved.Add(row("lookbook_id", "3", "title", "My summer notes", "pcnt", "3", "uname", "Alice", "uid", "1"));
        Off_LookbookActivity offline = open(Off_LookbookActivity.class, new Intent());
        assertEquals("我的离线", text(offline, R.id.tv_title));
        ListView list = offline.findViewById(R.id.lv_lookbook);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("My summer notes", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void oldTermsScreenShowsTheTerms() {
        ClauseActivity clause = open(ClauseActivity.class, new Intent());
        assertTrue(text(clause, R.id.tv_clause).contains("隐私策略"));
    }

    @Test
    public void oldLookbookSettingsShowAPhoneCover() throws Exception {
        File cover = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cover.png");
        try (InputStream png = new URL(server.base() + "/img/cover.png").openStream()) {
            // The cover is fetched from the test server into the app's files directory, so the
            // local row can point at a real image file.
            Files.copy(png, cover.toPath());
        }
        SQLiteManager mine = new SQLiteManager(RuntimeEnvironment.getApplication(), DatabasePaths.updatedLookbookTable());
        mine.onSetup();
        mine.Add(row("user_id", "1", "title", "Linen days", "cover", cover.getPath(), "islock", "0", "upd", "1"));
        // The screen takes the local row's auto-assigned _id, not a server lookbook id, so it is
        // read back by user_id and turned into a string.
        String id = String.valueOf(mine.SearchAll(row("user_id", "1"), "user_id", null, null, true, "").get(0).get("_id"));
        DFLookbookSettingActivity settings = open(DFLookbookSettingActivity.class, new Intent().putExtra("lookbook_id", id));
        assertEquals("Linen days", text(settings, R.id.title_text));
        ImageView coverView = settings.findViewById(R.id.cover);
        // The cover image is set asynchronously, so the test waits for a drawable instead of
        // asserting at once.
        Backend.waitFor(() -> coverView.getDrawable() != null);
    }

    @Test
    public void oldWriterPagesComeFromTheBackend() throws Exception {
        WebActivity web = open(WebActivity.class, new Intent());
        assertServed(shadowOf((WebView) web.findViewById(R.id.wv_treat)).getLastLoadedUrl(), "/writing.html");
        WriterActivity writer = open(WriterActivity.class, new Intent());
        writer.findViewById(R.id.tv_start).performClick();
        // Robolectric records the intent rather than starting the screen, so the treaty page is
        // built by hand from the writer's next started intent.
        TreatyActivity page = Robolectric.buildActivity(TreatyActivity.class, shadowOf(writer).getNextStartedActivity()).setup().get();
        assertServed(shadowOf((WebView) page.findViewById(R.id.aboutus_web_view)).getLastLoadedUrl(), "/wiki/");
    }

    /**
     * Checks that the URL is exactly the server base plus the path, then fetches it and requires
     * HTTP 200, so a URL that is well formed but not served still fails.
     */
    private void assertServed(String url, String path) throws Exception {
        assertEquals(server.base() + path, url);
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }
}
