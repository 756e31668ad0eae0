/*
 * Shows the signed-in user's shopping cart, loaded from the server, in a list with a running total
 * of the ticked rows. The screen has two modes. In "normal" mode, tapping a row opens the goods
 * page and the bottom button checks out. In "edit" mode, rows show a quantity stepper and a size
 * popup, and the bottom button deletes. Tick state lives in checkedMap, keyed by list position;
 * the adapter, the click listener and every total calculation share it. Every request goes through
 * RequestHelper wrapped in MainThreadCallback, and its handler parses a JSONResult with Gson and
 * acts only when code is 0. Checkout starts SubmitOrderActivity with request 0; an order id in its
 * result reloads the cart and opens OrderInfoActivity with request 1.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.GoodsInfo;
import com.cysavik.model.JSONResult;
import com.cysavik.model.ShopCart;
import com.cysavik.model.User;
import com.cysavik.views.AmountView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import app.common.ApiUrls;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.text.StyledTextBuilder;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * All cart state sits in fields of this activity, and the inner listener and adapter classes read
 * and write them directly. Changing one field can therefore affect the list binding, the total and
 * the request handlers at once.
 */
public class ShopCartActivity extends AppCompatActivity {

    private ImageButton backButton;
    private Button editButton;
    private TextView titleText;
    private ListView listView;
    private TextView totalLabel, totalPriceText;
    private TextView checkoutButton;

    /**
     * Replaced on each successful loadCart and stays null until the first response. This is why
     * the select-all handler, the edit toggle and getCount check it for null.
     */
    private List<ShopCart> cartList;

    private CartAdapter adapter;
    /**
     * Keyed by row position, not by item id. The CartAdapter constructor assigns a new empty map,
     * so every reload clears all ticks. Loops that unbox checkedMap.get(i) directly need an entry
     * for every index they visit, which refreshChecked provides.
     */
    private HashMap<Integer, Boolean> checkedMap = new HashMap<>();
    /**
     * Rebuilt from checkedMap on each press of the bottom button. The delete dialog's confirm
     * handler and its response handler read it later.
     */
    private List<String> selectedItemIds = new ArrayList<>();

    /**
     * Only the select-all handler and loadCart change this flag. Ticking single rows leaves it as
     * it is, so the next select-all press flips whatever value it last held.
     */
    private Boolean allChecked = false;
    /**
     * Always prints two decimals, so 12.5 becomes "12.50" and 0 becomes "0.00". DecimalFormat
     * rounds half-even by default.
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * Running sum of charged price × num over the ticked rows. Row ticks add or subtract from it,
     * deletion subtracts the removed rows, and select-all and leaving edit mode recompute it from
     * scratch. It is formatted into totalPriceText after each change.
     */
    private Double totalPrice = 0.0;

    /**
     * Every request builder in this class overwrites these two fields just before enqueueing, so
     * they only ever hold the latest request.
     */
    private Request httpRequest;
    private RequestBody requestParams;

    /**
     * Reused for every navigation from this screen, including the item click, checkout and the
     * order page.
     */
    Intent intent;

    ShopCartClickListener clickListener = new ShopCartClickListener();

    private RadioButton selectAllBox;

    /**
     * Holds either "normal" or "edit" and is compared with equals. getView reads it to pick the
     * row layout, so any change must be followed by notifyDataSetChanged for the rows to redraw.
     */
    private String mode = "normal";

