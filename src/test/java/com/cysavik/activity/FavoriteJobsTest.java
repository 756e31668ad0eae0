/*
 * Robolectric tests of the favourites page, the home screen's tab 2, run against a local backend
 * server. favourites() builds home, either signed out or through the splash screen's sign-in,
 * switches to tab 2 and waits out the page's repeated first loads. The helpers wait on adapter
 * counts, read row text from fresh adapter views, click items with their real view and id, find
 * sheets by fragment tag and build the next activity from the last started intent. The tests cover
 * type filters, creating and renaming albums, moving a lookbook, photo notes, the signed-out
 * state, search and locked trends.
 */
package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.model.User;
import com.flyco.tablayout.CommonTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class FavoriteJobsTest {
    BackendServer server;
    /**
     * Set by favourites(); tests use it to find sheets and started intents, so favourites() must
     * run first.
     */
    DFHomeActicity home;

    @Before
    public void setUp() {
        server = Backend.start();
        Backend.agreementAccepted();
        User.getCurrentUser().logout();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens home (alice signed in when asked) and taps tab 2; returns the favourites page. */
    private View favourites(boolean signedIn) {
        Intent intent = null;
        if (signedIn) {
            // Signs in user 1, then the splash's right image starts home, and that intent is kept
            // to build home with it.
            MainActivity splash = Backend.signIn("1", "seed-token-alice", "1");
            splash.findViewById(R.id.right_image).performClick();
            intent = shadowOf(splash).getNextStartedActivity();
        }
        // When signed out, the intent stays null and home is built with no sign-in extras.
        home = Robolectric.buildActivity(DFHomeActicity.class, intent).setup().get();
        tab(home.findViewById(R.id.tab_layout), 2);
        // The page loads more than once on opening (created, resumed, session restored); let those answer.
        long quiet = System.currentTimeMillis() + 500;
        Backend.waitFor(() -> System.currentTimeMillis() > quiet);
        // The favourites fragment is added under tag "2", the same index as its tab.
        return home.getSupportFragmentManager().findFragmentByTag("2").getView();
    }

    private static void tab(View tabLayout, int i) {
        ((ViewGroup) ((ViewGroup) tabLayout).getChildAt(0)).getChildAt(i).performClick();
        Backend.waitFor(() -> true);
    }

    private static ListView waitRows(View root, int listId, int rows) {
        ListView list = root.findViewById(listId);
        // Callers count footer rows too; for example, 2 means one data row plus the footer.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static String text(ListView list, int i, int id) {
        // Builds a fresh row from the adapter instead of reading on-screen children, so it works
        // even if the list was never laid out.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    private static void click(ListView list, int position) {
        // Passes the row view, position and adapter id, so the click listener gets the same
        // arguments as for a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        Backend.waitFor(() -> true);
    }

    /** Opens the type menu from the title and picks the entry with this label. */
    private static void pickType(View page, String label) {
        page.findViewById(R.id.title_text).performClick();
        ListView menu = page.findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (label.equals(menu.getAdapter().getItem(i))) {
                click(menu, i);
                return;
            }
        }
        // Reaching here means no menu entry had this label, and the failure names the label.
        throw new AssertionError("no menu entry " + label);
    }

    private static DialogFragment sheet(FragmentActivity a, String tag) {
        // Two waits: the first until the fragment is added, the second until its view exists.
        Backend.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        Backend.waitFor(() -> f.getView() != null);
        return f;
    }

    /** Taps option i of an OptionsSheet that has a title row. */
    private static void option(FragmentActivity a, int i) {
        RecyclerView rv = sheet(a, "actionSheet").getView().findViewById(R.id.list);
        // An exact 1000 by 2000 measure and layout makes the RecyclerView create its child views;
        // without it getChildAt would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        // Child 0 is the title row, so option i is child i + 1; option(a, 0) taps child 1.
        rv.getChildAt(i + 1).performClick();
        Backend.waitFor(() -> true);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static <T extends FragmentActivity> T open(FragmentActivity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Checks the started class before building it, so a wrong screen fails here with both
        // names.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void favouritesShowByType() {
        View page = favourites(true);
        ListView list = waitRows(page, R.id.list_view, 2); // the lookbook row + footer
        assertEquals("SS24 runway highlights", text(list, 0, R.id.title));
        assertEquals("1 则备注", text(list, 0, R.id.action));
        CommonTabLayout tabs = page.findViewById(R.id.tab_layout);
        // The album tab's count comes in later than the list rows, so its title is polled.
        Backend.waitFor(() -> tabs.getTitleView(1).getText().toString().equals("专辑 1"));
        assertEquals("笔记 1", tabs.getTitleView(0).getText().toString());

        pickType(page, "图片");
        assertEquals("收藏的图片", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        list = waitRows(page, R.id.list_view, 2);
        assertEquals("Find this knit in cream", text(list, 0, R.id.note));

        pickType(page, "趋势");
        list = waitRows(page, R.id.list_view, 2);
        assertTrue(text(list, 0, R.id.title).startsWith("Butter yellow"));
        // Tapping a trend row starts the trend screen with that trend's id.
        click(list, 0);
        Intent trend = shadowOf(home).getNextStartedActivity();
        assertEquals(TrendInfoActivity.class.getName(), trend.getComponent().getClassName());
        assertEquals("1", trend.getStringExtra("trend_id"));
    }

    @Test
    public void albumIsCreatedRenamedAndALookbookMovedIntoIt() {
        View page = favourites(true);
        waitRows(page, R.id.list_view, 2);
        tab(page.findViewById(R.id.tab_layout), 1);
        ListView albums = waitRows(page, R.id.list_view, 2);
        assertEquals("Inspiration", text(albums, 0, R.id.menu_title));
        assertEquals("笔记 · 1", text(albums, 0, R.id.album_count));

        page.findViewById(R.id.create_album_button).performClick();
        View create = sheet(home, "AlbumCreate").getView();
        type(create, R.id.et_title, "Summer");
        create.findViewById(R.id.tv_left).performClick();
        // The new album adds a third row, placed at position 1 after the existing one and before
        // the footer.
        albums = waitRows(page, R.id.list_view, 3);
        // Looked up now so its album_id can be compared after the lookbook is moved into it.
        Store.Row summer = server.store().get("album", "user_id", "1", "name", "Summer");
        assertEquals("Summer", text(albums, 1, R.id.menu_title));

        click(albums, 0);
        AlbumActivity album = open(home, AlbumActivity.class);
        // Three rows here are the header, the one lookbook and the footer.
        ListView items = waitRows(album.getWindow().getDecorView(), R.id.lv_lookbooks, 3); // header, lookbook, footer
        assertEquals("Inspiration", ((TextView) album.findViewById(R.id.titleView)).getText().toString());

        album.findViewById(R.id.right_text).performClick();
        // Option 1 opens the same AlbumCreate sheet that creates albums, this time to rename.
        option(album, 1);
        View rename = sheet(album, "AlbumCreate").getView();
        type(rename, R.id.et_title, "Ideas");
        rename.findViewById(R.id.tv_left).performClick();
        TextView name = album.findViewById(R.id.titleView);
        Backend.waitFor(() -> name.getText().toString().equals("Ideas"));
        assertEquals("Ideas", server.store().get("album", "album_id", "1").s("name"));

        album.findViewById(R.id.right_text).performClick();
        // Option 0 comes before tapping position 1, the lookbook after the header, which tv_move
        // then moves.
        option(album, 0);
        click(items, 1);
        album.findViewById(R.id.tv_move).performClick();
        View picker = sheet(album, "Album").getView();
        // The picker lists both albums; position 1 is the one just created.
        ListView pick = waitRows(picker, R.id.lv_album, 2);
        click(pick, 1);
        // With the lookbook gone, only the header and footer remain.
        Backend.waitFor(() -> items.getAdapter().getCount() == 2);
        assertEquals(summer.s("album_id"), server.store().get("favorite", "id", "1").s("album_id"));
        assertEquals("笔记 · 0", ((TextView) album.findViewById(R.id.countView)).getText().toString());
    }

    @Test
    public void movingIntoTheSameAlbumIsRefused() {
        View page = favourites(true);
        waitRows(page, R.id.list_view, 2);
        tab(page.findViewById(R.id.tab_layout), 1);
        click(waitRows(page, R.id.list_view, 2), 0);
        AlbumActivity album = open(home, AlbumActivity.class);
        ListView items = waitRows(album.getWindow().getDecorView(), R.id.lv_lookbooks, 3);
        album.findViewById(R.id.right_text).performClick();
        option(album, 0);
        click(items, 1);
        album.findViewById(R.id.tv_move).performClick();
        // The picker shows a single album, the current one, and picking it must be refused with
        // the toast text below.
        click(waitRows(sheet(album, "Album").getView(), R.id.lv_album, 1), 0);
        assertEquals("不能移动到当前专辑", ShadowToast.getTextOfLatestToast());
        assertEquals("1", server.store().get("favorite", "id", "1").s("album_id"));
    }

    @Test
    public void noteOnAPhotoIsSavedAndShownAgain() {
        // An empty note table makes the photo row show the add-note prompt.
        server.store().t("note").clear();
        View page = favourites(true);
        waitRows(page, R.id.list_view, 2);
        pickType(page, "图片");
        ListView list = waitRows(page, R.id.list_view, 2);
        View row = list.getAdapter().getView(0, null, list);
        TextView action = row.findViewById(R.id.action);
        assertEquals(home.getString(R.string.add_preview_note), action.getText().toString());
        action.performClick();
        View dialog = sheet(home, "phtoto_note").getView();
        type(dialog, R.id.note_input, "Find this knit in cream");
        dialog.findViewById(R.id.save_button).performClick();
        ListView photos = list;
        Backend.waitFor(() -> text(photos, 0, R.id.note).equals("Find this knit in cream"));
        // The note is stored for user 1 and photo 2.
        assertEquals("Find this knit in cream", server.store().get("note", "user_id", "1", "photo_id", "2").s("note"));

        pickType(page, "笔记");
        list = waitRows(page, R.id.list_view, 2);
        TextView notes = list.getAdapter().getView(0, null, list).findViewById(R.id.action);
        assertEquals("1 则备注", notes.getText().toString());
        notes.performClick();
        LookbookNoteActivity noteList = open(home, LookbookNoteActivity.class);
        ListView rows = waitRows(noteList.getWindow().getDecorView(), R.id.lv_notes, 2);
        assertEquals("SS24 runway highlights", ((TextView) noteList.findViewById(R.id.top_bar_title)).getText().toString());
        assertEquals("共 1 条备注", ((TextView) noteList.findViewById(R.id.photo_count)).getText().toString());
        // Position 1 skips the list's first row to reach the note.
        View noteRow = rows.getAdapter().getView(1, null, rows);
        assertEquals("Find this knit in cream", ((TextView) noteRow.findViewById(R.id.note)).getText().toString());
        noteRow.findViewById(R.id.photo).performClick();
        PhotoViewerActivity viewer = open(noteList, PhotoViewerActivity.class);
        assertEquals("Find this knit in cream", ((TextView) viewer.findViewById(R.id.note)).getText().toString());
    }

    @Test
    public void loggedOutUserGetsNoFavouritesAndNoSearch() {
        View page = favourites(false);
        assertEquals(View.GONE, page.findViewById(R.id.tab_layout).getVisibility());
        // Subtracting the footer leaves zero data rows for a signed-out user.
        assertEquals(0, ((ListView) page.findViewById(R.id.list_view)).getAdapter().getCount() - 1);
        page.findViewById(R.id.search_button).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The search panel stays hidden after the sign-in toast.
        assertEquals(View.GONE, page.findViewById(R.id.search_panel).getVisibility());
    }

    @Test
    public void searchShowsMatchesUnderTheirTypeTab() {
        View page = favourites(true);
        page.findViewById(R.id.search_button).performClick();
        EditText input = page.findViewById(R.id.search_input);
        input.setText("knit");
        // Sends the keyboard's search action, as pressing the search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        CommonTabLayout tabs = page.findViewById(R.id.tab_layout);
        // Search results load with six type tabs, each titled with its match count.
        Backend.waitFor(() -> tabs.getTabCount() == 6);
        assertEquals("图片 1", tabs.getTitleView(2).getText().toString());
        assertEquals("笔记 0", tabs.getTitleView(0).getText().toString());
        // The page switches to the image tab, the one with a match.
        assertEquals(2, tabs.getCurrentTab());
        ListView list = page.findViewById(R.id.list_view);
        assertEquals("Find this knit in cream", text(list, 0, R.id.note));
    }

    @Test
    public void lockedTrendOpensTheUnlockOfferForNonVip() {
        // Adds a third followed trend for user 1 before the page opens; it is listed first and is
        // locked.
        server.store().add("follow", "id", Store.row("user_id", "1", "type", "4", "obj_id", "3", "ctime", "1800000000"));
        View page = favourites(true);
        pickType(page, "趋势");
        ListView list = waitRows(page, R.id.list_view, 3);
        assertTrue(text(list, 0, R.id.title).startsWith("Oversized tailoring"));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.block_icon).getVisibility());
        click(list, 0);
        // No activity may start for a locked trend; the unlock offer is shown as a fragment tagged
        // "unlock" instead.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("unlock") != null);
    }
}
