/*
 * Robolectric tests that drive the trend screens as a user would. Each test signs in a seeded user
 * against a backend server started for that test, then opens the home tab's cookbook grid. From
 * there it taps tiles, rows and buttons and follows the intents they start into the next activity.
 * The static helpers share one pattern: row and texts find rows by the text a view in them shows,
 * tap and click perform an action and return the intent it started, and start checks that intent's
 * target before building that activity. Saved state is checked through the server's store, and
 * asynchronous loads are awaited with Backend.waitFor before any assertion.
 */
package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.model.TrendCookbook;
import com.cysavik.model.User;
import com.handmark.pulltorefresh.library.PullToRefreshFHGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.calendar.AppConfig2;
import app.ui2.UnlockDialogFragment;
import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class TrendJobsTest {
    /**
     * Started in setUp and stopped in tearDown. Tests read and change its rows through store(),
     * either to check what the app saved or to seed extra data before a screen loads.
     */
    BackendServer server;

    @Before
    public void setUp() {
        User.getCurrentUser().setUserName(null); // signIn waits for the restored session
        server = Backend.start();
        Backend.agreementAccepted();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Home tab 0 of a returning user, its cookbook grid loaded. */
    static AdapterView<?> cookbookGrid(String uid, String token) {
        // Signing in comes before the home activity is built, so the tab set up below loads for
        // this user. Some tests call this twice to get a separate home screen for a second user.
        Backend.signIn(uid, token, uid);
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached and tab "0" can be found by its tag.
        DFHomeActicity home = Robolectric.buildActivity(DFHomeActicity.class).setup().get();
        View tab = home.getSupportFragmentManager().findFragmentByTag("0").getView();
        // The pull-to-refresh wrapper holds the real grid; getRefreshableView gives the
        // AdapterView whose adapter the tests read.
        AdapterView<?> grid = ((PullToRefreshFHGridView) tab.findViewById(R.id.grid_view)).getRefreshableView();
        // Row 0 holds the year strip, so the wait needs more than two entries, not just a non-null
        // adapter.
        Backend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2);
        return grid;
    }

    /** Position of the first row showing text in the view with this id. */
    static int row(AdapterView<?> list, int id, String text) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Each row is built with a null convertView, so a fresh view is inflated for every
            // position. Rows without the view are skipped.
            TextView t = a.getView(i, null, list).findViewById(id);
            // startsWith lets callers pass a prefix. An empty prefix matches the first row that
            // has the view at all, which the error-report test relies on.
            if (t != null && t.getText().toString().startsWith(text)) return i;
        }
        // A missing row becomes a test failure that names the text, rather than an index of -1
        // used later.
        throw new AssertionError("no row " + text);
    }

    /** Runs a user action and returns the screen it starts (null if none). */
    static Intent starts(Runnable action) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // e.g. the splash's own start of home
        // The loop above empties Robolectric's queue of started activities first, so the intent
        // read next comes from this action. If the action starts several activities, only the
        // first is returned.
        action.run();
        // getNextStartedActivity gives null when nothing was started, which the tests assert for
        // locked tiles.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent click(View v) {
        return starts(v::performClick);
    }

    /** Taps a row the way the list reports it. */
    static Intent tap(AdapterView<?> list, int pos) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        // Passing the row view, its position and its item id is how AdapterView dispatches a real
        // tap, so the app's OnItemClickListener sees the same arguments.
        return starts(() -> list.performItemClick(a.getView(pos, null, list), pos, a.getItemId(pos)));
    }

    static Activity activity(View v) {
        // A view's context may be a ContextWrapper around the activity; the loop below unwraps
        // base contexts until it reaches the Activity.
        Context c = v.getContext();
        while (!(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }

    static Intent tapTile(AdapterView<?> grid, String title) {
        // Cookbook tiles are matched by the text in their title_text view.
        return tap(grid, row(grid, R.id.title_text, title));
    }

    static List<String> texts(AdapterView<?> list, int id) {
        List<String> out = new ArrayList<>();
        ListAdapter a = (ListAdapter) list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // This is the same walk as in row, so the returned list holds only rows that have the
            // view, in adapter order.
            TextView t = a.getView(i, null, list).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        // Comparing class names first makes a wrong target fail with both names shown. A null
        // intent, meaning nothing was started, fails here with a NullPointerException instead.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The trend list of a cookbook opened from its home tile. */
    static DFTrendListActivity trendList(AdapterView<?> grid, String title) {
        DFTrendListActivity list = start(DFTrendListActivity.class, tapTile(grid, title));
        AdapterView<?> rows = list.findViewById(R.id.trendList);
        // Only an attached adapter is awaited here, not a row count.
        Backend.waitFor(() -> rows.getAdapter() != null);
        return list;
    }

    static boolean unlockShown(AppCompatActivity a) {
        // Idling the main looper runs pending fragment transactions, so a dialog added with show()
        // can be found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The dialog counts as shown under either tag.
        return a.getSupportFragmentManager().findFragmentByTag("unlock") instanceof UnlockDialogFragment
                || a.getSupportFragmentManager().findFragmentByTag("vip") instanceof UnlockDialogFragment;
    }

    @Test
    public void cookbookOpensTrendListThenArticle() {
        // Alice is user 1. The tile is found by its title, and its intent must start
        // DFTrendListActivity.
        DFTrendListActivity list = trendList(cookbookGrid("1", "seed-token-alice"), "Colour trends");
        assertEquals("Colour trends", text(list, R.id.tvTitle));
        AdapterView<?> rows = list.findViewById(R.id.trendList);
        // Each tv_content shows the trend's title and subtitle, each led by a # mark, e.g.
        // "#Butter yellow" followed by "#The softest colour of the season". tv_season lists the
        // matching seasons in the same order.
        assertEquals(List.of("#Utility pockets#Street meets workwear", "#Butter yellow#The softest colour of the season"), texts(rows, R.id.tv_content));
        assertEquals(List.of("2025 Spring/Summer", "2024 Spring/Summer"), texts(rows, R.id.tv_season));

        // The click goes to the tv_content view inside the row, not to the row through the list,
        // and that view's own listener starts the trend page.
        Intent open = click(rows.getAdapter().getView(row(rows, R.id.tv_content, "#Butter"), null, rows).findViewById(R.id.tv_content));
        TrendInfoActivity info = start(TrendInfoActivity.class, open);
        // The title is filled only once the trend loads, so the test waits for non-empty text
        // before reading it.
        Backend.waitFor(() -> text(info, R.id.title_text).length() > 0);
        assertEquals("Butter yellow", text(info, R.id.title_text));
        assertEquals("The softest colour of the season", text(info, R.id.subtitle_text));
        AdapterView<?> article = info.findViewById(R.id.list);
        assertEquals(List.of("Acne Studios", "Acne Studios"), texts(article, R.id.brand)); // its two photos
        assertEquals(List.of("Sheer layers"), texts(article, R.id.trend_title));
        assertEquals(List.of("Linen shirt dress"), texts(article, R.id.goods_name));
        assertEquals(View.VISIBLE, info.findViewById(R.id.layout_goods_list).getVisibility());
        assertEquals("1", text(info, R.id.text_fs)); // Alice follows it
        Intent look = tap(article, 1); // a photo opens its lookbook there
        assertEquals(LookbookItemsActivity.class.getName(), look.getComponent().getClassName());
        assertEquals("1", look.getStringExtra("lookbook_id"));
        assertEquals("1", look.getStringExtra("photo_id"));
    }

    @Test
    public void followingACookbookIsStoredAndBroadcast() {
        DFTrendListActivity list = trendList(cookbookGrid("1", "seed-token-alice"), "Fabric trends");
        // A one-element array lets the anonymous receiver count broadcasts, because a captured
        // local int would have to be final.
        int[] heard = {0};
        // LocalBroadcastManager.getInstance returns one instance per application, so this receiver
        // hears the follow update the app posts.
        LocalBroadcastManager.getInstance(list).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0]++;
            }
        }, new IntentFilter("cn.cysavik_ACTION_UPDATE_COOKBOOK_FOLLOW"));

        list.findViewById(R.id.btnFollow).performClick();
        // Waiting for the broadcast orders the checks: the store and the follower count are read
        // only after the app has announced the change.
        Backend.waitFor(() -> heard[0] == 1);
        // The follow row is keyed by user 1, type "7" and object "2". The second click below must
        // delete it, and the follower count goes from 1 to 0.
        assertNotNull(server.store().get("follow", "user_id", "1", "type", "7", "obj_id", "2"));
        assertEquals("1", text(list, R.id.tvFollowerCount));

        list.findViewById(R.id.btnFollow).performClick();
        Backend.waitFor(() -> heard[0] == 2);
        assertNull(server.store().get("follow", "user_id", "1", "type", "7", "obj_id", "2"));
        assertEquals("0", text(list, R.id.tvFollowerCount));
    }

    @Test
    public void lockedCookbookOpensUnlockDialogForNonVipOnly() {
        AdapterView<?> grid = cookbookGrid("1", "seed-token-alice");
        // Silhouettes is the locked tile, and its lock icon shows on Alice's grid.
        int locked = row(grid, R.id.title_text, "Silhouettes");
        assertEquals(View.VISIBLE, grid.getAdapter().getView(locked, null, grid).findViewById(R.id.lock_icon).getVisibility());
        // Tapping a locked tile starts no activity and shows the unlock dialog instead.
        assertNull(tap(grid, locked));
        assertTrue(unlockShown((AppCompatActivity) activity(grid)));

        // A second home is built for Bob (user 2), and for him the same tile opens its trend list.
        AdapterView<?> vipGrid = cookbookGrid("2", "seed-token-bob");
        DFTrendListActivity list = trendList(vipGrid, "Silhouettes");
        AdapterView<?> rows = list.findViewById(R.id.trendList);
        assertEquals(List.of("#Oversized tailoring#Broad shoulders return"), texts(rows, R.id.tv_content));
        assertEquals(0, ((android.widget.ListView) rows).getHeaderViewsCount()); // no guides for this cookbook
    }

    @Test
    public void discountTipOpensUnlockDialogOrClosesForGood() {
        AdapterView<?> grid = cookbookGrid("2", "seed-token-bob"); // Bob has a discount
        AppCompatActivity home = (AppCompatActivity) activity(grid);
        View tab = home.getSupportFragmentManager().findFragmentByTag("0").getView();
        // cl_renew is the discount tip on tab 0, and it is visible for Bob.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.cl_renew).getVisibility());
        tab.findViewById(R.id.tv_renew_vip).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // past the fade
        assertEquals(View.GONE, tab.findViewById(R.id.cl_renew).getVisibility());
        // The tap on tv_renew_vip both hides the tip and opens the unlock dialog.
        assertTrue(unlockShown(home));
        assertEquals("", AppConfig2.getAppConfig("showed_discount_tip")); // hidden for now only

        // A fresh home for Bob shows the tip again, because the renew tap did not store
        // showed_discount_tip.
        View again = ((AppCompatActivity) activity(cookbookGrid("2", "seed-token-bob"))).getSupportFragmentManager().findFragmentByTag("0").getView();
        assertEquals(View.VISIBLE, again.findViewById(R.id.cl_renew).getVisibility());
        again.findViewById(R.id.ib_close).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(View.GONE, again.findViewById(R.id.cl_renew).getVisibility());
        // Closing with ib_close stores "1" under showed_discount_tip, unlike the renew tap, which
        // left the value empty.
        assertEquals("1", AppConfig2.getAppConfig("showed_discount_tip"));
    }

    @Test
    public void themedCookbookOpensGuideListThenGuide() {
        // Minimalism is a themed tile, so its intent must target GuideListActivity rather than
        // DFTrendListActivity.
        GuideListActivity guide = start(GuideListActivity.class, tapTile(cookbookGrid("1", "seed-token-alice"), "Minimalism"));
        AdapterView<?> grid = ((PullToRefreshFHGridView) guide.findViewById(R.id.grid_view)).getRefreshableView();
        // The adapter is read here without a null check, and only its count is awaited.
        Backend.waitFor(() -> grid.getAdapter().getCount() > 2);
        assertEquals("Minimalism", text(guide, R.id.tv_title));
        assertEquals(List.of("The minimal capsule", "How to wear butter yellow"), texts(grid, R.id.tv_title));

        StrategyActivity article = start(StrategyActivity.class, tap(grid, row(grid, R.id.tv_title, "How to wear")));
        Backend.waitFor(() -> text(article, R.id.tv_strategy_title).length() > 0);
        assertEquals("How to wear butter yellow", text(article, R.id.tv_strategy_title));
        AdapterView<?> rows = article.findViewById(R.id.list);
        assertEquals(List.of("With white linen", "With denim"), texts(rows, R.id.tv_des));
        assertEquals(List.of("Linen shirt dress", "Silk scarf"), texts(rows, R.id.tv_goods_name));
        // The goods message carries the number of goods, 2, matching the two tv_goods_name entries
        // above.
        assertEquals("相关的2件商品", text(article, R.id.tv_goods_message));
    }

    @Test
    public void trendListGuidesOpenStrategyListArticleAndVideo() {
        DFTrendListActivity list = trendList(cookbookGrid("1", "seed-token-alice"), "Colour trends");
        android.widget.ListView rows = list.findViewById(R.id.trendList);
        // A ListView's adapter puts header views ahead of the items, so position 0 is the header
        // that links to the cookbook's buying guides.
        View header = rows.getAdapter().getView(0, null, rows);
        // The header text embeds the cookbook title, and the guide list's title below repeats it.
        assertEquals("查看Colour trends购买攻略", ((TextView) header.findViewById(R.id.tvStrategy)).getText().toString());
        StrategyListActivity guides = start(StrategyListActivity.class, click(header));
        AdapterView<?> items = guides.findViewById(R.id.strategy_list);
        // More than one item is awaited because both guides are checked in order.
        Backend.waitFor(() -> items.getAdapter().getCount() > 1);
        assertEquals("Colour trends购买攻略", text(guides, R.id.title_text));
        assertEquals(List.of("How to wear butter yellow", "Street layering"), texts(items, R.id.item_title));

        StrategyActivity article = start(StrategyActivity.class, tap(items, row(items, R.id.item_title, "Street")));
        AdapterView<?> content = article.findViewById(R.id.list);
        Backend.waitFor(() -> content.getAdapter() != null && content.getAdapter().getCount() > 2);
        Intent video = click(content.getAdapter().getView(1, null, content).findViewById(R.id.photo_iv)); // the video photo under the header
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // Only the end of the URL is compared, so the check does not depend on the server's host
        // or port.
        assertTrue(video.getStringExtra("url").endsWith("/media/st_3.mp4"));
    }

    @Test
    public void yearStripOpensAnnualGuideAndItsTrends() {
        AdapterView<?> grid = cookbookGrid("1", "seed-token-alice");
        // Row 0 of the cookbook grid holds the year strip as a RecyclerView.
        RecyclerView years = ((ListAdapter) grid.getAdapter()).getView(0, null, grid).findViewById(R.id.year_grid);
        RecyclerView.Adapter a = years.getAdapter();
        assertEquals(2, a.getItemCount());
        // A holder of view type 0 is created and then bound to position 1 by hand. This gives the
        // second year's view without waiting for the RecyclerView to lay out its children.
        RecyclerView.ViewHolder year = a.createViewHolder(years, 0);
        a.bindViewHolder(year, 1);
        assertEquals("2024", ((TextView) year.itemView.findViewById(R.id.year_item)).getText().toString());
        AnnualGuideActivity annual = start(AnnualGuideActivity.class, click(year.itemView.findViewById(R.id.year_item)));
        AdapterView<?> types = annual.findViewById(R.id.listView);
        Backend.waitFor(() -> types.getAdapter().getCount() > 0);
        assertEquals("2024", text(annual, R.id.annualYearView));
        assertEquals(List.of("Runway", "Street snap", "Colour"), texts(types, R.id.trendNameLabel));
        // The counts follow the type order: Runway 2, Street snap 0, Colour 1. Runway's two trends
        // are the ones the next screen lists.
        assertEquals(List.of("2", "0", "1"), texts(types, R.id.trendCountLabel));

        // Tapping row 0, Runway, opens that type's trends.
        AnnualTrendListActivity trends = start(AnnualTrendListActivity.class, tap(types, 0));
        AdapterView<?> cells = ((PullToRefreshFHGridView) trends.findViewById(R.id.trend_grid)).getRefreshableView();
        Backend.waitFor(() -> texts(cells, R.id.title).size() == 2);
        assertEquals(List.of("Oversized tailoring", "Sheer layers"), texts(cells, R.id.title));
        assertNull(tap(cells, row(cells, R.id.title, "Oversized"))); // locked for Alice
        assertTrue(unlockShown(trends));
        Intent open = tap(cells, row(cells, R.id.title, "Sheer"));
        assertEquals(TrendInfoActivity.class.getName(), open.getComponent().getClassName());
        // Sheer layers is open to Alice and passes its id as the trend_id extra.
        assertEquals("2", open.getStringExtra("trend_id"));

        // The season button opens a PopupWindow. Robolectric records the latest one, and its
        // content holds the season list.
        trends.findViewById(R.id.show_season_button).performClick();
        AdapterView<?> seasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.season_list);
        // The click goes to the season_name_text view inside the row that matches "2024 Fall", and
        // that view applies the filter.
        seasons.getAdapter().getView(row(seasons, R.id.season_name_text, "2024 Fall"), null, seasons).findViewById(R.id.season_name_text).performClick();
        Backend.waitFor(() -> texts(cells, R.id.title).size() == 1);
        assertEquals(List.of("Oversized tailoring"), texts(cells, R.id.title));
        // After filtering, the season label shows the full name, Fall/Winter.
        assertEquals("2024 Fall/Winter", text(trends, R.id.season_text));
    }

    @Test
    public void reportingAnErrorInAnArticleStoresFeedback() {
        Backend.signIn("1", "seed-token-alice", "1");
        // The activity is built directly with trend_id "1", without going through the home screen.
        TrendInfoActivity info = Robolectric.buildActivity(TrendInfoActivity.class, new Intent().putExtra("trend_id", "1")).setup().get();
        AdapterView<?> article = info.findViewById(R.id.list);
        Backend.waitFor(() -> texts(article, R.id.xcomment).size() > 0);
        // An empty prefix makes row return the first row that has an xcomment view, and clicking
        // that view opens the error form.
        Intent form = click(article.getAdapter().getView(row(article, R.id.xcomment, ""), null, article).findViewById(R.id.xcomment));
        ContentErrorActivity report = start(ContentErrorActivity.class, form);
        View submit = report.findViewById(R.id.item_header_right_button);

        // Submitting before any input shows the contact_empty toast.
        submit.performClick();
        assertEquals(report.getString(R.string.contact_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.feedback_contact_edit)).setText("alice@example.com");
        ((EditText) report.findViewById(R.id.feedback_content_edit)).setText("Wrong season");
        submit.performClick();
        // Once isFinishing is true, the form has submitted and closed itself, so the toast and the
        // stored row can be checked.
        Backend.waitFor(report::isFinishing);
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        Store.Row stored = server.store().get("feedback", "contact", "alice@example.com");
        // The stored info is the typed content followed by ",<trend-1>", which holds the id of the
        // trend the form was opened from.
        assertEquals("Wrong season,<trend-1>", stored.s("info"));
        assertEquals("1", stored.s("user_id"));
    }

    @Test
    public void cookbookGridPagesOnScrollAndRefreshes() {
        for (int i = 0; i < 20; i++) {
            // Twenty extra unlocked cookbooks are added before the grid loads, so the list spans
            // more than one page.
            server.store().add("cookbook", "cookbook_id", Store.row("cn", "Extra " + i, "en", "", "cover", "/media/x.jpg", "lock", "0"));
        }
        AdapterView<?> grid = cookbookGrid("1", "seed-token-alice");
        assertEquals(22, cookbooks(grid)); // the 2 themes lead the first page of 20 cookbooks
        AbsListView.OnScrollListener scroll = shadowOf((AbsListView) grid).getOnScrollListener();
        int total = grid.getAdapter().getCount();
        // Passing first item 0 with both the visible count and the total equal to the item count
        // tells the listener the end of the grid is on screen. The idle state that follows is what
        // the test expects to load the next page.
        scroll.onScroll((AbsListView) grid, 0, total, total);
        scroll.onScrollStateChanged((AbsListView) grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds three cookbooks, so the count goes from 22 to 25.
        Backend.waitFor(() -> cookbooks(grid) == 25);

        // Renaming cookbook 1 on the server before the pull lets the test see that the refresh
        // reloaded data.
        server.store().get("cookbook", "cookbook_id", "1").set("cn", "Colour trends 2025");
        pull(activity(grid).findViewById(R.id.grid_view));
        // After the refresh the grid holds only the first page again: 22 cookbooks, not 25.
        Backend.waitFor(() -> cookbooks(grid) == 22);
        // row throws if no title starts with the new name, so this line is the check that the
        // refreshed data is shown.
        row(grid, R.id.title_text, "Colour trends 2025");
    }

    /** A pull-down gesture on a pull-to-refresh view. */
    static void pull(View v) {
        // All events share one timestamp, so the view sees no time pass between them.
        long t = android.os.SystemClock.uptimeMillis();
        // The finger moves down from y 10 to y 1200 at x 50, in growing steps, and ACTION_UP is
        // sent at the final point.
        int[] ys = {10, 40, 80, 400, 1200};
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int i = 1; i < ys.length; i++) v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 50, 1200, 0));
    }

    static int cookbooks(AdapterView<?> grid) {
        int n = 0;
        // Only TrendCookbook items are counted, so grid entries of other types are left out.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) if (grid.getAdapter().getItem(i) instanceof TrendCookbook) n++;
        return n;
    }
}
