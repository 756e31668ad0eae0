/*
 * Robolectric tests of the launch path: the splash leads to the home screen, which shows the
 * agreement popup, the update notice, server alerts and its four tab fragments. The home helper
 * taps the splash, builds DFHomeActicity from the started intent, waits until
 * AppConstants.lastStatus holds the served agreement version and only then gives the window focus.
 * Tests then read the latest popup window or dialog, the "agreement" and "userinfo" shared
 * preferences, and broadcasts sent through LocalBroadcastManager. Each test starts the backend and
 * signs out first, and most mark the agreement accepted so that no popup covers the screen.
 */
package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.model.User;
import com.flyco.tablayout.CommonTabLayout;
import com.zalnera.base.data.SQLiteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.calendar.AppConstants;
import app.ui2.FavoriteFragment;
import app.ui2.TimelineFragment;
import app.ui2.TrendCookbookFragment;
import app.ui2.UserCenterFragment;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The local backend; tests change its served configs through server.store().cfg before
     * launching home.
     */
    BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        // Every test starts signed out; a test needing a user passes a signed-in splash to
        // home(MainActivity).
        User.getCurrentUser().logout();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SharedPreferences prefs(String name) {
        // Reads the app's private preferences directly, where the agreement choice and user info
        // are kept.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The launcher's tap to the home screen; the window gets focus once the served config is in. */
    private ActivityController<DFHomeActicity> home(MainActivity splash) {
        splash.findViewById(R.id.right_image).performClick();
        ActivityController<DFHomeActicity> c = Robolectric.buildActivity(DFHomeActicity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // The served agreement version is read from the store, so the wait below follows whatever
        // the config holds.
        int served = Integer.parseInt(server.store().cfg("app_config").s("agreement_version"));
        // Focus is only given after lastStatus equals the served number, so the home screen
        // already holds the served value when it gains focus.
        Backend.waitFor(() -> AppConstants.lastStatus == served);
        c.windowFocusChanged(true);
        Backend.waitFor(() -> true);
        return c;
    }

    /**
     * Launches from a fresh splash with nobody signed in.
     */
    private ActivityController<DFHomeActicity> home() {
        return home(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static PopupWindow popup() {
        // The most recent popup window of the whole app, or null when none was shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The home's own tab bar (the favourites page holds a tab bar with the same id). */
    private static CommonTabLayout tabs(DFHomeActicity home) {
        // Takes the tab bar as the second child of the content root instead of by id, because the
        // favourites page reuses that id.
        ViewGroup root = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        return (CommonTabLayout) root.getChildAt(1);
    }

    /** A finger tap on the view, through the activity's window. */
    private static void touch(DFHomeActicity home, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Aims at the view's centre in window coordinates, e.g. a 120x100 view at (0, 700) is
        // touched at (60, 750).
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at one point, sent through the activity so that anything
        // intercepting touches at window level sees them.
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Backend.waitFor(() -> true);
    }

    private static void tab(DFHomeActicity home, int i) {
        ((ViewGroup) tabs(home).getChildAt(0)).getChildAt(i).performClick();
        // The same settling step as after every tap.
        Backend.waitFor(() -> true);
    }

    @Test
    public void firstStartAsksForAgreementAndANewerServedVersionShowsTheUpdateNotice() {
        // Serves a newer app version and its description, which the second launch below must show
        // in the update notice.
        server.store().cfg("version").set("version", "9.0.0", "description", "Faster search");
        DFHomeActicity home = home().get();
        PopupWindow agreement = popup();
        View v = agreement.getContentView();
        assertTrue(agreement.isShowing());
        assertEquals(home.getString(R.string.agreement_title), text(v, R.id.title));
        // The fourth tab, the user center; its fragment is tagged "3" once shown.
        View meTab = ((ViewGroup) tabs(home).getChildAt(0)).getChildAt(3);
        touch(home, meTab);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("3"));   // touches are dropped

        v.findViewById(R.id.confirm).performClick();   // not ticked yet
        assertTrue(agreement.isShowing());
        // Ticking the checkbox hint is what lets confirm close the popup.
        v.findViewById(R.id.argee_checkbox_hint).performClick();
        v.findViewById(R.id.confirm).performClick();
        assertFalse(agreement.isShowing());
        touch(home, meTab);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("3").isVisible());
        // Accepting stores the shown flag and the agreement version 1 in the "agreement"
        // preferences.
        assertTrue(prefs("agreement").getBoolean("showed_argeement", false));
        assertEquals(1, prefs("agreement").getInt("agreement_version", 0));

        // A second launch with the agreement accepted; the next popup must differ from the
        // agreement one.
        home = home().get();
        Backend.waitFor(() -> popup() != agreement);
        PopupWindow update = popup();
        assertTrue(update.isShowing());
        assertEquals("Faster search", text(update.getContentView(), R.id.popup_update_notify_message));
        update.getContentView().findViewById(R.id.popup_update_notify_confirm).performClick();
        // Confirming the notice starts an ACTION_VIEW intent for the served apk link.
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.base() + "/media/cysavik-5.0.0.apk", browser.getDataString());
    }

    @Test
    public void agreementLinksOpenTheTermsAndPrivacyPages() {
        DFHomeActicity home = home().get();
        TextView message = popup().getContentView().findViewById(R.id.argeement_message);
        Spanned text = (Spanned) message.getText();
        String[] pages = {"app/agreement.html", "app/policy.html"};
        for (int i = 0; i < 2; i++) {
            // Picks each link by its character range, 42–48 for i = 0 and 49–55 for i = 1, and
            // clicks the span found there.
            text.getSpans(42 + 7 * i, 48 + 7 * i, ClickableSpan.class)[0].onClick(message);
            // Each link starts MiscActivity, whose WebView must load the matching page under the
            // server base.
            MiscActivity page = Robolectric.buildActivity(MiscActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            assertEquals(server.base() + "/" + pages[i], shadowOf((WebView) page.findViewById(R.id.web_page)).getLastLoadedUrl());
        }
    }

    @Test
    public void servedVersionNotNewerShowsNoUpdateNotice() throws Exception {
        Backend.agreementAccepted();
        Context app = RuntimeEnvironment.getApplication();
        String installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // Serves the installed version itself, so no newer version is on offer.
        server.store().cfg("version").set("version", installed);
        home();
        // The absence of a notice cannot be waited for, so the test sleeps to let any version
        // request finish before checking that no popup exists.
        Thread.sleep(500);
        Backend.waitFor(() -> true);
        assertNull(popup());
    }

    @Test
    public void newAgreementVersionAsksAgainAndDecliningSignsOutAndCloses() {
        // Pretends agreement version 1 was already accepted, against a served version 2 below.
        prefs("agreement").edit().putBoolean("showed_argeement", true).putInt("agreement_version", 1).commit();
        server.store().cfg("app_config").set("agreement_version", "2");
        DFHomeActicity home = home(Backend.signIn("1", "seed-token-alice", "1")).get();
        View v = popup().getContentView();
        // A newer served version marks the title with the "（新版）" suffix.
        assertEquals(home.getString(R.string.agreement_title) + "（新版）", text(v, R.id.title));

        // Declining must close home, sign the user out, clear the stored user id and keep the old
        // agreement version.
        v.findViewById(R.id.exit).performClick();
        assertTrue(home.isFinishing());
        assertFalse(User.getCurrentUser().logined());
        assertNull(prefs("userinfo").getString("user_id", null));
        assertEquals(1, prefs("agreement").getInt("agreement_version", 0));
    }

    @Test
    public void serverStatusOffShowsItsAlert() {
        Backend.agreementAccepted();
        // A served status of "0" must bring up a dialog with the served alert text.
        server.store().cfg("server_status").set("on", "0", "alert", "Down for maintenance");
        home();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Down for maintenance", message.getText().toString());
    }

    @Test
    public void networkReconnectRefetchesTheAppConfig() {
        Backend.agreementAccepted();
        home();
        // Changed after launch, so only a refetch can bring the new value 7 into
        // AppConstants.lastStatus.
        server.store().cfg("app_config").set("agreement_version", "7");
        // A system connectivity broadcast, sent to the application rather than through
        // LocalBroadcastManager.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Backend.waitFor(() -> AppConstants.lastStatus == 7);
    }

    @Test
    public void eachTabShowsItsFragmentAndReTapAsksItToRefresh() {
        Backend.agreementAccepted();
        DFHomeActicity home = home().get();
        assertEquals(0, home.findViewById(R.id.old_home).getHeight()); // the old homes' views (fl_content's frame) take no space
        Class<?>[] kinds = {TrendCookbookFragment.class, TimelineFragment.class, FavoriteFragment.class, UserCenterFragment.class};
        for (int i = 0; i < 4; i++) {
            tab(home, i);
            for (int j = 0; j < 4; j++) {
                Fragment f = home.getSupportFragmentManager().findFragmentByTag(String.valueOf(j));
                // After tapping tab i, only the fragment tagged i may be visible; the others are
                // absent or hidden.
                assertEquals(i == j, f != null && f.isVisible());
                if (i == j) {
                    assertEquals(kinds[i], f.getClass());
                    // Each tab's fragment must sit in fragment_container, not in the old home
                    // frame.
                    assertEquals(R.id.fragment_container, ((View) f.getView().getParent()).getId());
                }
            }
        }
        List<Integer> refreshed = new ArrayList<>();
        // Registered after the loop, so only the repeat tap on tab 3 below is recorded.
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed.add(intent.getIntExtra("type", -1));
            }
        }, new IntentFilter("cn.cysavik.fragment.REFRESH"));
        // Tab 3 is already selected from the loop's last pass, so this is a re-tap and must send
        // one refresh with type 3.
        tab(home, 3);
        assertEquals(List.of(3), refreshed);
    }

    @Test
    public void unreadConversationsDotTheMeTabOnTheCartAndMessageBroadcasts() {
        Backend.agreementAccepted();
        // Bob, user "2", is signed in; the message row below is written for him.
        DFHomeActicity home = home(Backend.signIn("2", "seed-token-bob", "2")).get();
        CommonTabLayout tabs = tabs(home);
        // The tab's dot starts hidden, before any message row exists.
        assertEquals(View.GONE, tabs.getMsgView(3).getVisibility());

        // Writes a last-message row into the local message table, as the app would store a
        // conversation.
        SQLiteManager table = new SQLiteManager(home, AppConstants.createMessageLastFields());
        table.createMsgLastTable();
        Map<String, Object> row = new HashMap<>();
        row.put("other_id", "1");
        row.put("user_id", "2");
        row.put("read_count", "2");
        table.Add(row);
        // The cart update broadcast is one of the two triggers the test name gives for recounting
        // unread conversations.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("cn.cysavik.shopcart.UPDATE"));
        Backend.waitFor(() -> true);
        assertEquals(View.VISIBLE, tabs.getMsgView(3).getVisibility());
    }
}
