/*
 * Robolectric tests that drive the home screen's designer menu row against a local backend server.
 * They cover a two-step designer application, a saved draft for each application type, shipping an
 * order, withdrawal records and a rejected application. setUp starts the server, marks the
 * agreement accepted and logs out any current user. Each test then signs in a seeded user through
 * helpers shared with ShopJobsTest. Assertions check both the screens and the rows the server
 * stored, and some tests edit those rows before home opens.
 */
package com.cysavik.activity;

import static com.cysavik.activity.ShopJobsTest.home;
import static com.cysavik.activity.ShopJobsTest.menu;
import static com.cysavik.activity.ShopJobsTest.next;
import static com.cysavik.activity.ShopJobsTest.open;
import static com.cysavik.activity.ShopJobsTest.row;
import static com.cysavik.activity.ShopJobsTest.started;
import static com.cysavik.activity.ShopJobsTest.tapRow;
import static com.cysavik.activity.ShopJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.model.DFMessage;
import com.cysavik.model.User;
import com.zalnera.base.data.SQLiteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import app.calendar.AppConstants;
import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp") // a phone tall enough to show the order's goods row
public class DesignerJobsTest {
    /**
     * The server for the running test; tests read its store to check what the app sent and edit it
     * to set up account state.
     */
    BackendServer server;

    @Before
    public void setUp() {
        // Started before any screen is built, because home() and every screen opened afterwards
        // talk to it.
        server = Backend.start();
        Backend.agreementAccepted();
        // Each test begins signed out, and home(...) then signs in the user the test needs.
        User.getCurrentUser().logout();
    }

    @After
    public void tearDown() {
        // Stopping here lets the next test's setUp start its own server.
        server.stop();
    }

