/*
 * Robolectric tests that drive the brand page, the full-screen photo pager and the follow,
 * favourite, comment, forward, report and download flows against a local BackendServer, then check
 * both the rendered views and the rows the server's store holds. The server is started before each
 * test and stopped after it, and every test begins signed out with the cached brand list cleared.
 * The helpers chain together: open() turns the intent an activity last started into a running
 * activity, brandPage() and photo() walk from a brand to a pager page, and signIn() restores a
 * session through the splash screen. clickText() and shows() search view trees for text, and
 * await() advances the main looper's clock so the app's delayed posts run while a condition is
 * polled.
 */
package com.cysavik.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.model.Brand;
import com.cysavik.model.GlobalData;
import com.cysavik.model.User;
import com.cysavik.views.TopHeaderListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class BrandPhotoJobsTest {
    /**
     * Replaced in setUp and stopped in tearDown, so store rows a test adds or changes do not carry
     * over into the next test.
     */
    BackendServer server;

    /**
     * Logging out and nulling GlobalData.sAllBrands matter because both are static state that
     * outlives a single test in the same JVM; without the reset a test could start signed in, or
     * show brands cached by an earlier test instead of those the current server serves.
     */
    @Before
    public void setUp() {
        server = Backend.start();
        Backend.agreementAccepted();
        User.getCurrentUser().logout();
        GlobalData.sAllBrands = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the intent the source activity queued through startActivity, asserts that it targets
     * the expected class, and builds the target with that same intent so its extras arrive;
     * setup() runs create, start and resume before the activity is returned.
     */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Clicks the first view under root (or under a bound row of a list) that shows the text. */
    private static boolean clickText(View root, String text) {
        // Matching uses exact string equality on the displayed text, and the tree is searched
        // depth first, so only the first matching view is clicked.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return true;
        }
        // A RecyclerView is searched through its adapter rather than its attached children: every
        // position is bound into a new holder, so rows that were never laid out are found too, and
        // the click lands on that detached holder's view with whatever listeners binding gave it.
        if (root instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) root;
            RecyclerView.Adapter a = rv.getAdapter();
            // A missing adapter ends the loop at once, so the RecyclerView counts as not showing
            // the text.
            for (int i = 0; a != null && i < a.getItemCount(); i++) {
                RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
                a.bindViewHolder(h, i);
                if (clickText(h.itemView, text)) return true;
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * The sheet is a fragment found by tag, and the wait requires both the fragment and its view,
     * because the fragment may be added before its view exists; the option text is the assertion
     * message so a failure names the missing option.
     */
    private static void chooseOption(FragmentActivity a, String sheet, String option) {
        Backend.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(sheet) != null
                && a.getSupportFragmentManager().findFragmentByTag(sheet).getView() != null);
        assertTrue(option, clickText(a.getSupportFragmentManager().findFragmentByTag(sheet).getView(), option));
        // The condition is already true, so this call is here only for whatever Backend.waitFor
        // does besides checking it before returning.
        Backend.waitFor(() -> true);
    }

    /** Backend.waitFor that also lets the app's short delays pass (the page posts its item load 1 ms later). */
    private static void await(BooleanSupplier condition) {
        // Each poll first moves the main looper's clock forward 10 ms; a runnable posted with a 1
        // ms delay therefore runs during the first poll, before the condition is read.
        Backend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }

    /**
     * Unchecked cast: the id must name a PullToRefreshBase whose refreshable view is a ListView,
     * and the inner list is what the adapters are read from.
     */
    private static ListView pullList(Activity a, int id) {
        return ((PullToRefreshBase<ListView>) a.findViewById(id)).getRefreshableView();
    }

    /**
     * A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter whose
     * count includes those views; unwrapping gives only the served items, e.g. one header and one
     * group give 2 from the wrapper but 1 here.
     */
    private static ListAdapter served(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * The id must resolve to a TextView inside row; the text is converted to a String so it can be
     * compared with equals.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The brand page for a brand as BrandListFragment hands it on, with its groups loaded. */
    private RetrieveActivity brandPage(String brandId) {
        Brand brand = new Brand();
        brand.brand_id = brandId;
        brand.name = server.store().get("brand", "brand_id", brandId).s("name");
        RetrieveActivity page = Robolectric.buildActivity(RetrieveActivity.class, new Intent().putExtra("brand", brand)).setup().get();
        ListView groups = pullList(page, R.id.listView);
        await(() -> served(groups).getCount() > 0);
        return page;
    }

    private ImageGridActivity firstPhoto(RetrieveActivity page) {
        return photo(page, 0);
    }

    /** Taps a photo of the first group; the full-screen pager opens on it. */
    private ImageGridActivity photo(RetrieveActivity page, int index) {
        // The first group's row is rendered fresh with getView, and a holder of view type 0 is
        // bound at the wanted index before its photo is tapped; the tests then reach each pager
        // page through a view id equal to its position, which is why the wait looks up
        // findViewById(index).
        ListView groups = pullList(page, R.id.listView);
        View row = served(groups).getView(0, null, groups);
        RecyclerView photos = row.findViewById(R.id.rv_photo);
        RecyclerView.ViewHolder h = photos.getAdapter().createViewHolder(photos, 0);
        photos.getAdapter().bindViewHolder(h, index);
        h.itemView.findViewById(R.id.iv_photo).performClick();
        ImageGridActivity grid = open(page, ImageGridActivity.class);
        Backend.waitFor(() -> grid.findViewById(index) != null);
        return grid;
    }

    /** A returning signed-in user: the splash restores the session and hands on to home. */
    private Intent signIn(String uid, String token) {
        // Returns the intent for the home screen rather than a started activity, so tests that
        // only need the restored session can ignore it, while the comment test builds home from
        // it.
        MainActivity splash = Backend.signIn(uid, token, uid);
        splash.findViewById(R.id.right_image).performClick();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(DFHomeActicity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    @Test
    public void aBrandFromTheListOpensItsPageWithTheServedItems() {
        // The brand list row count is compared with the size of the store's brand table, so every
        // brand row the server holds must appear exactly once.
        SearchGuideActivity guide = Robolectric.buildActivity(SearchGuideActivity.class).setup().get();
        guide.findViewById(R.id.category_entry).performClick();
        CommonActivity brands = open(guide, CommonActivity.class);
        ListView list = brands.findViewById(R.id.fragment_brand_list_brands);
        Backend.waitFor(() -> served(list).getCount() > 0);
        assertEquals(server.store().t("brand").size(), served(list).getCount());
        clickRow(list, "Balenciaga");

        RetrieveActivity page = open(brands, RetrieveActivity.class);
        ListView groups = pullList(page, R.id.listView);
        await(() -> served(groups).getCount() > 0);
        // brand_name is looked up through the ListView itself, so it is found in a header view of
        // the list, not in a served row.
        assertEquals("Balenciaga", text(page.findViewById(R.id.listView), R.id.brand_name));
        assertEquals(1, served(groups).getCount());
        View row = served(groups).getView(0, null, groups);
        assertEquals("2024 Fall/Winter(FW24)", text(row, R.id.tv_name));
        assertEquals(2, ((RecyclerView) row.findViewById(R.id.rv_photo)).getAdapter().getItemCount());
    }

    @Test
    public void aBrandWithoutAnEnglishNameDoesNotBreakTheBrandList() {
        // Dior is stored with an empty English name; the loop renders every position and pins each
        // section header as scrolling would, which is where such a row gets drawn, and position 4
        // must still show Fendi in both its name views.
        server.store().add("brand", "brand_id", Store.row("name", "Dior", "name_en", "", "szpy", "D"));
        server.store().add("brand", "brand_id", Store.row("name", "Fendi", "name_en", "Fendi", "szpy", "F"));
        SearchGuideActivity guide = Robolectric.buildActivity(SearchGuideActivity.class).setup().get();
        guide.findViewById(R.id.category_entry).performClick();
        CommonActivity brands = open(guide, CommonActivity.class);
        TopHeaderListView list = brands.findViewById(R.id.fragment_brand_list_brands);
        Backend.waitFor(() -> served(list).getCount() > 0);
        // scrolled through, each row is drawn and pins its section header
        for (int i = 0; i < served(list).getCount(); i++) {
            served(list).getView(i, null, list);
            list.controlPinnedHeader(i);
        }
        assertEquals("Fendi", text(served(list).getView(4, null, list), R.id.name));
        assertEquals("Fendi", text(served(list).getView(4, null, list), R.id.name_en));
    }

    /** Taps the list row that shows the text (the row as the adapter draws it). */
    private static void clickRow(ListView list, String text) {
        // Uses the list's own adapter, headers included, so position i and its item id are exactly
        // what the ListView would hand its item-click listener for a real tap.
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            if (row != null && shows(row, text)) {
                list.performItemClick(row, i, a.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Same depth-first text match as clickText, but it clicks nothing and does not bind
     * RecyclerView positions, so only views already in the tree are searched.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView) return text.equals(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void followingABrandIsStoredAndUnfollowingRemovesIt() {
        // Follow rows are keyed by user, a type and the followed object; a brand follow is stored
        // with type "2" and the brand's id, while the style page test expects type "1" for a
        // style.
        signIn("1", "seed-token-alice");
        RetrieveActivity page = brandPage("2");
        page.findViewById(R.id.ib_follow).performClick();
        // the first follow is stored and shows the one-time follow tip
        Backend.waitFor(() -> page.findViewById(R.id.layout_loading).getVisibility() == View.VISIBLE);
        assertNotNull(server.store().get("follow", "user_id", "1", "type", "2", "obj_id", "2"));
        page.findViewById(R.id.ib_follow).performClick();
        // The second tap on the same button is the unfollow, and the wait passes only once the
        // very same row is gone from the store.
        Backend.waitFor(() -> server.store().get("follow", "user_id", "1", "type", "2", "obj_id", "2") == null);
    }

    @Test
    public void aPhotoOpensFullScreenAndAFavouriteIsStoredAndShown() {
        signIn("1", "seed-token-alice");
        ImageGridActivity grid = firstPhoto(brandPage("2"));
        View page = grid.findViewById(0);
        assertEquals("Camel coat", text(page, R.id.desc_view));
        page.findViewById(R.id.btn_fav).performClick();
        // Photo 6 is the first photo of brand 2's first group; a favourite row keyed by user, kind
        // "photo" and photo id must appear, and the count on the page reads "1".
        Backend.waitFor(() -> server.store().get("favorite", "user_id", "1", "kind", "photo", "photo_id", "6") != null);
        Backend.waitFor(() -> "1".equals(text(page, R.id.fav_count)));
        page.findViewById(R.id.btn_fav).performClick();
        Backend.waitFor(() -> server.store().get("favorite", "user_id", "1", "kind", "photo", "photo_id", "6") == null);
        // After the second tap the row is deleted and the count view shows an empty string rather
        // than "0".
        Backend.waitFor(() -> "".equals(text(page, R.id.fav_count)));
    }

    @Test
    public void aCommentFromThePhotoIsStoredAndShown() {
        // The home activity is built so that the app config is fetched; the wait on
        // AppConstants.isLoading holds the test until that has happened, since comments are only
        // offered once the config allows them.
        Robolectric.buildActivity(DFHomeActicity.class, signIn("1", "seed-token-alice")).setup();
        Backend.waitFor(() -> app.calendar.AppConstants.isLoading); // app_config enables comments
        ImageGridActivity grid = firstPhoto(brandPage("2"));
        grid.findViewById(0).findViewById(R.id.btn_brush).performClick();
        chooseOption(grid, "more", "发表评论");
        CommentActivity comments = open(grid, CommentActivity.class);
        ((EditText) comments.findViewById(R.id.comment_edit)).setText("Great coat");
        comments.findViewById(R.id.button_send).performClick();
        Backend.waitFor(() -> server.store().get("comment", "content", "Great coat") != null);
        // The stored comment carries the photo id and the signed-in user's uid, not only its text.
        assertEquals("6", server.store().get("comment", "content", "Great coat").s("photo_id"));
        assertEquals("1", server.store().get("comment", "content", "Great coat").s("uid"));
        ListView list = comments.findViewById(R.id.comment_list);
        // The adapter may be set only after the comments load, so it is checked for null before
        // its count is read.
        Backend.waitFor(() -> list.getAdapter() != null && served(list).getCount() == 1);
        assertEquals("Great coat", text(served(list).getView(0, null, list), R.id.comment_text));
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        signIn("1", "seed-token-alice");
        Intent intent = new Intent().putExtra("photo_id", "6").putExtra("lookbook_id", "2");
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        int before = server.store().t("comment").size();
        // The first send goes with the field never touched; setting "x" and then "" covers a field
        // that was typed into and cleared, and neither send may add a comment row.
        comments.findViewById(R.id.button_send).performClick();
        ((EditText) comments.findViewById(R.id.comment_edit)).setText("x");
        ((EditText) comments.findViewById(R.id.comment_edit)).setText("");
        comments.findViewById(R.id.button_send).performClick();
        Backend.waitFor(() -> true);
        assertEquals(before, server.store().t("comment").size());
    }

    @Test
    public void forwardingAPhotoAddsItToTheChosenLookbook() {
        signIn("1", "seed-token-alice");
        ImageGridActivity grid = firstPhoto(brandPage("2"));
        grid.findViewById(0).findViewById(R.id.btn_brush).performClick();
        chooseOption(grid, "more", "转发到我的笔记");
        ForwardActivity forward = open(grid, ForwardActivity.class);
        ListView mine = forward.findViewById(R.id.lv_t_select_lookbook);
        Backend.waitFor(() -> mine.getAdapter() != null);
        assertEquals(1, mine.getAdapter().getCount());
        mine.performItemClick(null, 0, 0);
        forward.findViewById(R.id.right_ibtn).performClick();
        AddDesActivity desc = open(forward, AddDesActivity.class);
        ((EditText) desc.findViewById(R.id.desc_edit)).setText("For autumn");
        desc.findViewById(R.id.send_button).performClick();
        Backend.waitFor(() -> server.store().get("item", "lookbook_id", "3", "from_id", "6") != null);
        assertEquals("For autumn", server.store().get("item", "lookbook_id", "3", "from_id", "6").s("pdesc"));
        Backend.waitFor(() -> "转发成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loggedOutFollowFavouriteCommentAndForwardGoToLogin() {
        RetrieveActivity page = brandPage("2");
        page.findViewById(R.id.ib_follow).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        ImageGridActivity grid = firstPhoto(page);
        grid.findViewById(0).findViewById(R.id.btn_fav).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        grid.findViewById(0).findViewById(R.id.btn_brush).performClick();
        chooseOption(grid, "more", "转发到我的笔记");
        assertEquals(LoginActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, server.store().count("favorite", "photo_id", "6"));
    }

    @Test
    public void theBrandPageLeadsToItsStoryAndToAllPhotosOfASeason() {
        RetrieveActivity page = brandPage("1");
        page.findViewById(R.id.layout_follow_brand).performClick();
        BrandDetailActivity story = open(page, BrandDetailActivity.class);
        Backend.waitFor(() -> "Stockholm label founded in 1996.".equals(text(story.findViewById(R.id.list_brand), R.id.story)));

        ListView groups = pullList(page, R.id.listView);
        served(groups).getView(0, null, groups).findViewById(R.id.tv_more).performClick();
        BCAllActivity all = open(page, BCAllActivity.class);
        RecyclerView photos = all.findViewById(R.id.recyclerView);
        // the season's two photos; the loading footer goes once the last page is in
        Backend.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 2);
    }

    @Test
    public void allPhotosOfASeasonShowABackButtonThatLeaves() {
        RetrieveActivity page = brandPage("1");
        ListView groups = pullList(page, R.id.listView);
        served(groups).getView(0, null, groups).findViewById(R.id.tv_more).performClick();
        BCAllActivity all = open(page, BCAllActivity.class);
        // A width above zero shows the button has been laid out before its visibility is checked
        // and it is tapped.
        Backend.waitFor(() -> all.findViewById(R.id.btnBack).getWidth() > 0);
        ShopJobsTest.buttonShown(all.findViewById(R.id.btnBack));
        all.findViewById(R.id.btnBack).performClick();
        assertTrue(all.isFinishing());
    }

    @Test
    public void aNonVipSeesTenPhotosOfASeasonWithTheUnlockAndFiltersThem() {
        for (int i = 0; i < 10; i++) {
            server.store().add("item", "id", Store.row("lookbook_id", "1", "type", "1", "photo", "/media/acne" + i + ".jpg", "width", "600", "height", "800",
                    "pdesc", "Acne look " + i, "fs", "11", "brand_id", "1", "season_id", "1", "detail", "0", "style_type", "1", "sort", "9"));
        }
        signIn("1", "seed-token-alice");
        RetrieveActivity page = brandPage("1");
        ListView groups = pullList(page, R.id.listView);
        served(groups).getView(0, null, groups).findViewById(R.id.tv_more).performClick();
        BCAllActivity all = open(page, BCAllActivity.class);
        RecyclerView photos = all.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 10);
        TextView unlock = all.findViewById(R.id.unlockView);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        assertEquals("解锁全部内容", unlock.getText().toString());
        unlock.performClick();
        Backend.waitFor(() -> all.getSupportFragmentManager().findFragmentByTag("unlock") != null);

        TextView filter = all.findViewById(R.id.filterButton);
        assertEquals("筛选", filter.getText().toString());
        filter.performClick();
        // The filter menu is read as the application's latest popup window, so no other popup may
        // be shown between the tap and this lookup.
        PopupWindow filters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(filters.isShowing());
        assertTrue(clickText(filters.getContentView(), "细节"));
        // Choosing the detail filter leaves only the season's one detail photo; the unlock view
        // then disappears and the filter label keeps its text.
        Backend.waitFor(() -> photos.getAdapter().getItemCount() == 1); // the one detail photo, Butter knit
        assertEquals(View.GONE, unlock.getVisibility());
        assertEquals("筛选", filter.getText().toString());
    }

    @Test
    public void aBrandWithoutPhotosSaysSo() {
        Brand brand = new Brand();
        brand.name = "New Label";
        // The new brand's id is the one the store assigns on insert, so the page asks for a brand
        // that truly has no rows.
        brand.brand_id = server.store().add("brand", "brand_id", Store.row("name", brand.name)).s("brand_id");
        RetrieveActivity page = Robolectric.buildActivity(RetrieveActivity.class, new Intent().putExtra("brand", brand)).setup().get();
        // The empty-state text is found inside the list view, so it sits in the list's header
        // rather than in a served row.
        TextView empty = page.findViewById(R.id.listView).findViewById(R.id.tv_empty);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No data", empty.getText().toString());
    }

    @Test
    public void theFavouriteTipOpensTheNoteEditorAndTheNoteIsStored() {
        signIn("1", "seed-token-alice");
        ImageGridActivity grid = firstPhoto(brandPage("2"));
        grid.findViewById(0).findViewById(R.id.btn_fav).performClick();
        Backend.waitFor(() -> server.store().get("favorite", "user_id", "1", "kind", "photo", "photo_id", "6") != null);
        // The tip is again the latest popup; its first child shows the success text and its second
        // the invitation to write a note, and tapping the whole tip opens the note sheet.
        ViewGroup tip = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("收藏成功", ((TextView) tip.getChildAt(0)).getText().toString());
        assertEquals("写一则备注", ((TextView) tip.getChildAt(1)).getText().toString());
        tip.performClick();
        // The sheet is looked up by the tag "phtoto_note" exactly as the app registers it, and,
        // like in chooseOption, its view must exist before its fields are used.
        Backend.waitFor(() -> grid.getSupportFragmentManager().findFragmentByTag("phtoto_note") != null
                && grid.getSupportFragmentManager().findFragmentByTag("phtoto_note").getView() != null);
        View sheet = grid.getSupportFragmentManager().findFragmentByTag("phtoto_note").getView();
        ((EditText) sheet.findViewById(R.id.note_input)).setText("Wear with boots");
        sheet.findViewById(R.id.save_button).performClick();
        Backend.waitFor(() -> server.store().get("note", "user_id", "1", "photo_id", "6") != null);
        assertEquals("Wear with boots", server.store().get("note", "user_id", "1", "photo_id", "6").s("note"));
    }

    @Test
    public void aStylePageShowsItsItemsAndFollowingItIsStored() {
        signIn("1", "seed-token-alice");
        // A style page is opened with a Sub passed as the "category" extra rather than a Brand;
        // style 11 serves two groups, and following it stores type "1" with the style id as
        // obj_id.
        com.cysavik.model.Sub dresses = new com.cysavik.model.Sub();
        dresses.style_id = "11";
        dresses.name = "Dresses";
        RetrieveActivity page = Robolectric.buildActivity(RetrieveActivity.class, new Intent().putExtra("category", dresses)).setup().get();
        ListView groups = pullList(page, R.id.listView);
        await(() -> served(groups).getCount() > 0);
        assertEquals(2, served(groups).getCount());
        page.findViewById(R.id.ib_follow).performClick();
        Backend.waitFor(() -> server.store().get("follow", "user_id", "1", "type", "1", "obj_id", "11") != null);
    }

    @Test
    public void withoutDownloadsLeftANonVipIsOfferedTheUnlock() {
        // The allowance is set to zero before signing in, so the restored session already carries
        // the empty count.
        server.store().get("user", "user_id", "1").set("remaining_number", "0");
        signIn("1", "seed-token-alice");
        ImageGridActivity grid = firstPhoto(brandPage("2"));
        // the page's controls stand side by side, each to be seen and tapped
        View more = grid.findViewById(0).findViewById(R.id.btn_more);
        // The more button must have width, and the download button must start at or right of the
        // more button's right edge, so the two do not overlap.
        assertTrue(more.getWidth() > 0 && grid.findViewById(0).findViewById(R.id.btn_download).getLeft() >= more.getRight());
        grid.findViewById(0).findViewById(R.id.btn_download).performClick();
        Backend.waitFor(() -> grid.getSupportFragmentManager().findFragmentByTag("unlock") != null);
    }

    @Test
    public void aUserWithDownloadsLeftSavesThePhotoToTheGalleryAndSpendsOne() throws Exception {
        signIn("1", "seed-token-alice");
        ImageGridActivity grid = firstPhoto(brandPage("2"));
        grid.findViewById(0).findViewById(R.id.btn_download).performClick();
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已经保存到手机相册", ShadowToast.getTextOfLatestToast());
        // The expected 2 is one below the seeded allowance; the signed-in user object and the
        // store row must both show it.
        Backend.waitFor(() -> User.getCurrentUser().getRemaining_number() == 2);
        assertEquals("2", server.store().get("user", "user_id", "1").s("remaining_number"));
        // the served picture is written to a new Pictures/美衣志 entry of the gallery
        try (Cursor gallery = grid.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            // Exactly one image may exist in the gallery, and its bytes must equal what the server
            // serves for photo 6, so a resized or re-encoded copy fails.
            assertEquals(1, gallery.getCount());
            gallery.moveToFirst();
            assertTrue(gallery.getString(1).startsWith("Pictures/美衣志"));
            Uri saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getLong(0));
            try (InputStream served = new URL(server.base() + "/media/p6.jpg").openStream();
                 InputStream inGallery = grid.getContentResolver().openInputStream(saved)) {
                assertArrayEquals(served.readAllBytes(), inGallery.readAllBytes());
            }
        }
    }

    @Test
    public void moreShowsThePhotosRelatedGoods() {
        // Index 1 opens the second photo of brand 1's first group, which is then reached as pager
        // page 1.
        ImageGridActivity grid = photo(brandPage("1"), 1);
        assertEquals("Yellow slip dress", text(grid.findViewById(1), R.id.desc_view));
        grid.findViewById(1).findViewById(R.id.btn_more).performClick();
        // The goods list lives in the popup the more button shows, and its adapter arrives after
        // the goods load, hence the wait before counting.
        ListView goods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.goods_listview);
        Backend.waitFor(() -> goods.getAdapter() != null);
        assertEquals(1, goods.getAdapter().getCount());
        assertTrue(shows(goods.getAdapter().getView(0, null, goods), "Linen shirt dress"));
    }

    @Test
    public void aPhotoIsReportedWithItsReasonAndAnUnknownSourceIsSaidSo() {
        ImageGridActivity grid = firstPhoto(brandPage("2"));
        grid.findViewById(0).findViewById(R.id.btn_brush).performClick();
        chooseOption(grid, "more", "打开来源网址");
        // Photo 6 has no source address, so the open-source option only shows a toast.
        assertEquals("未知来源地址", ShadowToast.getTextOfLatestToast());
        grid.findViewById(0).findViewById(R.id.btn_brush).performClick();
        chooseOption(grid, "more", "举报不良内容");
        chooseOption(grid, "feedback", grid.getString(R.string.report_action_spam));
        Backend.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stored feedback info is the chosen reason's string, a comma and the photo tag, e.g.
        // the spam reason followed by ",<photo-6>".
        assertEquals(grid.getString(R.string.report_action_spam) + ",<photo-6>", server.store().t("feedback").get(0).s("info"));
    }

    @Test
    public void aLookbookCreatedWhileForwardingIsOfferedInTheList() {
        signIn("1", "seed-token-alice");
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, new Intent().putExtra("photo_id", "6")).setup().get();
        ListView mine = forward.findViewById(R.id.lv_t_select_lookbook);
        Backend.waitFor(() -> mine.getAdapter() != null);
        forward.findViewById(R.id.tv_t_create_lookbook).performClick();
        // peekNextStartedActivityForResult leaves the intent queued, so open() can still take it
        // below, while the peeked intent is kept for returning the result later.
        Intent create = shadowOf(forward).peekNextStartedActivityForResult().intent;
        CreateLookbookActivity creating = open(forward, CreateLookbookActivity.class);
        ((EditText) creating.findViewById(R.id.lookbook_album_title_edit)).setText("Autumn picks");
        creating.findViewById(R.id.header_right_button).performClick();
        Backend.waitFor(creating::isFinishing);
        assertEquals("1", server.store().get("lookbook", "title", "Autumn picks").s("uid"));
        // The result code the create screen set is delivered to the forward screen by hand, and
        // the list must then hold two lookbooks with the new one at position 0.
        shadowOf(forward).receiveResult(create, shadowOf(creating).getResultCode(), null);
        Backend.waitFor(() -> mine.getAdapter().getCount() == 2);
        assertTrue(shows(mine.getAdapter().getView(0, null, mine), "Autumn picks"));
    }
}
