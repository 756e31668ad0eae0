/*
 * Drives the search flows from the home screen. Sign in leads to home, the tab 0 search box opens
 * the search guide, and a keyword leads to a sectioned summary, from which "See more" opens either
 * a paged full list or a photo grid. The static helpers guide, search, summary and photos chain
 * these steps and use click, start, starts, tap, texts and row imported from TrendJobsTest. setUp
 * clears the static user name, the search history and the shared photo list before starting the
 * backend. Every photo search built is tracked in photoSearches, so tearDown can destroy those
 * screens before stopping the server.
 */
package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.cysavik.activity.TrendJobsTest.click;
import static com.cysavik.activity.TrendJobsTest.row;
import static com.cysavik.activity.TrendJobsTest.start;
import static com.cysavik.activity.TrendJobsTest.starts;
import static com.cysavik.activity.TrendJobsTest.tap;
import static com.cysavik.activity.TrendJobsTest.texts;
import static com.cysavik.activity.TrendJobsTest.unlockShown;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.calendar.AppConstants;
import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    BackendServer server;

    @Before
    public void setUp() {
        User.getCurrentUser().setUserName(null); // signIn waits for the restored session
        AppConstants.selectedGoods.clear(); // the search history the launcher loads
        SearchAllPhotoActivity.photoList.clear(); // the photo search's static list
        server = Backend.start();
        Backend.agreementAccepted();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : photoSearches) c.pause().stop().destroy(); // their grids share the app's static photo list
        server.stop();
    }

    /**
     * Holds every photo search screen built through photoSearch, so each one gets destroyed; the
     * VIP test removes and destroys its first screen itself.
     */
    final List<ActivityController<SearchAllPhotoActivity>> photoSearches = new ArrayList<>();

    SearchAllPhotoActivity photoSearch(Intent i) {
        // Fails here if a tap led somewhere other than the photo search, rather than building the
        // wrong screen.
        assertEquals(SearchAllPhotoActivity.class.getName(), i.getComponent().getClassName());
        photoSearches.add(Robolectric.buildActivity(SearchAllPhotoActivity.class, i).setup());
        return photoSearches.get(photoSearches.size() - 1).get();
    }

    /** The search guide opened from the search box of home tab 0. */
    static SearchGuideActivity guide(String uid, String token) {
        Backend.signIn(uid, token, uid);
        DFHomeActicity home = Robolectric.buildActivity(DFHomeActicity.class).setup().get();
        // Home tab fragments are looked up by tag, and tag "0" is the first tab; the click's
        // intent is built into the guide by start.
        return start(SearchGuideActivity.class, click(home.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.search_wrapper)));
    }

    /** Types a keyword into a search box and presses the keyboard's search key; returns the screen it starts. */
    static Intent search(android.app.Activity a, int box, String keyword) {
        EditText e = a.findViewById(box);
        e.setText(keyword);
        // starts returns the intent this action started, or null when none was started, which the
        // empty-keyword test relies on.
        return starts(() -> e.onEditorAction(4));
    }

    /** The sectioned summary for a keyword typed into the guide. */
    static SearchResultSumActivity summary(SearchGuideActivity guide, String keyword) {
        SearchResultSumActivity sum = start(SearchResultSumActivity.class, search(guide, R.id.search_guide_keyword, keyword));
        AdapterView<?> list = sum.findViewById(R.id.searching_result_list);
        // The summary sets its adapter once results arrive, so a non-null adapter means the
        // sections are ready to read.
        Backend.waitFor(() -> list.getAdapter() != null);
        return sum;
    }

    /** Photos a photo search shows. */
    static int photos(SearchAllPhotoActivity a) {
        AdapterView<?> grid = a.findViewById(R.id.gv_photo_grid);
        int n = 0;
        // Only positions with a view type of 0 or more are counted; a header or footer in a
        // wrapped adapter reports a negative type. For example, ten photos plus a footer give a
        // count of 11 but 10 photos.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) if (grid.getAdapter().getItemViewType(i) >= 0) n++;
        return n;
    }

    @Test
    public void keywordSearchShowsEachSectionAndLockedTrendAsksToUnlock() {
        SearchResultSumActivity sum = summary(guide("1", "seed-token-alice"), "tailoring");
        AdapterView<?> list = sum.findViewById(R.id.searching_result_list);
        // The section titles must appear in this order.
        assertEquals(List.of("Trend", "Lookbook", "Topic", "More"), texts(list, R.id.search_result_part_name));
        List<String> names = texts(list, R.id.search_result_name);
        // Only the first three result names are compared; each trend and topic name carries a
        // second line under its title.
        assertEquals(List.of("Oversized tailoring\n2024 Fall/Winter", "FW24 tailoring", "Tailoring week\nMen"), names.subList(0, 3));

        assertNull(tap(list, row(list, R.id.search_result_name, "Oversized"))); // locked, Alice is no VIP
        assertTrue(unlockShown(sum));
        Intent lookbook = tap(list, row(list, R.id.search_result_name, "FW24"));
        assertEquals(LookbookItemsActivity.class.getName(), lookbook.getComponent().getClassName());
        // The lookbook id travels as a String extra, so it is read with getStringExtra.
        assertEquals("2", lookbook.getStringExtra("lookbook_id"));
    }

    @Test
    public void keyboardSearchKeyOfTheGuideStartsTheSearch() {
        SearchGuideActivity guide = guide("1", "seed-token-alice");
        EditText box = guide.findViewById(R.id.search_guide_keyword);
        assertEquals(EditorInfo.IME_ACTION_SEARCH, box.getImeOptions() & EditorInfo.IME_MASK_ACTION); // the key the keyboard shows
        box.setText("tailoring");
        // The action is sent with the same search code the box declares, so the box's own listener
        // must react to it.
        Intent results = starts(() -> box.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        assertNotNull("the search key started no search", results);
        // The keyword reaches the summary as the "KEY" extra.
        assertEquals("tailoring", start(SearchResultSumActivity.class, results).getIntent().getStringExtra("KEY"));
    }

    @Test
    public void seeMoreOpensTheFullListPageByPage() {
        for (int i = 1; i <= 22; i++) {
            // Twenty-two unlocked trends whose content tag matches the keyword, with create_time
            // 1710000000 + i, so Neon 22 is the newest and Neon 1 the oldest.
            server.store().add("trend", "trend_id", Store.row("title", "Neon " + i, "content", "#Neon " + i + "#Glow", "cookbook_id", "1",
                    "user_id", "66", "view_lock", "0", "create_time", String.valueOf(1710000000 + i)));
        }
        SearchResultSumActivity sum = summary(guide("1", "seed-token-alice"), "neon");
        AdapterView<?> list = sum.findViewById(R.id.searching_result_list);
        // Only trends match "neon", so only the Trend section and More appear.
        assertEquals(List.of("Trend", "More"), texts(list, R.id.search_result_part_name));
        // The summary shows just the three newest trends.
        assertEquals(List.of("Neon 22", "Neon 21", "Neon 20"), texts(list, R.id.search_result_name));

        SearchAllListActivity all = start(SearchAllListActivity.class, tap(list, row(list, R.id.search_result_more, "See more")));
        AdapterView<?> rows = all.findViewById(R.id.list_view);
        // The first page of the full list holds 20 rows, newest first.
        Backend.waitFor(() -> texts(rows, R.id.item_text_view).size() == 20);
        assertEquals("Neon 22", texts(rows, R.id.item_text_view).get(0));
        int total = rows.getAdapter().getCount();
        // Reports a scroll where the first visible row is 0 and the visible count equals the
        // total, so the listener sees the last row on screen and loads the next page. That page
        // brings the remaining 2, for 22 in all, with Neon 1 last.
        shadowOf((AbsListView) rows).getOnScrollListener().onScroll((AbsListView) rows, 0, total, total);
        Backend.waitFor(() -> texts(rows, R.id.item_text_view).size() == 22);
        assertEquals("Neon 1", texts(rows, R.id.item_text_view).get(21));
    }

    @Test
    public void emptyKeywordIsRefusedWithAToast() {
        Backend.signIn("1", "seed-token-alice", "1");
        DFHomeActicity home = Robolectric.buildActivity(DFHomeActicity.class).setup().get();
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(1).performClick(); // tab 1
        // Idling runs the tab switch, so the fragment tagged "1" exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        SearchGuideActivity guide = start(SearchGuideActivity.class, click(home.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.btn_search_guide)));
        // An empty keyword starts no screen, so the helper returns null.
        assertNull(search(guide, R.id.search_guide_keyword, ""));
        assertEquals("搜索关键字不能为空！", ShadowToast.getTextOfLatestToast());
        // A refused search also adds nothing to the history.
        assertTrue(AppConstants.selectedGoods.isEmpty());
    }

    @Test
    public void searchedKeywordsShowInTheHistoryOnReturnAndAfterRestart() {
        SearchGuideActivity guide = guide("1", "seed-token-alice");
        AdapterView<?> history = guide.findViewById(R.id.search_history_lv);
        SearchResultSumActivity sum = summary(guide, "Acne");
        AdapterView<?> list = sum.findViewById(R.id.searching_result_list);
        // "Acne" matches a brand and photos, so these sections appear instead of Trend and
        // Lookbook.
        assertEquals(List.of("Brand", "Photo", "More"), texts(list, R.id.search_result_part_name));
        search(sum, R.id.search_keyword_input, "linen"); // searching again from the results
        // The guide's history list updates while the results screen is on top; the newest keyword
        // comes first.
        Backend.waitFor(() -> texts(history, R.id.history_item).size() == 2);
        assertEquals(List.of("linen", "Acne"), texts(history, R.id.history_item));

        // Clearing the in-memory history means the next guide can only show what was saved, which
        // is what the test needs to prove.
        AppConstants.selectedGoods.clear();
        SearchGuideActivity later = guide("1", "seed-token-alice"); // the launcher reloads the saved history
        AdapterView<?> saved = later.findViewById(R.id.search_history_lv);
        assertEquals(List.of("linen", "Acne"), texts(saved, R.id.history_item));
        // Tapping a saved entry reruns that keyword's search.
        Intent again = tap(saved, row(saved, R.id.history_item, "Acne"));
        assertEquals(SearchResultSumActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("Acne", again.getStringExtra("KEY"));
    }

    @Test
    public void nonVipPhotoSearchStopsAtTenWithTheUnlockPrompt() {
        for (int i = 0; i < 15; i++) {
            // Fifteen linen photos in lookbook 1, more than the ten a non-VIP may see.
            server.store().add("item", "id", Store.row("lookbook_id", "1", "type", "1", "photo", "/media/linen" + i + ".jpg", "width", "600", "height", "800",
                    "pdesc", "Linen look " + i, "fs", "11", "brand_id", "1", "season_id", "1", "color", "white", "tags", "linen", "sort", "9"));
        }
        SearchResultSumActivity sum = summary(guide("1", "seed-token-alice"), "linen");
        AdapterView<?> list = sum.findViewById(R.id.searching_result_list);
        Intent more = tap(list, row(list, R.id.search_result_more, "See more"));
        SearchAllPhotoActivity photos = photoSearch(more);
        Backend.waitFor(() -> photos(photos) > 0);
        // After the first load, a non-VIP sees exactly ten photos.
        assertEquals(10, photos(photos));
        View unlock = photos.findViewById(R.id.vip_unlock);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        unlock.performClick();
        assertTrue(unlockShown(photos));
        // Alice's screen is destroyed before the second one is built, since both grids would share
        // the static photo list.
        photoSearches.remove(0).pause().stop().destroy();

        // Cleared as in setUp, so signIn for the second user waits for that user's session.
        User.getCurrentUser().setUserName(null);
        Backend.signIn("2", "seed-token-bob", "2"); // a VIP sees the whole page
        // The same intent is reused, so the only difference between the two loads is the signed-in
        // user.
        SearchAllPhotoActivity vip = photoSearch(more);
        Backend.waitFor(() -> photos(vip) == 15);
        assertEquals(View.GONE, vip.findViewById(R.id.vip_unlock).getVisibility());
    }

    @Test
    public void colourChipSearchesPhotosOfThatColour() {
        SearchGuideActivity guide = guide("1", "seed-token-alice");
        AdapterView<?> colours = guide.findViewById(R.id.search_color);
        // The colour chips come from the server, so the test waits for their adapter.
        Backend.waitFor(() -> colours.getAdapter() != null);
        SearchAllPhotoActivity photos = photoSearch(tap(colours, 0));
        // The first chip carries its colour as the "color" extra.
        assertEquals("#f6e7a8", photos.getIntent().getStringExtra("color"));
        Backend.waitFor(() -> photos(photos) > 0);
        assertEquals(2, photos(photos)); // the two yellow photos
        // A colour search is stored in the history as its colour value.
        assertEquals(List.of("#f6e7a8"), texts(guide.findViewById(R.id.search_history_lv), R.id.history_item));
    }

    @Test
    public void categoryChipNarrowsThePhotoSearch() {
        SearchResultSumActivity sum = summary(guide("1", "seed-token-alice"), "Dresses");
        RecyclerView chips = sum.findViewById(R.id.more_filter_categories);
        Backend.waitFor(() -> chips.getAdapter().getItemCount() > 0);
        // The holder is created with view type 0 and bound directly to position 1, instead of
        // being read from laid-out children.
        RecyclerView.ViewHolder coats = chips.getAdapter().createViewHolder(chips, 0);
        chips.getAdapter().bindViewHolder(coats, 1);
        assertEquals("Coats", ((TextView) coats.itemView.findViewById(R.id.name)).getText().toString());
        SearchAllPhotoActivity photos = photoSearch(click(coats.itemView.findViewById(R.id.name)));
        Backend.waitFor(() -> photos(photos) > 0);
        assertEquals(2, photos(photos)); // the two coats
    }

    @Test
    public void moreEntryListsTheCategories() {
        SearchGuideActivity guide = guide("1", "seed-token-alice");
        Intent more = click(guide.findViewById(R.id.more_author_entry));
        // The "more" entry opens the category screen with TAG 3, while the category entry uses TAG
        // 2.
        assertEquals(3, more.getIntExtra("TAG", 0));
        CommonActivity categories = start(CommonActivity.class, more);
        AdapterView<?> list = categories.findViewById(R.id.category_list);
        Backend.waitFor(() -> list.getAdapter().getCount() > 0);
        // The list is compared by the name_cn field of each row.
        assertEquals(List.of("Women", "Men", "服装"), texts(list, R.id.name_cn));
        assertEquals(2, click(guide.findViewById(R.id.category_entry)).getIntExtra("TAG", 0));
    }
}
