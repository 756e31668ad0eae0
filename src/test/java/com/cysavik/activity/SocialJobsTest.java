/*
 * Robolectric tests that drive the app's WeChat login, sharing, invite and report flows against a
 * local backend started fresh for each test. setUp starts the backend, marks the agreement
 * accepted, logs out any current user and replaces the static WeChat API with a recording proxy;
 * tearDown clears that proxy and stops the backend. Screens are reached by tapping through the UI,
 * and each started activity is rebuilt from its intent by next. WeChat's replies come in through
 * answerFromWeChat. Assertions then check the recorded requests, toasts, the clipboard and rows in
 * the backend store.
 */
package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.activity.wxapi.WXEntryActivity;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.User;
import com.flyco.tablayout.CommonTabLayout;
import com.handmark.pulltorefresh.library.PullToRefreshFHGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    /**
     * The backend for the current test, started in setUp and stopped in tearDown; tests seed and
     * inspect its store directly.
     */
    BackendServer server;
    /**
     * Set only by meTab, so the login and invite flows read it after meTab has run; before that it
     * is null.
     */
    DFHomeActicity home;
    /** The requests the app hands to the WeChat SDK. */
    final List<BaseReq> sentToWeChat = new CopyOnWriteArrayList<>();

    /**
     * The test state is built in this order: the backend first, then the agreement flag and
     * logout, then the WeChat proxy.
     */
    @Before
    public void setUp() {
        server = Backend.start();
        Backend.agreementAccepted();
        User.getCurrentUser().logout();
        // the real SDK (no WeChat installed here), with the requests the app sends to it noted
        IWXAPI real = WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), "YOUR_WECHAT_APP_ID", true);
        // Every IWXAPI call is passed by reflection to the real SDK object, so the app sees the
        // SDK's normal results; sendReq calls are also recorded first, so a request is noted even
        // if forwarding it throws.
        CysavikApplication.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, a) -> {
            if (m.getName().equals("sendReq")) sentToWeChat.add((BaseReq) a[0]);
            return m.invoke(real, a);
        });
    }

    @After
    public void tearDown() {
        // wxApi is static, so clearing it keeps this test's proxy and its request list from
        // reaching the next test.
        CysavikApplication.wxApi = null;
        server.stop();
    }

    /**
     * Takes the intent that from last started, checks that it targets type, and builds that
     * activity with the intent through setup (create, start, resume), so extras reach it as in a
     * real launch.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** The launcher (already started) → home → tab 3; returns the "me" page. */
    private View meTab(MainActivity splash) {
        // On the launcher, right_image is the control that opens the home screen.
        splash.findViewById(R.id.right_image).performClick();
        home = next(splash, DFHomeActicity.class);
        CommonTabLayout tabs = home.findViewById(R.id.tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
        // The condition is always true, so this only lets whatever Backend.waitFor runs between
        // checks happen once before the fragment is read.
        Backend.waitFor(() -> true);
        return home.getSupportFragmentManager().findFragmentByTag("3").getView();
    }

    /** Logged out: tab 3 → login button → LoginActivity. */
    private LoginActivity loginScreen() {
        // A fresh launcher is built here. Because setUp logged out, the me page shows the login
        // buttons.
        View me = meTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(View.GONE, me.findViewById(R.id.my_login_wx_btn).getVisibility()); // no WeChat: plain login only
        me.findViewById(R.id.my_login_now_btn).performClick();
        return next(home, LoginActivity.class);
    }

    /** WeChat hands its answer to the app's WXEntryActivity, as the SDK's own message channel does. */
    private static WXEntryActivity answerFromWeChat(BaseResp resp) {
        // The response writes its fields into a bundle, as the SDK would before handing it to the
        // app.
        Bundle b = new Bundle();
        resp.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The target package and class point the SDK's sender at this app's WXEntryActivity, and
        // the same token string is placed in both the bundle and args.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = b;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // MMessageActV2.send starts the activity from the application context, so the intent is
        // taken from the application's shadow, not from any activity's.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
    }

    @Test
    public void weChatLoginWithoutWeChatAsksToInstallIt() {
        // Clicking WeChat login before the agreement is ticked should only show the hint and no
        // toast. Once the agreement is ticked, the same click shows the install message.
        LoginActivity login = loginScreen();
        login.findViewById(R.id.layoutActivityLoginWiteloginWechat).performClick(); // agreement not ticked
        assertEquals(View.VISIBLE, login.findViewById(R.id.textActivityLoginAgreementHint).getVisibility());
        assertNull(ShadowToast.getLatestToast());
        login.findViewById(R.id.btnActivityLoginAgreement).performClick();
        login.findViewById(R.id.layoutActivityLoginWiteloginWechat).performClick();
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        // With WeChat absent, the app must stop before sendReq, so the proxy has recorded nothing.
        assertTrue(sentToWeChat.isEmpty());
    }

    @Test
    public void weChatAnswerExchangesTheCodeAndLogsIn() {
        // A user already bound to WeChat (third_type "3", with openid and unionid). The expected
        // login must resolve to this row's generated user_id.
        Store.Row wx = server.store().add("user", "user_id", Store.row("third_type", "3", "openid", "wx_openid_1", "unionid", "wx_union_1",
                "user_name", "Alice W", "mobile_phone", "13800000011", "email", "", "pwd", ""));
        LoginActivity login = loginScreen();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code-alice";
        WXEntryActivity entry = answerFromWeChat(resp);
        // Login is done once the "userinfo" preferences hold a user_id. Only then are the current
        // user, both finishing screens and the issued token checked.
        Backend.waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("user_id", null) != null);
        assertEquals(wx.s("user_id"), User.getCurrentUser().getUserId());
        assertEquals("Alice W", User.getCurrentUser().getUserName());
        assertTrue(entry.isFinishing());
        assertTrue(login.isFinishing());
        // Exactly one token row exists for the user, so a single answer creates one token.
        assertEquals(1, server.store().count("token", "user_id", wx.s("user_id")));
    }

    @Test
    public void cancelledOrDeniedWeChatLoginDoesNotLogIn() {
        LoginActivity login = loginScreen();
        // A cancelled reply and a denied reply each finish WXEntryActivity at once and show their
        // own toast, with no network call to wait for.
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(answerFromWeChat(cancelled).isFinishing());
        assertEquals(login.getString(R.string.wechat_login_canceled), ShadowToast.getTextOfLatestToast());
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        assertTrue(answerFromWeChat(denied).isFinishing());
        assertEquals(login.getString(R.string.wechat_login_failed), ShadowToast.getTextOfLatestToast());
        // This oauth row marks "wx-code-old" as used, so the backend's exchange of that code fails
        // and the app shows the network-error toast.
        server.store().add("oauth", "id", Store.row("provider", "wx", "code", "wx-code-old", "used", "1"));
        SendAuth.Resp oldCode = new SendAuth.Resp();
        oldCode.errCode = BaseResp.ErrCode.ERR_OK;
        oldCode.code = "wx-code-old"; // WeChat refuses a code that was used before
        WXEntryActivity refused = answerFromWeChat(oldCode);
        Backend.waitFor(refused::isFinishing);
        assertEquals(login.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
        // Lets pending work settle before checking that no login happened and that no WeChat user
        // row (third_type "3") was created.
        Backend.waitFor(() -> true);
        assertFalse(User.getCurrentUser().logined());
        assertEquals(0, server.store().count("user", "third_type", "3"));
    }

    /** Taps the sheet row showing the text (the sheet is a RecyclerView of rows). */
    private static void choose(FragmentActivity a, String tag, String option) {
        // Waits until the sheet fragment is added and its view exists, because the sheet appears
        // after the click that opens it.
        Backend.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        RecyclerView rv = find(a.getSupportFragmentManager().findFragmentByTag(tag).getView(), RecyclerView.class);
        // Each row is created and bound fresh from the adapter, so rows are found whether or not
        // the RecyclerView has laid them out. The first TextView in a row is compared with option,
        // and the first match is clicked.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
            rv.getAdapter().bindViewHolder(h, i);
            TextView t = find(h.itemView, TextView.class);
            if (t != null && option.equals(t.getText().toString())) {
                h.itemView.performClick();
                Backend.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /**
     * Depth-first search that returns v itself when it matches, otherwise the first match among
     * its descendants in child order, or null when none matches.
     */
    private static <V> V find(View v, Class<V> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            V f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }

    private static String fetch(String url) throws Exception {
        // The stream is closed by try-with-resources, and the whole body is decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void goodsSharedToWeChatCarryItsPageAndTitleAndTheResultIsCounted() throws Exception {
        // Signs in user 1 and opens goods 2. buy_text filling in shows that the served goods data
        // has been bound.
        Backend.signIn("1", "seed-token-alice", "1");
        GoodsActivity goods = Robolectric.buildActivity(GoodsActivity.class, new Intent().putExtra("goods_id", "2")).setup().get();
        Backend.waitFor(() -> ((TextView) goods.findViewById(R.id.buy_text)).getText().length() > 0);
        goods.findViewById(R.id.chat_button).performClick();
        // The sheet is matched by the text of the option. The existing note names which row this
        // is.
        choose(goods, "share", goods.getString(R.string.report_action_spam)); // row 1 of the reused sheet: WeChat session
        Backend.waitFor(() -> !sentToWeChat.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sentToWeChat.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("推荐美衣集商品:Wool coat", req.message.title);
        String url = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
        assertTrue(url, fetch(url).contains("<h1>Wool coat</h1>"));
        // A non-empty thumbnail shows that the share request carries a thumbnail image.
        assertTrue(req.message.thumbData.length > 0);

        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        // An OK reply should show the success toast and make the app record the share on the
        // backend.
        answerFromWeChat(shared);
        assertEquals(goods.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        Backend.waitFor(() -> server.store().get("share", "t", "goods") != null);
        Store.Row row = server.store().get("share", "t", "goods");
        // The three fields are joined so one assertion checks them all: platform "weixin", goods
        // 2, user 1.
        assertEquals("weixin 2 1", row.s("p") + " " + row.s("obj_id") + " " + row.s("uid"));
    }

    @Test
    public void aCookbookSharedToWeChatIsCountedWhenHomeComesBack() {
        Backend.signIn("1", "seed-token-alice", "1");
        // A controller is kept, not just the activity, so home can later be paused, stopped and
        // resumed around the WeChat reply.
        ActivityController<DFHomeActicity> home = Robolectric.buildActivity(DFHomeActicity.class).setup();
        View tab = home.get().getSupportFragmentManager().findFragmentByTag("0").getView();
        AdapterView<?> grid = ((PullToRefreshFHGridView) tab.findViewById(R.id.grid_view)).getRefreshableView();
        // Waits for more than two tiles, so the grid holds served content before a tile is looked
        // up by title.
        Backend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2);
        TrendJobsTest.tapTile(grid, "Colour trends"); // its trends are shared to WeChat from the list it opens
        // Home goes to the background as it would while WeChat is in front. The share should be
        // recorded only after restart and resume, which the wait below checks.
        home.pause().stop();
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        answerFromWeChat(shared);
        home.restart().resume();
        Backend.waitFor(() -> server.store().get("share", "t", "cookbook") != null);
        Store.Row row = server.store().get("share", "t", "cookbook");
        // The row should read platform "weixin", cookbook 1 and user 1.
        assertEquals("weixin 1 1", row.s("p") + " " + row.s("obj_id") + " " + row.s("uid"));
    }

    @Test
    public void inviteGoesToMomentsWithTheInvitePageAndItsLinkCopies() throws Exception {
        // Backend.signIn returns the launcher activity that meTab starts from, so this reaches the
        // me page already signed in.
        View me = meTab(Backend.signIn("1", "seed-token-alice", "1"));
        ListView menu = ((PullToRefreshListView) me.findViewById(R.id.my_main_list)).getRefreshableView();
        int row = 10 + menu.getHeaderViewsCount(); // shown while app_status invite_visible is "true"
        // The click is made by adapter position with a null view, which is enough for the list's
        // item-click listener.
        menu.performItemClick(null, row, menu.getItemIdAtPosition(row));
        InviteFriendActivity invite = next(home, InviteFriendActivity.class);
        invite.findViewById(R.id.moment_button).performClick();
        Backend.waitFor(() -> !sentToWeChat.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sentToWeChat.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(invite.getString(R.string.share_invite_T), req.message.title);
        String url = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
        assertTrue(fetch(url).contains("Alice invites you"));
        assertFalse(url.contains("seed-token-alice")); // the link goes to others: no sign-in token in it

        invite.findViewById(R.id.copy_button).performClick();
        // The copied link must be the same URL the Moments share carried, taken from the first
        // item of the primary clip.
        ClipboardManager clip = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(invite.getString(R.string.copy_link_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportIsStoredAndCopyCopiesTheTag() {
        Backend.signIn("1", "seed-token-alice", "1");
        // Opens trend 1 signed in as user 1. The report button exists only once the article's rows
        // are served.
        TrendInfoActivity info = Robolectric.buildActivity(TrendInfoActivity.class, new Intent().putExtra("trend_id", "1")).setup().get();
        AdapterView<?> article = info.findViewById(R.id.list);
        Backend.waitFor(() -> reportButton(article) != null);
        reportButton(article).performClick();
        choose(info, "feedback", info.getString(R.string.report_action_spam));
        Backend.waitFor(() -> server.store().t("feedback").size() == 1);
        Store.Row report = server.store().t("feedback").get(0);
        // The stored report joins the chosen reason's text and the trend's tag with a comma. The
        // type and user fields are checked together below.
        assertEquals("Spam,<trend-1>", report.s("info"));
        assertEquals("3 1", report.s("type") + " " + report.s("user_id"));
        Backend.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

        // The same sheet, tag "feedback", is opened a second time. Choosing copy must put only the
        // tag on the clipboard and add no feedback row, so the count stays 1.
        reportButton(article).performClick();
        choose(info, "feedback", info.getString(R.string.copy_clipboard));
        ClipboardManager clip = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("<trend-1>", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store().t("feedback").size());
    }

    /** The article row's report button (the row of the "report an error" link). */
    private static View reportButton(AdapterView<?> list) {
        // The adapter is checked for null on each pass, so this returns null until the list has
        // content, which lets callers poll it. Each row is built fresh with no recycled view.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            // The report row is the one holding both btn_share and xcomment; its btn_share is what
            // gets clicked.
            if (row != null && row.findViewById(R.id.btn_share) != null && row.findViewById(R.id.xcomment) != null) return row.findViewById(R.id.btn_share);
        }
        return null;
    }
}