    /** The device's photo gallery: one JPEG in one album. */
    public static class Gallery extends ContentProvider {
        /**
         * Must be set before the provider is registered, since each query reads its path and
         * length.
         */
        static File photo;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "_size", "isprivate"});
            c.addRow(new Object[]{1, photo.getAbsolutePath(), photo.length(), 0});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * The write methods do nothing, because the gallery is only read from.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The designer row (the last menu row; invite is visible in the seed). */
    static final int DESIGNER_ROW = 12;

    /**
     * Precondition: the menu has an item whose id is DESIGNER_ROW; the loop has no upper bound and
     * stops only on a match, returning that position's row view.
     */
    static View designerRow(DFHomeActicity home) {
        ListView list = menu(home);
        for (int p = 0; ; p++) {
            if (list.getItemIdAtPosition(p) == DESIGNER_ROW) return row(list, p);
        }
    }

    /** Picks the personal (0) or company (1) application type in the sheet the designer row opens. */
    static ActivityController<VDesignerActivity> applyAs(DFHomeActicity home, String choice) {
        // Tapping the designer row for a user who has not applied opens the application-type
        // sheet.
        tapRow(home, DESIGNER_ROW);
        // Given an always-true condition, this only lets queued work run once before the sheet is
        // looked up by its tag.
        Backend.waitFor(() -> true);
        Fragment sheet = home.getSupportFragmentManager().findFragmentByTag("apply");
        // find matches the visible button text exactly, so the choice string selects which
        // application type the form starts in.
        find(sheet.getView(), choice).performClick();
        // started(home, ...) yields the intent home launched for the form; setup() takes the form
        // through create, start and resume.
        return Robolectric.buildActivity(VDesignerActivity.class, started(home, VDesignerActivity.class)).setup();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string
     * exactly, or null; the loop re-checks instanceof so plain views end the search at once.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void applicationOfBothStepsIsStoredAndTheAccountShowsItWaiting() throws Exception {
        Gallery.photo = File.createTempFile("id-card", ".jpg");
        // A four-byte file; its size is compared later with the bytes the server received for the
        // uploaded media.
        Files.write(Gallery.photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Mounted storage and the write permission are set before the form opens, ahead of its
        // photo step.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DFHomeActicity home = home("1", "seed-token-alice");
        ActivityController<VDesignerActivity> formC = applyAs(home, "个人");
        VDesignerActivity form = formC.get();
        // each step's header button opens the FAQ and is labelled so
        TextView faq = form.findViewById(R.id.button_save);
        assertEquals(form.getString(R.string.get_faq), faq.getText().toString());
        faq.performClick();
        // The FAQ screen is identified by TAG 5; a missing extra would read as the default 0 and
        // fail.
        assertEquals(5, started(form, MiscActivity.class).getIntExtra("TAG", 0));
        // Next on an empty form must show the incomplete-form toast and stay on step one.
        form.findViewById(R.id.text_next).performClick();
        assertEquals("请将信息填写完整！", ShadowToast.getTextOfLatestToast());

        ListView fields = form.findViewById(R.id.list_designer_form);
        // texts[i] goes into row i + 1, so rows 1 to 4 get the four values in order.
        String[] texts = {"Alice Wang", "310101199001011234", "13800000001", "alice_wx"};
        for (int i = 0; i < texts.length; i++) {
            ((EditText) row(fields, i + 1).findViewById(R.id.form_edittext)).setText(texts[i]);
        }
        // Tapping the address field launches the district picker; its intent is kept so the result
        // can be handed back.
        row(fields, 5).findViewById(R.id.form_edittext).performClick();
        Intent pick = started(form, DistrictPickerActivity.class);
        DistrictPickerActivity district = open(DistrictPickerActivity.class, pick);
        ListView areas = district.findViewById(R.id.district_list);
        // Position 1 at the first level, then position 0 at the next; the stored address joins
        // both names with a space.
        areas.performItemClick(null, 1, 1); // 上海
        areas.performItemClick(null, 0, 0); // 上海市
        // The result is delivered by hand because the picker was built as a separate activity and
        // its result does not reach the form by itself.
        shadowOf(form).receiveResult(pick, shadowOf(district).getResultCode(), shadowOf(district).getResultIntent());
        ((EditText) row(fields, 6).findViewById(R.id.form_edittext2)).setText("1 Nanjing Road");
        row(fields, 7).findViewById(R.id.form_photo_label).performClick(); // ID photos
        SelectPhotoActivity photos = next(form, SelectPhotoActivity.class);
        ListView albums = photos.findViewById(R.id.albumListView);
        // The gallery's single row forms one album; the wait lasts until the picker has loaded it.
        Backend.waitFor(() -> albums.getAdapter().getCount() == 1);
        albums.performItemClick(null, 0, 0);
        ((GridView) photos.findViewById(R.id.contentGridView)).performItemClick(null, 0, 0);
        photos.findViewById(R.id.confirmBtn).performClick();
        // Pausing and resuming the form mirrors a return from the photo picker before Next is
        // pressed again.
        formC.pause().resume();
        // With every field now filled, Next passes validation and opens step two.
        form.findViewById(R.id.text_next).performClick();

        VDesignerStep2Activity step2 = next(form, VDesignerStep2Activity.class);
        assertEquals(form.getString(R.string.get_faq), ((TextView) step2.findViewById(R.id.navigation_submit)).getText().toString());
        ((EditText) step2.findViewById(R.id.input_bank)).setText("ICBC");
        ((EditText) step2.findViewById(R.id.input_account)).setText("6222000011112222");
        ((EditText) step2.findViewById(R.id.input_honor)).setText("Young designer award");
        ((EditText) step2.findViewById(R.id.input_honor_desc)).setText("Shanghai fashion week 2023");
        step2.findViewById(R.id.submit_msg).performClick();
        // Submitting finishes step two, and the form of step one must finish with it.
        Backend.waitFor(step2::isFinishing);
        assertTrue(form.isFinishing());

        Store.Row application = server.store().get("designer", "user_id", "1");
        assertEquals("上海 上海市", application.s("address"));
        assertEquals("6222000011112222", application.s("bank_account"));
        assertEquals("Young designer award", application.s("honor"));
        // The single stored media entry must hold exactly as many bytes as the temporary photo,
        // which is four.
        assertEquals(Files.size(Gallery.photo.toPath()), server.store().media.values().iterator().next().bytes.length);
        assertEquals("ID", server.store().get("designer_photo", "user_id", "1").s("type"));
        // The certification flag reaches "waiting" without blocking the test, so the test polls
        // for it before checking the menu row.
        Backend.waitFor(() -> "waiting".equals(User.getCurrentUser().getCert_flag()));
        assertEquals(home.getString(R.string.please_wait_verify), ((TextView) designerRow(home).findViewById(R.id.list_item_value)).getText().toString());
    }

    @Test
    public void leavingTheFormKeepsADraft() {
        DFHomeActicity home = home("1", "seed-token-alice");
        VDesignerActivity form = applyAs(home, "企业").get();
        ListView fields = form.findViewById(R.id.list_designer_form);
        ((EditText) row(fields, 1).findViewById(R.id.form_edittext)).setText("Alice Studio Ltd");
        ((EditText) row(fields, 3).findViewById(R.id.form_edittext)).setText("Alice Wang");
        form.findViewById(R.id.button_back).performClick();
        assertTrue(form.isFinishing());

        // Reopening with the same type must refill rows 1 and 3 from the draft saved when Back was
        // pressed.
        VDesignerActivity again = applyAs(home, "企业").get();
        ListView refilled = again.findViewById(R.id.list_designer_form);
        assertEquals("Alice Studio Ltd", ((EditText) row(refilled, 1).findViewById(R.id.form_edittext)).getText().toString());
        assertEquals("Alice Wang", ((EditText) row(refilled, 3).findViewById(R.id.form_edittext)).getText().toString());
    }

    /**
     * Row 1 holds the first text field, the name in the personal form and the company name in the
     * company form.
     */
    private static EditText nameField(VDesignerActivity form) {
        return row(form.findViewById(R.id.list_designer_form), 1).findViewById(R.id.form_edittext);
    }

    @Test
    public void eachApplyTypeKeepsOneDraftOfItsOwn() {
        DFHomeActicity home = home("1", "seed-token-alice");
        VDesignerActivity personal = applyAs(home, "个人").get();
        nameField(personal).setText("Alice Wang");
        personal.findViewById(R.id.button_back).performClick();
        for (int i = 0; i < 2; i++) { // the company draft is saved on Next and again on Back
            VDesignerActivity company = applyAs(home, "企业").get();
            nameField(company).setText("Alice Studio Ltd");
            // Next saves the draft without opening step two, because the other fields are still
            // empty.
            company.findViewById(R.id.text_next).performClick();
            company.findViewById(R.id.button_back).performClick();
        }
        // The personal draft must survive the company draft being saved twice.
        assertEquals("Alice Wang", nameField(applyAs(home, "个人").get()).getText().toString());
        Map<String, Object> alice = Map.of("user_id", "1");
        // Exactly two local draft rows for user 1 means one per application type, with the
        // repeated company saves not adding a third.
        assertEquals(2, new SQLiteManager(home, AppConstants.createDesignerFields()).SearchAll(alice, "user_id", null, null, false, null).size());
    }

    @Test
    public void passedDesignerShipsAnOrderWithACourier() {
        // The flag is set in the store before home opens, so user 2 signs in already approved and
        // the designer row opens the seller home.
        server.store().get("user", "user_id", "2").set("cert_flag", "pass"); // the application was approved
        DFHomeActicity home = home("2", "seed-token-bob");
        tapRow(home, DESIGNER_ROW);
        DesignerHomeActivity seller = next(home, DesignerHomeActivity.class);
        ListView orders = seller.findViewById(R.id.order_list);
        // The seed gives user 2 two orders; the first row shows the order number followed by its
        // status.
        Backend.waitFor(() -> orders.getCount() == 2);
        assertTrue(((TextView) row(orders, 0)).getText().toString().startsWith("20240301000001  待发货"));
        orders.performItemClick(null, 0, 0);
        DesignerOrderInfoActivity info = next(seller, DesignerOrderInfoActivity.class);
        ListView rows = info.findViewById(R.id.listView);
        // The wait requires more than two child rows, which shows the order details have loaded
        // before the ship button is pressed.
        Backend.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 2);
        info.findViewById(R.id.buy_text).performClick();
        SendGoodsActivity send = next(info, SendGoodsActivity.class);
        send.findViewById(R.id.chooseExpressBtn).performClick();
        Intent req = started(send, ChoseExpressActivity.class);
        ChoseExpressActivity couriers = open(ChoseExpressActivity.class, req);
        ListView companies = couriers.findViewById(R.id.scroll_list);
        // Three couriers are listed; position 1 is the one whose display name and company code are
        // asserted below.
        Backend.waitFor(() -> companies.getAdapter() != null && companies.getCount() == 3);
        companies.performItemClick(null, 1, 1);
        shadowOf(send).receiveResult(req, shadowOf(couriers).getResultCode(), shadowOf(couriers).getResultIntent());
        assertEquals("YTO Express", text(send, R.id.expressName));
        ((EditText) send.findViewById(R.id.expressNumInput)).setText("YT123456789");
        ListView goods = send.findViewById(R.id.ordesListView);
        // The first child after the header views is the first goods line; toggling it selects that
        // line for shipping.
        goods.getChildAt(goods.getHeaderViewsCount()).findViewById(R.id.toggleBtn).performClick();
        // The right navigation button sends the shipment, and the screen finishes once the server
        // accepts it.
        send.findViewById(R.id.navigation_bar_right).performClick();
        Backend.waitFor(send::isFinishing);

        assertEquals("SENDED", server.store().get("order", "order_id", "1").s("order_status"));
        Store.Row express = server.store().get("express", "order_id", "1");
        assertEquals("yuantong", express.s("com_code"));
        assertEquals("YT123456789", express.s("express_num"));
        // A saler_send_num of 2 shows the whole quantity of the toggled line was sent.
        assertEquals("2", server.store().get("order_item", "order_id", "1").s("saler_send_num"));
        // After shipping, the order-details screen hides its bottom action bar.
        Backend.waitFor(() -> info.findViewById(R.id.bottom_layout).getVisibility() == View.GONE);
    }

    @Test
    public void withdrawalRecordsOpenTheirDetails() {
        server.store().get("user", "user_id", "2").set("cert_flag", "pass");
        DFHomeActicity home = home("2", "seed-token-bob");
        tapRow(home, DESIGNER_ROW);
        DesignerHomeActivity seller = next(home, DesignerHomeActivity.class);
        seller.findViewById(R.id.cash_record_entry).performClick();
        CashRecordActivity records = next(seller, CashRecordActivity.class);
        ListView list = records.findViewById(R.id.list_cash_record);
        // Footer views are subtracted so that only the two withdrawal records are counted.
        Backend.waitFor(() -> list.getCount() - list.getFooterViewsCount() == 2);
        assertEquals("497.50", ((TextView) row(list, 0).findViewById(R.id.total)).getText().toString()); // newest first
        list.performItemClick(null, 0, 0);
        CashRecordInfoActivity detail = next(records, CashRecordInfoActivity.class);
        ListView lines = detail.findViewById(R.id.gridview);
        assertTrue(find(row(lines, 0), "¥497.50") != null);
        // The second detail line still shows the no-data text, because that step has not happened
        // yet.
        assertTrue(find(row(lines, 1), detail.getString(R.string.no_dataprovision)) != null); // still waiting
    }

    @Test
    public void rejectedApplicationOffersAChatWithUs() {
        // A rejected flag makes the designer row show the rejection text and turns its tap into a
        // dialog instead of the form.
        server.store().get("user", "user_id", "1").set("cert_flag", "reject");
        DFHomeActicity home = home("1", "seed-token-alice");
        assertEquals(home.getString(R.string.verify_rejecet), ((TextView) designerRow(home).findViewById(R.id.list_item_value)).getText().toString());
        tapRow(home, DESIGNER_ROW);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button opens a chat; its message must carry 66 as other_id.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> true);
        Intent chat = started(home, ChatActivity.class);
        assertEquals("66", ((DFMessage) chat.getParcelableExtra("msg")).other_id);
    }
}
