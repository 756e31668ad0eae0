/*
 * Robolectric tests of alice's lookbooks from list to server: drafts are created, edited, set up
 * and synced, and server lookbooks are edited and deleted. myLookbooks signs alice in, opens the
 * user center's lookbook row and waits for the list. openRow and createDraft capture the editor
 * intent in editIntent so the result can be handed back to MyLookbookActivity through
 * receiveResult. Results are checked in three places: grid cells read through cells, local SQLite
 * tables read through local, and the backend store read through serverItems and store queries.
 * sync drives SyncLookbookActivity to its end and passes its result code back.
 */
package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.views.DraggableGridView;
import com.sun.net.httpserver.HttpServer;
import com.zalnera.base.data.DatafieldBean;
import com.zalnera.base.data.SQLiteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import app.calendar.AppConstants;
import backend.BackendServer;
import backend.Store.Row;

@RunWith(RobolectricTestRunner.class)
public class MyLookbookJobsTest {
    /**
     * The local backend; its store is the server-side truth the tests compare against.
     */
    BackendServer server;
    /**
     * The lookbook list screen opened by myLookbooks; every result from the editor, creator and
     * sync screens is delivered back to it.
     */
    MyLookbookActivity my;
    /**
     * The inner ListView of the list screen, read by rows and row.
     */
    ListView list;
    /**
     * The editor intent last started for a result by openRow or createDraft, needed to return the
     * editor's result to my.
     */
    Intent editIntent;

