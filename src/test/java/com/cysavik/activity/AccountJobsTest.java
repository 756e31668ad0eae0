/*
 * Robolectric tests that walk through the account screens against the backend replacement started
 * for each test. They cover registration, login refusals, binding a phone, session restore,
 * password reset, logout, closing the account, profile and body-data editing, the device limit and
 * avatar upload. Each test reaches its screen as a user would, through launcher, home and tab 3.
 * Each next activity is built from the intent the previous screen started. Results are checked in
 * the "userinfo" preferences and in the server's store. Backend.waitFor runs the main looper until
 * its condition holds and no request is in flight.
 */
package com.cysavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import org.robolectric.shadows.ShadowActivity;
import java.io.FileOutputStream;
import java.io.File;
import com.yalantis.ucrop.UCrop;
import android.net.Uri;
import android.graphics.Bitmap;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.model.User;
import com.flyco.tablayout.CommonTabLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.open.RulerWheel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * A fresh server is started in setUp and stopped in tearDown, so store changes never carry
     * over between tests.
     */
    BackendServer server;
    /**
     * Set by meTab. Helpers that read the home's fragments or its next started activity need meTab
     * to run first.
     */
    DFHomeActicity home;

    @Before
    public void setUp() {
        server = Backend.start();
        // Saves the accepted-agreement keys, so home opens without asking for the privacy
        // agreement.
        Backend.agreementAccepted();
        // Clears any in-memory user left in the process by an earlier test, so every test starts
        // logged out unless it signs in.
        User.getCurrentUser().logout();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * This is the same file and the same keys that Backend.signIn writes. A null "user_id" is how
     * the tests check that no session is saved.
     */
    private static SharedPreferences userinfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    /** The launcher (already started) → home → tab 3; returns the "me" page. */
    private View meTab(MainActivity splash) {
        // Tapping right_image on the launcher starts home at once. The started intent is then
        // built into the home activity.
        splash.findViewById(R.id.right_image).performClick();
        home = Robolectric.buildActivity(DFHomeActicity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        CommonTabLayout tabs = home.findViewById(R.id.tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
        // An always-true condition just runs the looper until every request has been answered, so
        // the tab's fragment exists and its first loads are done.
        Backend.waitFor(() -> true);
        // Fragments are tagged with their tab index, so "3" is the fragment of the tab clicked
        // above.
        Fragment f = home.getSupportFragmentManager().findFragmentByTag("3");
        return f.getView();
    }

    private View meTab() {
        // A new launcher restores whatever session is saved. In logged-out tests nothing is saved.
        return meTab(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void theMeTabAgreementLinksTheTermsAndThePrivacyPolicyTitles() {
        TextView agreement = meTab().findViewById(R.id.creator_agreement_text);
        Spanned text = (Spanned) agreement.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] titles = {"《用户协议》", "《隐私政策》"};
        // The TAG extra expected from each link, in span order: 4 for the first link and 6 for the
        // second.
        int[] pages = {4, 6};
        assertEquals(2, links.length);
        for (int i = 0; i < 2; i++) {
            assertEquals(titles[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(agreement);
            // getNextStartedActivity takes the intent off the queue, so the second pass reads the
            // second link's start.
            assertEquals(pages[i], shadowOf(home).getNextStartedActivity().getIntExtra("TAG", 0));
        }
    }

    /** Logged out: tab 3 → login button → LoginActivity. */
    private LoginActivity loginScreen() {
        meTab().findViewById(R.id.my_login_now_btn).performClick();
        return next(home, LoginActivity.class);
    }

    /**
     * Checks that the next started intent targets the given class, then builds that activity. The
     * intent is taken off the queue, so each call sees a new one.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Fills LoginActivity, ticks the agreement and taps login. */
    private static void login(LoginActivity login, String email, String pwd) {
        type(login, R.id.inputActivityLoginEmail, email);
        type(login, R.id.inputActivityLoginPassword, pwd);
        // Ticks the agreement first. Without it, login shows a hint and sends nothing, as
        // loginRefusesWhatTheCodeRefuses checks.
        login.findViewById(R.id.btnActivityLoginAgreement).performClick();
        login.findViewById(R.id.btnActivityLoginLogin).performClick();
    }

    private static void waitLoggedIn() {
        Backend.waitFor(() -> userinfo().getString("user_id", null) != null);
    }

    @Test
    public void registerLogInAndBindPhone() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.textActivityLoginRegister).performClick();
        UserRegisterActivity reg = next(login, UserRegisterActivity.class);
        type(reg, R.id.input_email, "dora@example.com");
        type(reg, R.id.input_name, "Dora");
        type(reg, R.id.input_pwd, "secret9");
        reg.findViewById(R.id.tv_terms).performClick();
        reg.findViewById(R.id.activity_submit).performClick();
        // A successful registration finishes the register screen, so the test waits for that
        // before reading the toast.
        Backend.waitFor(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // The login screen is still open under the register screen and is reused here.
        login(login, "dora@example.com", "secret9");
        // no phone yet: the login waits on the bind-phone popup
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View bind = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The bind-phone popup is still open, so nothing may be saved yet.
        assertNull(userinfo().getString("user_id", null));
        ((EditText) bind.findViewById(R.id.phone_edit)).setText("13800000001"); // alice's
        // A phone that is already bound to another user is refused with screens_phone_used before
        // any code is sent.
        bind.findViewById(R.id.send_code).performClick();
        Backend.waitFor(() -> login.getString(R.string.screens_phone_used).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) bind.findViewById(R.id.phone_edit)).setText("13900000009");
        bind.findViewById(R.id.send_code).performClick();
        Backend.waitFor(() -> login.getString(R.string.screens_code_sent).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) bind.findViewById(R.id.code_edit)).setText("x");
        bind.findViewById(R.id.confirm_button).performClick();
        // A wrong code gets the server's refusal toast and still saves no session.
        Backend.waitFor(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(userinfo().getString("user_id", null));
        ((EditText) bind.findViewById(R.id.code_edit)).setText(server.store().get("verify", "target", "13900000009").s("code"));
        bind.findViewById(R.id.confirm_button).performClick();
        waitLoggedIn();
        Store.Row dora = server.store().get("user", "email", "dora@example.com");
        assertEquals("13900000009", dora.s("mobile_phone"));
        assertEquals(dora.s("user_id"), userinfo().getString("user_id", null));
        assertTrue(login.isFinishing());
        View me = home.getSupportFragmentManager().findFragmentByTag("3").getView();
        // The home screen's "me" tab updates after the login and shows the new user's name.
        Backend.waitFor(() -> text(me, R.id.header_name_text).startsWith("Dora"));
    }

    @Test
    public void registerRefusesShortPasswordAndTakenEmail() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.textActivityLoginRegister).performClick();
        UserRegisterActivity reg = next(login, UserRegisterActivity.class);
        type(reg, R.id.input_email, "alice@example.com");
        type(reg, R.id.input_name, "Alice 2");
        type(reg, R.id.input_pwd, "abc12");
        reg.findViewById(R.id.tv_terms).performClick();
        reg.findViewById(R.id.activity_submit).performClick();
        // The five-character password is refused on the device by a dialog, before any request is
        // sent.
        assertEquals("密码至少6位", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        type(reg, R.id.input_pwd, "abc123");
        reg.findViewById(R.id.activity_submit).performClick();
        // Six characters pass the check on the device. The server then refuses the email because
        // it is taken, and the count below confirms that no second user row was added.
        Backend.waitFor(() -> "邮箱已经被注册使用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reg.isFinishing());
        assertEquals(1, server.store().count("user", "email", "alice@example.com"));
    }

    @Test
    public void loginRefusesWhatTheCodeRefuses() {
        LoginActivity login = loginScreen();
        type(login, R.id.inputActivityLoginEmail, "alice@example.com");
        type(login, R.id.inputActivityLoginPassword, "secret1");
        login.findViewById(R.id.btnActivityLoginLogin).performClick(); // agreement not ticked
        assertEquals(View.VISIBLE, login.findViewById(R.id.textActivityLoginAgreementHint).getVisibility());

        login.findViewById(R.id.btnActivityLoginAgreement).performClick();
        type(login, R.id.inputActivityLoginEmail, "");
        ((EditText) login.findViewById(R.id.inputActivityLoginPassword)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("请输入邮箱！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.inputActivityLoginEmail, "alice");
        login.findViewById(R.id.btnActivityLoginLogin).performClick();
        assertEquals("请检查邮箱是否正确！", ShadowToast.getTextOfLatestToast());

        type(login, R.id.inputActivityLoginEmail, "alice@example.com");
        type(login, R.id.inputActivityLoginPassword, "wrong");
        // Wrong-password attempts 1 to 4 get alert_login_failed. Attempts 5 and 6 get the
        // too-many-mistakes text. Attempt 6 uses the right password and is still refused.
        for (int i = 1; i <= 6; i++) {
            if (i == 6) type(login, R.id.inputActivityLoginPassword, "secret1"); // locked out even with the right one
            // The toast count is taken before each tap, so the wait ends only on the new toast
            // from this attempt.
            int toasts = ShadowToast.shownToastCount();
            login.findViewById(R.id.btnActivityLoginLogin).performClick();
            Backend.waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(login.getString(i < 5 ? R.string.alert_login_failed : R.string.alert_login_mistake_more_times),
                    ShadowToast.getTextOfLatestToast());
        }
        assertFalse(User.getCurrentUser().logined());

        type(login, R.id.inputActivityLoginEmail, "carol@example.com"); // disabled account
        type(login, R.id.inputActivityLoginPassword, "secret4");
        login.findViewById(R.id.btnActivityLoginLogin).performClick();
        // A disabled account is sent to HintActivity, and no session is saved.
        Backend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HintActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertNull(userinfo().getString("user_id", null));
    }

    @Test
    public void sessionSurvivesARestart() {
        login(loginScreen(), "alice@example.com", "secret1");
        waitLoggedIn();
        String token = userinfo().getString("access_token", null);
        User.getCurrentUser().logout(); // a new process: only the saved session is left
        View me = meTab();
        // meTab builds a new launcher that restores the session from the saved preferences. The
        // equal token shows that the saved token was reused, not replaced.
        Backend.waitFor(() -> "Alice".equals(User.getCurrentUser().getUserName()));
        assertEquals(View.VISIBLE, me.findViewById(R.id.my_main_list).getVisibility());
        // The restored user carries the same token that the login saved.
        assertEquals(token, User.getCurrentUser().getAccess_token());
    }

    /** Saves a session as a past login did and starts the launcher. */
    private static void restart(String uid, String token, String did) {
        userinfo().edit().putString("user_id", uid).putString("access_token", token).putString("did", did).commit();
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.right_image).performClick(); // no timer left
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // that home
    }

    @Test
    public void theServerEndsTheSessionOfAnInactiveDeviceOrDisabledAccount() {
        // Marks user 1's seeded device inactive. On restore, the server ends the session, the
        // saved keys are cleared and no screen is started.
        server.store().get("device", "did", "1").set("active", "0");
        restart("1", "seed-token-alice", "1");
        Backend.waitFor(() -> userinfo().getString("user_id", null) == null);
        assertFalse(User.getCurrentUser().logined());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Adds a token row with an empty did for user 4, so the restore reaches the server with a
        // token it knows. The expected outcome is HintActivity.
        server.store().add("token", null, Store.row("token", "carol-token", "user_id", "4", "did", ""));
        restart("4", "carol-token", "");
        Backend.waitFor(() -> userinfo().getString("user_id", null) == null);
        assertFalse(User.getCurrentUser().logined());
        assertEquals(HintActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetPasswordByMailedCode() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.textActivityLoginResetPassword).performClick();
        ResetpasswordActivity reset = next(login, ResetpasswordActivity.class);
        type(reset, R.id.edt_email, "alice@example.com");
        reset.findViewById(R.id.txt_get_code).performClick();
        // Toasts are counted across the test. The sent code is toast 1, the wrong code 2, the
        // successful reset 3 and the refused old password 4.
        Backend.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("验证码已发送至你的邮箱，请查收！", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.edt_pwd, "newsecret");
        // A code the server did not store makes the reset fail.
        type(reset, R.id.edt_code, "000000x");
        reset.findViewById(R.id.header_right_btn).performClick();
        Backend.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("重置密码失败！", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.edt_code, server.store().get("verify", "target", "alice@example.com").s("code"));
        reset.findViewById(R.id.header_right_btn).performClick();
        Backend.waitFor(reset::isFinishing);
        assertEquals("已重置密码成功！", ShadowToast.getTextOfLatestToast());

        // After the reset the old password is refused and the new one is accepted.
        login(login, "alice@example.com", "secret1");
        Backend.waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertEquals(login.getString(R.string.alert_login_failed), ShadowToast.getTextOfLatestToast());
        type(login, R.id.inputActivityLoginPassword, "newsecret");
        login.findViewById(R.id.btnActivityLoginLogin).performClick();
        waitLoggedIn();
    }

    /** Signed in alice → home tab 3 → gear → CommonActivity TAG1 (settings). */
    private CommonActivity settings() {
        // signIn leaves the launcher with its home intent already consumed, so meTab taps it again
        // to get a fresh home.
        View me = meTab(Backend.signIn("1", "seed-token-alice", "1"));
        me.findViewById(R.id.main_setting_button).performClick();
        return next(home, CommonActivity.class);
    }

    @Test
    public void logoutClearsTheSavedSession() {
        CommonActivity settings = settings();
        View mine = settings.getSupportFragmentManager().findFragmentById(R.id.common_fragment).getView();
        // The settings page shows user 1's seeded phone number.
        assertTrue(text(mine, R.id.userInfoView).contains("13800000001"));
        mine.findViewById(R.id.loginButton).performClick();
        // Idling the main looper lets the logout work that was posted to it run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(userinfo().getString("user_id", null));
        assertTrue(settings.isFinishing());
        View me = home.getSupportFragmentManager().findFragmentByTag("3").getView();
        assertEquals(View.VISIBLE, me.findViewById(R.id.my_header_layout).getVisibility());
    }

    @Test
    public void closeAccountDeletesItOnTheServer() {
        CommonActivity settings = settings();
        View mine = settings.getSupportFragmentManager().findFragmentById(R.id.common_fragment).getView();
        mine.findViewById(R.id.logOffView).performClick();
        LogOffAccountActivity off = next(settings, LogOffAccountActivity.class);
        off.findViewById(R.id.tv_log_off).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The confirmation is a DialogFragment tagged "CircleDialog". findList digs its ListView
        // out of the fragment's view, and item 0 confirms.
        DialogFragment confirm = (DialogFragment) off.getSupportFragmentManager().findFragmentByTag("CircleDialog");
        ListView items = findList(confirm.getView());
        items.performItemClick(items.getChildAt(0), 0, 0);
        Backend.waitFor(off::isFinishing);
        assertNull(server.store().get("user", "user_id", "1"));
        assertNull(userinfo().getString("user_id", null));
        assertFalse(User.getCurrentUser().logined());
    }

    /** The "me" menu list and its row view at a menu position (past the list's headers). */
    private static ListView menu(View me) {
        return ((PullToRefreshListView) me.findViewById(R.id.my_main_list)).getRefreshableView();
    }

    /**
     * Row ids are menu indices. Adding the header count turns them into adapter positions. For
     * example, with one header, id 5 is position 6. getView renders that row fresh from the
     * adapter.
     */
    private static View row(ListView menu, int id) {
        int pos = id + menu.getHeaderViewsCount();
        return menu.getAdapter().getView(pos, null, menu);
    }

    private static void tapRow(ListView menu, int id) {
        int pos = id + menu.getHeaderViewsCount();
        // performItemClick takes a null view here, because the menu's click handling uses the
        // position and id.
        menu.performItemClick(null, pos, menu.getItemIdAtPosition(pos));
    }

    @Test
    public void accountSummaryShowsProfileCountsAndBadges() {
        View me = meTab(Backend.signIn("1", "seed-token-alice", "1"));
        ListView menu = menu(me);
        Backend.waitFor(() -> text(me, R.id.header_name_text).startsWith("Alice"));
        assertEquals(View.VISIBLE, me.findViewById(R.id.my_main_list).getVisibility());
        assertEquals("Linen and light", text(me, R.id.header_signature_text));
        assertEquals(View.VISIBLE, me.findViewById(R.id.main_message_dot).getVisibility()); // 1 unread notice, 1 message
        // Row 5 and row 7 show counts from the seeded data. Row 9 shows the VIP button text for a
        // user without VIP.
        assertEquals("2", text(row(menu, 5), R.id.list_item_value));
        assertEquals("1", text(row(menu, 7), R.id.list_item_value));
        assertEquals(home.getString(R.string.fill), text(row(menu, 6), R.id.list_item_value)); // no chest measure yet
        assertEquals(home.getString(R.string.vip_btn_text), text(row(menu, 9), R.id.list_item_value));
        ListView brands = me.findViewById(R.id.user_brands_list); // the brand she follows
        assertEquals(View.VISIBLE, me.findViewById(R.id.brands_label).getVisibility());
        assertEquals("Acne Studios Acne Studios", text(brands.getAdapter().getView(0, null, brands), R.id.brand_name_text));
    }

    @Test
    public void vipRowShowsTheExpiryDate() {
        View me = meTab(Backend.signIn("2", "seed-token-bob", ""));
        Backend.waitFor(() -> text(me, R.id.header_name_text).startsWith("Bob"));
        String vip = text(row(menu(me), 9), R.id.list_item_value);
        // For a VIP user, row 9 ends with the seeded expiry date followed by user_valid.
        assertTrue(vip, vip.endsWith("2099-12-31" + home.getString(R.string.user_valid)));
    }

    @Test
    public void profileEditIsStoredAndShown() {
        View me = meTab(Backend.signIn("1", "seed-token-alice", "1"));
        Backend.waitFor(() -> text(me, R.id.header_name_text).startsWith("Alice"));
        me.findViewById(R.id.header_icon_image).performClick();
        UserProfileActivity profile = next(home, UserProfileActivity.class);
        assertEquals("Alice", text(profile.getWindow().getDecorView(), R.id.nike_name_text));
        // A nickname already taken by another user brings up the duplicate-name dialog, and the
        // profile stays open.
        edit(profile, R.id.nike_name_text, "Bob Studio");
        profile.findViewById(R.id.right_button).performClick();
        String taken = profile.getString(R.string.error_nick_name_dup);
        Backend.waitFor(() -> taken.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertFalse(profile.isFinishing());

        edit(profile, R.id.nike_name_text, "Alicia");
        edit(profile, R.id.user_profile_signature_text, "Wool and rain");
        profile.findViewById(R.id.male_button).performClick();
        profile.findViewById(R.id.city_text).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The city picker is started for a result. The test builds it from that intent and picks a
        // province row and then a city row.
        CityChoiceActivity cities = Robolectric.buildActivity(CityChoiceActivity.class, pick).setup().get();
        ListView provinces = cities.findViewById(R.id.province_list);
        provinces.performItemClick(null, 3, 3); // 浙江省
        ((ListView) cities.findViewById(R.id.sub_area_list)).performItemClick(null, 0, 0); // 杭州市
        assertTrue(cities.isFinishing());
        // Robolectric does not deliver activity results on its own, so the picker's result is
        // passed back by hand.
        shadowOf(profile).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("杭州市", text(profile.getWindow().getDecorView(), R.id.city_text));
        profile.findViewById(R.id.right_button).performClick();
        Backend.waitFor(profile::isFinishing);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        Store.Row alice = server.store().get("user", "user_id", "1");
        assertEquals("Alicia", alice.s("user_name"));
        assertEquals("Wool and rain", alice.s("signature"));
        assertEquals("1", alice.s("gender"));
        // The birthday is not edited here, so it keeps its seeded value. The city id is the one
        // stored for the picked city.
        assertEquals("1995-04-12", alice.s("birthday"));
        assertEquals("330100", alice.s("city_id"));
        // The "me" tab shows the saved name, signature and city without a reload.
        assertTrue(text(me, R.id.header_name_text).startsWith("Alicia"));
        assertEquals("Wool and rain", text(me, R.id.header_signature_text));
        assertEquals("杭州市", text(me, R.id.header_city_text));
    }

    @Test
    public void aJanuaryBirthdayOpensThePickerOnThatDate() {
        server.store().get("user", "user_id", "1").set("birthday", "1990-01-15");
        View me = meTab(Backend.signIn("1", "seed-token-alice", "1"));
        Backend.waitFor(() -> text(me, R.id.header_name_text).startsWith("Alice"));
        me.findViewById(R.id.header_icon_image).performClick();
        next(home, UserProfileActivity.class).findViewById(R.id.birthday_text).performClick();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // DatePicker months start at 0, so a stored January birthday has to open the picker on
        // month 0, not month 1.
        assertEquals("1990-0-15", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
    }

    /** The SMS code is checked by the server: a wrong one keeps the account, the sent one closes it. */
    @Test
    public void closingTheAccountTakesTheSmsCodeThatTheServerSent() {
        Backend.signIn("1", "seed-token-alice", "1");
        CloseAccountActivity close = Robolectric.buildActivity(CloseAccountActivity.class).setup().get();
        type(close, R.id.phone_edit, "13800000001");
        close.findViewById(R.id.send_code).performClick();
        // Waits until the server has stored the code, then reads it.
        Backend.waitFor(() -> server.store().get("verify", "target", "13800000001") != null);
        String sent = server.store().get("verify", "target", "13800000001").s("code");
        // The sent code with a digit appended is longer than the sent code, so it never matches.
        confirmClosing(close, sent + "1");
        Backend.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(close.getString(R.string.tip_wrong_code), ShadowToast.getTextOfLatestToast());
        assertNotNull(server.store().get("user", "user_id", "1"));
        confirmClosing(close, sent);
        Backend.waitFor(close::isFinishing);
        assertNull(server.store().get("user", "user_id", "1"));
    }

    private static void confirmClosing(CloseAccountActivity close, String code) {
        type(close, R.id.code_edit, code);
        close.findViewById(R.id.confirm).performClick();
        // The closing request is confirmed with the dialog's negative button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** Taps a profile line, types into the edit dialog and confirms. */
    private static void edit(Activity a, int id, String value) {
        a.findViewById(id).performClick();
        // The edit dialog is the platform AlertDialog, not the androidx one imported above.
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_text)).setText(value);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper until any request started by confirming has been answered.
        Backend.waitFor(() -> true);
    }

    /** Drags a ruler wheel by whole steps (positive = larger values). */
    private static void drag(RulerWheel wheel, int steps) {
        // One wheel step is 10 dp. At density 1.5 that is 15 px, so steps = 2 moves the finger
        // from 500 to 470. A positive step count drags left and raises the value.
        float step = 10 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // The events share one timestamp and the same y, so only the horizontal drag distance
        // matters.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500 - steps * step, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500 - steps * step, 10, 0));
    }

    @Test
    public void bodyDataIsStoredAndTheSummaryStopsAsking() {
        View me = meTab(Backend.signIn("1", "seed-token-alice", "1"));
        Backend.waitFor(() -> text(me, R.id.header_name_text).startsWith("Alice"));
        ListView menu = menu(me);
        tapRow(menu, 6);
        HeightWeightActivity hw = next(home, HeightWeightActivity.class);
        drag(hw.findViewById(R.id.wheel_1), 2);   // height 168 → 170
        drag(hw.findViewById(R.id.wheel_2), -3);  // weight 52 → 49
        hw.findViewById(R.id.save_button).performClick();
        // Saving height and weight opens a second HeightWeightActivity for bust and chest. Saving
        // that one finishes both.
        HeightWeightActivity body = next(hw, HeightWeightActivity.class);
        drag(body.findViewById(R.id.wheel_1), 6); // bust 80 → 86
        drag(body.findViewById(R.id.wheel_2), 4); // chest 80 → 84
        body.findViewById(R.id.save_button).performClick();
        Backend.waitFor(body::isFinishing);
        assertTrue(hw.isFinishing());
        Store.Row alice = server.store().get("user", "user_id", "1");
        assertEquals("170 49 86 84", alice.s("data_height") + " " + alice.s("data_weight") + " " + alice.s("data_bust") + " " + alice.s("data_chest"));
        // Once the chest measure is stored, row 6 stops showing the "fill" prompt and shows empty
        // text.
        assertEquals("", text(row(menu, 6), R.id.list_item_value));
    }

    @Test
    public void pastTheDeviceLimitLoginWaitsInDeviceManager() {
        // Adds three more active devices to user 1's seeded ones, which takes the user past the
        // three-device limit shown in the hint.
        for (int i = 2; i <= 4; i++) {
            server.store().add("device", "did", Store.row("user_id", "1", "model", "Phone " + i, "os", "android", "info", "phone " + i, "active", "1"));
        }
        LoginActivity login = loginScreen();
        login(login, "alice@example.com", "secret1");
        Backend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        DeviceManagerActivity devices = next(login, DeviceManagerActivity.class);
        assertEquals(devices.getString(R.string.screens_device_too_many, 3), text(devices.getWindow().getDecorView(), R.id.device_hint));
        ListView list = devices.findViewById(R.id.device_list);
        // The list must finish loading before any row is tapped. Each confirmed removal reloads it
        // with one entry fewer.
        Backend.waitFor(() -> list.getAdapter().getCount() == 5);
        assertNull(userinfo().getString("user_id", null));
        list.performItemClick(null, 1, 1); // "Phone 2"
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> list.getAdapter().getCount() == 4);
        // After the second removal the waiting login goes ahead and the session is saved.
        list.performItemClick(null, 2, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitLoggedIn();
        assertTrue(devices.isFinishing());
        assertEquals(3, server.store().count("device", "user_id", "1"));
    }

    /**
     * Depth-first search that returns the first ListView found under v, or null.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    @Test
    public void avatarPickedAndCroppedIsUploaded() throws Exception {
        View me = meTab(Backend.signIn("1", "seed-token-alice", "1"));
        Backend.waitFor(() -> text(me, R.id.header_name_text).startsWith("Alice"));
        me.findViewById(R.id.header_icon_image).performClick();
        UserProfileActivity profile = next(home, UserProfileActivity.class);
        profile.findViewById(R.id.avatar_view).performClick();
        // The "gallery" image is written before the picker's result is delivered.
        File picked = png(new File(profile.getCacheDir(), "gallery.png"), 0xFF3366CC);
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // The crop screen gets the picked file as its input and an output URI chosen by the
        // profile screen.
        assertEquals(Uri.fromFile(picked), crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        png(new File(out.getPath()), 0xFFCC3366); // the crop screen writes its output there
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        profile.findViewById(R.id.right_button).performClick();
        Backend.waitFor(profile::isFinishing);
        String avatar = server.store().get("user", "user_id", "1").s("avatar");
        // The server stores the upload under a path starting with "/media/u". substring(7) drops
        // the seven characters of "/media/" to get the store's key.
        assertTrue(avatar, avatar.startsWith("/media/u"));
        assertTrue(server.store().media.get(avatar.substring(7)).bytes.length > 0);
        // The client keeps the avatar as the server base followed by the stored path.
        assertEquals(server.base() + avatar, User.getCurrentUser().getAvatar());
    }

    /**
     * Writes a 40 × 40 PNG in one solid colour, creating parent folders as needed.
     */
    private static File png(File f, int colour) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }
}
