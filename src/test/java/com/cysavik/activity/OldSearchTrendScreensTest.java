/*
 * Robolectric tests drive older trend, weekly, brand-info, Weibo-share, search and retrieval
 * screens against a backend started for each test. Each test seeds rows into the server's store,
 * opens a screen with an explicit intent and waits for what the screen shows. Helpers count and
 * read data rows past list headers, wait for a tap to start a given screen, and replay finger
 * drags for pull-to-refresh and load-more. Set-up signs in one user after clearing any earlier
 * session. Tear-down stops the server and clears the static WeChat API handle that one test sets.
 */
package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.bean.LookbookItem;
import com.cysavik.model.BrandInfo;
import com.cysavik.model.CookbookInfo;
import com.cysavik.model.JSONResult;
import com.cysavik.model.User;
import com.cysavik.model.Week;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.calendar.WeiboTokenStore;
import app.common.ApiUrls;
import app.common.HttpClientProvider;
import backend.BackendServer;
import backend.Store;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Older search, retrieval, trend, weekly, brand-info and Weibo-share screens (docs/jobs.md §2b), each started from an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class OldSearchTrendScreensTest {
    /**
     * Started in setUp and stopped in tearDown; tests seed rows through its store and compare the
     * screens against them.
     */
    BackendServer server;

    @Before
    public void setUp() {
        // The backend must be running before the sign-in call that follows, so this line comes
        // first.
        server = Backend.start();
        // Clears any user a previous test left before signing in again, so every test starts with
        // the same signed-in user.
        User.getCurrentUser().logout();
        Backend.signIn("1", "seed-token-alice", "1");
    }

    @After
    public void tearDown() {
        // The trend test assigns this static handle on the application class; clearing it keeps
        // that handle from leaking into later tests in the same process.
        CysavikApplication.wxApi = null;
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> type, Intent extras) {
        // setClass points the intent at the requested screen, so callers pass only their extras;
        // setup() runs the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, extras.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int rows(ListView list) {
        // Counts data rows only: adapter count minus header and footer views. An adapter of 22
        // with one header and one footer gives 20. A list with no adapter yet counts as 0, so it
        // can be polled while loading.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String rowText(ListView list, int row, int id) {
        // Offsets by the header count so row 0 is the first data row, then builds a fresh row view
        // with getView and reads the TextView with the given id.
        return ((TextView) list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).findViewById(id)).getText().toString();
    }

    /** The screen of this type that the last tap started, once started (after any request the tap sends; the splash's home, on its 3 s timer, is passed over). */
    private static Intent started(Activity from, Class<?> type) {
        // A one-element array lets the lambda store the intent it last read.
        Intent[] next = new Intent[1];
        // Each poll takes the next started intent off the shadow's queue, so intents for other
        // screens are consumed and skipped until one for the wanted class arrives.
        Backend.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent().getClassName().equals(type.getName()));
        return next[0];
    }

    /** Taps a row; the retrieval page it opens shows the name the server gives for the id handed on. */
    private static void opensRetrieval(Activity from, ListView list, int row, String name) {
        // The click position includes the header offset, so the row index matches what rows() and
        // rowText() count.
        list.performItemClick(null, list.getHeaderViewsCount() + row, 0);
        // The retrieval page is built from the intent the tap started, so it receives exactly the
        // extras the tapped row handed on.
        RetrieveActivity page = Robolectric.buildActivity(RetrieveActivity.class, started(from, RetrieveActivity.class)).setup().get();
        // The name arrives from the server, so the test polls; the null check keeps text() from
        // casting a view that is not yet there.
        Backend.waitFor(() -> page.findViewById(R.id.brand_name) != null && text(page, R.id.brand_name).equals(name));
    }

    /** A finger drags the view by dy and lets go (down: pull to refresh; up at the end: load more). */
    private static void drag(View view, int dy) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list lays out where it was scrolled to
        // For dy = -600 the finger goes 600, 300, 0, 0: down, two moves, and up where the last
        // move ended. For dy = 600 it goes 600, 900, 1200, 1200.
        int[] ys = {600, 600 + dy / 2, 600 + dy, 600 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Every event is at x = 50 with time 0; only the action and y change from one event to the
        // next.
        for (int i = 0; i < 4; i++) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 50, ys[i], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the screens answer 300 ms later
    }

    @Test
    public void oldTrendListAndTrendPageShowTheServedTrends() {
        Store store = server.store();
        // Trends link to this cookbook through cookbook_id 90, the id the list screen is handed
        // below.
        store.add("cookbook", null, Store.row("cookbook_id", "90", "cn", "Knit trends", "en", "Knit", "lock", "0", "year", "2024"));
        store.add("trend", null, Store.row("trend_id", "9001", "title", "Cable knits", "content", "#Cable knits#Chunky and warm", "season_id", "1",
                "cookbook_id", "90", "user_id", "66", "create_time", "1800000000", "photos", "1,2"));
        store.add("trend", null, Store.row("trend_id", "9002", "title", "Ribbed knits", "content", "#Ribbed knits#Close fit", "season_id", "1",
                "cookbook_id", "90", "user_id", "66", "create_time", "1700000000", "photos", "3"));
        // Adds 19 more trends (i from 10 to 28), so cookbook 90 has 21 trends. Their create_time,
        // such as 1600000010, is older than both named trends, so those two lead the list.
        for (int i = 10; i < 29; i++) { // older trends: with them the first page (20 rows) is full
            store.add("trend", null, Store.row("trend_id", "91" + i, "title", "Knit " + i, "season_id", "1", "cookbook_id", "90", "user_id", "66", "create_time", "16000000" + i));
        }
        CookbookInfo cookbook = new CookbookInfo();
        cookbook.id = "90";
        cookbook.title = "Knit trends";
        cookbook.subtitle = "Knit";
        // The cookbook travels as a Serializable extra, the same way the cookbook search reads it
        // back later.
        Trend_listActivity list = open(Trend_listActivity.class, new Intent().putExtra("cookbook", cookbook));
        assertEquals("Knit trends", text(list, R.id.tv_title));
        ListView trends = list.findViewById(R.id.slv_trend_list);
        // Twenty rows is the first page; the 21st trend waits for load-more.
        Backend.waitFor(() -> rows(trends) == 20);
        assertEquals("Cable knits", rowText(trends, 0, R.id.title));
        assertEquals("Ribbed knits", rowText(trends, 1, R.id.title));
        // Pulled up at the end of the list, the next page comes; pulled down, the first page with what is new.
        trends.setSelection(20);
        drag(list.refreshView, -600);
        // 20 + 1: the one trend left after the first page.
        Backend.waitFor(() -> rows(trends) == 21);
        // Its create_time of 1900000000 is newer than any other trend, so the refreshed first page
        // shows it on top.
        store.add("trend", null, Store.row("trend_id", "9003", "title", "Fair Isle", "season_id", "1", "cookbook_id", "90", "user_id", "66", "create_time", "1900000000"));
        trends.setSelection(0);
        drag(list.refreshView, 600);
        Backend.waitFor(() -> rowText(trends, 0, R.id.title).equals("Fair Isle"));

        trends.performItemClick(null, 1, 0); // Cable knits, under the new Fair Isle
        CysavikApplication.wxApi = WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), "YOUR_WECHAT_APP_ID", true); // as the home screen registers it
        // The info screen is built from the intent the row tap started, so it gets the trend the
        // list handed on.
        Trend_infoActivity info = Robolectric.buildActivity(Trend_infoActivity.class, started(list, Trend_infoActivity.class)).setup().get();
        Backend.waitFor(() -> text(info, R.id.tv_content).equals("#Cable knits#Chunky and warm"));
        assertEquals("Cable knits", text(info, R.id.tv_stitle));
        // The expected name comes from the store's user 66 row, the author of the seeded trend.
        assertEquals(store.get("user", "user_id", "66").s("user_name"), text(info, R.id.tv_user_name));
        // Two rows, as many as the ids in the trend's photos field "1,2".
        assertEquals(2, rows(info.findViewById(R.id.slv_trendinfo)));
    }

    @Test
    public void oldWeeklyScreensShowTheServedStylesAndLookbooks() {
        Store store = server.store();
        store.add("weekly_style", null, Store.row("style_id", "90", "pid", "0", "name", "Occasions"));
        // pid 90 makes Weddings a child of Occasions; the list is expected to end with the parent
        // and then the child.
        store.add("weekly_style", null, Store.row("style_id", "91", "pid", "90", "name", "Weddings"));
        Weekly_styleActivity styles = open(Weekly_styleActivity.class, new Intent());
        ListView styleList = styles.findViewById(R.id.lv_weekly_styles);
        // Polls until every weekly_style row in the store is listed, the seeded rows included.
        Backend.waitFor(() -> rows(styleList) == store.count("weekly_style"));
        int last = rows(styleList) - 1;
        assertEquals("Occasions", rowText(styleList, last - 1, android.R.id.text1));
        assertEquals("Weddings", rowText(styleList, last, android.R.id.text1));

        // The lookbooks field "2,1" lists lookbook 2 before 1, and the rows below are checked in
        // that order.
        store.add("weekly", null, Store.row("weekly_id", "90", "style_id", "90", "title", "Wedding guests", "lookbooks", "2,1"));
        Week week = new Week();
        week.id = "90";
        week.title = "Wedding guests";
        Lookbook_list_weeklyActivity lookbooks = open(Lookbook_list_weeklyActivity.class, new Intent().putExtra("week", week));
        assertEquals("Wedding guests", text(lookbooks, R.id.tv_title));
        ListView lookbookList = lookbooks.findViewById(R.id.slv_lookbook_list_weekly);
        Backend.waitFor(() -> rows(lookbookList) == 2);
        // Titles are read from the store's lookbook rows so the check follows the seed data.
        assertEquals(store.get("lookbook", "lookbook_id", "2").s("title"), rowText(lookbookList, 0, R.id.title));
        assertEquals(store.get("lookbook", "lookbook_id", "1").s("title"), rowText(lookbookList, 1, R.id.title));
    }

    @Test
    public void oldBrandInfoShowsTheServedBrandAndOpensAStoreOnTheMap() throws Exception {
        Store store = server.store();
        store.add("brand", null, Store.row("brand_id", "90", "name", "Atelier Rhone", "name_en", "Rhone Atelier", "story", "Made in Lyon."));
        store.add("brand_store", null, Store.row("store_id", "90", "brand_id", "90", "store_name", "Atelier Lyon", "sale_type", "1", "city", "Lyon",
                "latitude", "45.76", "longitude", "4.83", "website", "", "dis", "0"));
        // The caller hands the brand as the served brand_info gives it.
        String json = new OkHttpClient().newCall(new Request.Builder().url(ApiUrls.buildV5Url("brand_info"))
                .post(new FormBody.Builder().add("brand_id", "90").add("ref", "1").build()).build()).execute().body().string();
        // The anonymous TypeToken subclass keeps the generic type JSONResult<BrandInfo>, so Gson
        // fills data as a BrandInfo.
        JSONResult<BrandInfo> served = new Gson().fromJson(json, new TypeToken<JSONResult<BrandInfo>>() {
        }.getType());
        // The served BrandInfo is cast to Parcelable so the extra is a parcel, as a caller would
        // pass it.
        Brand_InfoActivity brand = open(Brand_InfoActivity.class, new Intent().putExtra("brand_info", (Parcelable) served.data));
        assertEquals("Atelier Rhone", text(brand, R.id.tv_title));
        assertEquals("Rhone Atelier", text(brand, R.id.tv_smalltitle));
        assertEquals("Made in Lyon.", text(brand, R.id.tv_story));
        assertFalse(brand.findViewById(R.id.tv_empty).isShown()); // the story tab shows no "No stores"
        brand.findViewById(R.id.tv_ostore).performClick(); // no online store: the tab says so
        // The online-store tab answers asynchronously, so the test waits for the empty label to
        // appear.
        Backend.waitFor(() -> brand.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals("No stores", text(brand, R.id.tv_empty));

        brand.findViewById(R.id.tv_store).performClick();
        ListView stores = brand.findViewById(R.id.lv_store);
        Backend.waitFor(() -> rows(stores) == 1);
        assertEquals("Atelier Lyon", rowText(stores, 0, android.R.id.text1));
        stores.performItemClick(null, 0, 0);
        // The intent is read at once, without started(), so the map screen has to start within the
        // click itself.
        Intent map = shadowOf(brand).getNextStartedActivity();
        assertEquals(AMapActivity.class.getName(), map.getComponent().getClassName());
        AMapActivity mapScreen = Robolectric.buildActivity(AMapActivity.class, map).setup().get();
        assertEquals("Atelier Lyon", text(mapScreen, R.id.store_name));
        assertEquals("Lyon", text(mapScreen, R.id.city));
        // The location line joins latitude and longitude with a comma and a space.
        assertEquals("45.76, 4.83", text(mapScreen, R.id.location));
    }

    @Test
    public void oldWeiboShareSendsTheEditedTextWithTheSavedToken() {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setAccessToken("weibo-token-of-the-test");
        // Expiry is one hour ahead (3,600,000 ms), so the saved token is still valid when the
        // screen reads it.
        token.setExpiresTime(System.currentTimeMillis() + 3600000L);
        WeiboTokenStore.saveWeiboToken(RuntimeEnvironment.getApplication(), token);
        // The URL is built for trend 2, the same id as the "id" extra, with "t" set to trend.
        String url = ApiUrls.buildTrendDetailUrl("2");
        SinaActivity share = open(SinaActivity.class, new Intent().putExtra("content", "Sheer layers, our pick").putExtra("url", url)
                .putExtra("id", "2").putExtra("t", "trend").putExtra("key_share_type", 2));
        assertEquals("分享到微博", text(share, R.id.tv_title));
        EditText content = share.findViewById(R.id.et_content);
        assertEquals("Sheer layers, our pick", content.getText().toString());

        // Slot 0 holds the request handed to the stub, slot 1 the access token.
        final Object[] sent = new Object[2];
        // The field is replaced before the share button is tapped, so the screen's send lands in
        // this stub instead of leaving the test.
        share.weiboShareAPI = new IWeiboShareAPI() { // records what the screen hands to Weibo
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                sent[0] = request;
                return true;
            }

            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String accessToken, WeiboAuthListener listener) {
                sent[0] = request;
                sent[1] = accessToken;
                return true;
            }
        };
        // The user's edit adds the URL; the request text must carry the edited text, not the text
        // the screen was opened with.
        content.setText("Sheer layers, our pick " + url);
        share.findViewById(R.id.btn_extra).performClick();
        SendMultiMessageToWeiboRequest request = (SendMultiMessageToWeiboRequest) sent[0];
        assertEquals("Sheer layers, our pick " + url, request.multiMessage.textObject.text);
        assertNotNull(request.multiMessage.imageObject);
        assertEquals("weibo-token-of-the-test", sent[1]);
    }

    @Test
    public void oldSearchScreensShowWhatTheServerFindsForTheKeyword() {
        Store store = server.store();
        // Each seeded row carries "quokka" or the Quillon brand, so a single keyword reaches
        // photos, lookbooks, trends and cookbooks.
        store.add("brand", null, Store.row("brand_id", "90", "name", "Quillon", "name_en", "Quillon"));
        store.add("lookbook", null, Store.row("lookbook_id", "90", "uid", "66", "title", "Quokka tweed edit", "article", "", "view_pwd", "", "status", "0", "create_time", "1800000000"));
        store.add("item", null, Store.row("id", "90", "lookbook_id", "90", "type", "1", "photo", "/media/q.jpg", "pdesc", "Quokka tweed coat", "brand_id", "90", "season_id", "1"));
        store.add("trend", null, Store.row("trend_id", "9001", "title", "Quokka checks", "content", "Tweed again", "season_id", "1", "user_id", "66", "create_time", "1800000000"));
        store.add("cookbook", null, Store.row("cookbook_id", "90", "cn", "Quokka cookbook", "en", "Quokka", "lock", "0"));

        SearchlookbookActivity start = open(SearchlookbookActivity.class, new Intent());
        // The area grid gets its adapter only once the search tags are served.
        Backend.waitFor(() -> start.areaGrid.getAdapter() != null);
        // One grid cell for each country in the store's search_tags config.
        assertEquals(((List<?>) store.cfg("search_tags").get("country")).size(), start.areaGrid.getAdapter().getCount());
        EditText input = start.findViewById(R.id.et_content);
        input.setText("quokka");
        // Triggers the keyboard's search action, which starts the result screen.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity photos = Robolectric.buildActivity(SearchActivity.class, next).setup().get(); // searchtype 1: photos
        ListView photoRows = photos.refreshList.getRefreshableView();
        Backend.waitFor(() -> rows(photoRows) == 1);
        // Photo rows are titled with the brand of the photo, Quillon for item 90.
        assertEquals("Quillon", rowText(photoRows, 0, R.id.list_item_title));
        photoRows.performItemClick(null, photoRows.getHeaderViewsCount(), 0); // its lookbook is fetched, then opened
        // started() waits while the lookbook is fetched and then checks the opened lookbook's id.
        assertEquals("90", started(photos, LookbookItemsActivity.class).getStringExtra("lookbook_id"));
        photos.findViewById(R.id.tv_photo).performClick(); // the photo tab: the row opens its photo's lookbook
        Backend.waitFor(() -> rows(photoRows) == 1);
        photoRows.performItemClick(null, photoRows.getHeaderViewsCount(), 0);
        assertEquals("90", started(photos, LookbookItemsActivity.class).getStringExtra("lookbook_id"));
        // Search type 3 lists trends for the same keyword.
        SearchActivity trends = open(SearchActivity.class, new Intent().putExtra("searchtype", 3).putExtra("search", "quokka"));
        ListView trendRows = trends.refreshList.getRefreshableView();
        Backend.waitFor(() -> rows(trendRows) == 1);
        assertEquals("Quokka checks", rowText(trendRows, 0, R.id.list_item_title));

        Search_lookbook_photo_Activity both = open(Search_lookbook_photo_Activity.class, new Intent().putExtra("search", "quokka"));
        ListView bothRows = both.findViewById(R.id.slv_lookbook_photo);
        Backend.waitFor(() -> rows(bothRows) == 1);
        assertEquals("Quillon", rowText(bothRows, 0, R.id.list_item_title));
        both.findViewById(R.id.tv_lookbook).performClick();
        // Also waits for type to become 1, so the row read is from the lookbook tab and not left
        // over from the photo tab.
        Backend.waitFor(() -> rows(bothRows) == 1 && both.type == 1);
        assertEquals("Quokka tweed edit", rowText(bothRows, 0, R.id.list_item_title));

        Search_Trend_cookbookActivity cookbooks = open(Search_Trend_cookbookActivity.class, new Intent());
        // Passing true submits the query as well as setting it.
        cookbooks.searchView.setQuery("quokka", true);
        ListView cookbookRows = cookbooks.findViewById(R.id.lv_cookbook);
        Backend.waitFor(() -> rows(cookbookRows) == 1);
        assertEquals("Quokka cookbook", rowText(cookbookRows, 0, R.id.title));
        cookbookRows.performItemClick(null, 0, 0);
        Intent list = shadowOf(cookbooks).getNextStartedActivity();
        assertEquals(Trend_listActivity.class.getName(), list.getComponent().getClassName());
        // The cookbook is handed on as the Serializable extra that the trend list reads.
        assertEquals("90", ((CookbookInfo) list.getSerializableExtra("cookbook")).id);
    }

    @Test
    public void oldBrandAndStyleTapsOpenTheirRetrievalPage() {
        Store store = server.store();
        store.add("brand", null, Store.row("brand_id", "90", "name", "Quillon", "name_en", "Quillon"));
        // Search type 4 lists brands.
        SearchActivity brands = open(SearchActivity.class, new Intent().putExtra("searchtype", 4).putExtra("search", "quillon"));
        ListView brandRows = brands.refreshList.getRefreshableView();
        Backend.waitFor(() -> rows(brandRows) == 1);
        opensRetrieval(brands, brandRows, 0, "Quillon");

        store.add("follow", null, Store.row("user_id", "1", "type", "1", "obj_id", "11", "ctime", "1800000000"));
        Follow_myActivity follows = open(Follow_myActivity.class, new Intent()); // Alice follows brand 1 (seed) and now style 11
        ListView followRows = follows.refreshList.getRefreshableView();
        // One row in the first tab: the seeded brand follow, before switching to styles.
        Backend.waitFor(() -> rows(followRows) == 1);
        // Row names come from the store, so the expected brand and style follow the seed data.
        opensRetrieval(follows, followRows, 0, store.get("brand", "brand_id", "1").s("name"));
        follows.findViewById(R.id.tv_style).performClick();
        Backend.waitFor(() -> rows(followRows) == 1);
        opensRetrieval(follows, followRows, 0, store.get("style", "style_id", "11").s("name"));
    }

    @Test
    public void oldSearchFacetsAndColourFindTheirPhotos() {
        Store store = server.store();
        SearchlookbookActivity start = open(SearchlookbookActivity.class, new Intent());
        Backend.waitFor(() -> start.areaGrid.getAdapter() != null);
        // The brand whose district is USA; the colour search below expects the same brand.
        String american = store.get("brand", "district", "USA").s("name"); // its one photo is the green one
        assertEquals(List.of(american), facet(start, start.areaGrid, "country", "USA"));
        // Two lookups: the item whose detail_name is collar, then the brand row of that item's
        // brand_id.
        String collar = store.get("brand", "brand_id", store.get("item", "detail_name", "collar").s("brand_id")).s("name");
        assertEquals(List.of(collar), facet(start, start.detailsGrid, "detail", "collar"));

        // Searching by colour alone, with no keyword, is expected to list that one green photo.
        Search_lookbook_photo_Activity green = open(Search_lookbook_photo_Activity.class, new Intent().putExtra("color", "#6b8e23"));
        ListView greenRows = green.findViewById(R.id.slv_lookbook_photo);
        Backend.waitFor(() -> rows(greenRows) == 1);
        assertEquals(american, rowText(greenRows, 0, R.id.list_item_title));
    }

    /** Taps a search tag; gives the brand of each photo that the search it opens lists. */
    private List<String> facet(SearchlookbookActivity start, GridView grid, String tag, String value) {
        // The cell position is the value's index in the config list, so the grid must keep the
        // config order; a value missing from the list gives -1.
        grid.performItemClick(null, ((List<?>) server.store().cfg("search_tags").get(tag)).indexOf(value), 0);
        SearchActivity found = Robolectric.buildActivity(SearchActivity.class, started(start, SearchActivity.class)).setup().get();
        ListView list = found.refreshList.getRefreshableView();
        // Waits for at least one row, then reads every row's brand title in order.
        Backend.waitFor(() -> rows(list) > 0);
        List<String> brands = new ArrayList<>();
        for (int i = 0; i < rows(list); i++) {
            brands.add(rowText(list, i, R.id.list_item_title));
        }
        return brands;
    }

    @Test
    public void oldRetrievalListsTheServedPhotosOfABrand() {
        Store store = server.store();
        store.add("brand", null, Store.row("brand_id", "90", "name", "Quillon"));
        store.add("lookbook", null, Store.row("lookbook_id", "90", "uid", "66", "title", "Quillon looks", "view_pwd", "", "status", "0"));
        // Two photos of brand 90 in one lookbook, detail 0 and detail 1.
        store.add("item", null, Store.row("id", "90", "lookbook_id", "90", "type", "1", "photo", "/media/q1.jpg", "brand_id", "90", "season_id", "1", "detail", "0"));
        store.add("item", null, Store.row("id", "91", "lookbook_id", "90", "type", "1", "photo", "/media/q2.jpg", "brand_id", "90", "season_id", "1", "detail", "1"));
        // The act, act_id and group_id extras choose what is retrieved: here, brand 90.
        Retrieve_allActivity all = open(Retrieve_allActivity.class, new Intent().putExtra("act", "brand").putExtra("act_id", "90")
                .putExtra("group_id", 1).putExtra("title", "Quillon"));
        assertEquals("Quillon", text(all, R.id.tv_title));
        Backend.waitFor(() -> rows(all.listView) == 2);
        assertEquals("Quillon", rowText(all.listView, 0, R.id.list_item_title));
        // The header count plus 1 taps the second data row, so the started viewer gets pos 1.
        all.listView.performItemClick(null, all.listView.getHeaderViewsCount() + 1, 0);
        assertEquals(1, started(all, ImageGridActivity.class).getIntExtra("pos", -1));
        // The pager shows the retrieved photos (newest first, so the second row is photo 90).
        assertEquals("90", ((com.cysavik.model.GridImage) com.cysavik.model.GlobalData.mBigPhotoData.getImages().get(1)).photo_id);

        // A VIP sees all photos of a brand: the first page of 100, then the rest at the end of the list.
        store.get("user", "user_id", "1").set("is_vip", "1");
        // Adds 108 photos for brand 91, ids 1000 to 1107: a first page of 100 and 8 more.
        for (int i = 0; i < 108; i++) {
            store.add("item", null, Store.row("id", String.valueOf(1000 + i), "lookbook_id", "90", "type", "1", "photo", "/media/r.jpg", "brand_id", "91", "season_id", "1"));
        }
        Retrieve_allActivity many = open(Retrieve_allActivity.class, new Intent().putExtra("act", "brand").putExtra("act_id", "91").putExtra("group_id", 1));
        // The first page holds 100 rows.
        Backend.waitFor(() -> rows(many.listView) == 100);
        // pulled down, the first page comes again with a photo added since, and the bar closes
        store.add("item", null, Store.row("id", "2000", "lookbook_id", "90", "type", "1", "photo", "/media/new.jpg", "brand_id", "91", "season_id", "1"));
        drag(many.refreshView, 600);
        // The refreshed first page starts with item 2000.
        Backend.waitFor(() -> ((LookbookItem) many.items.get(0)).photoId.equals("2000"));
        // A negative top margin on the first child means the refresh header has slid back up out
        // of sight.
        assertTrue(((LinearLayout.LayoutParams) many.refreshView.getChildAt(0).getLayoutParams()).topMargin < 0);
        // a filter, and the end of the list reached before its first page comes: that page is asked once
        many.findViewById(R.id.btn_right).performClick();
        // The filter popup opened by btn_right is found as the application's latest popup, and its
        // "all" choice is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_all).performClick();
        // Jumping to the end before the filter's first page arrives is expected to ask for that
        // page only once.
        many.listView.setSelection(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ThreadPoolExecutor loopj = (ThreadPoolExecutor) HttpClientProvider.getClient().getThreadPool();
        // Waits until every task queued on the HTTP client's thread pool has completed.
        Backend.waitFor(() -> loopj.getCompletedTaskCount() == loopj.getTaskCount()); // the filter's first page is in
        many.listView.setSelection(100); // still at the end: the list lays out again and asks for the next page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 108 + 1 photos of brand 91.
        Backend.waitFor(() -> rows(many.listView) >= 109);
        // 109 distinct photo ids alongside 109 rows means no page was added twice.
        assertEquals(109, many.items.stream().map(i -> ((LookbookItem) i).photoId).distinct().count());
        assertEquals(109, rows(many.listView));
    }
}
