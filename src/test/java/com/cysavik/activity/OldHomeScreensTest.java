package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.common.Globals;
import com.cysavik.model.Lookbook;
import com.cysavik.model.User;
import com.cysavik.views.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.calendar.AppConstants;
import app.common.HttpClientProvider;
import backend.BackendServer;
import backend.Store;

/** The old homes (docs/old-screens.md "Old homes"), each started from an explicit intent with a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeScreensTest {
    BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        User.getCurrentUser().logout();
        Backend.signIn("1", "seed-token-alice", "1");
    }

    @After
    public void tearDown() {
        AppConstants.pendingToken = null;
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> type, Intent extras) {
        T screen = Robolectric.buildActivity(type, extras.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the menu's fragment switch is posted 70 ms later
        return screen;
    }

    /** The titles the lookbook cells of a timeline show, in order. */
    private static List<String> titles(Activity a) {
        List<String> out = new ArrayList<>();
        if (a.findViewById(R.id.fall_list) == null) {
            return out;
        }
        AbsListView grid = ((PullToRefreshBase<AbsListView>) a.findViewById(R.id.fall_list)).getRefreshableView();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Lookbook) {
                out.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.title)).getText().toString());
            }
        }
        return out;
    }

    /** The title a side-menu row shows. */
    private static String menuTitle(Activity a, int id) {
        return ((TextView) ((MenuItem) a.findViewById(id)).getChildAt(1)).getText().toString();
    }

    @Test
    public void homeShowsTheTimelineAndTheSignedInUserAndRegistersThePushToken() {
        AppConstants.pendingToken = "push-token-1";
        HomeActivity home = open(HomeActivity.class, new Intent());
        Backend.waitFor(() -> titles(home).size() == 3);
        // the served lookbooks, newest first; the locked one is never served
        assertEquals(List.of("My summer notes", "FW24 tailoring", "SS24 runway highlights"), titles(home));
        assertEquals("Alice", menuTitle(home, R.id.mune_user));
        assertTrue(home.findViewById(R.id.fl_content).getHeight() > 0); // the timeline's frame is on screen
        Store.Row token = server.store().get("push_token", "token", "push-token-1");
        assertEquals("1", token.s("user_id"));
        assertEquals("3", token.s("type"));
        assertEquals(1500, Globals.osVersionCode); // release "15" ranks above "5.1.1" (510)
    }

    @Test
    public void otherHomeShowsTheSubjectsTabTheSignedInUserAndTheServedUpdate() {
        OtherActivity other = open(OtherActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) other.findViewById(R.id.listview)).getRefreshableView();
        Backend.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == server.store().count("weekly"));
        int first = list.getHeaderViewsCount();
        assertEquals("Tailoring week", ((TextView) list.getAdapter().getView(first, null, list).findViewById(R.id.title)).getText().toString());
        assertEquals("Spring edit", ((TextView) list.getAdapter().getView(first + 1, null, list).findViewById(R.id.title)).getText().toString());
        assertEquals("Alice", menuTitle(other, R.id.mune_user));
        assertTrue(other.findViewById(R.id.fl_content).getHeight() > 0); // the subjects tab's frame is on screen
        // the served version is newer than the installed 1.0: the update popup offers it
        assertTrue(other.updatePopup2.isShowing());
        assertEquals("Bug fixes and a fresh look.", other.contentText.getText().toString());
        assertEquals(server.base() + "/media/cysavik-5.0.0.apk", other.downloadUrl);
        assertEquals("Update now", ((TextView) other.updatePopup2.getContentView().findViewById(R.id.tv_update)).getText().toString());
    }

    @Test
    public void reviewShowsThatDaysLookbooks() {
        ReviewActivity review = open(ReviewActivity.class, new Intent().putExtra("date", "2024#01#01"));
        assertEquals("2024-01-01", ((TextView) review.findViewById(R.id.tv_smalltitle)).getText().toString());
        Backend.waitFor(() -> titles(review).size() > 0);
        assertEquals(List.of("SS24 runway highlights"), titles(review));
    }

    /** The lookbook titles a timeline grid shows, in order. */
    private static List<String> lookbookTitles(View root) {
        AbsListView grid = ((PullToRefreshBase<AbsListView>) root.findViewById(R.id.fall_list)).getRefreshableView();
        List<String> out = new ArrayList<>();
        ListAdapter a = grid.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof Lookbook) {
                out.add(((TextView) a.getView(i, null, grid).findViewById(R.id.title)).getText().toString());
            }
        }
        return out;
    }

    @Test
    public void dfHomeShowsTheServedFeedAndLiveTabForTheSignedInUser() {
        server.store().add("lookbook", "lookbook_id", Store.row("lookbook_id", "100", "uid", "2", "title", "Linen for August",
                "view_pwd", "", "create_time", 1900000000L, "uptime", 1900000000L, "status", "0", "daily", ""));
        server.store().add("item", "id", Store.row("lookbook_id", "100", "type", "1", "photo", "/media/x100.jpg", "width", "600", "height", "800", "sort", "1"));

        DFHomeActivity home = Robolectric.buildActivity(DFHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DFHomeActivity.class)).setup().get();
        // signed in: the avatar instead of the plain user button
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_avatar_img).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.user_btn).getVisibility());
        assertTrue(home.findViewById(R.id.container).getHeight() > 0); // the pager is on screen
        // the avatar has a size to tap, and alice's cart item shows the cart badge
        View avatar = home.findViewById(R.id.user_avatar_img);
        assertTrue(avatar.getWidth() > 0 && home.findViewById(R.id.badge_cart_image).getWidth() > 0);
        avatar.performClick();
        assertEquals(MyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // the first page, the feed, lists the store's lookbooks, newest first
        Backend.waitFor(() -> home.firstTabFragment.getView() != null && !lookbookTitles(home.firstTabFragment.getView()).isEmpty());
        assertEquals("Linen for August", lookbookTitles(home.firstTabFragment.getView()).get(0));
        // the served app status has lives on: the third tab is the live one
        Backend.waitFor(() -> home.topicTabText.getText().length() > 0);
        assertEquals("LIVE", home.topicTabText.getText().toString());
        // its own tabs in one row, labelled; HomeActivity's side menu is not shown
        TextView shop = home.findViewById(R.id.main_btn_shop);
        assertEquals("Shop", shop.getText().toString());
        assertEquals(shop.getTop(), home.topicTabText.getTop());
        assertTrue(shop.getHeight() > 0);
        assertFalse(home.findViewById(R.id.mune_user).isShown());
        shop.performClick();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.container)).getCurrentItem());
        // the served version is newer than the installed one: its notes are offered
        Backend.waitFor(() -> home.popupWindow != null && home.popupWindow.isShowing());
        assertEquals(server.store().cfg("version").s("description"),
                ((TextView) home.popupWindow.getContentView().findViewById(R.id.popup_message_tv)).getText().toString());
        assertEquals("Confirm", ((TextView) home.popupWindow.getContentView().findViewById(R.id.popup_confirm_tv)).getText().toString());
    }

    /** The roots of the message popups on screen that show this text. */
    private static List<View> messagePopups(String text) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        List<View> out = new ArrayList<>();
        for (String name : windows.getViewRootNames()) {
            TextView message = windows.getRootView(name).findViewById(R.id.popup_message_tv);
            if (message != null && message.getText().toString().equals(text)) {
                out.add(windows.getRootView(name));
            }
        }
        return out;
    }

    @Test
    public void dfHomeShowsTheServedAlertOnceAndEachPopupClosesItself() {
        server.store().cfg("app_status").set("system_alert", "Servers rest at midnight");
        DFHomeActivity home = Robolectric.buildActivity(DFHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DFHomeActivity.class)).setup().get();
        String notes = server.store().cfg("version").s("description");
        ThreadPoolExecutor loopj = (ThreadPoolExecutor) HttpClientProvider.getClient().getThreadPool();
        Backend.waitFor(() -> loopj.getCompletedTaskCount() == loopj.getTaskCount());
        // the status was asked at create and at resume: its alert shows once, beside the version offer
        assertEquals(1, messagePopups(notes).size());
        assertEquals(1, messagePopups("Servers rest at midnight").size());
        // whichever stands on top, the version's Confirm closes its own popup and opens the served link
        messagePopups(notes).get(0).findViewById(R.id.popup_confirm_tv).performClick();
        assertTrue(messagePopups(notes).isEmpty());
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().endsWith(server.store().cfg("version").s("url")));
        messagePopups("Servers rest at midnight").get(0).findViewById(R.id.popup_cancel_tv).performClick();
        assertTrue(messagePopups("Servers rest at midnight").isEmpty());
    }

    @Test
    public void homeNewShowsTheServedFeedAndUpdateAndStoresThePushToken() {
        server.store().add("lookbook", "lookbook_id", Store.row("lookbook_id", "101", "uid", "2", "title", "Wool for winter",
                "view_pwd", "", "create_time", 1900000000L, "uptime", 1900000000L, "status", "0", "daily", ""));
        server.store().add("item", "id", Store.row("lookbook_id", "101", "type", "1", "photo", "/media/x101.jpg", "width", "600", "height", "800", "sort", "1"));
        AppConstants.pendingToken = "push-token-alice";
        try {
            HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), HomeNewActivity.class)).setup().get();
            // signed in: the avatar instead of the login button
            assertEquals(View.VISIBLE, home.findViewById(R.id.iv_avatar).getVisibility());
            assertEquals(View.GONE, home.findViewById(R.id.btn_newright).getVisibility());
            // the top bar and the three tabs in one row above the pager, which takes the rest of the screen
            assertTrue(home.findViewById(R.id.rl_top).getHeight() > 0);
            assertEquals(List.of("Timeline", "Trend", "More"), List.of(text(home, R.id.tv_selected), text(home, R.id.tv_trend), text(home, R.id.tv_more)));
            assertEquals(home.findViewById(R.id.ll_selected).getTop(), home.findViewById(R.id.ll_more).getTop());
            assertTrue(HomeNewActivity.viewPager.getHeight() > home.getWindow().getDecorView().getHeight() / 2);
            // the first page lists the store's lookbooks, newest first
            Backend.waitFor(() -> home.dateReviewFragment.getView() != null && !lookbookTitles(home.dateReviewFragment.getView()).isEmpty());
            assertEquals("Wool for winter", lookbookTitles(home.dateReviewFragment.getView()).get(0));
            // the served version is newer than the installed one: the update popup shows it
            Backend.waitFor(() -> home.updatePopup.isShowing());
            assertEquals(server.store().cfg("version").s("version"), home.versionText.getText().toString());
            assertEquals(server.store().cfg("version").s("description"), home.contentText.getText().toString());
            // the device's push token is stored for the signed-in user
            Backend.waitFor(() -> server.store().count("push_token", "token", "push-token-alice", "user_id", "1") == 1);
        } finally {
            AppConstants.pendingToken = null;
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void homeNewLoadsAnEmptyPageWhenShownAgainAndItsTopBarFollowsThePagesScroll() {
        List<Store.Row> lookbooks = new ArrayList<>(server.store().t("lookbook"));
        server.store().t("lookbook").clear(); // nothing served at the first visit
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeNewActivity.class)).setup().get();
        View page = home.dateReviewFragment.getView();
        Backend.waitFor(() -> home.updatePopup.isShowing());
        home.updatePopup.dismiss();
        assertTrue(lookbookTitles(page).isEmpty());
        // to the trend page and back: the first page, shown again, loads what is now served
        server.store().t("lookbook").addAll(lookbooks);
        HomeNewActivity.viewPager.setCurrentItem(1, false);
        HomeNewActivity.viewPager.setCurrentItem(0, false);
        Backend.waitFor(() -> lookbookTitles(page).size() == 3);
        // scrolling the page down slides the top bar out of sight; scrolling back up brings it back
        AbsListView grid = ((PullToRefreshBase<AbsListView>) page.findViewById(R.id.fall_list)).getRefreshableView();
        grid.scrollListBy(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, home.topBar.getVisibility());
        grid.scrollListBy(-100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, home.topBar.getVisibility());
        assertEquals(0f, home.topLayout.getTranslationY(), 0f);
    }
}
