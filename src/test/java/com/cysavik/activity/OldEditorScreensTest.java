/*
 * Robolectric tests that drive the old lookbook editors and the old personal lists against an
 * in-process backend. Each test runs on a fresh server and a user signed in as "1". Tests open
 * activities from explicit intents and follow the intents they start, by hand, to the next screen.
 * They check results in three places: the local DataStore tables, the server's Store rows and the
 * adapters behind the visible lists and grids. Background loads and saves are awaited with
 * Backend.waitFor polling rather than assumed to finish at once.
 */
package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.LookbookData;
import com.cysavik.model.User;
import com.cysavik.util.AppConfig;
import com.cysavik.views.RoundProgressBar;
import com.draletia.base.db.DataStore;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.BackendServer;
import backend.Store;
import backend.Store.Row;

/** Old lookbook editors and old "me" lists (docs/old-screens.md), each started by explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class OldEditorScreensTest {
    /**
     * Created in setUp and stopped in tearDown. Tests use its store() both to seed rows and to
     * read back what the screens uploaded or deleted.
     */
    BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        // Clears any user left by an earlier test before signing in, so every test starts as user
        // "1", the owner all seeded rows and queries use.
        User.getCurrentUser().logout();
        Backend.signIn("1", "seed-token-alice", "1");
    }

    @After
    public void tearDown() {
        // Stopping here lets the next setUp start a server with its own store.
        server.stop();
    }

    private static <T extends android.app.Activity> T open(Class<T> type, Intent extras) {
        // setClass points the caller's intent at the activity class, mutating that intent, and
        // setup() runs the lifecycle up to a resumed, visible activity before it is returned.
        return Robolectric.buildActivity(type, extras.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static String image(String name) {
        // Writes a blank 30x40 RGB PNG into the app's files directory and returns its absolute
        // path. An IOException becomes an AssertionError, so the test fails instead of going on
        // without the file.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try {
            ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "png", f);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return f.getAbsolutePath();
    }

    private static Map<String, Object> row(Object... kv) {
        // Pairs the arguments as key, value, key, value. For example, row("_id", "7", "title",
        // "x") gives {_id=7, title=x}. A repeated key keeps its last value, and an odd count
        // throws when kv[i + 1] runs past the end.
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void oldCreateEditAndSyncOnALocalDraft() {
        Create_lookbookActivity create = open(Create_lookbookActivity.class, new Intent());
        ((EditText) create.findViewById(R.id.et_title)).setText("Linen notes");
        // Saving the title on the create screen starts the editor, and the started intent carries
        // the draft's local id as "lookbook_id".
        create.findViewById(R.id.ibtn_search).performClick();
        Intent editIntent = shadowOf(create).getNextStartedActivity();
        String localId = editIntent.getStringExtra("lookbook_id");
        DataStore lookbooks = new DataStore(create, AppConfig.lookbookTable);
        // Reads the draft row back by that id to confirm the create screen stored it locally
        // before handing over.
        List<Map<String, Object>> stored = lookbooks.query(row("_id", localId), "_id", null, null, false);
        assertEquals("Linen notes", stored.get(0).get("title"));

        DataStore items = new DataStore(create, AppConfig.itemTable);
        items.open();
        // A photo item is put straight into the local item table before the editor is built, so
        // the editor loads it as its first cell.
        items.insert(row("lookbook_id", localId, "user_id", "1", "photo", image("a.png"), "pdesc", "Raw linen"));
        ActivityController<Edit_lookbookActivity> ec = Robolectric.buildActivity(Edit_lookbookActivity.class, editIntent).setup();
        Edit_lookbookActivity edit = ec.get();
        GridView grid = edit.findViewById(R.id.dgv_edit);
        // a text written in the text editor shows in the grid
        edit.textPopup.getContentView().findViewById(R.id.tv_addp).performClick();
        writeText(ec, "Sage and sand", R.id.ibtn_search);
        // Two cells: the seeded photo and the new text.
        assertEquals(2, grid.getAdapter().getCount());
        // Moves the cell at position 1, the text, to position 0.
        edit.onRearrange(1, 0); // the text before the photo

        ec.pause();
        // Pausing saves the order. The wait ends when the text's stored photo_sort is "1", that
        // is, when it sorts first.
        Backend.waitFor(() -> "1".equals(items.query(row("txt", "Sage and sand"), "txt", null, null, false).get(0).get("photo_sort")));
        LookbookData draft = new LookbookData();
        draft.localId = localId;
        draft.title = "Linen notes";
        // The cover is the photo column of the first item the query returns for this draft.
        draft.cover = (String) items.query(row("lookbook_id", localId), "lookbook_id", null, null, false).get(0).get("photo");
        SynchroActivity sync = open(SynchroActivity.class, new Intent().putExtra("data", draft));
        // While the upload runs, neither the sync button nor the stop button is shown. The wait in
        // between ends when the sync layout becomes visible.
        assertFalse(sync.findViewById(R.id.btn_sync).isShown());
        Backend.waitFor(() -> sync.syncLayout.getVisibility() == View.VISIBLE);
        assertFalse(sync.findViewById(R.id.btn_sync_stop).isShown());
        Row served = server.store().get("lookbook", "uid", "1", "title", "Linen notes");
        String lookbookId = served.s("lookbook_id");
        // The server's lookbook id is looked up by owner and title. The photo item is then awaited
        // on the server as type "1" with its description.
        Backend.waitFor(() -> server.store().count("item", "lookbook_id", lookbookId, "type", "1", "pdesc", "Raw linen") == 1);
        assertEquals(1, server.store().count("item", "lookbook_id", lookbookId, "txt", "Sage and sand"));
        assertEquals(3, ((RoundProgressBar) sync.findViewById(R.id.rp_sync)).getProgress());
        sync.findViewById(R.id.btn_sync).performClick();
        // Pressing the sync button closes the sync screen. The text's server sort is then awaited
        // as 1, matching the local reorder.
        assertTrue(sync.isFinishing());
        Backend.waitFor(() -> server.store().get("item", "lookbook_id", lookbookId, "txt", "Sage and sand").n("sort") == 1);
        // After the sync the local lookbook row holds the server's lookbook_id, which links later
        // edits to the served copy.
        assertEquals(lookbookId, lookbooks.query(row("_id", localId), "_id", null, null, false).get(0).get("lookbook_id"));
        // the synced text is edited from its cell, here and on the server; a second sync uploads nothing again
        ec.resume();
        grid.performItemClick(null, 0, 0);
        // Editing an existing text saves with ibtn_mune, while adding one saves with ibtn_search.
        // writeText takes the button so both paths are covered.
        writeText(ec, "Sage and moss", R.id.ibtn_mune);
        assertEquals("Sage and moss", cell(grid, 0));
        Backend.waitFor(() -> server.store().count("item", "lookbook_id", lookbookId, "txt", "Sage and moss") == 1);
        // Marking the draft as remote with its server id makes the second sync run against the
        // existing lookbook. The item count staying at 2 shows nothing was uploaded twice.
        draft.remoteFlag = "1";
        draft.lookbookId = lookbookId;
        SynchroActivity again = open(SynchroActivity.class, new Intent().putExtra("data", draft));
        Backend.waitFor(() -> again.syncLayout.getVisibility() == View.VISIBLE);
        assertEquals(2, server.store().count("item", "lookbook_id", lookbookId));

        edit.findViewById(R.id.ibtn_search).performClick();
        edit.morePopup.getContentView().findViewById(R.id.tv_lookbookdelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the delete dialog. Both the lookbook row and its items must then be gone from
        // the local tables.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(edit::isFinishing);
        assertTrue(lookbooks.query(row("_id", localId), "_id", null, null, false).isEmpty());
        assertTrue(items.query(row("lookbook_id", localId), "lookbook_id", null, null, false).isEmpty());
    }

    @Test
    public void oldEditorAddsPickedPhotosAndKeepsItsOrder() {
        Create_lookbookActivity create = open(Create_lookbookActivity.class, new Intent());
        ((EditText) create.findViewById(R.id.et_title)).setText("Moss");
        create.findViewById(R.id.ibtn_search).performClick();
        ActivityController<Edit_lookbookActivity> ec = Robolectric.buildActivity(Edit_lookbookActivity.class, shadowOf(create).getNextStartedActivity()).setup();
        GridView grid = ec.get().findViewById(R.id.dgv_edit);
        ec.pause();
        // The picker receives one URL served by the test server. Clicking its first cell and
        // confirming adds that photo to the editor.
        SelectPhotoActivity select = Robolectric.buildActivity(SelectPhotoActivity.class, new Intent(ec.get(), SelectPhotoActivity.class)
                .putStringArrayListExtra("urls", new ArrayList<>(List.of(server.base() + "/media/look.png")))).setup().get();
        ((GridView) select.findViewById(R.id.contentGridView)).performItemClick(null, 0, 0);
        select.findViewById(R.id.confirmBtn).performClick();
        // Resuming makes the editor reload, so the picked photo shows as its single cell.
        ec.resume();
        assertEquals(1, grid.getAdapter().getCount());

        // a text moved before the photo comes back first, and its cell edits it
        ec.get().textPopup.getContentView().findViewById(R.id.tv_addp).performClick();
        writeText(ec, "Fern", R.id.ibtn_search);
        ec.get().onRearrange(1, 0);
        ec.pause();
        DataStore items = new DataStore(create, AppConfig.itemTable);
        // As in the first test, the pause saves the reorder, and "1" in photo_sort marks the text
        // as first.
        Backend.waitFor(() -> "1".equals(items.query(row("txt", "Fern"), "txt", null, null, false).get(0).get("photo_sort")));
        ec.resume();
        assertEquals("Fern", cell(grid, 0));
        grid.performItemClick(null, 0, 0);
        writeText(ec, "Fern and moss", R.id.ibtn_mune);
        assertEquals("Fern and moss", cell(grid, 0));
        // the save on pause runs beside the screen's own reads: quick pauses and resumes keep working
        for (int i = 0; i < 100; i++) {
            ec.pause().resume();
        }
    }

    /**
     * The caller must already have started the text editor, by the add-text popup or a grid cell,
     * because that started intent is what gets built here. Pausing first matches leaving the
     * editor for the text screen, and resuming after the save makes the editor reload.
     */
    private static void writeText(ActivityController<Edit_lookbookActivity> editor, String text, int saveButton) {
        editor.pause();
        Edit_TxtActivity txt = Robolectric.buildActivity(Edit_TxtActivity.class, shadowOf(editor.get()).getNextStartedActivity()).setup().get();
        ((EditText) txt.findViewById(R.id.et_txt)).setText(text);
        txt.findViewById(saveButton).performClick();
        editor.resume();
    }

    private static String cell(GridView grid, int i) {
        // Builds a fresh view for position i from the adapter instead of reading an on-screen
        // child, so it works without layout or scrolling.
        return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.listViewLabelDate)).getText().toString();
    }

    private static String rowText(android.app.Activity a, int listId, int textId, int i) {
        ListView list = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
        // Adapter positions count the list's header views first. With one header, i = 0 reads
        // position 1.
        return ((TextView) list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list).findViewById(textId)).getText().toString();
    }

    private static int rows(android.app.Activity a, int listId) {
        ListView list = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
        // Gives 0 before the first load sets an adapter. Otherwise headers and footers are left
        // out: a count of 22 with one header and one footer gives 20 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void oldMeListsShowServedFavouritesFollowsAndFriends() {
        // Server timestamps are kept in whole seconds.
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        // Seeds a favourite lookbook, a followed object of type "1", and a follower (user 4) of
        // user 1 under type "3".
        server.store().add("favorite", "id", Store.row("user_id", "1", "kind", "lookbook", "lookbook_id", "2", "album_id", "0", "ctime", now));
        server.store().add("follow", "id", Store.row("user_id", "1", "type", "1", "obj_id", "2", "ctime", now));
        server.store().add("follow", "id", Store.row("user_id", "4", "type", "3", "obj_id", "1", "ctime", now));

        Favorite_myActivity favorites = open(Favorite_myActivity.class, new Intent());
        // Expected counts come from the server store, so the checks follow whatever the seed data
        // holds.
        int likedPhotos = server.store().count("favorite", "user_id", "1", "kind", "photo");
        Backend.waitFor(() -> rows(favorites, R.id.pl_lookbook_photo) == likedPhotos);
        // Switching tabs reloads the same list with favourite lookbooks.
        favorites.findViewById(R.id.tv_lookbook).performClick();
        int liked = server.store().count("favorite", "user_id", "1", "kind", "lookbook");
        Backend.waitFor(() -> rows(favorites, R.id.pl_lookbook_photo) == liked);
        assertEquals("FW24 tailoring", rowText(favorites, R.id.pl_lookbook_photo, R.id.list_item_title, 0));

        Follow_myActivity follows = open(Follow_myActivity.class, new Intent());
        int brands = server.store().count("follow", "user_id", "1", "type", "2");
        Backend.waitFor(() -> rows(follows, R.id.pl_brand_style) == brands);
        // After switching to the style tab, exactly one followed entry is expected.
        follows.findViewById(R.id.tv_style).performClick();
        Backend.waitFor(() -> rows(follows, R.id.pl_brand_style) == 1);
        assertEquals("Men", rowText(follows, R.id.pl_brand_style, R.id.follow_entity_name, 0));

        // The extras pick the followers view and pass the counts. The asserted label carries the
        // "2" given as flw_cnt.
        Friend_myActivity friends = open(Friend_myActivity.class, new Intent().putExtra("type", "2").putExtra("flw_cnt", "2").putExtra("flwing_cnt", "1"));
        int followers = server.store().count("follow", "type", "3", "obj_id", "1");
        Backend.waitFor(() -> rows(friends, R.id.pl_flwing_flw) == followers);
        assertEquals("Carol", rowText(friends, R.id.pl_flwing_flw, R.id.nickname, 0));
        assertEquals("Followers (2)", ((TextView) friends.findViewById(R.id.tv_flw)).getText().toString());
    }

    @Test
    public void oldMyLookbooksWithNoneOfferToCreateOne() {
        // Removing every lookbook of user 1 leaves the list empty, which shows the create prompt.
        server.store().remove("lookbook", "uid", "1");
        DFMyLookBookActivity my = open(DFMyLookBookActivity.class, new Intent());
        Backend.waitFor(() -> my.findViewById(R.id.l_create).isShown());
        my.findViewById(R.id.l_create).performClick();
        // The prompt starts the create screen for a result, not with a plain start.
        assertEquals(DFCreateLookbookActivity.class.getName(), shadowOf(my).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void oldMyLookbooksOpenAServedLookbookInTheOldEditorAndDeleteIt() {
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        // add returns the stored row, and its generated lookbook_id keys both the text item and
        // the later checks.
        String id = server.store().add("lookbook", "lookbook_id", Store.row("uid", "1", "title", "Wool drafts", "article", "", "view_pwd", "",
                "cover_id", "", "create_time", now, "uptime", now, "viewcnt", "0", "status", "0")).s("lookbook_id");
        // One text item (type "-1") with sort 1 is what the editor should load.
        server.store().add("item", "id", Store.row("lookbook_id", id, "type", "-1", "photo", "", "txt", "Cotton and wool", "txt_type", "1",
                "pdesc", "", "video", "", "link", "", "sort", "1", "ctime", now));

        // Pads user 1 to 21 lookbooks. With 3 already stored, i runs from 3 to 20 and adds 18
        // rows, so the list needs a second page after the first 20.
        for (int i = server.store().count("lookbook", "uid", "1"); i <= 20; i++) {
            server.store().add("lookbook", "lookbook_id", Store.row("uid", "1", "title", "Spare " + i, "create_time", now, "uptime", now, "status", "0"));
        }

        DFMyLookBookActivity my = open(DFMyLookBookActivity.class, new Intent());
        int mine = server.store().count("lookbook", "uid", "1");
        Backend.waitFor(() -> rows(my, R.id.pull_refresh_mylookbook) == 20);
        assertFalse(my.findViewById(R.id.empty_text).isShown());
        // scrolling to the end of the list loads the next page
        PullToRefreshListView pull = my.findViewById(R.id.pull_refresh_mylookbook);
        ListView list = pull.getRefreshableView();
        // Reporting the last row visible and then an idle scroll state is what asks the list for
        // its next page.
        pull.onScroll(list, 0, list.getCount(), list.getCount());
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Backend.waitFor(() -> rows(my, R.id.pull_refresh_mylookbook) == mine);
        int at = -1;
        // at ends as the adapter position (header offset included) of the last row titled "Wool
        // drafts", or stays -1 if none matches.
        for (int i = 0; i < mine; i++) {
            if (rowText(my, R.id.pull_refresh_mylookbook, R.id.lookbook_title, i).equals("Wool drafts")) {
                at = list.getHeaderViewsCount() + i;
            }
        }
        list.performItemClick(null, at, at);
        Intent editIntent = shadowOf(my).getNextStartedActivityForResult().intent;
        DFEditLookbookActivity edit = Robolectric.buildActivity(DFEditLookbookActivity.class, editIntent).setup().get();
        GridView grid = edit.findViewById(R.id.create_lookbook_content_container);
        // The served lookbook loads asynchronously, and its one text item fills the grid.
        Backend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // a text added to it is stored with its items and marks its local row changed
        edit.menuPopup.getContentView().findViewById(R.id.text_cycle).performClick();
        DFEditTxtActivity txt = Robolectric.buildActivity(DFEditTxtActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        ((EditText) txt.findViewById(R.id.txt)).setText("Grey flannel");
        txt.findViewById(R.id.confirm_btn).performClick();
        assertEquals(1, edit.photoDb.SearchAll(row("lookbook_id", id, "txt", "Grey flannel"), "lookbook_id", "txt", null, false, "").size());
        // Adding text marks the lookbook's local row with upd "1", so it counts as changed.
        assertEquals("1", my.lookbookDb.SearchAll(row("lookbook_id", id), "lookbook_id", null, null, false, "").get(0).get("upd"));
        Backend.waitFor(() -> grid.getAdapter().getCount() == 2); // the editor shows it

        // a photo taken from its add menu becomes its last item, kept under a name of its own
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        edit.findViewById(R.id.top_add_btn).performClick();
        shadowOf(edit.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text_take_photo).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Moves an image to 1.png under the app's pictures path before the result arrives, so the
        // result handler has a file to read.
        new File(image("shot.png")).renameTo(new File(CysavikApplication.picturesPath, "1.png"));
        shadowOf(edit).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        assertEquals(3, grid.getAdapter().getCount());
        // Items are read back ordered by photo_sort. The third one, the new photo, must point at
        // an existing file.
        List<Map<String, Object>> items = edit.photoDb.SearchAll(row("lookbook_id", id), "lookbook_id", null, null, true, "photo_sort");
        assertTrue(new File(items.get(2).get("photo").toString()).isFile());

        edit.findViewById(R.id.base_top_btn).performClick();
        edit.editPopup.getContentView().findViewById(R.id.text_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting from the editor's top menu removes the lookbook on the server, which is awaited
        // before the screen and local items are checked.
        Backend.waitFor(() -> server.store().get("lookbook", "lookbook_id", id) == null);
        assertTrue(edit.isFinishing());
        assertTrue(edit.photoDb.SearchAll(row("lookbook_id", id), "lookbook_id", null, null, false, "").isEmpty());
    }
}
