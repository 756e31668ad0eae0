package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.BrandInfo;
import com.cysavik.model.CookbookInfo;
import com.cysavik.model.JSONResult;
import com.cysavik.model.User;
import com.cysavik.model.Week;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.calendar.WeiboTokenStore;
import app.common.ApiUrls;
import backend.BackendServer;
import backend.Store;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Older trend, weekly, brand-info and Weibo-share screens (docs/jobs.md §2b), each started from an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class OldSearchTrendScreensTest {
    BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        User.getCurrentUser().logout();
        Backend.signIn("1", "seed-token-alice", "1");
    }

    @After
    public void tearDown() {
        CysavikApplication.wxApi = null;
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> type, Intent extras) {
        return Robolectric.buildActivity(type, extras.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void oldWeeklyScreensShowTheServedStylesAndLookbooks() {
        Store store = server.store();
        store.add("weekly_style", null, Store.row("style_id", "90", "pid", "0", "name", "Occasions"));
        store.add("weekly_style", null, Store.row("style_id", "91", "pid", "90", "name", "Weddings"));
        Weekly_styleActivity styles = open(Weekly_styleActivity.class, new Intent());
        ListView styleList = styles.findViewById(R.id.lv_weekly_styles);
        Backend.waitFor(() -> rows(styleList) == store.count("weekly_style"));
        int last = rows(styleList) - 1;
        assertEquals("Occasions", rowText(styleList, last - 1, android.R.id.text1));
        assertEquals("Weddings", rowText(styleList, last, android.R.id.text1));

        store.add("weekly", null, Store.row("weekly_id", "90", "style_id", "90", "title", "Wedding guests", "lookbooks", "2,1"));
        Week week = new Week();
        week.id = "90";
        week.title = "Wedding guests";
        Lookbook_list_weeklyActivity lookbooks = open(Lookbook_list_weeklyActivity.class, new Intent().putExtra("week", week));
        assertEquals("Wedding guests", text(lookbooks, R.id.tv_title));
        ListView lookbookList = lookbooks.findViewById(R.id.slv_lookbook_list_weekly);
        Backend.waitFor(() -> rows(lookbookList) == 2);
        assertEquals(store.get("lookbook", "lookbook_id", "2").s("title"), rowText(lookbookList, 0, R.id.title));
        assertEquals(store.get("lookbook", "lookbook_id", "1").s("title"), rowText(lookbookList, 1, R.id.title));
    }
}
