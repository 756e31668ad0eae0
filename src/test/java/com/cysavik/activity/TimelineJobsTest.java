/*
 * Robolectric tests for the home timeline tab, its banner, lookbook detail with daily view and
 * content limits, the calendar's per-day lookbooks and style subjects, all run against a local
 * backend. setUp starts the backend, logs out, and reloads the DailyDbHelper singleton's records
 * while clearing its last viewed day, so calendar state does not leak between tests. Helpers read
 * cells by building each adapter position fresh, click by adapter position, and rebuild each
 * started activity from its intent. Tests seed or change store rows and configuration before
 * opening screens, then assert on bound views, started intents and store rows.
 */
package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.model.Lookbook;
import com.cysavik.model.User;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.calendar.DailyDbHelper;
import app.ui2.TimelineFragment;
import app.ui2.UnlockDialogFragment;
import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class TimelineJobsTest {
    BackendServer server;

    @Before
    public void setUp() {
        // Each test gets a fresh backend, which tearDown stops.
        server = Backend.start();
        Backend.agreementAccepted();
        User.getCurrentUser().logout();
        // DailyDbHelper is a process-wide singleton, so its records are reloaded and lastKey
        // reset, keeping each test from seeing an earlier test's calendar marks.
        DailyDbHelper.getInstance().loadRecords();
        DailyDbHelper.getInstance().lastKey = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Home, then a tap on tab 1 ("timeline"); waits for the served lookbooks. */
    private DFHomeActicity timelineTab() {
        // Tab index 1 is the timeline. The fall_list view appears only after the tab's fragment is
        // created, so it is awaited before the grid is read.
        DFHomeActicity home = Robolectric.buildActivity(DFHomeActicity.class).setup().get();
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(1).performClick();
        Backend.waitFor(() -> home.findViewById(R.id.fall_list) != null);
        Backend.waitFor(() -> titles(grid(home)).size() > 0);
        return home;
    }

    private static AbsListView grid(Activity a) {
        // The cast is unchecked: fall_list is taken to be a pull-to-refresh wrapper whose inner
        // view is an AbsListView.
        return ((PullToRefreshBase<AbsListView>) a.findViewById(R.id.fall_list)).getRefreshableView();
    }

    /** The titles the lookbook cells show, in order (header and footer cells have none). */
    private static List<String> titles(AbsListView grid) {
        // Positions whose item is not a Lookbook (headers, footers, loading cells) are skipped,
        // and each cell is built fresh to read its title view.
        List<String> out = new ArrayList<>();
        ListAdapter a = grid.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof Lookbook) {
                out.add(((TextView) a.getView(i, null, grid).findViewById(R.id.title)).getText().toString());
            }
        }
        return out;
    }

    private static void clickLookbook(AbsListView grid, String title) {
        ListAdapter a = grid.getAdapter();
        // Matches on the model's title, not the shown text, and clicks at the adapter position, so
        // header positions count toward the index.
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof Lookbook && ((Lookbook) a.getItem(i)).title.equals(title)) {
                grid.performItemClick(null, i, a.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private void addLookbook(String id, String title, long createTime, String daily) {
        // Adds an unlocked lookbook owned by uid 66 (empty view_pwd, status 0), with createTime
        // used for both create_time and uptime, plus one 600x800 photo item; for id "100" the
        // photo path is "/media/x100.jpg".
        Store st = server.store();
        st.add("lookbook", "lookbook_id", Store.row("lookbook_id", id, "uid", "66", "title", title, "view_pwd", "", "create_time", createTime,
                "uptime", createTime, "status", "0", "daily", daily));
        st.add("item", "id", Store.row("lookbook_id", id, "type", "1", "photo", "/media/x" + id + ".jpg", "width", "600", "height", "800", "sort", "1"));
    }

    @Test
    public void timelineShowsServedLookbooksAndNextPageByCursor() {
        // Creation times fall by one second per index, so "Look 0" is newest and "Look 19" oldest.
        // All 20 are newer than the seeded lookbooks and fill the first page by themselves.
        for (int i = 0; i < 20; i++) addLookbook("" + (100 + i), "Look " + i, 1800000000L - i, "");
        DFHomeActicity home = timelineTab();
        AbsListView grid = grid(home);
        List<String> first = titles(grid);
        assertEquals(20, first.size());
        assertEquals("Look 0", first.get(0));
        assertEquals("Look 19", first.get(19));

        TimelineFragment timeline = (TimelineFragment) home.getSupportFragmentManager().findFragmentByTag("1");
        // The fragment is told the scroll went idle, then the last position is selected. Together
        // these reach the end of the list and should request the next page after the last lookbook
        // shown.
        timeline.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        grid.setSelection(grid.getAdapter().getCount() - 1);
        Backend.waitFor(() -> titles(grid).size() > 20);
        List<String> all = titles(grid);
        // The older seed lookbooks follow; the locked one is never served.
        assertEquals(List.of("My summer notes", "FW24 tailoring", "SS24 runway highlights"), all.subList(20, all.size()));
    }

    @Test
    public void bannerShowsServedTopsAndOpensWhatTheirTypeSays() {
        DFHomeActicity home = timelineTab();
        ViewPager banner = home.findViewById(R.id.top_viewpager);
        Backend.waitFor(() -> banner.getAdapter() != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.top_layout).getVisibility());
        // The expected screen for each of the four banner pages in order. A null entry means the
        // page opens an ACTION_VIEW intent, not an activity of this app.
        String[] screens = {LookbookItemsActivity.class.getName(), DFTrendListActivity.class.getName(), GoodsActivity.class.getName(), null};
        for (int i = 0; i < 4; i++) {
            banner.setCurrentItem(i, false);
            Backend.waitFor(() -> true);
            View page = null;
            // Pages are found by their Integer tag equal to the index, because the ViewPager's
            // child order need not match page order.
            for (int c = 0; c < banner.getChildCount(); c++) {
                if (Integer.valueOf(i).equals(banner.getChildAt(c).getTag())) page = banner.getChildAt(c);
            }
            page.performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            if (screens[i] != null) assertEquals(screens[i], next.getComponent().getClassName());
            else assertEquals(Intent.ACTION_VIEW, next.getAction());
        }
        // Every served top's clicks must reach "1", so each page click was reported to the backend
        // exactly once.
        Backend.waitFor(() -> server.store().t("top").stream().allMatch(t -> t.is("clicks", "1")));
    }

    @Test
    public void tappingALookbookShowsItsItems() {
        DFHomeActicity home = timelineTab();
        clickLookbook(grid(home), "My summer notes");
        LookbookItemsActivity items = open(home, LookbookItemsActivity.class);
        ListView list = items.findViewById(R.id.list_view);
        Backend.waitFor(() -> list.getAdapter() != null);
        assertEquals("My summer notes", ((TextView) items.findViewById(R.id.title)).getText().toString());
        // Three item rows plus the header and the trailing row. Row 3, the third item, shows the
        // expected note.
        assertEquals(3 + 2, list.getAdapter().getCount());
        assertEquals("Pack light, linen only.", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, items.findViewById(R.id.unlock_button).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_video).getVisibility()); // no video
        // Opening the lookbook is counted on the backend; the stored viewcnt reads "13" afterward.
        assertEquals("13", server.store().get("lookbook", "lookbook_id", "3").s("viewcnt"));
    }

    @Test
    public void theVideoBadgeOfALookbookHeaderOpensItsVideo() {
        DFHomeActicity home = timelineTab();
        clickLookbook(grid(home), "FW24 tailoring");
        LookbookItemsActivity items = open(home, LookbookItemsActivity.class);
        ListView list = items.findViewById(R.id.list_view);
        Backend.waitFor(() -> list.getAdapter() != null);
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_video).performClick();
        Intent video = shadowOf(items).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The video intent's data is the backend base URL joined with the item's media path.
        assertEquals(server.base() + "/media/p7.mp4", video.getDataString());
    }

    @Test
    public void pastTheDailyLimitANonVipSeesACappedLookbookAndTheUnlock() {
        LookbookItemsActivity items = pastTheDailyLimit("SS24 runway highlights");
        ListView list = items.findViewById(R.id.list_view);
        // the header and the first items up to the served content limit, of 4 items
        assertEquals(Integer.parseInt(server.store().cfg("app_status").s("lb_content_limit")), list.getAdapter().getCount());
        // the last shown row tells the share of the 4 items still hidden: 2 of 4 shown
        View last = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // A footer row shown on the last row marks the list as capped.
        assertEquals(View.VISIBLE, last.findViewById(R.id.footer_row).getVisibility());
        assertEquals("50% more", ((TextView) last.findViewById(R.id.right_count)).getText().toString());
        View unlock = items.findViewById(R.id.unlock_button);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        // The unlock button opens UnlockDialogFragment under the tag "unlock", and the wait lets
        // the fragment transaction run.
        unlock.performClick();
        Backend.waitFor(() -> true);
        assertTrue(items.getSupportFragmentManager().findFragmentByTag("unlock") instanceof UnlockDialogFragment);
    }

    /** Opens the lookbook from the timeline once today's free views are used up. */
    private LookbookItemsActivity pastTheDailyLimit(String title) {
        DFHomeActicity home = timelineTab();
        // The free-view limit comes from the served app_status configuration, so the test follows
        // whatever value the backend holds.
        int limit = Integer.parseInt(server.store().cfg("app_status").s("lb_view_limit_default"));
        // The view counter is set to the limit and its date to today, and commit writes it at
        // once, so the next lookbook opened is already past the limit.
        home.getSharedPreferences("0_" + app.calendar.AppConstants.VIEWS_COUNT_KEY, 0).edit()
                .putInt(app.calendar.AppConstants.VIEWS_COUNT_FIELD, limit)
                .putString(app.calendar.AppConstants.VIEWS_DATE_FIELD, util.DateUtils.today()).commit();
        clickLookbook(grid(home), title);
        LookbookItemsActivity items = open(home, LookbookItemsActivity.class);
        Backend.waitFor(() -> ((ListView) items.findViewById(R.id.list_view)).getAdapter() != null);
        return items;
    }

    @Test
    public void aContentLimitAboveTheLookbooksLengthShowsEveryRowOnce() {
        // A content limit of 10, set before the screen opens, exceeds the lookbook's 4 items, so
        // the cap should not cut or repeat any row.
        server.store().cfg("app_status").set("lb_content_limit", "10");
        LookbookItemsActivity items = pastTheDailyLimit("SS24 runway highlights");
        ListView list = items.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) list.getAdapter().getView(i, null, list); // every row binds
        assertEquals(4 + 2, list.getAdapter().getCount()); // the header, the 4 items and the trailing row
    }

    @Test
    public void calendarOpensADayAndShowsThatDaysLookbooks() {
        // Today's date as yyyy-MM-dd, the same string used for lookbook 2's daily field, the
        // calendar cell tags and the DailyDbHelper keys.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        server.store().get("lookbook", "lookbook_id", "2").set("daily", today);
        DFHomeActicity home = timelineTab();
        home.findViewById(R.id.recommend_user_fab_view).performClick();
        CalendarActivity calendar = open(home, CalendarActivity.class);
        ListView months = calendar.findViewById(R.id.outList);
        // The day cell is found in the first month shown, and the cell for today must exist there.
        View todayCell = dayCell(months, today);
        todayCell.performClick();
        SomeDayActivity day = open(calendar, SomeDayActivity.class);
        // The day screen's header must start with the date that was tapped.
        assertTrue(((TextView) day.findViewById(R.id.header_title)).getText().toString().startsWith(today));
        Backend.waitFor(() -> day.findViewById(R.id.fall_list) != null && titles(grid(day)).size() > 0);
        assertEquals(List.of("FW24 tailoring"), titles(grid(day)));
        // The day is now marked as having lookbooks, and is the calendar's last viewed day.
        assertEquals(Integer.valueOf(1), (Integer) DailyDbHelper.getInstance().getFlag(today));
        assertEquals(today, DailyDbHelper.getInstance().lastKey);
    }

    @Test
    public void aDayWithoutLookbooksSaysSoAndIsMarkedEmpty() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The day screen is opened directly with PARAM_DATE, skipping the calendar, for a date no
        // lookbook is tied to.
        Intent intent = new Intent().putExtra("PARAM_DATE", today);
        SomeDayActivity day = Robolectric.buildActivity(SomeDayActivity.class, intent).setup().get();
        // A flag of 0 means the day is not yet resolved, so the wait ends once the load marks it.
        // -1 is the mark for a day without lookbooks.
        Backend.waitFor(() -> DailyDbHelper.getInstance().getFlag(today) != 0);
        assertEquals(-1, DailyDbHelper.getInstance().getFlag(today));
        assertEquals(day.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        assertEquals(0, titles(grid(day)).size());
    }

    private static View dayCell(ListView months, String date) {
        // Only position 0 of the month list is searched. Its children from index 2 onward are rows
        // of day cells, each tagged with its date string.
        View month = months.getAdapter().getView(0, null, months);
        ViewGroup grid = (ViewGroup) month;
        for (int r = 2; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (date.equals(row.getChildAt(c).getTag())) return row.getChildAt(c);
            }
        }
        throw new AssertionError("no cell " + date);
    }

    private static void clickStyle(RecyclerView styles, String name) {
        // Each position is bound into a fresh holder and its item_name_view text compared. The
        // chip view itself is clicked, not the whole row.
        RecyclerView.Adapter a = styles.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(styles, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            TextView chip = h.itemView.findViewById(R.id.item_name_view);
            if (chip.getText().toString().equals(name)) {
                chip.performClick();
                return;
            }
        }
        throw new AssertionError("no style " + name);
    }

    @Test
    public void aStyleOpensItsWeeklySubjectsAndASubjectItsLookbooks() {
        DFHomeActicity home = timelineTab();
        clickStyle(home.findViewById(R.id.style_category_list), "Women");
        CommonActivity styles = open(home, CommonActivity.class);
        assertEquals("Women", ((TextView) styles.findViewById(R.id.title)).getText().toString());
        ListView subjects = ((PullToRefreshBase<ListView>) styles.findViewById(R.id.listview)).getRefreshableView();
        // The subject list wraps its adapter with headers, so served counts come from the wrapped
        // adapter and clicks must add the header count.
        ListAdapter served = ((HeaderViewListAdapter) subjects.getAdapter()).getWrappedAdapter();
        Backend.waitFor(() -> served.getCount() > 0);
        assertEquals(1, served.getCount());
        assertEquals("Spring edit", ((TextView) served.getView(0, null, subjects).findViewById(R.id.title)).getText().toString());

        int first = subjects.getHeaderViewsCount();
        subjects.performItemClick(null, first, subjects.getAdapter().getItemId(first));
        LookbookListWeeklyActivity weekly = open(styles, LookbookListWeeklyActivity.class);
        assertEquals("Spring edit", ((TextView) weekly.findViewById(R.id.top_bar_title)).getText().toString());
        ListView lookbooks = weekly.findViewById(R.id.list);
        Backend.waitFor(() -> lookbooks.getAdapter() != null);
        // The weekly screen lists two lookbooks. Clicking position 1 must pass lookbook_id "3" to
        // the next screen.
        assertEquals(2, lookbooks.getAdapter().getCount());
        assertEquals("SS24 runway highlights", ((TextView) lookbooks.getAdapter().getView(0, null, lookbooks).findViewById(R.id.lookbook_title)).getText().toString());
        lookbooks.performItemClick(null, 1, 1);
        assertEquals("3", shadowOf(weekly).getNextStartedActivity().getStringExtra("lookbook_id"));
    }

    @Test
    public void theStylePopupSwitchesToAnotherStylesSubjects() {
        // A subject for style 11 is added, so the final wait passes only if the Dresses row loads
        // that style's subjects.
        server.store().add("weekly", "weekly_id", Store.row("style_id", "11", "title", "Dress week", "cover", "/media/w3.jpg", "ctime", "1707000000", "lookbooks", "1"));
        // TAG 4 with style_id 1 and title Women opens CommonActivity directly on the Women style.
        Intent intent = new Intent().putExtra("TAG", 4).putExtra("style_id", "1").putExtra("title", "Women");
        CommonActivity styles = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        styles.findViewById(R.id.right_button).performClick();
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // The popup is read from the application shadow's latest popup window. Its list has three
        // rows, as the inline note says.
        ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.categories_listview);
        assertEquals(3, rows.getAdapter().getCount()); // Women, its pair row (Dresses), Men
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.category_left_text).performClick();
        assertEquals("Dresses", ((TextView) styles.findViewById(R.id.title)).getText().toString());
        ListView subjects = ((PullToRefreshBase<ListView>) styles.findViewById(R.id.listview)).getRefreshableView();
        ListAdapter served = ((HeaderViewListAdapter) subjects.getAdapter()).getWrappedAdapter();
        // The subjects reload after switching, and the wait ends once the only served subject is
        // the newly added "Dress week".
        Backend.waitFor(() -> served.getCount() == 1 && ((com.cysavik.model.Subject) served.getItem(0)).title.equals("Dress week"));
    }
}