    @Before
    public void setUp() {
        server = Backend.start();
        Backend.agreementAccepted();
        // These statics hold upload, sync and picked-photo state across activities, so they are
        // reset to keep tests from seeing each other's state.
        AppConstants.isUploading = false;
        AppConstants.isSyncing = false;
        AppConstants.photoPaths.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs alice in, home tab 3, menu row 1: her lookbooks, once the server list is in. */
    private void myLookbooks(int rows) {
        MainActivity splash = Backend.signIn("1", "seed-token-alice", "1");
        splash.findViewById(R.id.right_image).performClick();
        DFHomeActicity home = Robolectric.buildActivity(DFHomeActicity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(3).performClick();
        Backend.waitFor(() -> true);
        Fragment me = home.getSupportFragmentManager().findFragmentByTag("3");
        // The menu is found inside the fragment tagged "3", the user center opened by the tab 3
        // click above.
        ListView menu = me.getView().findViewById(R.id.my_main_list).findViewById(android.R.id.list);
        // Row 1 after the headers is the lookbook list.
        tap(menu, menu.getHeaderViewsCount() + 1);
        my = Robolectric.buildActivity(MyLookbookActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        list = my.findViewById(R.id.lookbook_listview).findViewById(android.R.id.list);
        // Waits until the server list is in, so a test starts from a known row count.
        Backend.waitFor(() -> rows() == rows);
    }

    private static void tap(ListView l, int position) {
        l.performItemClick(null, position, l.getAdapter().getItemId(position));
    }

    private int rows() {
        // Counts only the wrapped adapter's lookbooks, excluding the list's header and footer
        // views.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private View row(int i) {
        // Offsets by the header count, so row(0) is the first lookbook.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** Taps the lookbook at row i; the editor it starts, with its grid filled. */
    private ActivityController<EditLookbookActivity> openRow(int i, int cells) {
        tap(list, list.getHeaderViewsCount() + i);
        // The editor is started for a result; the intent is saved so the result can go back to my
        // later.
        editIntent = shadowOf(my).getNextStartedActivityForResult().intent;
        ActivityController<EditLookbookActivity> c = Robolectric.buildActivity(EditLookbookActivity.class, editIntent).setup();
        // Waits for the grid to hold the expected cell count, e.g. 3 for alice's server lookbook.
        Backend.waitFor(() -> grid(c.get()).getAdapter() != null && grid(c.get()).getCount() == cells);
        return c;
    }

    private static DraggableGridView grid(Activity a) {
        return a.findViewById(R.id.dragGridView);
    }

    /** What the grid shows, cell by cell: the text, or "photo". */
    private static List<String> cells(Activity a) {
        DraggableGridView grid = grid(a);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView t = grid.getAdapter().getView(i, null, grid).findViewById(R.id.listViewLabelDate);
            // A visible label means a text cell; a hidden one is taken to be a photo.
            out.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : "photo");
        }
        return out;
    }

    /** Taps the option of the bottom sheet shown under the tag. */
    private static void option(FragmentActivity a, String tag, String text) {
        // Idles the main looper first so the bottom sheet shown by the previous tap is attached.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list);
        // A RecyclerView creates its children only when laid out, so it is laid out by hand before
        // its rows are read.
        layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (((TextView) rv.getChildAt(i)).getText().toString().equals(text)) {
                rv.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails loudly when no row has the text, so a renamed option does not go unnoticed.
        throw new AssertionError("no option " + text);
    }

    private static void layout(View v) {
        // A fixed 480x1600 frame gives every view real bounds in a test that never draws.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 1600);
    }

    /** Long-presses grid cell from and drops it on cell to. */
    private static void drag(DraggableGridView grid, int from, int to) {
        // Lays out the whole window so the grid's children have positions to touch.
        layout(grid.getRootView());
        View a = grid.getChildAt(from), b = grid.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        // Presses 5 px inside the source cell's top-left corner.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getLeft() + 5, a.getTop() + 5, 0));
        // Holding a second of looper time lets the long press register before the move starts the
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, b.getLeft() + 5, b.getTop() + 5, 0));
        // Lifting over the target cell 1100 ms after the press drops the dragged cell there.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, b.getLeft() + 5, b.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the latest dialog's field and confirms it. */
    private static void answerDialog(String text) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // A null text only confirms, as with a deletion dialog that has no field.
        if (text != null) {
            ((EditText) d.findViewById(R.id.finame)).setText(text);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rows of a local table where key = value, in photo_sort order when sorted. */
    private static List<Map<String, Object>> local(DatafieldBean table, String key, Object value, boolean sorted) {
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        // Queries the local table through the app's own SQLiteManager, with photo_sort as the
        // order column.
        return new SQLiteManager(RuntimeEnvironment.getApplication(), table).SearchAll(m, key, null, null, sorted, "photo_sort");
    }

    /** The server's items of a lookbook in their order: text, or "photo". */
    private List<String> serverItems(String lookbookId) {
        // Sorts by the numeric sort field, so the list follows the lookbook's order, e.g. a text
        // sorted first comes out as its txt before "photo".
        return server.store().all("item", "lookbook_id", lookbookId).stream().sorted(Comparator.comparingLong(i -> i.n("sort")))
                .map(i -> i.is("type", "-1") ? i.s("txt") : "photo").collect(Collectors.toList());
    }

    /** Taps the sync tip of row i and lets the upload run to its end (the order saved last). */
    private void sync(int i) {
        row(i).findViewById(R.id.lookbook_sync_tip).performClick();
        // The sync screen is started for a result; its result code is handed back to my at the
        // end.
        Intent intent = shadowOf(my).getNextStartedActivityForResult().intent;
        SyncLookbookActivity sync = Robolectric.buildActivity(SyncLookbookActivity.class, intent).setup().get();
        // doneLayout becomes visible once the upload ends; only then is the order saved by tapping
        // sortText.
        Backend.waitFor(() -> sync.findViewById(R.id.doneLayout).getVisibility() == View.VISIBLE);
        sync.findViewById(R.id.sortText).performClick();
        Backend.waitFor(sync::isFinishing);
        // Passes the sync result to the list so it can update the row's sync tip.
        shadowOf(my).receiveResult(intent, shadowOf(sync).getResultCode(), null);
    }

    /** The create button, a title, save: the editor the list then starts for the new draft. */
    private Intent createDraft(String title) {
        // The left button of the list starts the create screen for a result.
        my.findViewById(R.id.left_btn).performClick();
        Intent createIntent = shadowOf(my).getNextStartedActivityForResult().intent;
        CreateLookbookActivity create = Robolectric.buildActivity(CreateLookbookActivity.class, createIntent).setup().get();
        ((EditText) create.findViewById(R.id.lookbook_album_title_edit)).setText(title);
        create.findViewById(R.id.header_right_button).performClick();
        // Returning the create result to my makes it start the editor, whose intent is kept in
        // editIntent.
        shadowOf(my).receiveResult(createIntent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        return editIntent = shadowOf(my).getNextStartedActivityForResult().intent;
    }

    private static File image(String name, int w, int h) {
        // The file goes into the app's files dir, where the app can open it through a file Uri.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try {
            // Writes a blank RGB PNG of the given size; an IOException fails the test as an
            // AssertionError.
            ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return f;
    }

    @Test
    public void draftIsCreatedEditedSetUpAndSynced() {
        myLookbooks(1);
        ActivityController<EditLookbookActivity> ec = Robolectric.buildActivity(EditLookbookActivity.class, createDraft("Autumn looks")).setup();
        EditLookbookActivity editor = ec.get();

        // a photo from the gallery: the picker hands back a file Uri
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        editor.findViewById(R.id.add_btn).performClick();
        option(editor, "more", "选择照片");
        // Answers the picker with a file Uri of a 40x60 image.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image("pick.png", 40, 60))));
        Backend.waitFor(() -> grid(editor).getAdapter() != null && grid(editor).getCount() == 1);
        // Idles 300 ms so the delayed tip popup gets a chance to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        tip.getContentView().findViewById(R.id.text_remove_tip).performClick(); // "don't show again"
        assertFalse(tip.isShowing());
        // a text
        editor.findViewById(R.id.txt_btn).performClick();
        option(editor, "more", "添加普通文字");
        // The text editor is started without a result; the editor's pause and resume below make it
        // pick up the new text.
        EditTxtActivity txt = Robolectric.buildActivity(EditTxtActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        ((EditText) txt.findViewById(R.id.edit_txt)).setText("Layer the knits");
        txt.findViewById(R.id.confirm_btn).performClick();
        ec.pause().resume();
        assertEquals(List.of("photo", "Layer the knits"), cells(editor));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After "don't show again" the tip must stay hidden when the grid changes.
        assertFalse(tip.isShowing());
        // the text dragged before the photo
        drag(grid(editor), 1, 0);
        ec.pause().resume();
        assertEquals(List.of("Layer the knits", "photo"), cells(editor));
        // settings: the photo as cover, a password
        editor.findViewById(R.id.more_btn).performClick();
        option(editor, "more", "笔记设置");
        LookbookSettingActivity set = Robolectric.buildActivity(LookbookSettingActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        assertEquals("Autumn looks", ((TextView) set.findViewById(R.id.lookbook_title)).getText().toString());
        set.findViewById(R.id.cover).performClick();
        Intent coverIntent = shadowOf(set).getNextStartedActivityForResult().intent;
        SetcoverActivity cover = Robolectric.buildActivity(SetcoverActivity.class, coverIntent).setup().get();
        ((GridView) cover.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        shadowOf(set).receiveResult(coverIntent, shadowOf(cover).getResultCode(), shadowOf(cover).getResultIntent());
        set.findViewById(R.id.lookbook_lock).performClick();
        option(set, "more", "需要输入密码浏览");
        answerDialog("9876");
        assertEquals("密码:9876", ((TextView) set.findViewById(R.id.lookbook_lock)).getText().toString());

        // Read straight from the local table, since nothing has been synced yet.
        Map<String, Object> draft = local(AppConstants.createLookbookIdFields, "user_id", "1", false).get(0);
        List<Map<String, Object>> items = local(AppConstants.createLookbookFields, "lookbook_id", draft.get("_id"), true);
        assertEquals("Autumn looks", draft.get("title"));
        assertEquals("1", draft.get("islock"));
        assertEquals("9876", draft.get("view_pwd"));
        // The cover is the photo, which after the drag is item 1 in photo_sort order.
        assertEquals(items.get(1).get("photo"), draft.get("cover"));
        assertEquals("Layer the knits", items.get(0).get("txt"));
        // No server lookbook id yet, because the draft has not been synced.
        assertNull(draft.get("lookbook_id"));

        // back in the list the draft comes first, waiting for sync
        editor.findViewById(R.id.left_btn).performClick();
        shadowOf(my).receiveResult(editIntent, shadowOf(editor).getResultCode(), null);
        // Waits for both rows and for the lock icon, which the draft row only shows once it is
        // reloaded.
        Backend.waitFor(() -> rows() == 2 && row(0).findViewById(R.id.lookbook_lock).getVisibility() == View.VISIBLE);
        assertEquals("Autumn looks", ((TextView) row(0).findViewById(R.id.lookbook_title)).getText().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.lookbook_sync_tip).getVisibility());
        sync(0);

        Row stored = server.store().get("lookbook", "uid", "1", "title", "Autumn looks");
        assertEquals("9876", stored.s("view_pwd"));
        // The server keeps the edited order: text first, then the photo.
        assertEquals(List.of("Layer the knits", "photo"), serverItems(stored.s("lookbook_id")));
        // The cover id points at the lookbook's type "1" item on the server, taken to be its
        // photo.
        assertEquals(server.store().get("item", "lookbook_id", stored.s("lookbook_id"), "type", "1").s("id"), stored.s("cover_id"));
        // Syncing writes the server lookbook id back into the local row.
        assertEquals(stored.s("lookbook_id"), local(AppConstants.createLookbookIdFields, "user_id", "1", false).get(0).get("lookbook_id"));
        Backend.waitFor(() -> rows() == 2 && row(0).findViewById(R.id.lookbook_sync_tip).getVisibility() == View.GONE);
    }

    @Test
    public void newDraftSyncLeavesOtherLookbooksAlone() {
        myLookbooks(1);
        for (String title : new String[]{"One", "Two", "Three"}) { // the third draft's local id is 3, as is alice's server lookbook
            createDraft(title);
        }
        // Three drafts plus the server lookbook give four rows, the latest draft first.
        Backend.waitFor(() -> rows() == 4 && ((TextView) row(0).findViewById(R.id.lookbook_title)).getText().toString().equals("Three"));
        sync(0);
        // Alice's server lookbook 3 must keep its items, though a local draft shares its id.
        assertEquals(List.of("photo", "photo", "Pack light, linen only."), serverItems("3"));
        // The synced draft is stored under lookbook id 5 on the server.
        assertEquals("Three", server.store().get("lookbook", "lookbook_id", "5").s("title"));
    }

    @Test
    public void emptyTitleIsRefused() {
        myLookbooks(1);
        my.findViewById(R.id.left_btn).performClick();
        CreateLookbookActivity create = Robolectric.buildActivity(CreateLookbookActivity.class,
                shadowOf(my).getNextStartedActivityForResult().intent).setup().get();
        View save = create.findViewById(R.id.header_right_button);
        EditText title = create.findViewById(R.id.lookbook_album_title_edit);
        // Save stays invisible until the title has text and hides again when it is cleared.
        assertEquals(View.INVISIBLE, save.getVisibility());
        title.setText("x");
        assertEquals(View.VISIBLE, save.getVisibility());
        title.setText("");
        assertEquals(View.INVISIBLE, save.getVisibility());
        // performClick runs the listener even on an invisible view, so the refusal checked next
        // must come from the save handler.
        save.performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        // A refused save writes no local draft.
        assertTrue(local(AppConstants.createLookbookIdFields, "user_id", "1", false).isEmpty());
    }

    @Test
    public void serverLookbookTextIsEditedAndDeleted() {
        myLookbooks(1);
        // Alice's server lookbook opens with three cells: two photos and a text.
        ActivityController<EditLookbookActivity> ec = openRow(0, 3);
        EditLookbookActivity editor = ec.get();
        assertEquals(List.of("photo", "photo", "Pack light, linen only."), cells(editor));

        // Position 2 is the text cell, which opens the text editor.
        grid(editor).performItemClick(null, 2, 2);
        EditTxtActivity txt = Robolectric.buildActivity(EditTxtActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        EditText field = txt.findViewById(R.id.edit_txt);
        assertEquals("Pack light, linen only.", field.getText().toString());
        field.setText("Pack light.");
        // Leaving by the back button must already update server item 10.
        txt.findViewById(R.id.back_btn).performClick();
        Backend.waitFor(() -> server.store().get("item", "id", "10").is("txt", "Pack light."));
        ec.pause().resume();
        assertEquals(List.of("photo", "photo", "Pack light."), cells(editor));

        grid(editor).performItemClick(null, 2, 2);
        txt = Robolectric.buildActivity(EditTxtActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        // Confirming the unchanged text brings up a popup whose delete removes item 10.
        txt.findViewById(R.id.confirm_btn).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.popup_delete_tv).performClick();
        Backend.waitFor(() -> server.store().get("item", "id", "10") == null);
        ec.pause().resume();
        assertEquals(List.of("photo", "photo"), cells(editor));
    }

    /** The editor of alice's server lookbook, and the photo screen of its first photo. */
    private EditPhotoActivity firstPhoto(ActivityController<EditLookbookActivity> ec) {
        grid(ec.get()).performItemClick(null, 0, 0);
        return Robolectric.buildActivity(EditPhotoActivity.class, shadowOf(ec.get()).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Taps the photo's description, types text and sends it back to the photo screen. */
    private static void describe(EditPhotoActivity photo, String text) {
        photo.findViewById(R.id.txt_photo_des).performClick();
        Intent desIntent = shadowOf(photo).getNextStartedActivityForResult().intent;
        AddDesActivity des = Robolectric.buildActivity(AddDesActivity.class, desIntent).setup().get();
        ((EditText) des.findViewById(R.id.desc_edit)).setText(text);
        des.findViewById(R.id.send_button).performClick();
        shadowOf(photo).receiveResult(desIntent, shadowOf(des).getResultCode(), shadowOf(des).getResultIntent());
    }

    @Test
    public void photoDescriptionIsKeptAndSynced() {
        myLookbooks(1);
        ActivityController<EditLookbookActivity> ec = openRow(0, 3);
        EditPhotoActivity photo = firstPhoto(ec);
        TextView desc = photo.findViewById(R.id.txt_photo_des);
        assertEquals("Beach day", desc.getText().toString());
        describe(photo, "Beach day, straw hat");
        assertEquals("Beach day, straw hat", desc.getText().toString());
        // The server keeps the old description until a sync.
        assertEquals("Beach day", server.store().get("item", "id", "8").s("pdesc"));
        // The local lookbook row is marked for sync instead.
        assertEquals("1", local(AppConstants.createLookbookIdFields, "lookbook_id", "3", false).get(0).get("upd")); // marked for sync

        ec.pause().resume();
        ec.get().findViewById(R.id.left_btn).performClick();
        shadowOf(my).receiveResult(editIntent, Activity.RESULT_OK, null);
        Backend.waitFor(() -> rows() == 1 && row(0).findViewById(R.id.lookbook_sync_tip).getVisibility() == View.VISIBLE);
        // After the sync the server description changes and the item order stays as it was.
        sync(0);
        Backend.waitFor(() -> server.store().get("item", "id", "8").is("pdesc", "Beach day, straw hat"));
        assertEquals(List.of("photo", "photo", "Pack light, linen only."), serverItems("3"));
    }

    @Test
    public void aSyncThatCannotFetchTheServerItemsSaysSo() {
        myLookbooks(1);
        ActivityController<EditLookbookActivity> ec = openRow(0, 3);
        describe(firstPhoto(ec), "Straw hat");
        ec.pause().resume();
        ec.get().findViewById(R.id.left_btn).performClick();
        shadowOf(my).receiveResult(editIntent, Activity.RESULT_OK, null);
        Backend.waitFor(() -> rows() == 1 && row(0).findViewById(R.id.lookbook_sync_tip).getVisibility() == View.VISIBLE);
        row(0).findViewById(R.id.lookbook_sync_tip).performClick();
        Intent intent = shadowOf(my).getNextStartedActivityForResult().intent;
        // Stopped after the sync screen's intent is taken but before the screen is built, so it
        // cannot fetch the server items.
        server.stop();
        SyncLookbookActivity sync = Robolectric.buildActivity(SyncLookbookActivity.class, intent).setup().get();
        Backend.waitFor(() -> "同步失败".equals(((TextView) sync.findViewById(R.id.statusText)).getText().toString()));
    }

    /** Opens the photo's purchase points and taps the first: the name it showed. */
    private static String tapFirstGoods(EditPhotoActivity photo) {
        photo.findViewById(R.id.img_goods_icon).performClick();
        ListView goods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_relate_goods);
        // Waits for the one purchase point of the first photo to load.
        Backend.waitFor(() -> goods.getAdapter().getCount() == 1);
        String name = ((TextView) goods.getAdapter().getView(0, null, goods).findViewById(R.id.goods_name_view)).getText().toString();
        goods.performItemClick(null, 0, 0);
        return name;
    }

    @Test
    public void purchasePointIsEditedAndDeletedOnServer() {
        myLookbooks(1);
        EditPhotoActivity photo = firstPhoto(openRow(0, 3));
        // The first photo starts with one purchase point.
        assertEquals("1", ((TextView) photo.findViewById(R.id.txt_goods_number)).getText().toString());
        assertEquals("Straw hat", tapFirstGoods(photo));
        AddShopActivity shop = Robolectric.buildActivity(AddShopActivity.class, shadowOf(photo).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) shop.findViewById(R.id.goods_edit)).setText("Panama hat");
        shop.findViewById(R.id.send_button).performClick();
        // Sending an edited name updates that point on the server.
        Backend.waitFor(() -> server.store().get("photo_goods", "goods_id", "1").is("goods", "Panama hat"));

        assertEquals("Panama hat", tapFirstGoods(photo));
        Intent shopIntent = shadowOf(photo).getNextStartedActivityForResult().intent;
        shop = Robolectric.buildActivity(AddShopActivity.class, shopIntent).setup().get();
        shop.findViewById(R.id.delete_button).performClick();
        // The delete result must reach the photo screen, which then removes the point from the
        // server and hides the icon.
        shadowOf(photo).receiveResult(shopIntent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        Backend.waitFor(() -> server.store().all("photo_goods", "photo_id", "8").isEmpty());
        assertEquals(View.GONE, photo.findViewById(R.id.img_goods_icon).getVisibility());
    }

    @Test
    public void lookbookIsDeletedWithItsConfirmation() {
        myLookbooks(1);
        ActivityController<EditLookbookActivity> ec = openRow(0, 3);
        EditLookbookActivity editor = ec.get();
        editor.findViewById(R.id.more_btn).performClick();
        option(editor, "more", "删除笔记");
        // Confirms the deletion dialog, which has no field to fill.
        answerDialog(null);
        assertTrue(editor.isFinishing());
        Backend.waitFor(() -> server.store().get("lookbook", "lookbook_id", "3") == null);
        // Deleting the lookbook removes its server items too, as well as alice's local lookbook
        // row.
        assertTrue(server.store().all("item", "lookbook_id", "3").isEmpty());
        assertTrue(local(AppConstants.createLookbookIdFields, "user_id", "1", false).isEmpty());
        shadowOf(my).receiveResult(editIntent, shadowOf(editor).getResultCode(), null);
        Backend.waitFor(() -> rows() == 0);
        // With no lookbooks left the list shows its empty view.
        assertEquals(View.VISIBLE, my.findViewById(R.id.lookbook_emptyview).getVisibility());
    }

    @Test
    public void aPickedWebImageIsAddedAtItsServedSize() {
        myLookbooks(1);
        ActivityController<EditLookbookActivity> ec = openRow(0, 3);
        // the picker as the web page grabber starts it, with one image of the page (served 60x80)
        SelectPhotoActivity select = Robolectric.buildActivity(SelectPhotoActivity.class, new Intent(ec.get(), SelectPhotoActivity.class)
                .putStringArrayListExtra("urls", new ArrayList<>(List.of(server.base() + "/media/look.png")))).setup().get();
        ((GridView) select.findViewById(R.id.contentGridView)).performItemClick(null, 0, 0);
        select.findViewById(R.id.confirmBtn).performClick();
        ec.pause().resume();
        // One web image is added to the three cells already there.
        Backend.waitFor(() -> grid(ec.get()).getCount() == 4);

        ec.get().findViewById(R.id.left_btn).performClick();
        shadowOf(my).receiveResult(editIntent, Activity.RESULT_OK, null);
        Backend.waitFor(() -> rows() == 1 && row(0).findViewById(R.id.lookbook_sync_tip).getVisibility() == View.VISIBLE);
        sync(0);
        // The newest server item, the one with the highest id, is the picked image, and it must
        // have its served 60x80 size.
        Row added = server.store().all("item", "lookbook_id", "3").stream().max(Comparator.comparingLong(i -> i.n("id"))).get();
        assertEquals("60x80", added.s("width") + "x" + added.s("height"));
    }

    @Test
    public void webPageLargeImagesAreOfferedForPicking() throws IOException {
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", x -> {
            // Paths containing "big" report 40000 bytes and every other path 2000, so only big.jpg
            // looks large.
            int size = x.getRequestURI().getPath().contains("big") ? 40000 : 2000;
            x.getResponseHeaders().set("Content-Length", String.valueOf(size));
            x.getResponseHeaders().add("Content-Length", String.valueOf(size)); // a header may repeat
            // A length of -1 sends the headers with no body, enough for a size check.
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        site.start();
        String web = "http://127.0.0.1:" + site.getAddress().getPort();
        int closedPort;
        // Opens and closes a socket on a free port, so nothing listens there once the try block
        // ends.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        try {
            myLookbooks(1);
            EditLookbookActivity editor = openRow(0, 3).get();
            editor.findViewById(R.id.add_btn).performClick();
            option(editor, "more", "网络获取");
            GrabLookbookActivity grab = Robolectric.buildActivity(GrabLookbookActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
            EditText url = grab.findViewById(R.id.url_edit);
            url.setText(web.substring(7) + "/lookbook.html");
            url.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
            WebView page = grab.findViewById(R.id.wb_view);
            assertEquals(web + "/lookbook.html", shadowOf(page).getLastLoadedUrl());
            // Finishes the load by hand, because the test WebView loads no page itself.
            shadowOf(page).getWebViewClient().onPageFinished(page, web + "/lookbook.html");
            grab.findViewById(R.id.go_button).performClick();
            assertEquals("javascript:load()", shadowOf(page).getLastLoadedUrl());
            // the page's load() hands its img sources to the "loadimg" bridge; one of them can't be reached
            ReflectionHelpers.callInstanceMethod(shadowOf(page).getJavascriptInterface("loadimg"), "allimages", ClassParameter.from(String.class,
                    "http://127.0.0.1:" + closedPort + "/gone.jpg$|$" + web + "/big.jpg$|$" + web + "/icon.png$|$" + web + "/page.html"));
            Backend.waitFor(grab::isFinishing);
            SelectPhotoActivity select = Robolectric.buildActivity(SelectPhotoActivity.class, shadowOf(grab).getNextStartedActivity()).setup().get();
            GridView photos = select.findViewById(R.id.contentGridView);
            assertEquals(View.VISIBLE, photos.getVisibility());
            // Of the four sources the picker ends with a single cell.
            assertEquals(1, photos.getAdapter().getCount());
            // a web pick has a url but no path: confirming hands it on and closes the picker
            photos.performItemClick(null, 0, 0);
            select.findViewById(R.id.confirmBtn).performClick();
            assertTrue(select.isFinishing());
        } finally {
            // Stopped in finally so the site's port is freed even when an assertion fails.
            site.stop(0);
        }
    }
}
