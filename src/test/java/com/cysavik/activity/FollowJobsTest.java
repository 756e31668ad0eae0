/*
 * Robolectric tests of following: users, brands, cookbooks and lookbooks move through the follow
 * screens while the test server's store checks what each tap wrote. Each test starts a local
 * backend, accepts the agreement and signs out. homeAt then signs alice in and opens the home
 * screen at a tab, and followList opens the user-center menu's follow screen. The last two tests
 * put FollowFragment in a bare host activity and read the icon hint of its empty view. rows, name
 * and click read and tap list rows, and rows waits until the adapter holds the expected count
 * first.
 */
package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.model.Lookbook;
import com.cysavik.model.User;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import app.ui2.FollowFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class FollowJobsTest {
    /**
     * The local test backend, started before and stopped after each test; its store is read to
     * check what the app wrote.
     */
    BackendServer server;
    /**
     * The home activity opened by homeAt or by loggedOutUserIsSentToLoginToFollow, shared with
     * followList, which taps the menu inside it.
     */
    DFHomeActicity home;

    @Before
    public void setUp() {
        // Started before any activity is built, so that every request the app makes reaches this
        // server.
        server = Backend.start();
        Backend.agreementAccepted();
        // Starts each test signed out, so only tests that call homeAt or Backend.signIn act as
        // alice.
        User.getCurrentUser().logout();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Alice signed in, home open at the given tab. */
    private void homeAt(int tab) {
        // Signs in as user "1" and returns the splash activity; its right image then starts the
        // home screen.
        MainActivity splash = Backend.signIn("1", "seed-token-alice", "1");
        splash.findViewById(R.id.right_image).performClick();
        // Builds home from the intent the splash started, so it gets the same extras a real launch
        // would.
        home = Robolectric.buildActivity(DFHomeActicity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        tab(home.findViewById(R.id.tab_layout), tab);
    }

    private static void tab(View tabLayout, int i) {
        ((ViewGroup) ((ViewGroup) tabLayout).getChildAt(0)).getChildAt(i).performClick();
        // Called with a condition that already holds, the same settling step taken after every tap
        // in these tests.
        Backend.waitFor(() -> true);
    }

    private static <T extends AppCompatActivity> T open(AppCompatActivity from, Class<T> type) {
        // Robolectric's getNextStartedActivity takes the intent off the queue, so each call sees
        // the next start once, and a later call returns null if nothing new started.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails on the wrong screen before building it, so a bad navigation shows up as a
        // class-name mismatch.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** User center menu row 2 → FollowActivity. */
    private FollowActivity followList() {
        // The user-center list sits inside a pull-to-refresh wrapper; the real ListView is its
        // refreshable view.
        ListView menu = ((PullToRefreshBase<ListView>) home.findViewById(R.id.my_main_list)).getRefreshableView();
        Backend.waitFor(() -> menu.getAdapter() != null);
        // Menu row 2 is counted after the header views, e.g. with one header the click goes to
        // position 3.
        int position = menu.getHeaderViewsCount() + 2;
        // The item id is passed on because the click listener receives it along with the position.
        menu.performItemClick(null, position, menu.getAdapter().getItemId(position));
        return open(home, FollowActivity.class);
    }

    private static ListView rows(FollowActivity follow, int count) {
        ListView list = follow.findViewById(R.id.lv_main);
        // With count 2 this waits for an adapter count of 3.
        Backend.waitFor(() -> list.getAdapter().getCount() == count + 1); // rows + footer
        return list;
    }

    private static String name(ListView list, int i) {
        // Builds a fresh row view through getView with no recycled view, so it reads the adapter's
        // data rather than a view already on screen.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.nameView)).getText().toString();
    }

    private static void click(ListView list, int position) {
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        Backend.waitFor(() -> true);
    }

    private static BaseAdapter timeline(GridView grid) {
        // The grid's adapter wraps the lookbook adapter, so the wait is for at least one real
        // lookbook, not merely for an adapter.
        Backend.waitFor(() -> grid.getAdapter() != null && ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getCount() > 0);
        return (BaseAdapter) ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
    }

    private static UserHomeActivity loaded(UserHomeActivity page) {
        // An empty title means the profile has not arrived yet, so tests wait for any text before
        // reading the follow button.
        Backend.waitFor(() -> ((TextView) page.findViewById(R.id.tv_title)).getText().length() > 0);
        return page;
    }

    /**
     * Returns the follow button's label, which the tests compare with R.string.f_follow and
     * f_unfollow to learn the follow state.
     */
    private static String followButton(UserHomeActivity page) {
        return ((TextView) page.findViewById(R.id.tv_follow)).getText().toString();
    }

    @Test
    public void followingAUserFromTheirPageListsThemAndUnfollowingRemovesThem() {
        // Tab 1 shows the timeline grid of lookbooks, whose avatars open their owners' pages.
        homeAt(1);
        GridView grid = ((PullToRefreshBase<GridView>) home.findViewById(R.id.fall_list)).getRefreshableView();
        BaseAdapter lookbooks = timeline(grid);
        // Scans the positions in order until a card belongs to uid "66"; there is no upper bound.
        for (int i = 0; ; i++) {
            if ("66".equals(((Lookbook) lookbooks.getItem(i)).uid)) {
                lookbooks.getView(i, null, grid).findViewById(R.id.avatar).performClick();
                break;
            }
        }
        // The avatar tap starts UserHomeActivity from home, and its loaded title is then checked.
        UserHomeActivity page = loaded(open(home, UserHomeActivity.class));
        assertEquals("Cysavik", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(page.getString(R.string.f_follow), followButton(page));
        page.findViewById(R.id.tv_follow).performClick();
        // A copy that is never reassigned, because the lambda below may only capture effectively
        // final locals and page is reassigned later.
        UserHomeActivity cysavik = page;
        Backend.waitFor(() -> followButton(cysavik).equals(cysavik.getString(R.string.f_unfollow)));
        // Following from the page must write this follow row for user 1 and object 66 on the
        // server.
        assertNotNull(server.store().get("follow", "user_id", "1", "type", "3", "obj_id", "66"));

        tab(home.findViewById(R.id.tab_layout), 3);
        // Tab 3 holds the user center, whose menu row leads to the follow list.
        FollowActivity follow = followList();
        // The follow list's first tab shows one row before the switch.
        rows(follow, 1);
        tab(follow.findViewById(R.id.ctl_tablayout), 3);
        // The new follow comes first and the existing Bob Studio follow second, three adapter
        // items counting the footer.
        ListView users = rows(follow, 2);
        assertEquals("Cysavik", name(users, 0));
        assertEquals("Bob Studio", name(users, 1));

        click(users, 0);
        // Tapping the row opens the same user's page again, now from the follow list.
        page = loaded(open(follow, UserHomeActivity.class));
        assertEquals(page.getString(R.string.f_unfollow), followButton(page));
        page.findViewById(R.id.tv_follow).performClick();
        UserHomeActivity again = page;
        Backend.waitFor(() -> followButton(again).equals(again.getString(R.string.f_follow)));
        // Unfollowing must delete the server row, not just flip the label.
        assertNull(server.store().get("follow", "user_id", "1", "type", "3", "obj_id", "66"));
        // Switching to tab 0 and back to tab 3 reloads the users tab, which must now hold only Bob
        // Studio.
        tab(follow.findViewById(R.id.ctl_tablayout), 0);
        rows(follow, 1);
        tab(follow.findViewById(R.id.ctl_tablayout), 3);
        users = rows(follow, 1);
        assertEquals("Bob Studio", name(users, 0));
    }

    @Test
    public void followListShowsEachTypeAndRefreshesOnFollowBroadcasts() {
        // Opens home straight at the user center, since this test does not visit the timeline.
        homeAt(3);
        FollowActivity follow = followList();
        ListView list = rows(follow, 1);
        assertEquals("Colour trends", name(list, 0));
        click(list, 0);
        // A cookbook row opens DFTrendListActivity and passes its name as the "title" extra.
        Intent cookbook = shadowOf(follow).getNextStartedActivity();
        assertEquals(DFTrendListActivity.class.getName(), cookbook.getComponent().getClassName());
        assertEquals("Colour trends", cookbook.getStringExtra("title"));

        // Tab 1 of the follow list holds a single brand row, which opens RetrieveActivity.
        tab(follow.findViewById(R.id.ctl_tablayout), 1);
        list = rows(follow, 1);
        assertEquals("Acne Studios", name(list, 0));
        click(list, 0);
        assertEquals(RetrieveActivity.class.getName(), shadowOf(follow).getNextStartedActivity().getComponent().getClassName());

        // Adds a follow row in the store directly, bypassing the UI, so only the broadcast below
        // can make the list show it.
        server.store().add("follow", "id", Store.row("user_id", "1", "type", "2", "obj_id", "2", "ctime", "1800000000"));
        LocalBroadcastManager.getInstance(follow).sendBroadcast(new Intent("cn.cysavik_ACTION_UPDATE_BRAND_FOLLOW"));
        // After the broadcast the brand tab must reload to two rows with Balenciaga first.
        list = rows(follow, 2);
        assertEquals("Balenciaga", name(list, 0));
    }

    @Test
    public void lockedCookbookInTheFollowListOpensTheUnlockOfferForNonVip() {
        // Added before sign-in so the follow list's first load already contains this row for
        // object 3.
        server.store().add("follow", "id", Store.row("user_id", "1", "type", "7", "obj_id", "3", "ctime", "1800000000"));
        homeAt(3);
        FollowActivity follow = followList();
        ListView list = rows(follow, 2);
        assertEquals("Silhouettes", name(list, 0));
        // The row shows its badge icon, which marks the cookbook this test expects to be locked.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.badgeIcon).getVisibility());
        click(list, 0);
        // A locked cookbook starts no activity for this user; the "unlock" fragment is shown
        // instead.
        assertNull(shadowOf(follow).getNextStartedActivity());
        assertNotNull(follow.getSupportFragmentManager().findFragmentByTag("unlock"));
    }

    @Test
    public void passwordProtectedLookbookOpensOnlyWithTheRightPassword() {
        homeAt(3);
        FollowActivity follow = followList();
        rows(follow, 1);
        tab(follow.findViewById(R.id.ctl_tablayout), 3);
        // Tab 3 has one user row, whose page holds the lookbooks tested below.
        click(rows(follow, 1), 0);
        UserHomeActivity bob = loaded(open(follow, UserHomeActivity.class));
        ListView lookbooks = ((PullToRefreshBase<ListView>) bob.findViewById(R.id.lv)).getRefreshableView();
        // The tap on row 2 is only made once this note view shows, i.e. once the page's content is
        // in.
        Backend.waitFor(() -> bob.findViewById(R.id.tv_title_note).getVisibility() == View.VISIBLE);

        // A wrong password starts nothing; the right one then opens the lookbook and its title is
        // checked.
        enterPassword(lookbooks, "0000");
        assertNull(shadowOf(bob).getNextStartedActivity());
        enterPassword(lookbooks, "1234");
        LookbookItemsActivity lookbook = open(bob, LookbookItemsActivity.class);
        TextView title = lookbook.findViewById(R.id.title);
        Backend.waitFor(() -> title.getText().length() > 0);
        assertEquals("Private sketches", title.getText().toString());
    }

    private static void enterPassword(ListView lookbooks, String password) {
        click(lookbooks, 2); // after the pull header and the user header
        // The password dialog is the latest alert dialog the lookbook tap raised.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> true);
    }

    @Test
    public void loggedOutUserIsSentToLoginToFollow() {
        Backend.agreementAccepted();
        // Built without a splash intent and with nobody signed in, so the follow tap must ask for
        // a login.
        home = Robolectric.buildActivity(DFHomeActicity.class).setup().get();
        tab(home.findViewById(R.id.tab_layout), 1);
        GridView grid = ((PullToRefreshBase<GridView>) home.findViewById(R.id.fall_list)).getRefreshableView();
        BaseAdapter lookbooks = timeline(grid);
        lookbooks.getView(0, null, grid).findViewById(R.id.avatar).performClick();
        UserHomeActivity page = loaded(open(home, UserHomeActivity.class));
        // The row count before the tap, compared afterwards to show the tap wrote no follow.
        int follows = server.store().t("follow").size();
        page.findViewById(R.id.tv_follow).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(follows, server.store().t("follow").size());
    }

    /** FollowFragment in an activity of its own (nothing in the app hosts it yet); the text of its empty view. */
    private static Spanned followPageHint() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist before the empty-view
        // checks.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FollowFragment()).commitNow();
        Backend.waitFor(() -> true);
        // The empty view must be visible before its text is read.
        assertEquals(View.VISIBLE, host.findViewById(R.id.empty_layout).getVisibility());
        // Cast to Spanned because the hint carries an ImageSpan for the follow icon.
        return (Spanned) ((TextView) host.findViewById(R.id.empty_text)).getText();
    }

    /** The words around the follow icon of a hint, the icon's own character as [+]. */
    private static String aroundIcon(Spanned hint) {
        ImageSpan[] icon = hint.getSpans(0, hint.length(), ImageSpan.class);
        // Exactly one image span is allowed, so the start and end below refer to the single icon.
        assertEquals(1, icon.length);
        int start = hint.getSpanStart(icon[0]), end = hint.getSpanEnd(icon[0]);
        // Takes two characters before the icon, the icon's own character in brackets and four
        // after it, e.g. "点击[+]即可关注".
        return hint.subSequence(start - 2, start) + "[" + hint.subSequence(start, end) + "]" + hint.subSequence(end, end + 4);
    }

    @Test
    public void signedOutTheFollowPageAsksForALoginAndShowsTheFollowIcon() {
        Spanned hint = followPageHint();
        // Signed out, the hint must start with the login prompt and still contain the icon text.
        assertTrue(hint.toString().startsWith("请先登录"));
        assertEquals("点击[+]即可关注", aroundIcon(hint));
    }

    @Test
    public void withNothingFollowedTheFollowPageSaysHowToFollow() {
        // Removes all of alice's follow rows so the fragment sees an empty list once she is signed
        // in.
        server.store().remove("follow", "user_id", "1");
        Backend.signIn("1", "seed-token-alice", "1");
        assertEquals("点击[+]即可关注", aroundIcon(followPageHint()));
    }
}
