package com.cysavik.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

import app.calendar.AppConstants;
import backend.BackendServer;
import backend.Store;

/** The old homes (docs/old-screens.md "Old homes"), each started from an explicit intent. */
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
        server.stop();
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
        // the first page, the feed, lists the store's lookbooks, newest first
        Backend.waitFor(() -> home.firstTabFragment.getView() != null && !lookbookTitles(home.firstTabFragment.getView()).isEmpty());
        assertEquals("Linen for August", lookbookTitles(home.firstTabFragment.getView()).get(0));
        // the served app status has lives on: the third tab is the live one
        Backend.waitFor(() -> home.topicTabText.getText().length() > 0);
        assertEquals("LIVE", home.topicTabText.getText().toString());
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
}