    // 编辑
    private PopupWindow popupWindow;
    /**
     * Views of the single popup inflated by initPopup. Every row tap in edit mode refills them.
     */
    private TextView popupTitleText;
    private TextView popupPriceText;
    private TextView popupSizeLabel;
    private TextView popupConfirmButton;
    private ImageView popupImage;
    private TableLayout sizeTable;
    private ImageButton popupCloseButton;
    private AmountView amountView;
    /**
     * Tag index of the size cell tapped most recently in the popup.
     */
    int selectedSizeIndex;
    /**
     * Sizes split on commas from the goods response. Reset to an empty array on each popup load.
     */
    String[] sizeOptions;
    /**
     * Cells built for the popup currently shown. The cell click handler walks this list to
     * highlight one cell and reset the rest.
     */
    ArrayList<TextView> sizeViews = new ArrayList<>();
    /**
     * Size sent by the popup's save request. It is preset to the row's size when the popup opens,
     * then overwritten when a matching cell is built or a cell is tapped.
     */
    private String selectedSize = "";
    /**
     * Goods details from the latest popup response, used to fill the popup's name, price and
     * image.
     */
    GoodsInfo goodsInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_cart);

        initViews();
        initPopup();
        loadCart();
        setListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadCart();
    }

    /**
     * Posts an empty form to sale_shopcart. On code 0 with data, it replaces cartList, builds a
     * fresh adapter, zeroes the total and clears select-all. An empty body, a non-zero code or a
     * failure leaves the screen unchanged.
     */
    private void loadCart() {
        requestParams = new FormBody.Builder().build();
        httpRequest = new Request.Builder().post(requestParams).url(ApiUrls.buildV5Url("sale_shopcart")).build();

        RequestHelper.enqueueRequest(httpRequest, new MainThreadCallback(new ResultCallback() {
            public void handleSuccess(String resultJson) {
                if (! StringUtils.isEmpty(resultJson)) {
                    // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                    // ShopCart objects in the list rather than plain maps.
                    Type t = new TypeToken<JSONResult<List<ShopCart>>>(){}.getType();
                    JSONResult<List<ShopCart>> result = new Gson().fromJson(resultJson, t);
                    if (result.code == 0 && result.data != null) {
                        cartList = result.data;
                        // A new adapter is built instead of calling notify because its constructor
                        // resets checkedMap and fills false for every row. The zeroed total on the
                        // following lines matches those cleared ticks.
                        adapter = new CartAdapter(ShopCartActivity.this);
                        listView.setAdapter(adapter);
                        totalPrice = 0.0;
                        allChecked = false;
                        selectAllBox.setChecked(false);
                        totalPriceText.setText(priceFormat.format(totalPrice) + "元");
                    }
                }
            }

            // Failures are ignored; the previous list, if any, stays on screen.
            public void handleFailure(String resultJson) {
            }

            // Casts the callback payload to String before passing it on; the shown code does no
            // type check.
            @Override
            public void onReqFailed(Object o) {
                handleFailure((String) o);
            }

            @Override
            public void onReqSuccess(Object o) {
                handleSuccess((String) o);
            }
        }));
    }

    /**
     * Inflates the popup once; every edit-mode row tap reuses it. It fills the whole window and is
     * focusable, so it takes input focus while shown.
     */
    private void initPopup() {
        View popupLayout = getLayoutInflater().inflate(R.layout.popup_cart, null, false);
        popupWindow = new PopupWindow(popupLayout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);

        popupTitleText = (TextView) popupLayout.findViewById(R.id.popup_goods_name);
        popupPriceText = (TextView) popupLayout.findViewById(R.id.popup_goods_price);
        popupSizeLabel = (TextView) popupLayout.findViewById(R.id.popup_goods_size_label);
        popupConfirmButton = (TextView) popupLayout.findViewById(R.id.popup_goods_btn_ok);
        popupImage = (ImageView) popupLayout.findViewById(R.id.popup_goods_image);
        sizeTable = (TableLayout) popupLayout.findViewById(R.id.popup_goods_size);
        popupCloseButton = (ImageButton) popupLayout.findViewById(R.id.popup_goods_close);
        amountView = (AmountView)popupLayout.findViewById(R.id.popup_goods_amount);

        // Fixed label shown above the popup's quantity stepper; it is hidden when the goods has no
        // sizes to offer.
        popupSizeLabel.setText("购买数量");
    }

    /**
     * Binds the toolbar, list and bottom bar and sets their fixed texts. Before the first load,
     * the total reads "0.00元".
     */
    private void initViews() {
        backButton = (ImageButton)findViewById(R.id.sharedInfoBackButton);
        titleText = (TextView)findViewById(R.id.infoTitle);
        editButton = (Button)findViewById(R.id.btn_cart_edit);
        listView = (ListView)findViewById((R.id.shopCartListView));
        totalLabel = (TextView)findViewById(R.id.shopcart_total);
        totalPriceText = (TextView)findViewById(R.id.shopcart_total_price);
        checkoutButton = (TextView)findViewById(R.id.shopcart_checkout_btn);
        selectAllBox = (RadioButton) findViewById(R.id.shopcart_select_all);

        // TextView.setTextSize(float) takes scaled pixels (sp).
        titleText.setTextSize(17);
        titleText.setText("购物车");
        editButton.setText("编辑");
        editButton.setTextSize(16);
        totalLabel.setText("合计：");
        totalPriceText.setText(priceFormat.format(totalPrice) + "元");
        checkoutButton.setText("结算");
    }

    /**
     * One shared ShopCartClickListener handles all bottom-bar and toolbar buttons and dispatches
     * on view id.
     */
    private void setListener() {
        selectAllBox.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        checkoutButton.setOnClickListener(clickListener);
        popupCloseButton.setOnClickListener(clickListener);

        // This runs only from onCreate, where mode is still "normal". The item click listener is
        // therefore always installed and stays set after switching to edit mode.
        if (mode.equals("normal")) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // CartAdapter.getItemId returns the position, so id here equals the row index
                    // into cartList.
                    int itemPos = (int)id;
                    if (itemPos >= 0) {
                        intent = new Intent(ShopCartActivity.this, GoodsActivity.class);
                        intent.putExtra("goods_id", cartList.get(itemPos).getGoods_id());
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            String orderId = data.getStringExtra("order_id");
            // An OK result from checkout needs an order_id extra. An empty id leaves the cart and
            // total as they are.
            if (! orderId.equals("")) {
                // Zeroes the total at once; loadCart zeroes it again only if its response
                // succeeds.
                totalPrice = 0.0;
                totalPriceText.setText(priceFormat.format(totalPrice) + "元");

                loadCart();

                // Opens the new order with a simple extra of 0 under request 1, so an OK result
                // from it reloads the cart in the branch below.
                intent = new Intent(this, OrderInfoActivity.class);
                intent.putExtra("order_id", orderId);
                intent.putExtra("simple", 0);
                startActivityForResult(intent, 1);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            loadCart();
        }
    }

    /**
     * Handles every button bound in setListener. Each case changes shared activity state and then
     * refreshes the views that show it.
     */
    private class ShopCartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.shopcart_select_all: // 全选
                    // Flips allChecked, writes that value for every row and recomputes the total
                    // from zero. Checking all sums charged price × num; clearing leaves it at 0.
                    // Example: rows at 10.00 × 2 and, for a VIP user, a VIP price of 8.00 × 1 give
                    // 20 + 8 = 28, shown as "28.00元".
                    if (cartList != null) {
                        totalPrice = 0.0;

                        if (allChecked) {
                            allChecked = false;
                        } else {
                            allChecked = true;
                        }

                        for (int i = 0; i < cartList.size(); i++) {
                            adapter.setChecked(i, allChecked);
                            if (allChecked) {
                                String price = cartList.get(i).getVip_price();
                                // Same charged-price rule as the adapter uses. It falls back to
                                // the regular price when there is no user, the user is not VIP, or
                                // the VIP price is empty or not above zero. A VIP price of "0"
                                // therefore charges the regular price.
                                if (User.getCurrentUser() == null || User.getCurrentUser().getIs_vip() <= 0
                                        || StringUtils.isEmpty(price) || !(Double.valueOf(price)>0)) {
                                    price = cartList.get(i).getPrice();
                                }
                                totalPrice += Double.parseDouble(price)* Double.parseDouble(cartList.get(i).getNum());
                            }
                        }
                        // Clicking a checked RadioButton does not uncheck it, so its state is set
                        // here from allChecked.
                        selectAllBox.setChecked(allChecked);

                        totalPriceText.setText(priceFormat.format(totalPrice) + "元");
                        // Rebinding makes each row's checkbox read its new value from checkedMap.
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.sharedInfoBackButton: // 返回
                    finish();
                    break;
                case R.id.btn_cart_edit: // 编辑
                    // Entering edit mode hides the total and turns the bottom button into a delete
                    // button with a pink background.
                    if (mode.equals("normal")) {
                        mode = "edit";
                        editButton.setText("完成");
                        totalLabel.setVisibility(View.GONE);
                        totalPriceText.setVisibility(View.GONE);
                        checkoutButton.setText("删除");
                        checkoutButton.setBackgroundColor(Color.parseColor("#FA4B83"));
                    } else {
                        mode = "normal";
                        editButton.setText("编辑");
                        totalLabel.setVisibility(View.VISIBLE);
                        totalPriceText.setVisibility(View.VISIBLE);

                        // 重新计算总价格（不经编辑删除状态下）
                        if (cartList != null) {
                            // Quantity edits made in edit mode change num without touching
                            // totalPrice, so leaving edit mode recomputes the sum over ticked rows
                            // with the current nums.
                            totalPrice = 0.0;
                            for (int i = 0; i < cartList.size(); i++) {
                                String price = cartList.get(i).getVip_price();
                                if (User.getCurrentUser() == null || User.getCurrentUser().getIs_vip() <= 0
                                        || StringUtils.isEmpty(price) || !(Double.valueOf(price)>0)) {
                                    price = cartList.get(i).getPrice();
                                }
                                // Unboxes directly, so every index below cartList.size() must have
                                // an entry in checkedMap.
                                if (checkedMap.get(i)) {
                                    totalPrice += Double.parseDouble(price)* Double.parseDouble(cartList.get(i).getNum());
                                }
                            }

                            totalPriceText.setText(priceFormat.format(totalPrice) + "元");
                        }

                        checkoutButton.setText("结算");
                        checkoutButton.setBackgroundColor(ContextCompat.getColor(ShopCartActivity.this, R.color.colorAccent));
                    }

                    // adapter is null until the first successful load; toggling before then
                    // changes only the bar.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.shopcart_checkout_btn: // 结算 ｜ 删除
                    // 读取选中的商品
                    selectedItemIds.clear();
                    if (checkedMap != null) {
                        // Collects the item id of each ticked position. The order follows HashMap
                        // iteration, not list order; the delete request gets the ids in that
                        // order.
                        for (Map.Entry<Integer, Boolean> entry : checkedMap.entrySet()) {
                            if (entry.getValue() != null && entry.getValue()) {
                                selectedItemIds.add(cartList.get(entry.getKey()).getItem_id());
                            }
                        }
                    }

                    // With nothing ticked, only a toast is shown and no request is made.
                    if (selectedItemIds.size() <= 0) {
                        ToastUtils.show(ShopCartActivity.this, "请选择商品哦");
                    } else {
                        if (mode.equals("normal")) {
                            // 结算
                            for (int i = 0; i < checkedMap.size(); i++) {
                                if (checkedMap.get(i) && !cartList.get(i).getSale_mode().equals("PREORDER") &&
                                        (
                                            Integer.parseInt(cartList.get(i).getAmount()) <= 0 ||
                                            Integer.parseInt(cartList.get(i).getNum()) > Integer.parseInt(cartList.get(i).getAmount())
                                        )
                                ) {
                                    ToastUtils.show(ShopCartActivity.this, "选择的商品已售罄或库存不足");
                                    return;
                                }
                            }

                            // Counts ticked rows first so the array below has exactly one slot per
                            // ticked row.
                            int selectedCheckedNum = 0;
                            for (int i = 0; i < checkedMap.size(); i++) {
                                if (checkedMap.get(i)) {
                                    selectedCheckedNum += 1;
                                }
                            }

                            // Fills the array with new ShopCart objects that copy a fixed set of
                            // fields from each ticked row, in list order.
                            ShopCart[] shopCarts = new ShopCart[selectedCheckedNum];
                            int key = 0;

                            for (int i = 0; i < checkedMap.size(); i++) {
                                if (checkedMap.get(i)) {
                                    shopCarts[key] = new ShopCart();
                                    shopCarts[key].setItem_id(cartList.get(i).getItem_id());
                                    shopCarts[key].setGoods_id(cartList.get(i).getGoods_id());
                                    shopCarts[key].setNum(cartList.get(i).getNum());
                                    shopCarts[key].setSize(cartList.get(i).getSize());
                                    shopCarts[key].setAmount(cartList.get(i).getAmount());
                                    shopCarts[key].setFlag(cartList.get(i).getFlag());
                                    shopCarts[key].setName(cartList.get(i).getName());
                                    shopCarts[key].setPrice(cartList.get(i).getPrice());
                                    shopCarts[key].setSale_mode(cartList.get(i).getSale_mode());
                                    shopCarts[key].setThumb(cartList.get(i).getThumb());
                                    shopCarts[key].setVip_price(cartList.get(i).getVip_price());

                                    key = key + 1;
                                }
                            }

                            intent = new Intent(ShopCartActivity.this, SubmitOrderActivity.class);
                            // Request code 0 routes the result to the order branch of
                            // onActivityResult.
                            intent.putExtra("submitgoods", shopCarts);
                            startActivityForResult(intent, 0);
                        } else if (mode.equals("edit")) {
                            // 删除
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShopCartActivity.this);
                            dialogBuilder.setTitle("提示");
                            dialogBuilder.setMessage("确定要删除选择的商品吗？");
                            dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Joins the selected ids with commas and no trailing
                                    // separator. For example, ["12", "15"] becomes "12,15".
                                    final StringBuilder sb = new StringBuilder();
                                    for (int i = 0; i < selectedItemIds.size(); i++) {
                                        if (i == selectedItemIds.size() - 1) {
                                            sb.append(selectedItemIds.get(i));
                                        } else {
                                            sb.append(selectedItemIds.get(i));
                                            sb.append(",");
                                        }
                                    }

                                    // 删除位置List
                                    final List<String> removablePosList = new ArrayList<>();
                                    final List<Integer> removableCartInfoList = new ArrayList<>();
                                    final List<String> removableSelectedList = new ArrayList<>();

                                    requestParams = new FormBody.Builder().add("item_ids",sb.toString()).build();
                                    httpRequest = new Request.Builder().post(requestParams).url(ApiUrls.buildV5Url("sale_shopcart_remove")).build();
                                    RequestHelper.enqueueRequest(httpRequest, new MainThreadCallback(new ResultCallback() {
                                        public void handleSuccess(String resultJson) {
                                            if (!StringUtils.isEmpty(resultJson)) {
                                                try {
                                                    // Parsed with the raw JSONResult type, since only
                                                    // code is read from the response.
                                                    Type t = new TypeToken<JSONResult>(){}.getType();
                                                    JSONResult<List<ShopCart>> result = new Gson().fromJson(resultJson, t);

                                                    if (result != null && result.code == 0) {
                                                        // listItem的位置集
                                                        for (int i = 0; i < cartList.size(); i++) {
                                                            for (int j = 0; j < selectedItemIds.size(); j++) {
                                                                if (selectedItemIds.get(j).equals(cartList.get(i).getItem_id())) {
                                                                    // 重新计算总价格（编辑删除状态下）
                                                                    String price = cartList.get(i).getVip_price();
                                                                    if (User.getCurrentUser() == null || User.getCurrentUser().getIs_vip() <= 0
                                                                            || StringUtils.isEmpty(price) || !(Double.valueOf(price)>0)) {
                                                                            price = cartList.get(i).getPrice();
                                                                    }
                                                                    totalPrice -= Double.parseDouble(price)* Double.parseDouble(cartList.get(i).getNum());

                                                                    // 删除位置集合
                                                                    removablePosList.add(cartList.get(i).getItem_id());
                                                                    // Records the position as it was before any removal.
                                                                    // checkedMap keys still use those old positions at
                                                                    // this point.
                                                                    removableCartInfoList.add(i);
                                                                    removableSelectedList.add(selectedItemIds.get(j));
                                                                }
                                                            }
                                                        }

                                                        // Removal happens only after the collection pass, so
                                                        // the positions gathered above are not shifted by
                                                        // removing rows from the same list.
                                                        for (int i = 0; i < removablePosList.size(); i++) {
                                                            Iterator<ShopCart> iterator = cartList.iterator();
                                                            while (iterator.hasNext()) {
                                                                ShopCart shopCart = iterator.next();
                                                                if (removablePosList.get(i).equals(shopCart.getItem_id())) {
                                                                    iterator.remove();
                                                                }
                                                            }
                                                        }

                                                        // Drops the deleted rows' position keys. Keys of
                                                        // surviving rows keep their old positions until
                                                        // refreshChecked runs.
                                                        for (int i = 0; i < removableCartInfoList.size(); i++) {
                                                            Iterator<Integer> keyIterator = checkedMap.keySet().iterator();
                                                            while (keyIterator.hasNext()) {
                                                                Integer key = keyIterator.next();
                                                                if (key.equals(removableCartInfoList.get(i))) {
                                                                    keyIterator.remove();
                                                                }
                                                            }
                                                        }

                                                        for (int i = 0; i < removableSelectedList.size(); i++) {
                                                            Iterator<String> keyIterator = selectedItemIds.iterator();
                                                            while (keyIterator.hasNext()) {
                                                                String key = keyIterator.next();
                                                                if (removableSelectedList.get(i).equals(key)) {
                                                                    keyIterator.remove();
                                                                }
                                                            }
                                                        }

                                                        totalPriceText.setText(priceFormat.format(totalPrice) + "元");

                                                        // 更新
                                                        if (cartList == null) {
                                                            User.getCurrentUser().setCart_items(0);
                                                        } else {
                                                            User.getCurrentUser().setCart_items(cartList.size());
                                                        }

                                                        Intent saleIntent = new Intent();
                                                        saleIntent.setAction("cn.cysavik.shopcart.UPDATE");
                                                        LocalBroadcastManager.getInstance(ShopCartActivity.this).sendBroadcast(saleIntent);

                                                        // For each index of the shortened list,
                                                        // refreshChecked keeps an existing value or inserts
                                                        // false.
                                                        adapter.refreshChecked();
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                } catch (JsonParseException ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }

                                        public void handleFailure(String resultJson) {
                                        }

                                        @Override
                                        public void onReqFailed(Object o) {
                                            handleFailure((String) o);
                                        }

                                        @Override
                                        public void onReqSuccess(Object o) {
                                            handleSuccess((String) o);
                                        }
                                    }));

                                    // Closes the dialog right after enqueueing, before the
                                    // response arrives.
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog customizeDialog = dialogBuilder.create();
                            customizeDialog.show();
                        }
                    }
                    break;
                // Closes the edit popup without saving anything.
                case R.id.popup_goods_close: // 关闭编辑宝贝popup
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * Binds cart rows and owns the tick helpers. Its constructor replaces the activity's
     * checkedMap, so the adapter and the activity share that one map.
     */
    private class CartAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        /**
         * Scratch fields overwritten on every getView call. The row-body click handler also
         * reassigns currentCart to the tapped row, and the popup callbacks read it.
         */
        private ShopCart currentCart;
        private String price;
        private String vipPrice;

        private ItemCheckListener itemListener;

        public CartAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            checkedMap = new HashMap<>();
            if (cartList != null) {
                refreshChecked();
            }
        }

        /**
         * Requires a non-null cartList. Each position keeps its current value or gets false, so
         * every index from 0 to size - 1 ends up with an entry.
         */
        private void refreshChecked() {
            for (int i = 0; i < cartList.size(); i++) {
                if(isChecked(i)==null){
                    setChecked(i, false);
                }else{
                    setChecked(i, isChecked(i));
                }
            }
        }

        /**
         * Returns null for a position with no entry. Callers either null-check it or run after
         * refreshChecked.
         */
        public Boolean isChecked(int position){
            return checkedMap.get(position);
        }

        public void setChecked(int position, boolean bool){
            checkedMap.put(position, bool);
        }

        @Override
        public int getCount() {
            if (cartList == null) {
                return 0;
            }
            return cartList.size();
        }

        @Override
        public Object getItem(int position) {
            return cartList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, and the item click handler uses it as an index into
            // cartList.
            return position;
        }

        /**
         * Caches the row's child views on the convertView tag, so recycled rows skip findViewById.
         */
        class CartItemHolder {
            RadioButton checkBox;
            Button addButton;
            ImageView thumbImage;
            TextView nameText;
            TextView sizeText;
            TextView priceText;
            TextView numText;
            TextView stockText;
            RelativeLayout stockLayout;

            LinearLayout normalInfoLayout;
            LinearLayout editLayout;
            AmountView amountView;
            TextView editSizeLabel;
            TextView editSizeText;
            RelativeLayout itemLayout;
        }

        private String originalPrice;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CartItemHolder holder;
            if (convertView == null) {
                holder = new CartItemHolder();
                convertView = inflater.inflate(R.layout.list_item_shop_cart, null, true);
                holder.checkBox = (RadioButton) convertView.findViewById(R.id.list_item_shop_select_toggle);
                holder.addButton = (Button) convertView.findViewById(R.id.list_item_shop_add_btn);
                holder.thumbImage = (ImageView) convertView.findViewById(R.id.listItemShopCartImage);
                holder.nameText = (TextView) convertView.findViewById(R.id.listItemShopCartName);
                holder.sizeText = (TextView) convertView.findViewById(R.id.listItemShopCartSize);
                holder.priceText = (TextView) convertView.findViewById(R.id.listItemShopCartPrice);
                holder.numText = (TextView) convertView.findViewById(R.id.listItemShopCartNum);
                holder.stockText = (TextView) convertView.findViewById(R.id.item_stock);
                holder.stockLayout = (RelativeLayout) convertView.findViewById(R.id.rl_itemcart_stock);

                holder.normalInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_itemcart_normal);
                holder.editLayout = (LinearLayout) convertView.findViewById(R.id.ll_itemcart_edit);
                holder.amountView = (AmountView)convertView.findViewById(R.id.shopcart_edit_amount);
                holder.editSizeLabel = (TextView)convertView.findViewById(R.id.shopcart_edit_num);
                holder.editSizeText = (TextView)convertView.findViewById(R.id.shopcart_edit_size);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.ll_itemcart_edit_box);
                convertView.setTag(holder);
            } else {
                holder = (CartItemHolder) convertView.getTag();
            }

            currentCart = cartList.get(position);

            // The image view's tag holds the URL last requested for it, so a recycled row reloads
            // only when the URL changes. On a first bind with an empty thumb, the tag is set but
            // nothing loads.
            if (holder.thumbImage.getTag() == null) {
                holder.thumbImage.setTag(currentCart.getThumb());
                if (! StringUtils.isEmpty(currentCart.getThumb())) {
                    ImageLoader.getInstance().displayImage(currentCart.getThumb(), holder.thumbImage);
                }
            } else if (!holder.thumbImage.getTag().equals(currentCart.getThumb())) {
                holder.thumbImage.setTag(currentCart.getThumb());
                if (! StringUtils.isEmpty(currentCart.getThumb())) {
                    ImageLoader.getInstance().displayImage(currentCart.getThumb(), holder.thumbImage);
                } else {
                    // Cancels any pending load so an image for the previous URL does not appear
                    // after the view is cleared.
                    ImageLoader.getInstance().cancelDisplayTask(holder.thumbImage);
                    holder.thumbImage.setImageDrawable(null);
                }
            }

            // The charged price is the VIP price only for a current VIP user whose VIP price is
            // not empty and parses above zero; otherwise it is the regular price. This value is what
            // ItemCheckListener adds to or removes from the total.
            originalPrice = currentCart.getPrice();
            vipPrice = currentCart.getVip_price();
            if (User.getCurrentUser() != null && User.getCurrentUser().getIs_vip() > 0 && !StringUtils.isEmpty(vipPrice) && Double.valueOf(vipPrice) > 0) {
                price = vipPrice;
            } else {
                price = originalPrice;
            }

            // A new listener is made per bind and captures this row's position, charged price and
            // num at bind time; ticks use those values.
            itemListener = new ItemCheckListener(position, price, currentCart.getNum(), holder.checkBox);
            holder.addButton.setOnClickListener(itemListener);
            // Unboxes the stored tick, so the position needs an entry from refreshChecked.
            holder.checkBox.setChecked(isChecked(position));

            // Shows a stock warning for non-preorder rows whose stock is at or below num. Stock of
            // 0 or less shows the sold-out text, stock equal to num shows the cannot-add-more
            // text, and stock below num shows the buy-less text. Example: amount 2 with num 2
            // shows the second text.
            if (!currentCart.getSale_mode().equals("PREORDER") &&
                    (Integer.parseInt(currentCart.getAmount()) <= Integer.parseInt(currentCart.getNum()))) {
                holder.stockLayout.setVisibility(View.VISIBLE);
                if (Integer.parseInt(currentCart.getAmount()) <= 0) {
                   holder.stockText.setText("很遗憾，该尺码已售完");
                } else {
                    if (Integer.parseInt(currentCart.getAmount()) == Integer.parseInt(currentCart.getNum())) {
                        holder.stockText.setText("库存紧张，不能添加了哦");
                    } else if (Integer.parseInt(currentCart.getAmount()) < Integer.parseInt(currentCart.getNum())) {
                        holder.stockText.setText("库存不够，少买点吧");
                    }
                }
            } else {
                holder.stockLayout.setVisibility(View.GONE);
            }

            // Normal mode shows name, size, price line and quantity. Edit mode swaps in the
            // stepper and the size box.
            if (mode.equals("normal")) {
                holder.normalInfoLayout.setVisibility(View.VISIBLE);
                holder.editLayout.setVisibility(View.GONE);

                holder.nameText.setText(currentCart.getName());
                holder.sizeText.setText("尺寸：" + currentCart.getSize());

                // The price line is the regular price in the accent colour at 14dp. A VIP price
                // above zero follows after three spaces in the vip_price colour. A branch that
                // adds a StrikethroughSpan marks a price that differs from the charged price.
                StyledTextBuilder builder = new StyledTextBuilder();

                if (price == currentCart.getPrice()) {
                    builder.appendWithSpans(Html.fromHtml("&yen") + currentCart.getPrice(),
                        new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.colorAccent)),
                        new AbsoluteSizeSpan(DensityUtils.dpToPixels(this.context, 14))
                    );
                } else {
                    builder.appendWithSpans(Html.fromHtml("&yen") + currentCart.getPrice(),
                        new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.colorAccent)),
                        new AbsoluteSizeSpan(DensityUtils.dpToPixels(this.context, 14)),
                        new StrikethroughSpan()
                    );
                }

                if (! StringUtils.isEmpty(currentCart.getVip_price()) && Double.valueOf(currentCart.getVip_price())>0) {
                    builder.append("   ");
                    if (price == currentCart.getVip_price()) {
                        builder.appendWithSpans(Html.fromHtml("&yen") + currentCart.getVip_price(),
                            new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.vip_price)),
                            new AbsoluteSizeSpan(DensityUtils.dpToPixels(this.context, 14))
                        );
                    } else {
                        builder.appendWithSpans(Html.fromHtml("&yen") + currentCart.getVip_price(),
                            new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.vip_price)),
                            new AbsoluteSizeSpan(DensityUtils.dpToPixels(this.context, 14)),
                            new StrikethroughSpan()
                        );
                    }
                }

                holder.priceText.setText(builder);

                holder.numText.setText("x" + currentCart.getNum());
            } else {
                holder.normalInfoLayout.setVisibility(View.GONE);
                holder.editLayout.setVisibility(View.VISIBLE);

                // Edit rows show quantity and size labels next to the stepper, which starts at the
                // row's num.
                holder.editSizeLabel.setText("数量：");
                holder.editSizeText.setText("尺寸：   " + currentCart.getSize());
                holder.amountView.setText(currentCart.getNum());

                // Sets the stepper's maximum when AmountView asks for it. Non-preorder rows use
                // their stock, or 1 when stock is 0 or less; preorder rows are capped at 100. The
                // stepper is then reset to the row's num.
                holder.amountView.setsListener(new AmountView.OnStorageChangeListener() {
                    @Override
                    public void OnStorageChangeListener() {
                        if (! cartList.get(position).getSale_mode().equals("PREORDER")) {
                            if (Integer.parseInt(cartList.get(position).getAmount()) <= 0) {
                                holder.amountView.setGoods_storage(1);
                            } else {
                                holder.amountView.setGoods_storage(Integer.parseInt(cartList.get(position).getAmount()));
                            }
                        } else {
                            holder.amountView.setGoods_storage(100);
                        }

                        holder.amountView.setAmount(Integer.parseInt(cartList.get(position).getNum()));
                    }
                });

                holder.amountView.setListener(new AmountView.OnAmountChangeListener() {
                    @Override
                    public void onAmountChange(View view, final int amount) {
                        // Every stepper change is sent to the server straight away with the new
                        // num. The row's num is set to the sent amount only when the
                        // response has code 0.
                        requestParams = new FormBody.Builder()
                                .add("size", cartList.get(position).getSize())
                                .add("item_id", cartList.get(position).getItem_id())
                                .add("num", String.valueOf(amount)).build();

                        // position is captured by the callback, so the response updates whichever
                        // row is at that index when it arrives.
                        httpRequest = new Request.Builder().post(requestParams).url(ApiUrls.buildV5Url("sale_shopcart_edit")).build();
                        RequestHelper.enqueueRequest(httpRequest, new MainThreadCallback(new ResultCallback() {
                            public void handleSuccess(String resultJson) {
                                if (! StringUtils.isEmpty(resultJson)) {
                                    try {
                                        Type t = new TypeToken<JSONResult>(){}.getType();
                                        JSONResult result = new Gson().fromJson(resultJson, t);
                                        if (result != null && result.code == 0) {
                                            cartList.get(position).setNum(String.valueOf(amount));
                                            // Redraws with the new num. The total is not changed
                                            // here; it is recomputed when edit mode is left.
                                            adapter.notifyDataSetChanged();
                                        }
                                    } catch (JsonParseException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }

                            public void handleFailure(String resultJson) {
                            }

                            @Override
                            public void onReqFailed(Object o) {
                                handleFailure((String) o);
                            }

                            @Override
                            public void onReqSuccess(Object o) {
                                handleSuccess((String) o);
                            }
                        }));
                    }
                });

                // Tapping the row body loads goods details for the popup, shows the popup at once,
                // and binds its save button to this row.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentCart = cartList.get(position);
                        selectedSize = currentCart.getSize();
                        requestParams = new FormBody.Builder().add("goods_id", currentCart.getGoods_id()).build();

                        httpRequest = new Request.Builder().post(requestParams).url(ApiUrls.buildV5Url("sale_goods")).build();
                        RequestHelper.enqueueRequest(httpRequest, new MainThreadCallback(new ResultCallback() {
                            public void handleSuccess(String resultJson) {
                                if (! StringUtils.isEmpty(resultJson)) {
                                    try {
                                        Type t = new TypeToken<JSONResult<GoodsInfo>>(){}.getType();
                                        JSONResult result = new Gson().fromJson(resultJson, t);
                                        if (result != null && result.code == 0) {
                                            // The rest of this block fills the popup's stepper,
                                            // size grid, name, price and image from the response.
                                            goodsInfo = (GoodsInfo)result.data;

                                            sizeViews = new ArrayList<TextView>();
                                            sizeTable.removeAllViews();

                                            // Sets the popup stepper's maximum to 1 for an
                                            // out-of-stock non-preorder row, and to 100 otherwise.
                                            if (! currentCart.getSale_mode().equals("PREORDER")) {
                                                if (Integer.parseInt(currentCart.getAmount()) <= 0) {
                                                    amountView.setGoods_storage(1);
                                                } else {
                                                    amountView.setGoods_storage(100);
                                                }
                                            } else {
                                                amountView.setGoods_storage(100);
                                            }
                                            amountView.setAmount(Integer.parseInt(currentCart.getNum()));

                                            // Preorder goods offer size_set, other goods offer
                                            // op_sizes. An empty result shows the sold-out text on
                                            // the button and hides the stepper and its label.
                                            String opSizesString = "";
                                            if (goodsInfo.sale_mode.equals("PREORDER")) {
                                                opSizesString = goodsInfo.size_set;
                                            } else {
                                                if (goodsInfo.op_sizes.length() > 0) {
                                                    opSizesString = goodsInfo.op_sizes;
                                                }
                                            }
                                            sizeOptions = new String[0];

                                            if (opSizesString.equals("")) {
                                                popupConfirmButton.setText("已售罄");
                                                popupSizeLabel.setVisibility(View.GONE);
                                                amountView.setVisibility(View.GONE);
                                            } else {
                                                popupConfirmButton.setText("保存修改");
                                                popupSizeLabel.setVisibility(View.VISIBLE);
                                                amountView.setVisibility(View.VISIBLE);

                                                sizeOptions = opSizesString.split(",");
                                                // 尺寸表格
                                                TableRow sizeRow;
                                                // Four cells per row, rounded up. Example: 6 sizes
                                                // gives 6 % 4 = 2, so 6 / 4 + 1 = 2 rows, with cells
                                                // 0–3 in the first and 4–5 in the second.
                                                int totalRows = sizeOptions.length % 4 == 0 ? sizeOptions.length / 4 : sizeOptions.length /4 + 1;
                                                for (int i=0; i<totalRows; i++) {
                                                    sizeRow = new TableRow(ShopCartActivity.this);
                                                    for (int j=i*4; j<i*4+4; j++) {
                                                        if (j < sizeOptions.length) {
                                                            TextView sizeText = new TextView(ShopCartActivity.this);
                                                            // The cell click handler uses this index to find
                                                            // which cell was tapped.
                                                            sizeText.setTag(j); // 每个尺码的索引值
                                                            sizeText.setText(sizeOptions[j]);
                                                            sizeText.setTextSize(15);

                                                            // Preselects the row's current size, so saving
                                                            // without tapping keeps it.
                                                            if (currentCart.getSize().equals(sizeOptions[j])) {
                                                                // 默认选中项
                                                                sizeText.setBackgroundResource(R.drawable.btn_prevails_size_selected);
                                                                sizeText.setTextColor(ContextCompat.getColor(ShopCartActivity.this, R.color.colorAccent));
                                                                selectedSize = sizeOptions[j];
                                                            } else {
                                                                sizeText.setBackgroundResource(R.drawable.btn_prevails_size);
                                                                sizeText.setTextColor(ContextCompat.getColor(ShopCartActivity.this, R.color.textGray));
                                                            }
                                                            // Sizes scale with the integer quotient of
                                                            // screenWidth / 320, in pixels. For 720, the
                                                            // quotient is 2, giving width 96, height 72 and
                                                            // margin 30. For 1080, the quotient is 3, giving
                                                            // 136, 102 and 40.
                                                            sizeText.setWidth(16 + 40 * (CysavikApplication.screenWidth/320));
                                                            sizeText.setHeight(12 + 30 * (CysavikApplication.screenWidth/320));
                                                            sizeText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                                                            // Only the fourth cell of a row loses its right
                                                            // margin; the last cell of a short row keeps it.
                                                            if (j != i * 4 + 3) {
                                                                // 每行最后的尺码没有右边距
                                                                TableRow.LayoutParams params = new TableRow.LayoutParams();
                                                                params.setMargins(0, 0, 10 + 10 * (CysavikApplication.screenWidth/320), 0);
                                                                sizeText.setLayoutParams(params);
                                                            }

                                                            sizeViews.add(sizeText);
                                                            sizeText.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    // Highlights the tapped cell, resets all other
                                                                    // cells, and stores the tapped cell's text as
                                                                    // selectedSize.
                                                                    selectedSizeIndex = (int) view.getTag();
                                                                    for (int k = 0; k < sizeViews.size(); k++) {
                                                                        int currentSizeId = (int) sizeViews.get(k).getTag();
                                                                        if (currentSizeId == selectedSizeIndex) {
                                                                            sizeViews.get(k).setBackgroundResource(R.drawable.btn_prevails_size_selected);
                                                                            sizeViews.get(k).setTextColor(ContextCompat.getColor(ShopCartActivity.this, R.color.colorAccent));
                                                                            selectedSize = sizeViews.get(k).getText().toString();
                                                                        } else {
                                                                            sizeViews.get(k).setBackgroundResource(R.drawable.btn_prevails_size);
                                                                            sizeViews.get(k).setTextColor(ContextCompat.getColor(ShopCartActivity.this, R.color.textGray));
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                            sizeRow.addView(sizeText);
                                                        }
                                                    }
                                                    sizeTable.addView(sizeRow);
                                                }
                                            }

                                            // Sets the popup's name, its bold price line and the
                                            // first cover photo. A VIP price above zero is
                                            // appended with the vip_price_text label.
                                            amountView.setText(currentCart.getNum());
                                            popupTitleText.setText(goodsInfo.name);
                                            popupPriceText.getPaint().setFakeBoldText(true);

                                            StyledTextBuilder builder = new StyledTextBuilder();
                                            builder.appendWithSpans(Html.fromHtml("&yen") + goodsInfo.price,
                                                    new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)),
                                                    new AbsoluteSizeSpan(DensityUtils.spToPixels(context, 14))
                                            );

                                            if (!StringUtils.isEmpty(goodsInfo.vip_price) && Double.valueOf(goodsInfo.vip_price)>0) {
                                                builder.append("    ");
                                                builder.appendWithSpans(getString(R.string.vip_price_text) + Html.fromHtml("&yen") +
                                                         goodsInfo.vip_price,
                                                    new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vip_price)),
                                                    new AbsoluteSizeSpan(DensityUtils.spToPixels(context, 14))
                                                );
                                            }

                                            popupPriceText.setText(builder);
                                            if (! StringUtils.isEmpty(goodsInfo.cover_photos.get(0).thumb)) {
                                                ImageLoader.getInstance().displayImage(goodsInfo.cover_photos.get(0).thumb, popupImage);
                                            }
                                        }
                                    } catch (JsonParseException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }

                            public void handleFailure(String resultJson) {
                            }

                            @Override
                            public void onReqFailed(Object o) {
                                handleFailure((String) o);
                            }

                            @Override
                            public void onReqSuccess(Object o) {
                                handleSuccess((String) o);
                            }
                        }));

                        // The popup opens before the goods response arrives and is filled when the
                        // response comes in.
                        if (popupWindow != null) {
                            popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                        }

                        // Rebound on every row tap, so saving sends the item id of currentCart
                        // with selectedSize and the stepper's text. On code 0, the popup closes
                        // and num and size are written back to that row locally.
                        popupConfirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestParams = new FormBody.Builder()
                                        .add("item_id", currentCart.getItem_id())
                                        .add("size", selectedSize)
                                        .add("num", amountView.getText()).build();

                                httpRequest = new Request.Builder().post(requestParams).url(ApiUrls.buildV5Url("sale_shopcart_edit")).build();
                                RequestHelper.enqueueRequest(httpRequest, new MainThreadCallback(new ResultCallback() {
                                    public void handleSuccess(String resultJson) {
                                        if (! StringUtils.isEmpty(resultJson)) {
                                            Type t = new TypeToken<JSONResult>(){}.getType();
                                            JSONResult result = new Gson().fromJson(resultJson, t);
                                            if (result.code == 0) {
                                                if (popupWindow != null) {
                                                    popupWindow.dismiss();
                                                }

                                                currentCart.setNum(amountView.getText());
                                                currentCart.setSize(selectedSize);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }

                                    public void handleFailure(String resultJson) {
                                    }

                                    @Override
                                    public void onReqFailed(Object o) {
                                        handleFailure((String) o);
                                    }

                                    @Override
                                    public void onReqSuccess(Object o) {
                                        handleSuccess((String) o);
                                    }
                                }));
                            }
                        });
                    }
                });
            }

            return convertView;
        }

        /**
         * Toggles a row's tick from its add button and moves the total by the price × num captured
         * at bind. Example: price "8.00" and num "3" add or subtract 24.00.
         */
        private class ItemCheckListener implements View.OnClickListener {
            private int position;
            private String price;
            private RadioButton checkBox;
            private String num;

            public ItemCheckListener(int position, String price, String num, RadioButton ck) {
                this.position = position;
                this.price = price;
                this.num = num;
                this.checkBox = ck;
            }

            @Override
            public void onClick(View v) {
                boolean checked;
                if (v.getId() == R.id.list_item_shop_add_btn) {
                    // A missing entry counts as unticked, so the first tap always ticks.
                    if (isChecked(position) != null && isChecked(position)) {
                        checked = false;
                        setChecked(position, false);
                    } else {
                        checked = true;
                        setChecked(position, true);
                    }

                    // The add button is what was clicked, so the row's RadioButton is set here to
                    // match the stored tick.
                    checkBox.setChecked(checked);

                    if (checked) {
                        totalPrice += Double.parseDouble(price) * Double.parseDouble(num);
                    } else {
                        totalPrice -= Double.parseDouble(price) * Double.parseDouble(num);
                    }

                    totalPriceText.setText(priceFormat.format(totalPrice) + "元");
                }
            }
        }
    }
}
