/*
 * Exercises the settings jobs by navigating as a user would: the splash MainActivity's skip
 * button, then DFHomeActicity, then tab 3's "me" page, then the gear, then the CommonActivity
 * settings page, and on to its subpages. Each subpage is built by hand from the intent Robolectric
 * recorded as started. home() sets the home and homeController fields, which meTab, settings and
 * calendarMonthShown read later, so those helpers depend on a prior call to home, made directly or
 * through meTab. Tests seed the server store, local SQLite tables, shared preferences or cache
 * files before navigating, and check both the views and the rows the app writes back. setUp logs
 * out and clears AppConstants.pendingToken, so no earlier test's session or pending token carries
 * over.
 */
package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.User;
import com.cysavik.push.VivoMessageReceiver;
import com.cysavik.push.XmMessageReceiver;
import com.flyco.tablayout.CommonTabLayout;
import com.kyleduo.switchbutton.SwitchButton;
import com.vivo.push.model.UPSNotificationMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.zalnera.base.data.SQLiteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.calendar.AppConstants;
import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    BackendServer server;
    DFHomeActicity home;
    ActivityController<DFHomeActicity> homeController;

    @Before
    public void setUp() {
        server = Backend.start();
        Backend.agreementAccepted();
        User.getCurrentUser().logout();
        AppConstants.pendingToken = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The skip button starts home; the controller is kept so tests can send it lifecycle and focus
     * events later.
     */
    private DFHomeActicity home(MainActivity splash) {
        splash.findViewById(R.id.right_image).performClick();
        homeController = Robolectric.buildActivity(DFHomeActicity.class, shadowOf(splash).getNextStartedActivity()).setup();
        return home = homeController.get();
    }

    /** Home → tab 3: the "me" page. */
    private View meTab(MainActivity splash) {
        home(splash);
        // The tab bar is the second child of the root layout inside content, and its first child
        // holds the tab items, so child 3 is the fourth tab. A change to the home layout breaks
        // these indexes.
        ViewGroup root = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) ((CommonTabLayout) root.getChildAt(1)).getChildAt(0)).getChildAt(3).performClick();
        // The condition is already true, so any effect here comes from Backend.waitFor's own
        // processing before the tab fragment is read.
        Backend.waitFor(() -> true);
        // Tab fragments are tagged by their index.
        return home.getSupportFragmentManager().findFragmentByTag("3").getView();
    }

    /** Home → tab 3 → gear: the settings page (CommonActivity TAG1, MineFragment). */
    private CommonActivity settings(MainActivity splash) {
        meTab(splash).findViewById(R.id.main_setting_button).performClick();
        return next(home, CommonActivity.class);
    }

    private CommonActivity settingsSignedIn() {
        // signIn returns the splash screen that navigation starts from.
        return settings(Backend.signIn("1", "seed-token-alice", "1"));
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes and consumes the next started intent, so each click can be followed once. A
        // missing intent throws, and an intent for another screen fails the class check.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, i).setup().get();
        Backend.waitFor(() -> true);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "img.cache"))) {
            // A 3072-byte file makes the cache non-empty, so the label cannot read "0KB" before
            // clearing.
            out.write(new byte[3072]);
        }
        CommonActivity settings = settings(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertFalse(text(settings, R.id.cacheSizeView).equals("0KB"));
        settings.findViewById(R.id.clearCacheLayout).performClick();
        // Advancing the main looper by two seconds lets the clear finish and the label update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0KB", text(settings, R.id.cacheSizeView));
        // The cache directory itself remains but holds no files.
        assertEquals(0, app.getCacheDir().listFiles().length);
    }

    /** Leaving the settings (home button, then back) while the cache clears. */
    @Test
    public void leavingTheSettingsWhileTheCacheClearsDoesNotCrash() {
        meTab(Robolectric.buildActivity(MainActivity.class).setup().get()).findViewById(R.id.main_setting_button).performClick();
        ActivityController<CommonActivity> settings = Robolectric.buildActivity(CommonActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        settings.get().findViewById(R.id.clearCacheLayout).performClick();
        // The screen is paused, its state saved and stopped while the clear runs; the label must
        // still read "0KB" afterwards.
        settings.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0KB", text(settings.get(), R.id.cacheSizeView));
        settings.restart().resume();
        // A second clear is started and the screen destroyed before it finishes; the idle below
        // runs the pending work, and the test passes if nothing throws.
        settings.get().findViewById(R.id.clearCacheLayout).performClick();
        settings.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void bookmarkSwitchIsStoredAndTheCalendarFollowsIt() {
        String lastViewed = LocalDate.now().minusMonths(3).toString();
        // Sets the last viewed day three months back, so with the bookmark on the calendar should
        // open three months from the current one.
        RuntimeEnvironment.getApplication().getSharedPreferences("daily_last", 0).edit().putString("last_date", lastViewed).commit();
        CommonActivity settings = settings(Robolectric.buildActivity(MainActivity.class).setup().get());
        SwitchButton bookmark = settings.findViewById(R.id.bookmarkSwitch);
        assertTrue(bookmark.isChecked());
        bookmark.performClick();
        // The read default is 1, so a 0 proves a write happened; after the second click the
        // default is 0, so a 1 does.
        assertEquals(0, settings.getSharedPreferences("userinfo", 0).getInt("bookmark", 1));
        assertEquals(0, calendarMonthShown());
        bookmark.performClick();
        assertEquals(1, settings.getSharedPreferences("userinfo", 0).getInt("bookmark", 0));
        assertEquals(3, calendarMonthShown());
    }

    /** Home tab 1 → calendar button; the month the calendar shows first (0 = this month). */
    private int calendarMonthShown() {
        ViewGroup root = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) ((CommonTabLayout) root.getChildAt(1)).getChildAt(0)).getChildAt(1).performClick();
        Backend.waitFor(() -> true);
        // The calendar button on tab 1 starts CalendarActivity, which next builds from the
        // recorded intent.
        home.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.recommend_user_fab_view).performClick();
        CalendarActivity calendar = next(home, CalendarActivity.class);
        // Three seconds of looper time let the calendar scroll to its starting month before the
        // first visible row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return ((ListView) calendar.findViewById(R.id.outList)).getFirstVisiblePosition();
    }

    @Test
    public void notificationSwitchesShowTheServedFlagsAndSaveATap() {
        // s2 is "0" and every other switch column is "1" for user 1.
        server.store().t("notif_setting").add(Store.row("user_id", "1", "s0", "1", "s1", "1", "s2", "0", "s3", "1", "s4", "1", "s5", "1", "s6", "1"));
        CommonActivity settings = settingsSignedIn();
        settings.findViewById(R.id.myCollectionView).performClick();
        MiscActivity page = next(settings, MiscActivity.class);
        ListView list = page.findViewById(R.id.listView);
        // The served flags: s2 (row 1) off, the others on.
        Backend.waitFor(() -> list.getChildCount() == 5 && !((SwitchButton) list.getChildAt(1).findViewById(R.id.switchButton)).isChecked());
        // The first row's switch is on, and turning it off must write s5 as "0" while s2 and s3
        // keep their values.
        SwitchButton replies = list.getChildAt(0).findViewById(R.id.switchButton);
        assertTrue(replies.isChecked());
        replies.performClick();
        Backend.waitFor(() -> server.store().get("notif_setting", "user_id", "1").is("s5", "0"));
        assertEquals("0", server.store().get("notif_setting", "user_id", "1").s("s2"));
        assertEquals("1", server.store().get("notif_setting", "user_id", "1").s("s3"));
    }

    @Test
    public void feedbackIsStoredAndEmptyFeedbackIsRefused() {
        CommonActivity settings = settingsSignedIn();
        settings.findViewById(R.id.helpView).performClick();
        MiscActivity page = next(settings, MiscActivity.class);
        page.findViewById(R.id.btn_action).performClick();
        // The contact is checked first, so with both fields empty the contact message is shown.
        assertEquals(page.getString(R.string.contact_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.feedback_contact_edit)).setText("alice@example.com");
        page.findViewById(R.id.btn_action).performClick();
        // With a contact present, the content check fails next, using the content_empty text
        // formatted with the feedback_content string; no row has been stored yet.
        assertEquals(String.format(page.getString(R.string.content_empty), page.getString(R.string.feedback_content)), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.store().t("feedback").size());

        ((EditText) page.findViewById(R.id.feedback_content_edit)).setText("Search is slow");
        page.findViewById(R.id.btn_action).performClick();
        // A successful submit finishes the page.
        Backend.waitFor(page::isFinishing);
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        Store.Row row = server.store().t("feedback").get(0);
        assertEquals("Search is slow", row.s("info"));
        assertEquals("alice@example.com", row.s("contact"));
        assertEquals("1", row.s("user_id"));
    }

    @Test
    public void feedbackAfterAContentErrorReportCarriesNoTag() {
        // Settings are opened first, so the error report is sent while user 1 is signed in.
        CommonActivity settings = settingsSignedIn();
        // a report from a strategy page's "report error" footer
        ContentErrorActivity report = Robolectric.buildActivity(ContentErrorActivity.class,
                new Intent().putExtra("obj_id", "2").putExtra("type", "strategy")).setup().get();
        ((EditText) report.findViewById(R.id.feedback_contact_edit)).setText("alice@example.com");
        ((EditText) report.findViewById(R.id.feedback_content_edit)).setText("Wrong photo");
        report.findViewById(R.id.item_header_right_button).performClick();
        Backend.waitFor(report::isFinishing);

        settings.findViewById(R.id.helpView).performClick();
        MiscActivity page = next(settings, MiscActivity.class);
        ((EditText) page.findViewById(R.id.feedback_contact_edit)).setText("alice@example.com");
        ((EditText) page.findViewById(R.id.feedback_content_edit)).setText("Search is slow");
        page.findViewById(R.id.btn_action).performClick();
        Backend.waitFor(page::isFinishing);
        // The report is stored as its text followed by ",<type-obj_id>", giving "Wrong
        // photo,<strategy-2>", while the later plain feedback is stored without such a suffix.
        assertEquals("Wrong photo,<strategy-2>", server.store().t("feedback").get(0).s("info"));
        assertEquals("Search is slow", server.store().t("feedback").get(1).s("info"));
    }

    @Test
    public void informationPagesLoadTheirServedPages() {
        CommonActivity settings = settings(Robolectric.buildActivity(MainActivity.class).setup().get());
        int[] rows = {R.id.termsView, R.id.privacyPolicyView, R.id.agreementView, R.id.notificationLayout};
        // Rows and pages pair up by index, so the terms row must load app/agreement.html and the
        // notification row writing_platform.html.
        String[] pages = {"app/agreement.html", "app/sdks.html", "app/collection.html", "writing_platform.html"};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            MiscActivity page = next(settings, MiscActivity.class);
            WebView web = page.findViewById(R.id.web_page);
            assertEquals(server.base() + "/" + pages[i], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void offlineLookbooksListAndDelete() throws Exception {
        SQLiteManager table = new SQLiteManager(RuntimeEnvironment.getApplication(), AppConstants.lookbookTable());
        table.onSetup();
        // Two saved lookbooks: id 1 by user 66 and id 3 by Alice, added in that order.
        for (String[] l : new String[][]{{"1", "SS24 runway highlights", "4", "Cysavik", "66"}, {"3", "My summer notes", "3", "Alice", "1"}}) {
            Map<String, Object> row = new HashMap<>();
            row.put("lookbook_id", l[0]);
            row.put("title", l[1]);
            row.put("pcnt", l[2]);
            row.put("uname", l[3]);
            row.put("uid", l[4]);
            table.Add(row);
        }
        // A picture folder for lookbook 3 is created so its deletion can be checked.
        new File(CysavikApplication.picturesPath + "3").mkdirs();
        CommonActivity settings = settings(Robolectric.buildActivity(MainActivity.class).setup().get());
        settings.findViewById(R.id.offlineView).performClick();
        OffilneActivity offline = next(settings, OffilneActivity.class);
        ListView list = offline.findViewById(R.id.offline_list_view);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);   // newest first
        assertEquals("My summer notes", ((TextView) first.findViewById(R.id.title_text)).getText().toString());
        // The count label is built from pcnt in the fixed format shown.
        assertEquals(" , 3图", ((TextView) first.findViewById(R.id.count_text)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.delete_button).getVisibility());

        // Position 1 is the older lookbook, id "1", which opens in LookbookItemsActivity.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(offline).getNextStartedActivity();
        assertEquals(LookbookItemsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("lookbook_id"));

        offline.findViewById(R.id.toggle_button).performClick();
        // getView builds a fresh view, so the first row is fetched again after switching to edit
        // mode.
        first = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.delete_button).getVisibility());
        first.findViewById(R.id.delete_button).performClick();
        Backend.waitFor(() -> true);
        assertEquals(1, list.getAdapter().getCount());
        // Deleting lookbook 3 removes its row and its picture folder.
        assertFalse(new File(CysavikApplication.picturesPath + "3").exists());
    }

    @Test
    public void aMiPushRegistrationIdIsUploadedWithIostokenAndAgainWithTheUserAfterLogin() {
        new XmMessageReceiver().onCommandResult(RuntimeEnvironment.getApplication(),
                new MiPushCommandMessage("register", List.of("xm-reg-42"), 0));
        View me = meTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The upload is expected once the home window gains focus, so the test sends that focus
        // change.
        homeController.windowFocusChanged(true);
        Backend.waitFor(() -> server.store().get("push_token", "token", "xm-reg-42") != null);
        // Uploaded while signed out, the token row has an empty user_id.
        assertEquals("", server.store().get("push_token", "token", "xm-reg-42").s("user_id"));

        me.findViewById(R.id.my_login_now_btn).performClick();
        LoginActivity login = next(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.inputActivityLoginEmail)).setText("alice@example.com");
        ((EditText) login.findViewById(R.id.inputActivityLoginPassword)).setText("secret1");
        // The agreement box must be ticked before the login button is pressed.
        login.findViewById(R.id.btnActivityLoginAgreement).performClick();
        login.findViewById(R.id.btnActivityLoginLogin).performClick();
        Backend.waitFor(() -> server.store().get("push_token", "token", "xm-reg-42").is("user_id", "1"));
        // After login, the same token row gains user_id "1" and type "3".
        assertEquals("3", server.store().get("push_token", "token", "xm-reg-42").s("type"));
    }

    @Test
    public void aFailedMiPushRegistrationIsNotUploadedAVivoIdIsAndAClickIsOnlyLogged() {
        Context app = RuntimeEnvironment.getApplication();
        // A nonzero result code means this registration id must never be uploaded.
        new XmMessageReceiver().onCommandResult(app, new MiPushCommandMessage("register", List.of("xm-failed"), 70000001));
        VivoMessageReceiver vivo = new VivoMessageReceiver();
        vivo.onReceiveRegId(app, "vivo-reg-7");
        home(Backend.signIn("2", "seed-token-bob", "2"));
        homeController.windowFocusChanged(true);
        Backend.waitFor(() -> server.store().get("push_token", "token", "vivo-reg-7") != null);
        // The vivo id is uploaded under the signed-in user "2".
        assertEquals("2", server.store().get("push_token", "token", "vivo-reg-7").s("user_id"));
        assertNull(server.store().get("push_token", "token", "xm-failed"));

        vivo.onNotificationMessageClicked(app, new UPSNotificationMessage(5, "lookbook=3"));
        assertEquals("通知点击 msgId 5 ;customContent=lookbook=3", ShadowLog.getLogsForTag("VivoMessageReceiver").get(0).msg);
        // The click is only logged with the message shown, and home starts no screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Header buttons the code never fills show their placeholder shape and take room. */
    @Test
    public void headerButtonsOnTheWayToSettingsShowAPlaceholder() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        View skip = splash.findViewById(R.id.right_image);
        CommonActivity settings = settings(splash);
        View me = home.getSupportFragmentManager().findFragmentByTag("3").getView();
        settings.findViewById(R.id.offlineView).performClick();
        OffilneActivity offline = next(settings, OffilneActivity.class);
        // Idling lets layout run, so the buttons have real widths and heights.
        shadowOf(Looper.getMainLooper()).idle();
        for (View button : new View[]{skip, me.findViewById(R.id.main_setting_button),
                settings.findViewById(R.id.back_button), offline.findViewById(R.id.back_button)}) {
            assertNotNull(((ImageView) button).getDrawable());
            assertTrue(button.getWidth() > 0 && button.getHeight() > 0);
        }
    }

    @Test
    public void signedOutGatedRowsOpenLoginAndSignedInRecommendShowsTheQrCodeAndSupportStaysUnpaid() {
        CommonActivity settings = settings(Robolectric.buildActivity(MainActivity.class).setup().get());
        for (int row : new int[]{R.id.recommendAppView, R.id.supportView, R.id.myCollectionView}) {
            settings.findViewById(row).performClick();
            // Signed out, each gated row opens the login screen instead of its page.
            assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }

        // The signed-in settings page replaces home and homeController with a new home.
        settings = settingsSignedIn();
        settings.findViewById(R.id.recommendAppView).performClick();
        RecommendAppActivity recommend = next(settings, RecommendAppActivity.class);
        ImageView qr = recommend.findViewById(R.id.qrcode);
        // The QR code is set asynchronously, so the test waits for a drawable.
        Backend.waitFor(() -> qr.getDrawable() != null);

        settings.findViewById(R.id.supportView).performClick();
        SupportActivity support = next(settings, SupportActivity.class);
        ((EditText) support.findViewById(R.id.amount_edit)).setText("20");
        support.findViewById(R.id.pay_button).performClick();
        Backend.waitFor(() -> "请安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        Store.Row prepay = server.store().get("prepay", "user_id", "1", "type", "support");
        // The amount "20" is stored as "20.00" in a prepay row of type "support" for user 1.
        assertEquals("20.00", prepay.s("amount"));
        // Payment cannot complete here, so the support page stays open after the fixed toast.
        assertFalse(support.isFinishing());
    }
}
