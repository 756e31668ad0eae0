package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.calendar.AppConstants;
import app.ui2.UnlockDialogFragment;
import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    BackendServer server;

    @Before
    public void setUp() {
        User.getCurrentUser().setUserName(null); // signIn waits for the restored session
        server = Backend.start();
        Backend.agreementAccepted();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : photoSearches) c.pause().stop().destroy(); // their grids share the app's static photo list
        server.stop();
    }

    final List<ActivityController<SearchAllPhotoActivity>> photoSearches = new ArrayList<>();

    SearchAllPhotoActivity photoSearch(Intent i) {
        assertEquals(SearchAllPhotoActivity.class.getName(), i.getComponent().getClassName());
        photoSearches.add(Robolectric.buildActivity(SearchAllPhotoActivity.class, i).setup());
        return photoSearches.get(photoSearches.size() - 1).get();
    }

    /** The search guide opened from the search box of home tab 0. */
    static SearchGuideActivity guide(String uid, String token) {
        Backend.signIn(uid, token, uid);
        DFHomeActicity home = Robolectric.buildActivity(DFHomeActicity.class).setup().get();
        home.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.search_wrapper).performClick();
        return start(SearchGuideActivity.class, shadowOf(home).getNextStartedActivity());
    }

    static <T extends android.app.Activity> T start(Class<T> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Types a keyword into a search box and presses the keyboard's search key. */
    static void search(android.app.Activity a, int box, String keyword) {
        EditText e = a.findViewById(box);
        e.setText(keyword);
        e.onEditorAction(4);
    }

    /** The sectioned summary for a keyword typed into the guide. */
    static SearchResultSumActivity summary(SearchGuideActivity guide, String keyword) {
        search(guide, R.id.search_guide_keyword, keyword);
        SearchResultSumActivity sum = start(SearchResultSumActivity.class, shadowOf(guide).getNextStartedActivity());
        AdapterView<?> list = sum.findViewById(R.id.searching_result_list);
        Backend.waitFor(() -> list.getAdapter() != null);
        return sum;
    }

    static List<String> texts(AdapterView<?> list, int id) {
        List<String> out = new ArrayList<>();
        ListAdapter a = (ListAdapter) list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            TextView t = a.getView(i, null, list).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    static int row(AdapterView<?> list, int id, String text) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            TextView t = a.getView(i, null, list).findViewById(id);
            if (t != null && t.getText().toString().startsWith(text)) return i;
        }
        throw new AssertionError("no row " + text);
    }

    static Intent tap(AdapterView<?> list, int pos) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // only what this tap starts
        list.performItemClick(a.getView(pos, null, list), pos, a.getItemId(pos));
        return shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
    }

    static boolean unlockShown(AppCompatActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentByTag("unlock") instanceof UnlockDialogFragment;
    }

    /** Photos a photo search shows. */
    static int photos(SearchAllPhotoActivity a) {
        AdapterView<?> grid = a.findViewById(R.id.gv_photo_grid);
        int n = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) if (grid.getAdapter().getItemViewType(i) >= 0) n++;
        return n;
    }

    @Test
    public void keywordSearchShowsEachSectionAndLockedTrendAsksToUnlock() {
        SearchResultSumActivity sum = summary(guide("1", "seed-token-alice"), "tailoring");
        AdapterView<?> list = sum.findViewById(R.id.searching_result_list);
        assertEquals(List.of("Trend", "Lookbook", "Topic", "More"), texts(list, R.id.search_result_part_name));
        List<String> names = texts(list, R.id.search_result_name);
        assertEquals(List.of("Oversized tailoring\n2024 Fall/Winter", "FW24 tailoring", "Tailoring week\nMen"), names.subList(0, 3));

        assertNull(tap(list, row(list, R.id.search_result_name, "Oversized"))); // locked, Alice is no VIP
        assertTrue(unlockShown(sum));
        Intent lookbook = tap(list, row(list, R.id.search_result_name, "FW24"));
        assertEquals(LookbookItemsActivity.class.getName(), lookbook.getComponent().getClassName());
        assertEquals("2", lookbook.getStringExtra("lookbook_id"));
    }

    @Test
    public void seeMoreOpensTheFullListPageByPage() {
        for (int i = 1; i <= 22; i++) {
            server.store().add("trend", "trend_id", Store.row("title", "Neon " + i, "content", "#Neon " + i + "#Glow", "cookbook_id", "1",
                    "user_id", "66", "view_lock", "0", "create_time", String.valueOf(1710000000 + i)));
        }
        SearchResultSumActivity sum = summary(guide("1", "seed-token-alice"), "neon");
        AdapterView<?> list = sum.findViewById(R.id.searching_result_list);
        assertEquals(List.of("Trend", "More"), texts(list, R.id.search_result_part_name));
        assertEquals(List.of("Neon 22", "Neon 21", "Neon 20"), texts(list, R.id.search_result_name));

        SearchAllListActivity all = start(SearchAllListActivity.class, tap(list, row(list, R.id.search_result_more, "See more")));
        AdapterView<?> rows = all.findViewById(R.id.list_view);
        Backend.waitFor(() -> texts(rows, R.id.item_text_view).size() == 20);
        assertEquals("Neon 22", texts(rows, R.id.item_text_view).get(0));
        int total = rows.getAdapter().getCount();
        shadowOf((AbsListView) rows).getOnScrollListener().onScroll((AbsListView) rows, 0, total, total);
        Backend.waitFor(() -> texts(rows, R.id.item_text_view).size() == 22);
        assertEquals("Neon 1", texts(rows, R.id.item_text_view).get(21));
    }

    @Test
    public void emptyKeywordIsRefusedWithAToast() {
        SearchGuideActivity guide = guide("1", "seed-token-alice");
        while (shadowOf(guide).getNextStartedActivity() != null) ;
        search(guide, R.id.search_guide_keyword, "");
        assertEquals("搜索关键字不能为空！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertTrue(AppConstants.selectedGoods.isEmpty());
    }

    @Test
    public void searchedKeywordsShowInTheHistoryOnReturnAndAfterRestart() {
        AppConstants.selectedGoods.clear();
        SearchGuideActivity guide = guide("1", "seed-token-alice");
        AdapterView<?> history = guide.findViewById(R.id.search_history_lv);
        SearchResultSumActivity sum = summary(guide, "Acne");
        AdapterView<?> list = sum.findViewById(R.id.searching_result_list);
        assertEquals(List.of("Brand", "Photo", "More"), texts(list, R.id.search_result_part_name));
        search(sum, R.id.search_keyword_input, "linen"); // searching again from the results
        Backend.waitFor(() -> texts(history, R.id.history_item).size() == 2);
        assertEquals(List.of("linen", "Acne"), texts(history, R.id.history_item));

        AppConstants.selectedGoods.clear();
        SearchGuideActivity later = guide("1", "seed-token-alice"); // the launcher reloads the saved history
        AdapterView<?> saved = later.findViewById(R.id.search_history_lv);
        assertEquals(List.of("linen", "Acne"), texts(saved, R.id.history_item));
        Intent again = tap(saved, row(saved, R.id.history_item, "Acne"));
        assertEquals(SearchResultSumActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("Acne", again.getStringExtra("KEY"));
    }

    @Test
    public void nonVipPhotoSearchStopsAtTenWithTheUnlockPrompt() {
        for (int i = 0; i < 15; i++) {
            server.store().add("item", "id", Store.row("lookbook_id", "1", "type", "1", "photo", "/media/linen" + i + ".jpg", "width", "600", "height", "800",
                    "pdesc", "Linen look " + i, "fs", "11", "brand_id", "1", "season_id", "1", "color", "white", "tags", "linen", "sort", "9"));
        }
        SearchResultSumActivity sum = summary(guide("1", "seed-token-alice"), "linen");
        AdapterView<?> list = sum.findViewById(R.id.searching_result_list);
        Intent more = tap(list, row(list, R.id.search_result_more, "See more"));
        SearchAllPhotoActivity photos = photoSearch(more);
        Backend.waitFor(() -> photos(photos) > 0);
        assertEquals(10, photos(photos));
        View unlock = photos.findViewById(R.id.vip_unlock);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        unlock.performClick();
        assertTrue(unlockShown(photos));
        photoSearches.remove(0).pause().stop().destroy();

        User.getCurrentUser().setUserName(null);
        Backend.signIn("2", "seed-token-bob", "2"); // a VIP sees the whole page
        SearchAllPhotoActivity vip = photoSearch(more);
        Backend.waitFor(() -> photos(vip) == 15);
        assertEquals(View.GONE, vip.findViewById(R.id.vip_unlock).getVisibility());
    }

    @Test
    public void colourChipSearchesPhotosOfThatColour() {
        AppConstants.selectedGoods.clear();
        SearchGuideActivity guide = guide("1", "seed-token-alice");
        AdapterView<?> colours = guide.findViewById(R.id.search_color);
        Backend.waitFor(() -> colours.getAdapter() != null);
        SearchAllPhotoActivity photos = photoSearch(tap(colours, 0));
        assertEquals("#f6e7a8", photos.getIntent().getStringExtra("color"));
        Backend.waitFor(() -> photos(photos) > 0);
        assertEquals(2, photos(photos)); // the two yellow photos
        assertEquals(List.of("#f6e7a8"), texts(guide.findViewById(R.id.search_history_lv), R.id.history_item));
    }

    @Test
    public void categoryChipNarrowsThePhotoSearch() {
        SearchResultSumActivity sum = summary(guide("1", "seed-token-alice"), "Dresses");
        RecyclerView chips = sum.findViewById(R.id.more_filter_categories);
        Backend.waitFor(() -> chips.getAdapter().getItemCount() > 0);
        RecyclerView.ViewHolder coats = chips.getAdapter().createViewHolder(chips, 0);
        chips.getAdapter().bindViewHolder(coats, 1);
        assertEquals("Coats", ((TextView) coats.itemView.findViewById(R.id.name)).getText().toString());
        coats.itemView.findViewById(R.id.name).performClick();
        SearchAllPhotoActivity photos = photoSearch(shadowOf(sum).getNextStartedActivity());
        Backend.waitFor(() -> photos(photos) > 0);
        assertEquals(2, photos(photos)); // the two coats
    }

    @Test
    public void moreEntryListsTheCategories() {
        SearchGuideActivity guide = guide("1", "seed-token-alice");
        guide.findViewById(R.id.more_author_entry).performClick();
        Intent more = shadowOf(guide).getNextStartedActivity();
        assertEquals(3, more.getIntExtra("TAG", 0));
        CommonActivity categories = start(CommonActivity.class, more);
        AdapterView<?> list = categories.findViewById(R.id.category_list);
        Backend.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(List.of("Women", "Men", "服装"), texts(list, R.id.name_cn));
        guide.findViewById(R.id.category_entry).performClick();
        assertEquals(2, shadowOf(guide).getNextStartedActivity().getIntExtra("TAG", 0));
    }
}
