/*
 * Robolectric tests that drive the shop screens end to end against a backend server started fresh
 * for each test, checking both what the screens show and the rows the server's store holds
 * afterwards. Each test signs a seeded user in through the splash screen, reaches the "me" tab and
 * walks from screen to screen by taking the intent the current screen last started and building
 * the target activity from it. Results go back to a caller only through back(), after the child
 * has finished. The current user is shared static state, so setUp logs it out before every test.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cysavik.Backend;
import com.cysavik.R;
import com.cysavik.activity.wxapi.WXPayEntryActivity;
import com.cysavik.model.AppStatus;
import com.cysavik.model.GlobalData;
import com.cysavik.model.ShopCart;
import com.cysavik.model.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    /**
     * Backend server for the running test, replaced in setUp and stopped in tearDown, so its store
     * starts from the same seed data in every test.
     */
    BackendServer server;

    @Before
    public void setUp() {
        // Starting a new server per test keeps orders, carts and coupons written by one test out
        // of the next.
        server = Backend.start();
        Backend.agreementAccepted();
        // The current user outlives a single test, so a sign-in left over from the previous test
        // is cleared here.
        User.getCurrentUser().logout();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The signed-in user's home (a tap on the splash) on tab 3 ("me"), once the app status (menu rows) has loaded. */
    static DFHomeActicity home(String uid, String token) {
        // Signs in through the splash screen; the returned splash is then tapped on its right
        // image to start the home screen.
        MainActivity splash = Backend.signIn(uid, token, uid);
        splash.findViewById(R.id.right_image).performClick();
        DFHomeActicity home = next(splash, DFHomeActicity.class);
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(3).performClick();
        // The menu rows depend on the app status, so callers may only tap rows once its invite
        // flag has arrived from the server.
        Backend.waitFor(() -> AppStatus.getAppStatus().getInvite_visible() != null);
        return home;
    }

    static ListView menu(DFHomeActicity home) {
        // The pull-to-refresh wrapper holds the real ListView; positions and ids are read from
        // that inner list.
        return ((PullToRefreshListView) home.findViewById(R.id.my_main_list)).getRefreshableView();
    }

    /** Taps the menu row with this id (UserCenterFragment's row ids). */
    static void tapRow(DFHomeActicity home, int row) {
        ListView list = menu(home);
        // Matches by adapter item id rather than position, so a row keeps working if rows above it
        // are hidden or reordered.
        for (int p = 0; p < list.getCount(); p++) {
            if (list.getItemIdAtPosition(p) == row) {
                // No row view is passed; the click listener gets the position and the id.
                list.performItemClick(null, p, row);
                return;
            }
        }
        throw new AssertionError("no menu row " + row);
    }

    /** The intent of the screen that the given one started last, checked to open the given class. */
    static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call takes
        // the next one; if nothing was started it returns null and the following line fails the
        // test.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    static <T extends Activity> T open(Class<T> type, Intent i) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out before the test touches them.
        return Robolectric.buildActivity(type, i).setup().get();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        return open(type, started(from, type));
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    static void back(Activity parent, Intent request, Activity child) {
        // A child that has not finished has not settled its result, so handing it back early would
        // give the parent an incomplete result.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static View row(ListView list, int pos) {
        // Builds a fresh view from the adapter instead of the one the list laid out, so clicks on
        // it reach whatever handlers the adapter attaches in getView. With headers present,
        // getAdapter returns the wrapping adapter, so pos counts header rows; callers add
        // getHeaderViewsCount for that reason.
        return list.getAdapter().getView(pos, null, list);
    }

    static void click(ListView list, int pos) {
        // Passes the built row view and the adapter's id, as a real tap would.
        list.performItemClick(row(list, pos), pos, list.getItemIdAtPosition(pos));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> true);
    }

    /** Cart (from the shop's goods page or header) with its lines loaded. */
    static ShopCartActivity cart(int lines) {
        // Built without an intent, as when it is opened from the shop's header or goods page.
        ShopCartActivity cart = Robolectric.buildActivity(ShopCartActivity.class).setup().get();
        ListView list = cart.findViewById(R.id.shopCartListView);
        // The adapter is set only after the cart has loaded, so the count is checked only once it
        // exists.
        Backend.waitFor(() -> list.getAdapter() != null && list.getCount() == lines);
        return cart;
    }

    /** Chooses the receiver (row 1) or contact (row 2) of the order form from the address book's first entry. */
    static void chooseFirst(SubmitOrderActivity submit, int formRow) {
        ListView form = submit.findViewById(R.id.order_confirm_listview);
        // Form rows sit after the list's headers, so row 1 is the receiver and row 2 the contact
        // at header count plus one and plus two.
        row(form, form.getHeaderViewsCount() + formRow).findViewById(R.id.sub_item_row).performClick();
        Intent req = started(submit, ContactChooseActivity.class);
        ContactChooseActivity choose = open(ContactChooseActivity.class, req);
        ListView contacts = choose.findViewById(R.id.contacts_listview);
        // Waits for the address book to load before choosing its first entry; back() then returns
        // the choice to the form.
        Backend.waitFor(() -> contacts.getCount() > 0);
        click(contacts, 0);
        back(submit, req, choose);
    }

    @Test
    public void addToCartChangeQuantityAndOrderWithNewContactAndCoupon() {
        DFHomeActicity home = home("1", "seed-token-alice");
        // Row id 4 of the menu opens the shop.
        tapRow(home, 4);
        PurchaseActivity shop = next(home, PurchaseActivity.class);
        ListView recs = ((PullToRefreshListView) shop.findViewById(R.id.home_page_list_view)).getRefreshableView();
        // Waits until at least one recommendation row exists beyond the header and footer views.
        Backend.waitFor(() -> recs.getCount() > recs.getHeaderViewsCount() + recs.getFooterViewsCount());
        // The first recommendation section holds its own goods list; its first item is tapped.
        click(row(recs, recs.getHeaderViewsCount()).findViewById(R.id.rec_goods_list), 0); // "Linen shirt dress"
        GoodsActivity goods = next(shop, GoodsActivity.class);
        // The buy label changes to this text once the goods detail has loaded, so later taps act
        // on a loaded page.
        Backend.waitFor(() -> text(goods, R.id.buy_text).equals("加入购物车"));
        goods.findViewById(R.id.buy_layout).performClick();
        JoinShopCartActivity join = next(goods, JoinShopCartActivity.class);
        ViewGroup sizes = join.findViewById(R.id.tb_size_list);
        Backend.waitFor(() -> sizes.getChildCount() > 0);
        ViewGroup sizeRow = (ViewGroup) sizes.getChildAt(0);
        // The first row of the size table holds one button per size still offered; the sold-out
        // size is left out, giving two.
        assertEquals(2, sizeRow.getChildCount()); // M is sold out: S and L
        // Picks the second size offered.
        sizeRow.getChildAt(1).performClick();
        join.findViewById(R.id.tv_add_to_cart).performClick();
        // The add-to-cart screen finishes itself once the line is added.
        Backend.waitFor(join::isFinishing);

        goods.findViewById(R.id.share_button).performClick(); // the cart button
        Intent cartReq = started(goods, ShopCartActivity.class);
        ShopCartActivity cart = open(ShopCartActivity.class, cartReq);
        ListView lines = cart.findViewById(R.id.shopCartListView);
        // The cart shows two lines: Alice's seeded line and the one just added.
        Backend.waitFor(() -> lines.getAdapter() != null && lines.getCount() == 2);
        // Edit mode is turned on to reach the quantity buttons, and turned off again before the
        // line is selected for checkout.
        cart.findViewById(R.id.btn_cart_edit).performClick();
        row(lines, 1).findViewById(R.id.btn_increase).performClick();
        // Reads the quantity from the adapter's cart item rather than the row view, because row()
        // builds a detached view.
        Backend.waitFor(() -> "2".equals(((ShopCart) lines.getAdapter().getItem(1)).getNum()));
        cart.findViewById(R.id.btn_cart_edit).performClick();
        row(lines, 1).findViewById(R.id.list_item_shop_add_btn).performClick();
        // With the new line at quantity 2 and only it selected, the total shown is 1198.00, that
        // is 599.00 per item.
        assertEquals("1198.00元", text(cart, R.id.shopcart_total_price));
        cart.findViewById(R.id.shopcart_checkout_btn).performClick();
        Intent submitReq = started(cart, SubmitOrderActivity.class);
        SubmitOrderActivity submit = open(SubmitOrderActivity.class, submitReq);
        ListView form = submit.findViewById(R.id.order_confirm_listview);
        // Header count, used to turn form row numbers into list positions.
        int h = form.getHeaderViewsCount();

        chooseFirst(submit, 1); // receiver: Alice's saved address
        row(form, h + 2).findViewById(R.id.sub_item_row).performClick();
        Intent req = started(submit, ContactChooseActivity.class);
        ContactChooseActivity people = open(ContactChooseActivity.class, req);
        ListView contacts = people.findViewById(R.id.contacts_listview);
        // Alice starts with one contact; a second is created on the edit screen below.
        Backend.waitFor(() -> contacts.getCount() == 1);
        people.findViewById(R.id.right_button).performClick();
        Intent editReq = started(people, ContactEditActivity.class);
        ContactEditActivity edit = open(ContactEditActivity.class, editReq);
        ((EditText) edit.findViewById(R.id.a_contact_edit_name_edit)).setText("Bea Li");
        ((EditText) edit.findViewById(R.id.a_contact_edit_mobile_edit)).setText("13900000009");
        edit.findViewById(R.id.item_header_right_button).performClick();
        Backend.waitFor(edit::isFinishing);
        // Returns the edit screen's result so the contact list reloads; it then holds two entries
        // and the new one, Bea Li, is at index 1.
        back(people, editReq, edit);
        Backend.waitFor(() -> contacts.getCount() == 2);
        click(contacts, 1);
        back(submit, req, people);

        // Form row 4 opens the coupon choice; row 6 shows the amount due.
        row(form, h + 4).findViewById(R.id.body_layout).performClick();
        req = started(submit, MyCouponActivity.class);
        MyCouponActivity coupons = open(MyCouponActivity.class, req);
        ListView couponList = coupons.findViewById(R.id.list_view);
        Backend.waitFor(() -> couponList.getCount() == 2);
        click(couponList, 1); // 50 off from 300
        back(submit, req, coupons);
        // 1198.00 minus the 50 off of the chosen coupon gives 1148.00.
        assertEquals("¥1148.00", ((TextView) row(form, h + 6).findViewById(R.id.order_additional_value_tv)).getText().toString());
        submit.findViewById(R.id.order_confirm_submit_tv).performClick();
        Backend.waitFor(submit::isFinishing);

        // The seed holds two orders, so the one just placed has id 3.
        Store.Row order = server.store().get("order", "order_id", "3");
        assertEquals("1148.00", order.s("total_fee"));
        assertEquals("1", order.s("coupon_id"));
        assertEquals("Bea Li", order.s("contact_user"));
        assertEquals("2", server.store().get("order_item", "order_id", "3").s("num"));
        // Only the ordered line leaves the cart; the seeded line stays.
        assertEquals(1, server.store().all("cart", "user_id", "1").size()); // the scarf is left

        // The order form's result, handed back to the cart, makes the cart start the order detail
        // screen.
        back(cart, submitReq, submit);
        OrderInfoActivity info = next(cart, OrderInfoActivity.class);
        Backend.waitFor(() -> text(info, R.id.order_status).equals("待付款"));
        // order_time is stored in seconds; multiplied by 1000 it becomes milliseconds for Date and
        // is formatted in the default time zone, as the screen's order-number text is expected to
        // be.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(order.n("order_time") * 1000));
        assertEquals(info.getString(R.string.screens_order_no, order.s("order_no"), time), text(info, R.id.order_no));
        info.findViewById(R.id.pay_button).performClick();
        // Paying first asks the server for a prepay record; Robolectric has no WeChat app
        // installed, so the toast that follows is the one shown when WeChat is missing.
        Backend.waitFor(() -> server.store().t("prepay").size() == 1);
        Backend.waitFor(() -> "请安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        // The order stays unpaid, as no payment completed.
        assertEquals("WAIT_PAY", order.s("order_status"));

        tapRow(home, 5);
        MyOrderActivity mine = next(home, MyOrderActivity.class);
        ListView orders = mine.findViewById(R.id.lvOrderList);
        // Two seeded orders plus the new one; the newest is expected first, holding the dress.
        Backend.waitFor(() -> orders.getCount() == 3);
        ListView items = row(orders, 0).findViewById(R.id.order_item_list);
        assertEquals("Linen shirt dress", ((TextView) row(items, 0).findViewById(R.id.item_name)).getText().toString());
    }

    @Test
    public void goodsDetailPhotosShowTheirDescriptions() {
        ((Store.Row) server.store().get("goods", "goods_id", "1").list("detail_photos").get(0)).set("desc", "Shell buttons");
        // Opened directly with only a goods id.
        GoodsActivity goods = open(GoodsActivity.class, new Intent().putExtra("goods_id", "1")); // as the chat goods card opens it
        ListView list = goods.findViewById(R.id.goods_listview);
        // Seven entries in all once the detail has loaded; the description of the first photo is
        // expected at position 3.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        assertEquals("Shell buttons", ((TextView) row(list, 3).findViewById(R.id.desc)).getText().toString());
    }

    @Test
    public void shopRecommendationListsItsGoodsAndAGoodsItemIsSaved() {
        DFHomeActicity home = home("1", "seed-token-alice");
        tapRow(home, 4);
        PurchaseActivity shop = next(home, PurchaseActivity.class);
        ListView recs = ((PullToRefreshListView) shop.findViewById(R.id.home_page_list_view)).getRefreshableView();
        Backend.waitFor(() -> recs.getCount() > recs.getHeaderViewsCount() + recs.getFooterViewsCount());
        // The second recommendation section, one after the headers.
        View tailoring = row(recs, recs.getHeaderViewsCount() + 1);
        assertEquals("Tailoring", ((TextView) tailoring.findViewById(R.id.rec_title)).getText().toString());
        tailoring.findViewById(R.id.rec_more_btn).performClick();
        RecGoodslistActivity more = next(shop, RecGoodslistActivity.class);
        ListView list = ((PullToRefreshListView) more.findViewById(R.id.listview)).getRefreshableView();
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Only data rows are counted, leaving headers and footers out.
        assertEquals(2, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount()); // suit and scarf
        // The second item of the section; the follow row checked below names goods 4.
        click(list, list.getHeaderViewsCount() + 1);
        GoodsActivity goods = next(more, GoodsActivity.class);
        Backend.waitFor(() -> text(goods, R.id.buy_text).equals("加入购物车"));
        goods.findViewById(R.id.follow_layout).performClick();
        // Following the goods stores a follow row for user 1, type 5 and object 4.
        Backend.waitFor(() -> server.store().get("follow", "user_id", "1", "type", "5", "obj_id", "4") != null);
    }

    @Test
    public void aFilledCartShowsItsBadgeOnTheShopHeaderAndTheGoodsPage() {
        // Alice's seed holds one cart line, so the badge is expected on both screens without
        // adding anything.
        DFHomeActicity home = home("1", "seed-token-alice"); // one line in the cart
        tapRow(home, 4);
        PurchaseActivity shop = next(home, PurchaseActivity.class);
        ListView recs = ((PullToRefreshListView) shop.findViewById(R.id.home_page_list_view)).getRefreshableView();
        Backend.waitFor(() -> recs.getCount() > recs.getHeaderViewsCount() + recs.getFooterViewsCount());
        badgeShown(shop.findViewById(R.id.header_cart_badge));
        click(row(recs, recs.getHeaderViewsCount()).findViewById(R.id.rec_goods_list), 0);
        GoodsActivity goods = next(shop, GoodsActivity.class);
        Backend.waitFor(() -> text(goods, R.id.buy_text).equals("加入购物车"));
        badgeShown(goods.findViewById(R.id.cart_badge));
    }

    @Test
    public void theShopHeaderAndTheGoodsPageShowTheirButtonsAndBackLeavesEach() {
        DFHomeActicity home = home("1", "seed-token-alice");
        tapRow(home, 4);
        PurchaseActivity shop = next(home, PurchaseActivity.class);
        ListView recs = ((PullToRefreshListView) shop.findViewById(R.id.home_page_list_view)).getRefreshableView();
        Backend.waitFor(() -> recs.getCount() > recs.getHeaderViewsCount() + recs.getFooterViewsCount());
        click(row(recs, recs.getHeaderViewsCount()).findViewById(R.id.rec_goods_list), 0);
        GoodsActivity goods = next(shop, GoodsActivity.class);
        Backend.waitFor(() -> text(goods, R.id.buy_text).equals("加入购物车"));
        // Each of the three header buttons of the goods page must be drawn and laid out.
        for (int id : new int[] {R.id.back_button, R.id.share_button, R.id.chat_button}) {
            buttonShown(goods.findViewById(id));
        }
        goods.findViewById(R.id.back_button).performClick();
        // Back finishes the goods page at once; no result is awaited.
        assertTrue(goods.isFinishing());
        buttonShown(shop.findViewById(R.id.header_back_btn));
        shop.findViewById(R.id.header_back_btn).performClick();
        assertTrue(shop.isFinishing());
    }

    /** A button the user can see and tap: it draws something and has room on screen. */
    static void buttonShown(ImageView button) {
        assertEquals(View.VISIBLE, button.getVisibility());
        // A drawable with no intrinsic width would draw nothing even when visible.
        assertTrue(button.getDrawable().getIntrinsicWidth() > 0);
        // A zero width or height after layout leaves nothing to tap.
        assertTrue(button.getWidth() > 0 && button.getHeight() > 0);
    }

    private static void badgeShown(ImageView badge) {
        // Only visibility and a drawable are checked here; unlike buttonShown, no laid-out size is
        // required.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(badge.getDrawable().getIntrinsicWidth() > 0);
    }

    @Test
    public void orderFormRefusesMissingReceiverOrContactAndTooSmallCoupon() {
        SubmitOrderActivity submit = orderForm();
        // With neither receiver nor contact chosen, the receiver is the first thing refused.
        submit.findViewById(R.id.order_confirm_submit_tv).performClick();
        assertEquals("请完善收货人信息", ShadowToast.getTextOfLatestToast());
        chooseFirst(submit, 1);
        // With a receiver but no contact, the contact is refused next.
        submit.findViewById(R.id.order_confirm_submit_tv).performClick();
        assertEquals("请完善联系人信息", ShadowToast.getTextOfLatestToast());

        ListView form = submit.findViewById(R.id.order_confirm_listview);
        row(form, form.getHeaderViewsCount() + 4).findViewById(R.id.body_layout).performClick();
        MyCouponActivity coupons = next(submit, MyCouponActivity.class);
        ListView couponList = coupons.findViewById(R.id.list_view);
        Backend.waitFor(() -> couponList.getCount() == 2);
        // The same coupon as in the full order test; with only the seeded line selected the
        // purchase is below the coupon's 300 minimum, so it is refused.
        click(couponList, 1);
        assertEquals("购买不满300元，不能使用", ShadowToast.getTextOfLatestToast());
        // The refused coupon leaves the coupon screen open rather than returning a choice.
        assertTrue(!coupons.isFinishing());
        // Still the two seeded orders: none of the refused attempts created one.
        assertEquals(2, server.store().t("order").size());
    }

    /** Alice's order form for her one cart line, selected and checked out. */
    private SubmitOrderActivity orderForm() {
        home("1", "seed-token-alice");
        ShopCartActivity cart = cart(1);
        ListView lines = cart.findViewById(R.id.shopCartListView);
        // Selects the cart's only line so that checkout has something to send.
        row(lines, 0).findViewById(R.id.list_item_shop_add_btn).performClick();
        cart.findViewById(R.id.shopcart_checkout_btn).performClick();
        return next(cart, SubmitOrderActivity.class);
    }

    @Test
    public void submitIsDisabledWhileTheOrderIsSentSoADoubleTapMakesOneOrder() {
        SubmitOrderActivity submit = orderForm();
        chooseFirst(submit, 1);
        chooseFirst(submit, 2);
        View button = submit.findViewById(R.id.order_confirm_submit_tv);
        button.performClick();
        // The button is disabled right after the tap, before the server answers, so a second tap
        // cannot send a second order.
        assertFalse(button.isEnabled()); // a second tap before the answer does nothing
        Backend.waitFor(submit::isFinishing);
        // Exactly one order added to the two seeded ones.
        assertEquals(3, server.store().t("order").size());
    }

    @Test
    public void checkoutStopsSoldOutLinesButNotPreorders() {
        home("1", "seed-token-alice");
        ((Store.Row) server.store().get("goods", "goods_id", "4").get("stock")).set("F", "0");
        // Adds a second cart line for two of goods 3 in size 50, the preorder, placed before the
        // cart loads so it is fetched with it.
        server.store().add("cart", "item_id", Store.row("user_id", "1", "goods_id", "3", "size", "50", "num", "2", "ctime", "1"));
        ShopCartActivity cart = cart(2);
        ListView lines = cart.findViewById(R.id.shopCartListView);
        // The sold-out line shows its stock notice; the preorder line hides its stock area
        // entirely.
        assertEquals("很遗憾，该尺码已售完", ((TextView) row(lines, 0).findViewById(R.id.item_stock)).getText().toString());
        assertEquals(View.GONE, row(lines, 1).findViewById(R.id.rl_itemcart_stock).getVisibility());

        cart.findViewById(R.id.shopcart_select_all).performClick();
        cart.findViewById(R.id.shopcart_checkout_btn).performClick();
        // With every line selected, checkout is refused and no screen is started.
        assertEquals("选择的商品已售罄或库存不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());

        // Tapping the sold-out line's select button again deselects it.
        row(lines, 0).findViewById(R.id.list_item_shop_add_btn).performClick(); // keep only the preorder suit
        cart.findViewById(R.id.shopcart_checkout_btn).performClick();
        SubmitOrderActivity submit = next(cart, SubmitOrderActivity.class);
        ListView form = submit.findViewById(R.id.order_confirm_listview);
        // Two of the preorder suit give 5998.00, that is 2999.00 each, in form row 6.
        assertEquals("¥5998.00", ((TextView) row(form, form.getHeaderViewsCount() + 6).findViewById(R.id.order_additional_value_tv)).getText().toString());
    }

    @Test
    public void vipPayButtonLeavesTheUserUnpaid() {
        DFHomeActicity home = home("1", "seed-token-alice");
        // Row id 9 shows the unlock dialog fragment rather than starting a screen.
        tapRow(home, 9);
        Backend.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("unlock") != null);
        DialogFragment unlock = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("unlock");
        // The fragment's view exists only after it has been created, so the wait comes before
        // looking up its pay button.
        Backend.waitFor(() -> unlock.getView() != null);
        unlock.getView().findViewById(R.id.pay_button).performClick();
        Backend.waitFor(() -> "请安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        Store.Row prepay = server.store().get("prepay", "user_id", "1");
        // The pay request is recorded on the server as a yearly VIP prepay of 168.00.
        assertEquals("vip_year", prepay.s("type"));
        assertEquals("168.00", prepay.s("amount"));
        // No payment completed, so neither the server nor the local user turns VIP, and the dialog
        // stays shown.
        assertEquals("0", server.store().get("user", "user_id", "1").s("is_vip"));
        assertEquals(0, User.getCurrentUser().getIs_vip());
        assertTrue(unlock.isAdded());
    }

    @Test
    public void payResultsReachTheScreensThatWaitForThem() {
        DFHomeActicity home = home("1", "seed-token-alice");
        PayResp resp = new PayResp();
        // WeChat SDK codes: -2 is a user cancel, -1 a general error and 0 success.
        resp.errCode = -2;
        // The pay entry screen acts on the user action, so it is set again before each response.
        User.getCurrentUser().setUser_action(GlobalData.USER_ACTION_VIP); // set when the pay request went to WeChat
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
        resp.errCode = -1;
        User.getCurrentUser().setUser_action(GlobalData.USER_ACTION_VIP);
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
        assertEquals("支付发生错误！", ShadowToast.getTextOfLatestToast());
        // Neither failure makes the home screen start anything.
        assertNull(shadowOf(home).getNextStartedActivity());

        resp.errCode = 0;
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        User.getCurrentUser().setUser_action(GlobalData.USER_ACTION_VIP);
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        // peekNextStartedActivity leaves the intent in the queue, so next() below can still take
        // it.
        Backend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        ThankYouActivity thanks = next(home, ThankYouActivity.class);
        assertEquals(thanks.getString(R.string.vip_start_success), text(thanks, R.id.title_tv));
    }

    @Test
    public void couponCodesAreExchangedOnlyOnce() {
        DFHomeActicity home = home("1", "seed-token-alice");
        tapRow(home, 7);
        MyCouponActivity coupons = next(home, MyCouponActivity.class);
        ListView list = coupons.findViewById(R.id.list_view);
        Backend.waitFor(() -> list.getCount() == 2);
        EditText code = coupons.findViewById(R.id.code_edit);
        // Pairs of code typed and toast expected: unknown, expired, already used, a fresh code,
        // then the same fresh code in lower case, which is expected to count as already exchanged.
        String[][] cases = {{"NOPE", coupons.getString(R.string.coupon_code_not_exist)}, {"OLD5", coupons.getString(R.string.coupon_code_expired)},
                {"USED20", coupons.getString(R.string.coupon_code_exchanged)}, {"WELCOME10", "兑换成功！"}, {"welcome10", coupons.getString(R.string.coupon_code_exchanged)}};
        for (String[] c : cases) {
            code.setText(c[0]);
            // Clears earlier toasts so the wait below sees only the toast of this click.
            ShadowToast.reset();
            coupons.findViewById(R.id.exchange_view).performClick();
            Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // The exchanged code adds a third coupon to the list, and the server now assigns it to
        // user 1.
        Backend.waitFor(() -> list.getCount() == 3);
        assertEquals("1", server.store().get("coupon", "code", "WELCOME10").s("user_id"));
    }

    @Test
    public void myOrdersCancelAnUnpaidOrderAndConfirmReceipt() {
        // Set before sign-in so that the order list loads order 1 as unpaid.
        server.store().get("order", "order_id", "1").set("order_status", "WAIT_PAY");
        DFHomeActicity home = home("1", "seed-token-alice");
        tapRow(home, 5);
        MyOrderActivity mine = next(home, MyOrderActivity.class);
        ListView orders = mine.findViewById(R.id.lvOrderList);
        Backend.waitFor(() -> orders.getCount() == 2);

        row(orders, 0).findViewById(R.id.order_cancelorder).performClick();
        positive();
        // The cancel-reason popup is kept in a private field of the screen and is read by
        // reflection.
        PopupWindow reasons = ReflectionHelpers.getField(mine, "cancelPopup");
        reasons.getContentView().findViewById(R.id.reason_not_bought).performClick();
        // The cancel button disappears once the server has cancelled the order.
        Backend.waitFor(() -> row(orders, 0).findViewById(R.id.order_cancelorder).getVisibility() == View.GONE);
        Store.Row unpaid = server.store().get("order", "order_id", "1");
        assertEquals("FINISHED_CANCELED", unpaid.s("order_status"));
        // The reason tapped is stored as "1".
        assertEquals("1", unpaid.s("reason"));
        // Cancelling returns the order's items to stock, leaving four of size S.
        assertEquals(4, ((Store.Row) server.store().get("goods", "goods_id", "1").get("stock")).n("S")); // 2 back in stock

        // The second order is still awaiting receipt; confirming it makes it FINISHED_OK.
        row(orders, 1).findViewById(R.id.order_confirmreceipt).performClick();
        positive();
        Backend.waitFor(() -> row(orders, 1).findViewById(R.id.order_confirmreceipt).getVisibility() == View.GONE);
        assertEquals("FINISHED_OK", server.store().get("order", "order_id", "2").s("order_status"));
    }

    @Test
    public void inviteLinkIsTheUsersInvitePage() throws Exception {
        DFHomeActicity home = home("1", "seed-token-alice");
        tapRow(home, 10);
        InviteFriendActivity invite = next(home, InviteFriendActivity.class);
        invite.findViewById(R.id.copy_button).performClick();
        assertEquals(invite.getString(R.string.copy_link_success), ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is read back from the clipboard, then fetched so its page text can be
        // checked.
        String url = clip.getPrimaryClip().getItemAt(0).getText().toString();
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Alice invites you"));
        }
    }
}
