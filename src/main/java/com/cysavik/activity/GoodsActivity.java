/*
 * Shows one product's detail screen. The id from the launching intent is posted to the goods
 * endpoint, and the parsed GoodsInfo drives the bottom bar labels, a popup grid of selectable
 * sizes, and a multi-type ListView built by GoodsAdapter. onCreate runs initViews, initPopup,
 * loadGoods and setListener in that order, because the request's success path writes into views
 * and into the size table that the first two create. One shared GoodsClickListener dispatches taps
 * by view id to navigation, follow toggling, chat, the arrival-notice request or the share sheet.
 * Share results return through onActivityResult and the callback methods, and a local broadcast
 * keeps the cart badge current.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.Brand;
import com.cysavik.model.DFMessage;
import com.cysavik.model.GlobalData;
import com.cysavik.model.GoodsInfo;
import com.cysavik.model.JSONResult;
import com.cysavik.model.ShareType;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.common.UiError;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.common.ScreenUtils;
import app.calendar.AppConstants;
import app.calendar.ShareUtils;
import app.calendar.WeiboTokenStore;
import app.ui2.OptionsSheet;

import app.share.ShareCallback;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the share callbacks and DFBroadcastReceiver.ReceiveCallback itself, so
 * Weibo authorization, QQ share results and cart broadcasts all land on this instance. Views are
 * looked up once in initViews and initPopup. goodsInfo stays null until the goods request
 * succeeds, and GoodsAdapter is only constructed after that point.
 */
@SuppressWarnings("deprecation")
public class GoodsActivity extends AppCompatActivity implements ShareCallback, DFBroadcastReceiver.ReceiveCallback {

    /**
     * The parsed product record. It is null until loadGoods succeeds and is only replaced there;
     * the follow toggle changes its followed field in place so the bookmark icon and the next
     * toggle agree.
     */
    GoodsInfo goodsInfo;
    ListView listView;
    /**
     * Assigned only in loadGoods' success path, so the list shows no rows until the product data
     * has arrived and been parsed.
     */
    public GoodsAdapter adapter;

    ImageButton backButton;
    ImageButton shareButton;
    ImageButton chatButton;
    LinearLayout titleBar;
    TextView contactText;
    TextView collectText;
    TextView buyText;
    TextView waitText;
    ImageView collectIcon;
    ImageView cartBadge;
    RelativeLayout chatLayout;
    RelativeLayout followLayout;
    RelativeLayout buyLayout;

    /**
     * formBody and request are shared by loadGoods, the follow toggle and the arrival-notice
     * button. Each path overwrites them, so they hold whatever was built most recently rather than
     * belonging to one request.
     */
    private RequestBody formBody;
    private Request request;

    /**
     * Filled from the "goods_id" intent extra in onCreate. It keys the load request, the follow
     * request, every share target, the Weibo share extras and the chat intent.
     */
    public String goodsId = "";

    /**
     * One intent field is reused by GoodsClickListener for each navigation; each case assigns a
     * fresh Intent before starting it, so nothing carries over between taps.
     */
    Intent intent;
    /**
     * Rebuilt on each chat tap with the counterpart's avatar, id and name, then passed to
     * ChatActivity under the "msg" extra.
     */
    private DFMessage message;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Registered with the LocalBroadcastManager in initViews and unregistered in onDestroy; the
     * two calls must stay paired so the manager does not keep this activity reachable after it is
     * destroyed.
     */
    private DFBroadcastReceiver receiver;
    //for share
    private Bundle shareParams;
    /**
     * Created lazily on the first QQ share and then reused. onActivityResult forwards results to
     * the QQ SDK only once this is non-null.
     */
    private Tencent tencent;

    /**
     * Loaded from WeiboTokenStore in onCreate. If it is still valid, a Weibo share skips
     * authorization. Otherwise onComplete(Oauth2AccessToken) replaces it and saves it again.
     */
    private Oauth2AccessToken weiboToken;

    //for popup
    private PopupWindow sizePopup;
    /**
     * popupNoticeText, popupTitleText, popupNotifyButton, popupCloseButton and sizeTable all come
     * from the inflated popup layout in initPopup, so they are null until that method has run.
     */
    private TextView popupNoticeText;
    private TextView popupTitleText;
    private TextView popupNotifyButton;
    private ImageButton popupCloseButton;
    private TableLayout sizeTable;
    /**
     * Array index of the size cell tapped last; it is stored as the cell's tag and used only to
     * decide which cell gets the highlighted style.
     */
    int selectedSizeIndex;
    /**
     * Built from goodsInfo.size_set in loadGoods. It is an empty array when size_set is "", which
     * yields zero rows in the popup.
     */
    String[] sizes;
    /**
     * Every size cell created in "notice" mode, in creation order. The click handler walks this
     * list to restyle all cells on each tap.
     */
    ArrayList sizeViews = new ArrayList();
    /**
     * Text of the highlighted size cell. The notify button refuses to send while this is still "",
     * which is the state until the user taps a cell.
     */
    private String selectedSize = "";
    public List sizeList = new ArrayList();

    /**
     * A single listener instance serves the title bar, bottom bar, popup buttons and several list
     * rows; it dispatches by the tapped view's id.
     */
    GoodsClickListener clickListener = new GoodsClickListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);

        //for weibo share
        weiboToken = WeiboTokenStore.loadWeiboToken(this);

        // getStringExtra returns null when the extra is absent. The id is read before any setup
        // because the load request and every later handler use it.
        goodsId = getIntent().getStringExtra("goods_id");
        // initViews must run before loadGoods because the success callback writes into the
        // bottom-bar views. initPopup must run before it too, since addSizeRows adds rows to
        // sizeTable. setListener comes last because it also attaches listeners to the popup's
        // buttons.
        initViews();
        initPopup();
        loadGoods();
        setListener();
    }

    /**
     * Posts the product id as form field "goods_id" to the "sale_goods" V5 endpoint and, on
     * success, configures the whole screen from the reply. No other method creates the adapter, so
     * calling this again would rebuild the list from the new data.
     */
    private void loadGoods() {
        formBody = new FormBody.Builder()
                .add("goods_id", goodsId)
                .build();

        request = new Request.Builder()
                .post(formBody)
                .url(ApiUrls.buildV5Url("sale_goods"))
                .build();

        // The request is queued and the method returns at once; every view change below happens
        // later inside the callback, which updates views directly.
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
            @Override
            public void onReqSuccess(Object result) {
                onSuccess((String) result);
            }

            public void onSuccess(String result) {
                if (!StringUtils.isEmpty(result)) {
                    JSONResult<GoodsInfo> jsonResult = null;
                    Gson gson = new Gson();
                    try {
                        // A TypeToken is needed because generic types are erased at runtime;
                        // without it Gson could not know that the data field should be filled as a
                        // GoodsInfo.
                        jsonResult = gson.fromJson(result, new TypeToken<JSONResult<GoodsInfo>>(){}.getType());
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    // On a parse error, a non-zero code or missing data, nothing is changed. The
                    // screen then keeps an empty list and bottom-bar texts with no click handling
                    // for buying.
                    if (jsonResult != null && jsonResult.code == 0 && jsonResult.data != null) {
                        goodsInfo = jsonResult.data;
                        //如果没有联系客服, 默认联系官方客服
                        if (StringUtils.isEmpty(goodsInfo.contact_uid) || goodsInfo.contact_uid.equals("0") || goodsInfo.contact_uid.equals("66")) {
                            // An empty contact_uid, "0" or "66" all count as no dedicated contact.
                            // The chat_layout handler applies the same three-way rule when it
                            // picks whom to message.
                            contactText.setText(R.string.common_contact_cysavik);
                        } else {
                            contactText.setText(R.string.common_contact_brand);
                        }

                        //如果未收藏
                        if (goodsInfo.followed.equals("0")) {
                            // Only the exact string "0" shows the empty bookmark; any other value
                            // shows the tapped one. The follow toggle writes "0" or "1" back into
                            // this field after a successful request.
                            collectIcon.setImageResource(R.drawable.bookmark);
                        } else {
                            collectIcon.setImageResource(R.drawable.bookmark_tapped);
                        }
                        // The label is set to a fixed string here, so it does not change with the
                        // followed state; only the icon does.
                        collectText.setText("收藏");

                        //购物车信息
                        if (User.getCurrentUser().getCart_items() > 0) {
                            // The badge is only ever made visible here, when the current user has
                            // cart items. Hiding it is left to onReceiveBroadcast after a cart
                            // update.
                            cartBadge.setVisibility(View.VISIBLE);
                        }

                        //判断是否已下架，如已下架，购买灰色，否则红色
                        if (Integer.parseInt(goodsInfo.flag) > 0) {
                            // flag is parsed as an integer, so a non-numeric value throws
                            // NumberFormatException inside the callback. A positive value takes
                            // this delisted path: the buy area turns gray, gets no click listener,
                            // and no size cells are built for the popup.
                            buyText.setText("已下架");
                            buyLayout.setBackgroundColor(Color.parseColor("#C2C3C6"));
                        } else{
                            // Live product: the buy area is red, and the size popup and buy action
                            // are prepared below.
                            buyLayout.setBackgroundColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_red));
                            //初始化可选尺码
                            String temp = goodsInfo.size_set;

                            // Starts as an empty array so an empty size_set produces zero rows
                            // instead of splitting "" into one blank size.
                            sizes = new String[0];
                            if (!temp.equals("")) {
                                // For example, "S,M,L,XL,XXL" splits into five sizes.
                                sizes = temp.split(",");
                            }
                            int rows;
                            // Rounds up to whole rows of four. For example, 5 sizes give 5 / 4 + 1
                            // = 2 rows, 8 sizes give exactly 2, and 0 sizes give 0.
                            if (sizes.length % 4 == 0) {rows = sizes.length / 4;} else { rows = sizes.length / 4 + 1;}
                            // The "notice" type is what makes addSizeRows attach click handlers
                            // and add the rows to the popup table.
                            addSizeRows(sizes, rows, "notice");

                            //如果已售罄
                            if (!goodsInfo.sale_mode.equals("PREORDER") && goodsInfo.op_sizes.length() <= 0) {
                                // Sold out means the sale mode is not "PREORDER" and op_sizes is
                                // empty. A preorder item stays purchasable even with no op_sizes,
                                // and falls to the add-to-cart branch.
                                buyText.setText("到货通知");
                                // wait_count is parsed as an integer; the queue line is shown only
                                // for a positive count and otherwise stays in its layout's default
                                // visibility.
                                if (Integer.parseInt(goodsInfo.wait_count) > 0) {
                                    waitText.setText("有" + goodsInfo.wait_count + "人在排队");
                                    waitText.setVisibility(View.VISIBLE);
                                }
                                buyLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A logged-in user gets the size popup; anyone else is
                                        // sent to LoginActivity instead, and no popup is shown.
                                        if (User.getCurrentUser().logined()) {
                                            if (sizePopup != null) {
                                                sizePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                                            }
                                            // This replaces the default notice text set in
                                            // initPopup, and the popup keeps this text for later
                                            // openings on this screen.
                                            popupNoticeText.setText("该商品已售罄，你可以标记到货通知，补货后，你将会收到消息通知");
                                        } else {
                                            Intent intent = new Intent(GoodsActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            } else {
                                buyText.setText("加入购物车");
                                buyLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Only logged-in users reach JoinShopCartActivity. The
                                        // extras carry the id, name, first cover thumbnail and
                                        // price, so cover_photos must contain at least one entry
                                        // or get(0) throws.
                                        if (User.getCurrentUser().logined()) {
                                            Intent intent = new Intent(GoodsActivity.this, JoinShopCartActivity.class);
                                            intent.putExtra("goods_id", goodsId);
                                            intent.putExtra("goods_name", goodsInfo.name);
                                            intent.putExtra("goods_cover", goodsInfo.cover_photos.get(0).thumb);
                                            intent.putExtra("goods_price", goodsInfo.price);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(GoodsActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                        }
                        // Created only after goodsInfo is assigned, because the adapter
                        // constructor reads goodsInfo's photo lists to size the list.
                        adapter = new GoodsAdapter(GoodsActivity.this);
                        listView.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onReqFailed(Object result) {
                // Failures route to onFailure, which is empty: no retry and no message, so the
                // screen simply stays unfilled.
                onFailure((String) result);
            }

            public void onFailure(String result) {

            }
        }));
    }

    /**
     * Builds a grid of tappable size cells, four per row, sized from the screen density. Dividing
     * by 160 converts density-independent units to pixels. Only the "notice" type registers cells
     * in sizeViews, wires their click handlers and adds the rows to the popup's sizeTable.
     */
    private void addSizeRows(String[] sizes, int rows, String type) {
        // At 480 dpi: width = 187 * 480 / 160 = 561 and padding = 33 * 480 / 160 = 99, so each
        // cell gets bWidth = (561 - 99) / 4 = 115 pixels after integer truncation.
        int width = 187 * CysavikApplication.screenDensityDpi / 160;
        int padding = 33 * CysavikApplication.screenDensityDpi / 160;
        int bWidth = (width - padding) / 4;

        for (int i = 0; i < rows; i++) {
            TableRow row = new TableRow(this);
            // Each row gets bottom padding of 10 units scaled the same way, for example 30 pixels
            // at 480 dpi.
            row.setPadding(0, 0,0, 10 * CysavikApplication.screenDensityDpi / 160);
            // Row i covers array indices i*4 to i*4+3. With 6 sizes, row 0 holds 0–3 and row 1
            // holds 4 and 5; indices 6 and 7 fail the bound check and are skipped.
            for (int j = i * 4; j < i * 4 + 4; j++) {
                if (j < sizes.length) {
                    TextView sizeTextView = new TextView(this);
                    // The array index stored as the tag is what the click handler reads back to
                    // find the tapped cell.
                    sizeTextView.setTag(j);
                    sizeTextView.setText(sizes[j]);
                    sizeTextView.setTextSize(16);
                    sizeTextView.setBackgroundResource(R.drawable.btn_color_bg);
                    sizeTextView.setTextColor(ContextCompat.getColor(this, R.color.common_textColorSecondary));
                    sizeTextView.setWidth(bWidth);
                    // screenDensityDpi / 160 is truncated before multiplying by 9, so at 420 dpi
                    // it subtracts 2 * 9 = 18, not 23.6. At 480 dpi the height is 115 - 27 = 88.
                    sizeTextView.setHeight(bWidth - CysavikApplication.screenDensityDpi / 160 * 9);
                    sizeTextView.setGravity(Gravity.CENTER);
                    // Only the fourth column skips the right margin, so the gaps fall between
                    // cells and not after the last column.
                    if (j != i * 4 + 3) {
                        TableRow.LayoutParams params = new TableRow.LayoutParams();
                        params.setMargins(0, 0, 10 * CysavikApplication.screenDensityDpi / 160 , 0);
                        sizeTextView.setLayoutParams(params);
                    }
                    if (type.equals("notice")) {
                        sizeViews.add(sizeTextView);
                        sizeTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Each tap restyles every registered cell: the one whose tag
                                // matches gets the red border and red text, and all others go back
                                // to the plain background and secondary text color. Only one size
                                // can look selected at a time.
                                selectedSizeIndex = (int) view.getTag();
                                for (int i = 0; i < sizeViews.size(); i++) {
                                    int tag = (int) ((TextView)sizeViews.get(i)).getTag();
                                    if (tag == selectedSizeIndex) {
                                        ((TextView) sizeViews.get(i)).setBackgroundResource(R.drawable.red_bordered_rect_holo_green);
                                        ((TextView) sizeViews.get(i)).setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_red));
                                        // selectedSize is updated only inside this loop, so it
                                        // always matches the highlighted cell's text.
                                        selectedSize = ((TextView) sizeViews.get(i)).getText().toString();
                                    } else {
                                        ((TextView) sizeViews.get(i)).setBackgroundResource(R.drawable.btn_color_bg);
                                        ((TextView) sizeViews.get(i)).setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColorSecondary));
                                    }
                                }
                            }
                        });
                    }
                    row.addView(sizeTextView);
                }
            }
            // In any type other than "notice", rows are built but never attached.
            if (type.equals("notice")) {
                sizeTable.addView(row);
            }
        }
    }

    /**
     * Inflates the size popup without a parent, makes it fill the window, and caches its views in
     * fields for later use by loadGoods and the click listener. Being focusable lets the popup
     * take key events, so the back key can close it.
     */
    private void initPopup() {
        LayoutInflater layoutInflater = this.getLayoutInflater();
        View popupView = layoutInflater.inflate(R.layout.popup_goods_size_list, null, false);

        sizePopup = new PopupWindow(popupView);
        sizePopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        sizePopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        sizePopup.setFocusable(true);
        popupNoticeText = (TextView) popupView.findViewById(R.id.popup_notice_text);
        popupTitleText = (TextView) popupView.findViewById(R.id.popup_title_text);
        popupNotifyButton = (TextView) popupView.findViewById(R.id.popup_notify_button);
        popupCloseButton = (ImageButton) popupView.findViewById(R.id.popup_close);
        sizeTable = (TableLayout) popupView.findViewById(R.id.popup_size_table);

        // These are the default texts for opening the popup from the "no my size" row. The
        // sold-out buy button overwrites the notice text when it opens the popup.
        popupNoticeText.setText("没有你要的尺码？你可以标记到货通知，补货后，你将会收到消息通知");
        popupTitleText.setText("选择你需要的尺码");
        popupNotifyButton.setText("到货通知我");
    }

    /**
     * Sends the loaded product to the chosen channel. Every branch reads goodsInfo and its first
     * cover photo, so this assumes loadGoods has already succeeded. Weibo goes through the
     * handler, the ShareUtils channels are fire-and-forget, and the QQ channels report back
     * through onComplete(Object).
     */
    private void share(ShareType type) {
        switch (type) {
            case SinaWB:
                // With a still-valid saved token, the share screen opens straight away via handler
                // message 2. Otherwise authorization starts, and its result arrives in
                // onComplete(Oauth2AccessToken), which sends the same message.
                if (weiboToken != null && weiboToken.isSessionValid()) {
                    handler.sendEmptyMessage(2);
                } else {
                    // The AuthInfo is kept in a static field on the application class, so it is
                    // created once and reused by later shares from any screen.
                    if (CysavikApplication.weiboAuthInfo == null) {
                        CysavikApplication.weiboAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                                "http://open.weibo.com/apps/YOUR_WEIBO_APP_KEY/privilege/oauth",
                                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
                    }
                    CysavikApplication.weiboApi.authorize(GoodsActivity.this, this);
                }
                break;
            case WXSession:
                // Uses the full-size cover photo. The two ShareUtils cases differ only in the
                // fourth argument; afterwards the object kind and id are left in static fields of
                // AppConstants.
                ShareUtils.shareByType(goodsInfo.cover_photos.get(0).photo, goodsId, goodsInfo.name, 0, 2);
                AppConstants.lastError = "goods";
                AppConstants.lastMessage = goodsId;
                break;
            case WXTimeline:
                ShareUtils.shareByType(goodsInfo.cover_photos.get(0).photo, goodsId, goodsInfo.name, 1, 2);
                AppConstants.lastError = "goods";
                AppConstants.lastMessage = goodsId;
                break;
            case QQSession:
                // A new Bundle is built per share, so values from an earlier QQ share never leak
                // into this one. The title joins two string resources with the product name.
                shareParams = new Bundle();
                shareParams.putString(QQShare.SHARE_TO_QQ_TITLE, getString(R.string.common_fashionista) + getString(R.string.common_sm_goods) + ":" + goodsInfo.name);
                shareParams.putString(QQShare.SHARE_TO_QQ_TARGET_URL, ApiUrls.buildGoodsUrl(goodsId));
                shareParams.putString(QQShare.SHARE_TO_QQ_SUMMARY, "www.shop.example");
                shareParams.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, goodsInfo.cover_photos.get(0).photo);
                shareParams.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
                shareParams.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, 1);
                // The QQ session and the QQZone branch build identical bundles except for this
                // SHARE_TO_QQ_EXT_INT value.
                shareParams.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 2);
                if (tencent == null) {
                    tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                }
                // The permission flag is set on every share, right before shareToQQ is called.
                Tencent.setIsPermissionGranted(true);
                // Passing this as the listener routes the share's outcome to onComplete(Object),
                // onError or onCancel, once onActivityResult has forwarded the result.
                tencent.shareToQQ(GoodsActivity.this, shareParams, this);
                break;
            case QQZone:
                shareParams = new Bundle();
                shareParams.putString(QQShare.SHARE_TO_QQ_TITLE, getString(R.string.common_fashionista) + getString(R.string.common_sm_goods) + ":" + goodsInfo.name);
                shareParams.putString(QQShare.SHARE_TO_QQ_TARGET_URL, ApiUrls.buildGoodsUrl(goodsId));
                shareParams.putString(QQShare.SHARE_TO_QQ_SUMMARY, "www.shop.example");
                shareParams.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, goodsInfo.cover_photos.get(0).photo);
                shareParams.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
                shareParams.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, 1);
                shareParams.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 1);
                if (tencent == null) {
                    tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                }
                Tencent.setIsPermissionGranted(true);
                tencent.shareToQQ(GoodsActivity.this, shareParams, this);
                break;
        }
    }

    /**
     * The handler is created while the activity is constructed, on the main thread, so its
     * messages run on the UI thread. Message 2 starts the Weibo share screen from both the
     * valid-token path and the authorization callback. Message 1 and any other value do nothing.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    //微博分享
                    Intent intent = new Intent(GoodsActivity.this, SinaShareActivity.class);
                    // The Weibo share screen receives the product id, first cover thumbnail, a
                    // title built from two string resources, the product name as description, the
                    // object type "goods" and the product's web URL.
                    intent.putExtra("obj_id", goodsId);
                    intent.putExtra("image_url", goodsInfo.cover_photos.get(0).thumb);
                    intent.putExtra("title", getString(R.string.common_fashionista) + getString(R.string.common_sm_goods) +":");
                    intent.putExtra("desc", goodsInfo.name);
                    intent.putExtra("obj_type", "goods");
                    intent.putExtra("url", ApiUrls.buildGoodsUrl(goodsId));
                    startActivity(intent);
                    break;
                default:break;
            }
        }
    };
    /**
     * Registers the cart-update receiver first, then caches the activity's views in fields so the
     * other methods can use them without further lookups.
     */
    private void initViews() {
        //receiver
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new DFBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        // This action string must match the one checked in onReceiveBroadcast; otherwise the badge
        // would never refresh.
        intentFilter.addAction("cn.cysavik.shopcart.UPDATE");
        localBroadcastManager.registerReceiver(receiver, intentFilter);

        listView = (ListView) findViewById(R.id.goods_listview);

        backButton = (ImageButton) findViewById(R.id.back_button);
        shareButton = (ImageButton) findViewById(R.id.share_button);
        cartBadge = (ImageView) findViewById(R.id.cart_badge);
        chatButton = (ImageButton) findViewById(R.id.chat_button);
        titleBar = (LinearLayout) findViewById(R.id.goods_title_bar);
        contactText = (TextView) findViewById(R.id.contact_text);
        collectText = (TextView) findViewById(R.id.collect_text);
        collectIcon = (ImageView) findViewById(R.id.collect_icon);
        buyText = (TextView) findViewById(R.id.buy_text);
        waitText = (TextView) findViewById(R.id.wait_text);
        chatLayout = (RelativeLayout) findViewById(R.id.chat_layout);
        followLayout = (RelativeLayout) findViewById(R.id.follow_layout);
        buyLayout = (RelativeLayout) findViewById(R.id.buy_layout);
    }

    private void setListener() {
        // The title bar's background fades from transparent to opaque white as the list scrolls.
        // Heights and top offsets of first-visible items are remembered per position, so the
        // scrolled distance can be rebuilt from them.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int firstVisibleIndex = 0;
            // Keyed by adapter position. Entries are only written for items that have been the
            // first visible child, so positions jumped over never get an entry.
            private SparseArray itemOffset = new SparseArray(0);

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                this.firstVisibleIndex = firstVisibleItem;
                // Child 0 is the first visible row; it is null before the adapter has laid out any
                // rows, and then no recording or recoloring happens.
                View firstView = view.getChildAt(0);

                if (firstView != null) {

                    ItemOffset itemOffset2 = (ItemOffset) itemOffset.get(firstVisibleItem);
                    if (itemOffset2 == null) {
                        itemOffset2 = new ItemOffset();
                    }
                    itemOffset2.height = firstView.getHeight();
                    itemOffset2.top = firstView.getTop();
                    // append replaces the value when the key already exists, so each position
                    // keeps only its latest height and top.
                    itemOffset.append(firstVisibleItem, itemOffset2);

                    int scrollY = getScrolledDistance();
                    // Alpha steps by scrolled pixels: up to 10 is transparent, 11–150 is 0x33
                    // (20%), up to 300 is 40%, up to 450 is 60%, up to 600 is 80%, and above that
                    // fully opaque. For example, 320 pixels falls in the 301–450 band and gives
                    // #99FFFFFF.
                    if (scrollY <= 10) {
                        titleBar.setBackgroundColor(0x00000000);
                    } else if (scrollY > 10 && scrollY <= 150) {
                        titleBar.setBackgroundColor(Color.parseColor("#33FFFFFF"));
                    } else if (scrollY > 150 && scrollY <= 300) {
                        titleBar.setBackgroundColor(Color.parseColor("#66FFFFFF"));
                    } else if (scrollY > 300 && scrollY <= 450) {
                        titleBar.setBackgroundColor(Color.parseColor("#99FFFFFF"));
                    } else if (scrollY > 450 && scrollY <= 600) {
                        titleBar.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
                    } else if (scrollY > 600) {
                        titleBar.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                    }
                }
            }

            // Default zeros are what getScrolledDistance counts for positions never recorded.
            class ItemOffset {
                int height = 0;
                int top = 0;
            }

            // 累加首个可见项之前各项的高度，减去首个可见项的顶部偏移
            private int getScrolledDistance() {
                // Positions with no recorded entry add 0. Example: the cover is 1080 tall and the
                // info row is 300, with position 2 first visible at top -50: 1080 + 300 - (-50) =
                // 1430.
                int itemTop = 0;
                for (int index = 0; index < firstVisibleIndex; index++) {
                    ItemOffset itemOffset2 = (ItemOffset) itemOffset.get(index);
                    if(itemOffset2 == null){
                        itemOffset2 = new ItemOffset();
                    }
                    int itemHeight = itemOffset2.height;
                    itemTop += itemHeight;
                }
                ItemOffset itemOffset2 = (ItemOffset) itemOffset.get(firstVisibleIndex);
                if(itemOffset2 == null){
                    itemOffset2 = new ItemOffset();
                }
                int itemOffsets = itemOffset2.top;

                // top is zero or negative once the first visible row is partly scrolled off, so
                // subtracting it adds the hidden part of that row.
                return itemTop - itemOffsets;
            }
        });

        // These views come from initViews.
        backButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        chatButton.setOnClickListener(clickListener);
        chatLayout.setOnClickListener(clickListener);
        followLayout.setOnClickListener(clickListener);

        // The popup views come from initPopup, which onCreate calls earlier.
        popupCloseButton.setOnClickListener(clickListener);
        popupNotifyButton.setOnClickListener(clickListener);
    }

    /**
     * Feeds the product list from one layout, list_goods, in which every holder shows exactly one
     * of five sections. Rows run: cover, info, detail header, one row per detail photo and per
     * size photo, then brand story, FAQ and service tabs. The product is captured once at
     * construction, so changing goodsInfo later does not update an existing adapter.
     */
    private class GoodsAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private GoodsInfo goods;

        /**
         * Shows only goods_info_layout with the square cover, name, price and VIP price, and hides
         * the other four sections.
         */
        class CoverHolder {
            TextView titleText;
            TextView priceText;
            TextView vipPriceText;
            ImageView coverImage;

            LinearLayout infoLayout;
            RelativeLayout layoutTwo;
            RelativeLayout layoutThree;
            RelativeLayout layoutFour;
            RelativeLayout layoutFive;
            CoverHolder(View v) {
                titleText = (TextView) v.findViewById(R.id.goods_title);
                priceText = (TextView) v.findViewById(R.id.goods_price);
                vipPriceText = (TextView) v.findViewById(R.id.vip_price);
                coverImage = (ImageView) v.findViewById(R.id.goods_cover_iv);

                infoLayout = (LinearLayout) v.findViewById(R.id.goods_info_layout);
                layoutTwo = (RelativeLayout) v.findViewById(R.id.layout_two);
                layoutThree = (RelativeLayout) v.findViewById(R.id.layout_three);
                layoutFour = (RelativeLayout) v.findViewById(R.id.layout_four);
                layoutFive = (RelativeLayout) v.findViewById(R.id.layout_five);
                infoLayout.setVisibility(View.VISIBLE);
                layoutTwo.setVisibility(View.GONE);
                layoutThree.setVisibility(View.GONE);
                layoutFour.setVisibility(View.GONE);
                layoutFive.setVisibility(View.GONE);
            }
        }

        class InfoHolder {
            TextView codeTitleText;
            TextView sizeTitleText;
            TextView codeValueText;
            TextView sizeValueText;
            TextView noMySizeText;
            TextView dividerText;

            LinearLayout infoLayout;
            RelativeLayout layoutTwo;
            RelativeLayout layoutThree;
            RelativeLayout layoutFour;
            RelativeLayout layoutFive;
            /**
             * Shows only layout_two, which holds the product code, the available sizes and the "no
             * my size" link.
             */
            InfoHolder(View v) {
                codeTitleText = (TextView) v.findViewById(R.id.code_title_txt);
                sizeTitleText = (TextView) v.findViewById(R.id.size_title_txt);
                codeValueText = (TextView) v.findViewById(R.id.code_value_txt);
                sizeValueText = (TextView) v.findViewById(R.id.size_value_txt);
                noMySizeText = (TextView) v.findViewById(R.id.no_my_size_text);
                dividerText = (TextView) v.findViewById(R.id.divider_text);
                // The divider's margins are zeroed only in the info row; the other holders keep
                // the layout's own margins for divider_text.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dividerText.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                dividerText.setLayoutParams(params);

                infoLayout = (LinearLayout) v.findViewById(R.id.goods_info_layout);
                layoutTwo = (RelativeLayout) v.findViewById(R.id.layout_two);
                layoutThree = (RelativeLayout) v.findViewById(R.id.layout_three);
                layoutFour = (RelativeLayout) v.findViewById(R.id.layout_four);
                layoutFive = (RelativeLayout) v.findViewById(R.id.layout_five);
                infoLayout.setVisibility(View.GONE);
                layoutTwo.setVisibility(View.VISIBLE);
                layoutThree.setVisibility(View.GONE);
                layoutFour.setVisibility(View.GONE);
                layoutFive.setVisibility(View.GONE);
            }
        }

        /**
         * Used for both the detail header row (type 2) and each photo row (type 3); the
         * constructor shows layout_three, and getView then hides the parts a given row does not
         * use.
         */
        class DetailHolder {
            LinearLayout titleLayout;
            LinearLayout photoLayout;
            RelativeLayout rowLayoutOne;
            RelativeLayout rowLayoutTwo;

            TextView titleText;
            TextView sizeTitleText;
            ImageView photoView;
            TextView descText;
            TextView footerText;

            LinearLayout infoLayout;
            RelativeLayout layoutTwo;
            RelativeLayout layoutThree;
            RelativeLayout layoutFour;
            RelativeLayout layoutFive;
            DetailHolder(View v) {
                titleLayout = (LinearLayout) v.findViewById(R.id.title_layout);
                photoLayout = (LinearLayout) v.findViewById(R.id.photo_layout);
                rowLayoutOne = (RelativeLayout) v.findViewById(R.id.row_one);
                rowLayoutTwo = (RelativeLayout) v.findViewById(R.id.row_two);

                titleText = (TextView) v.findViewById(R.id.title_text);
                sizeTitleText = (TextView) v.findViewById(R.id.size_title_text);
                photoView = (ImageView) v.findViewById(R.id.photo);
                descText = (TextView) v.findViewById(R.id.desc);
                // footerText is the divider_text view, which getView shows only under the last
                // photo row.
                footerText = (TextView) v.findViewById(R.id.divider_text);

                infoLayout = (LinearLayout) v.findViewById(R.id.goods_info_layout);
                layoutTwo = (RelativeLayout) v.findViewById(R.id.layout_two);
                layoutThree = (RelativeLayout) v.findViewById(R.id.layout_three);
                layoutFour = (RelativeLayout) v.findViewById(R.id.layout_four);
                layoutFive = (RelativeLayout) v.findViewById(R.id.layout_five);
                infoLayout.setVisibility(View.GONE);
                layoutTwo.setVisibility(View.GONE);
                layoutThree.setVisibility(View.VISIBLE);
                layoutFour.setVisibility(View.GONE);
                layoutFive.setVisibility(View.GONE);
            }
        }

        /**
         * Backs both the brand story row (type 4) and the FAQ row (type 5), which show different
         * parts of layout_four.
         */
        class BrandHolder {
            TextView titleText;
            TextView linkText;
            TextView storyText;
            TextView dividerText;

            ImageView logoImage;
            RelativeLayout clickLayout;

            LinearLayout infoLayout;
            RelativeLayout layoutTwo;
            RelativeLayout layoutThree;
            RelativeLayout layoutFour;
            RelativeLayout layoutFive;
            BrandHolder(View v) {
                titleText = (TextView) v.findViewById(R.id.brand_title_text);
                linkText = (TextView) v.findViewById(R.id.link_text);
                storyText = (TextView) v.findViewById(R.id.story_text);
                dividerText = (TextView) v.findViewById(R.id.divider_text);

                logoImage = (ImageView) v.findViewById(R.id.brand_logo);
                clickLayout = (RelativeLayout) v.findViewById(R.id.brand_click_layout);

                infoLayout = (LinearLayout) v.findViewById(R.id.goods_info_layout);
                layoutTwo = (RelativeLayout) v.findViewById(R.id.layout_two);
                layoutThree = (RelativeLayout) v.findViewById(R.id.layout_three);
                layoutFour = (RelativeLayout) v.findViewById(R.id.layout_four);
                layoutFive = (RelativeLayout) v.findViewById(R.id.layout_five);
                infoLayout.setVisibility(View.GONE);
                layoutTwo.setVisibility(View.GONE);;
                layoutThree.setVisibility(View.GONE);
                layoutFour.setVisibility(View.VISIBLE);
                layoutFive.setVisibility(View.GONE);
            }
        }

        class ServiceHolder {
            TextView guaranteeText;
            TextView contentText;
            TextView buyTabText;
            TextView returnTabText;
            TextView dividerText;

            RelativeLayout buyTabLayout;
            RelativeLayout flowTabLayout;
            RelativeLayout returnTabLayout;
            ImageView buyTabIcon;
            ImageView flowTabIcon;
            ImageView returnTabIcon;

            LinearLayout serviceLayout;
            RelativeLayout layoutTwo;
            RelativeLayout layoutThree;
            RelativeLayout layoutFour;
            RelativeLayout layoutFive;
            /**
             * Shows only layout_five and always hides the divider. serviceLayout is bound to
             * goods_info_layout here, just so it can be hidden.
             */
            ServiceHolder(View v) {
                guaranteeText = (TextView) v.findViewById(R.id.guarantee_text);
                contentText = (TextView) v.findViewById(R.id.content_text);
                buyTabText = (TextView) v.findViewById(R.id.buy_tab_text);
                returnTabText = (TextView) v.findViewById(R.id.return_tab_text);
                dividerText = (TextView) v.findViewById(R.id.divider_text);
                dividerText.setVisibility(View.GONE);

                buyTabLayout = (RelativeLayout) v.findViewById(R.id.buy_tab);
                flowTabLayout = (RelativeLayout) v.findViewById(R.id.flow_tab);
                returnTabLayout = (RelativeLayout) v.findViewById(R.id.return_tab);
                buyTabIcon = (ImageView) v.findViewById(R.id.buy_tab_icon);
                flowTabIcon = (ImageView) v.findViewById(R.id.flow_tab_icon);
                returnTabIcon = (ImageView) v.findViewById(R.id.return_tab_icon);

                serviceLayout = (LinearLayout) v.findViewById(R.id.goods_info_layout);
                layoutTwo = (RelativeLayout) v.findViewById(R.id.layout_two);
                layoutThree = (RelativeLayout) v.findViewById(R.id.layout_three);
                layoutFour = (RelativeLayout) v.findViewById(R.id.layout_four);
                layoutFive = (RelativeLayout) v.findViewById(R.id.layout_five);
                serviceLayout.setVisibility(View.GONE);
                layoutTwo.setVisibility(View.GONE);;
                layoutThree.setVisibility(View.GONE);
                layoutFour.setVisibility(View.GONE);
                layoutFive.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Captures goodsInfo and the two photo list sizes once. The lists must be non-null, since
         * size() is called on them, and the counts set here fix getCount for the adapter's
         * lifetime.
         */
        public GoodsAdapter(Context context) {
            this.context = context;
            this.goods = goodsInfo;

            inflater = LayoutInflater.from(context);
            this.detailCount = goods.detail_photos.size();
            this.sizePhotoCount = goods.size_photos.size();
        }

        /**
         * Instance field initializers run before the constructor body even though they appear
         * after it, so these zeros are overwritten by the constructor, not the other way round.
         */
        private int detailCount = 0;
        private int sizePhotoCount = 0;

        @Override
        public int getCount() {
            // Six fixed rows plus one per photo: 2 detail photos and 1 size photo give 9 rows.
            return 6 + detailCount + sizePhotoCount;
        }

        @Override
        public Object getItem(int position) {
            // The item and its id are both just the position; the rows read everything from goods.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must be at least the number of distinct values getItemViewType returns (0 to 6), or
            // ListView's recycler would mix up view types.
            return 7;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0–2 map to their own types. With 2 detail photos and 1 size photo,
            // positions 3–5 are type 3, 6 is brand (4), 7 is FAQ (5) and 8 is service (6).
            // Positions past the count fall back to 0.
            if (position < 3) {
                return position;
            } else if (position >= 3 && position < (3 + detailCount + sizePhotoCount) ){
                return 3;
            } else if (position == (3 + detailCount + sizePhotoCount)) {
                return 4;
            } else if (position == (4 + detailCount + sizePhotoCount)) {
                return 5;
            } else if (position == (5 + detailCount + sizePhotoCount)) {
                return 6;
            }
            return 0;
        }

        /**
         * Selected service tab: 0 shows buy_intro, 1 buy_flow and 2 buy_return. It lives on the
         * adapter, so the choice survives when the service row is recycled and rebound.
         */
        private int buyTab = 0;
        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            // ListView only hands back a convertView made for the same view type, which is why the
            // else branch can cast the tag to the holder that type created.
            final int type = getItemViewType(position);
            CoverHolder coverHolder = null;
            InfoHolder infoHolder = null;
            DetailHolder detailHolder = null;
            BrandHolder brandHolder = null;
            final ServiceHolder serviceHolder;

            if (v == null) {
                // A null parent means the attach flag has no effect and the layout's root params
                // are not applied; the same layout serves all seven types.
                v = inflater.inflate(R.layout.list_goods, null, true);
                switch (type) {
                    case 0:
                        coverHolder = new CoverHolder(v);

                        // The cover is forced square, as wide and as tall as the screen.
                        ViewGroup.LayoutParams layoutParams= coverHolder.coverImage.getLayoutParams();
                        layoutParams.width = ScreenUtils.getScreenWidth(GoodsActivity.this);
                        layoutParams.height = ScreenUtils.getScreenWidth(GoodsActivity.this);
                        coverHolder.coverImage.setLayoutParams(layoutParams);

                        // An empty cover URL skips loading and leaves the image view as it is.
                        if (!StringUtils.isEmpty(goods.cover_photos.get(0).photo)) {
                            ImageLoader.getInstance().displayImage(goods.cover_photos.get(0).photo, coverHolder.coverImage);
                        }
                        coverHolder.titleText.setText(goods.name);
                        // Fake bold is applied on the price TextView's own paint, so it stays on
                        // the view even after it is recycled.
                        TextPaint tp = coverHolder.priceText.getPaint();
                        tp.setFakeBoldText(true);
                        // Delisted products replace the price with a label in the hint color; live
                        // ones show the yen sign plus price in red, for example "¥199.00".
                        if (Integer.parseInt(goods.flag) > 0) {
                            coverHolder.priceText.setText("已下架");
                            coverHolder.priceText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColorHint));
                        } else {
                            // The &yen entity prefixes the price.
                            coverHolder.priceText.setText(Html.fromHtml("&yen")+goods.price);
                            coverHolder.priceText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_red));
                            // A VIP price that is empty or exactly "0.00" is shown as blank; any
                            // other value is appended after the vip_price label.
                            if (StringUtils.isEmpty(goods.vip_price) || goods.vip_price.equals("0.00")) {
                                coverHolder.vipPriceText.setText("");
                            } else {
                                coverHolder.vipPriceText.setText(getString(R.string.vip_price) + Html.fromHtml("&yen")+goods.vip_price);
                            }
                        }
                        v.setTag(coverHolder);
                        break;
                    case 1:
                        infoHolder = new InfoHolder(v);
                        infoHolder.codeTitleText.setText("商品编码");
                        infoHolder.sizeTitleText.setText("可选尺码");
                        infoHolder.codeValueText.setText(goods.code);
                        infoHolder.noMySizeText.setText("没有你的尺码?");
                        if (Integer.parseInt(goods.flag) > 0) {
                            infoHolder.codeValueText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColorHint));
                            infoHolder.noMySizeText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColorHint));
                            String non_size;

                            if (goods.sale_mode.equals("PREORDER")) {
                                // Commas become three spaces for display: "S,M,L" becomes "S   M
                                // L". Preorder items list the full size_set, others list op_sizes.
                                non_size = goods.size_set.replaceAll(",", "   ");
                            } else {
                                non_size = goods.op_sizes.replaceAll(",", "   ");
                            }
                            infoHolder.sizeValueText.setText(non_size);
                        } else {
                            // A live, non-preorder item with no open sizes shows the sold-out
                            // label instead of a size list.
                            if (goods.op_sizes.length() <= 0 && !goods.sale_mode.equals("PREORDER")) {
                                infoHolder.sizeValueText.setText("已售罄");
                            } else {
                                String non_size;

                                if (goods.sale_mode.equals("PREORDER")) {
                                    non_size = goods.size_set.replaceAll(",", "   ");
                                } else {
                                    non_size = goods.op_sizes.replaceAll(",", "   ");
                                }
                                infoHolder.sizeValueText.setText(non_size);
                            }
                            infoHolder.codeValueText.setTextColor(Color.parseColor("#4D4D4D"));
                            infoHolder.noMySizeText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_red));
                            // Only live items make "no my size" tappable. The click listener then
                            // opens the size popup for logged-in users.
                            infoHolder.noMySizeText.setTag(position);
                            infoHolder.noMySizeText.setOnClickListener(clickListener);
                        }
                        v.setTag(infoHolder);
                        break;
                    case 2:
                        // The header row shows just the two section titles; tapping them scrolls
                        // the list to the detail or size photos through GoodsClickListener.
                        detailHolder = new DetailHolder(v);
                        detailHolder.titleText.setText("细节介绍");
                        detailHolder.sizeTitleText.setText("尺寸建议");
                        detailHolder.descText.setVisibility(View.GONE);
                        detailHolder.photoView.setVisibility(View.GONE);
                        detailHolder.footerText.setVisibility(View.GONE);

                        detailHolder.photoLayout.setVisibility(View.GONE);
                        detailHolder.titleText.setOnClickListener(clickListener);
                        detailHolder.sizeTitleText.setOnClickListener(clickListener);
                        v.setTag(detailHolder);
                        break;
                    case 3:
                        detailHolder = new DetailHolder(v);
                        detailHolder.titleLayout.setVisibility(View.GONE);
                        // The divider shows only under the last photo row, at position 2 +
                        // detailCount + sizePhotoCount. With 2 detail photos and 1 size photo,
                        // that is position 5.
                        if (position == (2 + detailCount + sizePhotoCount)) {
                            detailHolder.footerText.setVisibility(View.VISIBLE);
                        } else {
                            detailHolder.footerText.setVisibility(View.GONE);
                        }
                        // Photo rows begin at position 3, so position - 3 indexes detail_photos
                        // first. Past those, position - 3 - detailCount indexes size_photos: with
                        // detailCount 2, position 5 is size photo 0.
                        if (position - 3 < detailCount) {
                            // An empty photo URL hides the photo block but still shows the
                            // description below when one is present.
                            if (goods.detail_photos.get(position - 3).photo.equals("")) {
                                detailHolder.photoLayout.setVisibility(View.GONE);
                            } else {
                                detailHolder.photoLayout.setVisibility(View.VISIBLE);

                                // The URL stored as the view's tag skips reloading and resizing
                                // when a recycled view already shows this same photo.
                                if (detailHolder.photoView.getTag() == null || (!detailHolder.photoView.getTag().equals(goods.detail_photos.get(position - 3).photo))) {
                                    detailHolder.photoView.setTag(goods.detail_photos.get(position - 3).photo);

                                    ViewGroup.LayoutParams photoLayoutParams= detailHolder.photoView.getLayoutParams();
                                    // Width "0" is skipped because it would divide by zero.
                                    // Example: a 1080-pixel screen with ratio 3 gives 1080 - 108 =
                                    // 972 wide, and an 800x1200 photo gives a height of 972 * 1200
                                    // / 800 = 1458. Non-numeric sizes throw NumberFormatException.
                                    if (!goods.detail_photos.get(position - 3).width.equals("0")) {
                                        photoLayoutParams.width = ScreenUtils.getScreenWidth(GoodsActivity.this) - GlobalData.ratio * 36;
                                        photoLayoutParams.height = (ScreenUtils.getScreenWidth(GoodsActivity.this) - GlobalData.ratio * 36) * Integer.parseInt(goods.detail_photos.get(position - 3).height) / Integer.parseInt(goods.detail_photos.get(position - 3).width);
                                        detailHolder.photoView.setLayoutParams(photoLayoutParams);
                                    }
                                    // When the width is "0", the image still loads but keeps the
                                    // view's previous layout size.
                                    ImageLoader.getInstance().displayImage(goods.detail_photos.get(position - 3).photo, detailHolder.photoView);
                                }
                            }
                            if (goods.detail_photos.get(position - 3).desc.equals("")) {
                                detailHolder.descText.setVisibility(View.GONE);
                            } else {
                                detailHolder.descText.setVisibility(View.VISIBLE);
                                detailHolder.descText.setText(goods.detail_photos.get(position - 3).desc);
                            }
                        } else {
                            // Same handling as detail photos, applied to size_photos with the
                            // shifted index.
                            if (goods.size_photos.get(position - detailCount - 3).photo.equals("")) {
                                detailHolder.photoLayout.setVisibility(View.GONE);
                            } else {
                                detailHolder.photoLayout.setVisibility(View.VISIBLE);

                                if (detailHolder.photoView.getTag() == null || (!detailHolder.photoView.getTag().equals(goods.size_photos.get(position - detailCount - 3).photo))) {
                                    detailHolder.photoView.setTag(goods.size_photos.get(position - detailCount - 3).photo);

                                    ViewGroup.LayoutParams photoLayoutParams= detailHolder.photoView.getLayoutParams();
                                    if (!goods.size_photos.get(position - detailCount - 3).width.equals("0")) {
                                        photoLayoutParams.width = ScreenUtils.getScreenWidth(GoodsActivity.this) - GlobalData.ratio * 36;
                                        photoLayoutParams.height = (ScreenUtils.getScreenWidth(GoodsActivity.this) - GlobalData.ratio * 36) * Integer.parseInt(goods.size_photos.get(position - detailCount - 3).height) / Integer.parseInt(goods.size_photos.get(position - detailCount - 3).width);
                                        detailHolder.photoView.setLayoutParams(photoLayoutParams);
                                    }
                                    ImageLoader.getInstance().displayImage(goods.size_photos.get(position - detailCount - 3).photo, detailHolder.photoView);
                                }
                            }
                            if (goods.size_photos.get(position - detailCount - 3).desc.equals("")) {
                                detailHolder.descText.setVisibility(View.GONE);
                            } else {
                                detailHolder.descText.setVisibility(View.VISIBLE);
                                detailHolder.descText.setText(goods.size_photos.get(position - detailCount - 3).desc);
                            }
                        }
                        v.setTag(detailHolder);
                        break;
                    case 4:
                        brandHolder = new BrandHolder(v);
                        // An empty brand story hides the whole brand section and its divider,
                        // leaving an empty row in the list.
                        if (goods.brand_story.equals("")) {
                            brandHolder.layoutFour.setVisibility(View.GONE);
                            brandHolder.dividerText.setVisibility(View.GONE);
                        } else {
                            brandHolder.layoutFour.setVisibility(View.VISIBLE);
                            brandHolder.dividerText.setVisibility(View.VISIBLE);
                            brandHolder.titleText.setText("品牌故事");
                            brandHolder.linkText.setText("品牌主页");
                            brandHolder.linkText.setOnClickListener(clickListener);
                            brandHolder.storyText.setText(goods.brand_story);

                            // The logo is a fixed app drawable, set only when the view is first
                            // created.
                            brandHolder.logoImage.setImageResource(R.drawable.ic_launcher);
                        }
                        v.setTag(brandHolder);
                        break;
                    case 5:
                        // The FAQ row keeps only the red title. Tapping the row opens
                        // CommonDescActivity through the brand_click_layout case.
                        brandHolder = new BrandHolder(v);
                        brandHolder.storyText.setVisibility(View.GONE);
                        brandHolder.linkText.setVisibility(View.GONE);
                        brandHolder.logoImage.setVisibility(View.GONE);
                        brandHolder.titleText.setText("常见问题Q&A");
                        brandHolder.titleText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_red));
                        brandHolder.clickLayout.setOnClickListener(clickListener);
                        v.setTag(brandHolder);
                        break;
                    case 6:
                        serviceHolder = new ServiceHolder(v);
                        serviceHolder.guaranteeText.setText("正品保障");
                        serviceHolder.buyTabText.setText("关于购买");
                        serviceHolder.returnTabText.setText("退换货说明");

                        // Highlighting follows buyTab: tab 0 colors the guarantee label red and
                        // shows the buy icon as clicked, tab 1 colors the buy label and flow icon,
                        // and tab 2 colors the return label and return icon.
                        if (buyTab == 0) {
                            serviceHolder.contentText.setText(goods.buy_intro);

                            serviceHolder.guaranteeText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_red));
                            serviceHolder.buyTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                            serviceHolder.returnTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                            serviceHolder.buyTabIcon.setImageResource(R.drawable.buy_tab_icon_clicked);
                            serviceHolder.flowTabIcon.setImageResource(R.drawable.flow_tab_icon_unclicked);
                            serviceHolder.returnTabIcon.setImageResource(R.drawable.return_tab_icon_unclicked);
                        } else if (buyTab == 1) {
                            serviceHolder.contentText.setText(goods.buy_flow);

                            serviceHolder.guaranteeText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                            serviceHolder.buyTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_red));
                            serviceHolder.returnTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                            serviceHolder.buyTabIcon.setImageResource(R.drawable.buy_tab_icon_unclicked);
                            serviceHolder.flowTabIcon.setImageResource(R.drawable.flow_tab_icon_clicked);
                            serviceHolder.returnTabIcon.setImageResource(R.drawable.return_tab_icon_unclicked);
                        } else if (buyTab == 2) {
                            serviceHolder.contentText.setText(goods.buy_return);

                            serviceHolder.guaranteeText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                            serviceHolder.buyTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                            serviceHolder.returnTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_red));
                            serviceHolder.buyTabIcon.setImageResource(R.drawable.buy_tab_icon_unclicked);
                            serviceHolder.flowTabIcon.setImageResource(R.drawable.flow_tab_icon_unclicked);
                            serviceHolder.returnTabIcon.setImageResource(R.drawable.return_tab_icon_clicked);
                        }

                        // Each tab handler updates buyTab and restyles the holder directly, so the
                        // visible row changes without notifyDataSetChanged. The stored value then
                        // restores the same tab on a later rebind.
                        serviceHolder.buyTabLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                buyTab = 0;

                                serviceHolder.contentText.setText(goods.buy_intro);

                                serviceHolder.guaranteeText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_red));
                                serviceHolder.buyTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                                serviceHolder.returnTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                                serviceHolder.buyTabIcon.setImageResource(R.drawable.buy_tab_icon_clicked);
                                serviceHolder.flowTabIcon.setImageResource(R.drawable.flow_tab_icon_unclicked);
                                serviceHolder.returnTabIcon.setImageResource(R.drawable.return_tab_icon_unclicked);
                            }
                        });

                        serviceHolder.flowTabLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                buyTab = 1;

                                serviceHolder.contentText.setText(goods.buy_flow);

                                serviceHolder.guaranteeText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                                serviceHolder.buyTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_red));
                                serviceHolder.returnTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                                serviceHolder.buyTabIcon.setImageResource(R.drawable.buy_tab_icon_unclicked);
                                serviceHolder.flowTabIcon.setImageResource(R.drawable.flow_tab_icon_clicked);
                                serviceHolder.returnTabIcon.setImageResource(R.drawable.return_tab_icon_unclicked);
                            }
                        });

                        serviceHolder.returnTabLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                buyTab = 2;

                                serviceHolder.contentText.setText(goods.buy_return);

                                serviceHolder.guaranteeText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                                serviceHolder.buyTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                                serviceHolder.returnTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_red));
                                serviceHolder.buyTabIcon.setImageResource(R.drawable.buy_tab_icon_unclicked);
                                serviceHolder.flowTabIcon.setImageResource(R.drawable.flow_tab_icon_unclicked);
                                serviceHolder.returnTabIcon.setImageResource(R.drawable.return_tab_icon_clicked);
                            }
                        });
                        v.setTag(serviceHolder);
                        break;
                }
            } else {
                // Recycled views are rebound from their holder. Most content is reset here too,
                // because the view may last have shown another position of the same type.
                switch (type) {
                    case 0:
                        coverHolder = (CoverHolder) v.getTag();

                        ViewGroup.LayoutParams layoutParams= coverHolder.coverImage.getLayoutParams();
                        layoutParams.width = ScreenUtils.getScreenWidth(GoodsActivity.this);
                        layoutParams.height = ScreenUtils.getScreenWidth(GoodsActivity.this);
                        coverHolder.coverImage.setLayoutParams(layoutParams);

                        if (!StringUtils.isEmpty(goods.cover_photos.get(0).photo)) {
                            ImageLoader.getInstance().displayImage(goods.cover_photos.get(0).photo, coverHolder.coverImage);
                        }
                        coverHolder.titleText.setText(goods.name);
                        TextPaint tp = coverHolder.priceText.getPaint();
                        tp.setFakeBoldText(true);

                        // On rebind, only the price text and VIP text are reset for the delisted
                        // and live cases.
                        if (Integer.parseInt(goods.flag) > 0) {
                            coverHolder.priceText.setText("已下架");
                        } else {
                            coverHolder.priceText.setText(Html.fromHtml("&yen") + goods.price);
                            if (StringUtils.isEmpty(goods.vip_price) || goods.vip_price.equals("0.00")) {
                                coverHolder.vipPriceText.setText("");
                            } else {
                                coverHolder.vipPriceText.setText(getString(R.string.vip_price) + Html.fromHtml("&yen") + goods.vip_price);
                            }
                        }
                        break;
                    case 1:
                        infoHolder = (InfoHolder) v.getTag();
                        infoHolder.codeTitleText.setText("商品编码");
                        infoHolder.sizeTitleText.setText("可选尺码");
                        infoHolder.codeValueText.setText(goods.code);
                        if (Integer.parseInt(goods.flag) > 0) {
                            infoHolder.codeValueText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColorHint));
                            infoHolder.noMySizeText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColorHint));
                            String non_size;

                            if (goods.sale_mode.equals("PREORDER")) {
                                non_size = goods.size_set.replaceAll(",", "   ");
                            } else {
                                non_size = goods.op_sizes.replaceAll(",", "   ");
                            }
                            infoHolder.sizeValueText.setText(non_size);
                        } else {
                            if (goods.op_sizes.length() <= 0 && !goods.sale_mode.equals("PREORDER")) {
                                infoHolder.sizeValueText.setText("已售罄");
                            } else {
                                String non_size;

                                if (goods.sale_mode.equals("PREORDER")) {
                                    non_size = goods.size_set.replaceAll(",", "   ");
                                } else {
                                    non_size = goods.op_sizes.replaceAll(",", "   ");
                                }
                                infoHolder.sizeValueText.setText(non_size);
                            }
                            infoHolder.codeValueText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                            infoHolder.noMySizeText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_red));
                            // Rebinding sets the listener again for live items, so the "no my
                            // size" link stays tappable on recycled rows.
                            infoHolder.noMySizeText.setOnClickListener(clickListener);
                        }
                        break;
                    case 2:
                        detailHolder = (DetailHolder) v.getTag();
                        detailHolder.titleText.setText("细节介绍");
                        detailHolder.sizeTitleText.setText("尺寸建议");
                        detailHolder.descText.setVisibility(View.GONE);
                        detailHolder.photoView.setVisibility(View.GONE);
                        detailHolder.footerText.setVisibility(View.GONE);

                        detailHolder.photoLayout.setVisibility(View.GONE);
                        detailHolder.titleText.setOnClickListener(clickListener);
                        detailHolder.sizeTitleText.setOnClickListener(clickListener);
                        break;
                    case 3:
                        detailHolder = (DetailHolder) v.getTag();
                        detailHolder.titleLayout.setVisibility(View.GONE);
                        // The footer is re-decided on each rebind, since a recycled photo row may
                        // move between the last position and an inner one.
                        if (position == (2 + detailCount + sizePhotoCount)) {
                            detailHolder.footerText.setVisibility(View.VISIBLE);
                        } else {
                            detailHolder.footerText.setVisibility(View.GONE);
                        }
                        if (position - 3 < detailCount) {
                            if (goods.detail_photos.get(position - 3).photo.equals("")) {
                                detailHolder.photoLayout.setVisibility(View.GONE);
                            } else {
                                detailHolder.photoLayout.setVisibility(View.VISIBLE);

                                // The tag check matters most here: rebinding the same position
                                // keeps the existing image rather than starting another load.
                                if (detailHolder.photoView.getTag() == null || (!detailHolder.photoView.getTag().equals(goods.detail_photos.get(position - 3).photo))) {
                                    detailHolder.photoView.setTag(goods.detail_photos.get(position - 3).photo);

                                    ViewGroup.LayoutParams photoLayoutParams= detailHolder.photoView.getLayoutParams();
                                    if (!goods.detail_photos.get(position - 3).width.equals("0")) {
                                        photoLayoutParams.width = ScreenUtils.getScreenWidth(GoodsActivity.this) - GlobalData.ratio * 36;
                                        photoLayoutParams.height = (ScreenUtils.getScreenWidth(GoodsActivity.this) - GlobalData.ratio * 36) * Integer.parseInt(goods.detail_photos.get(position - 3).height) / Integer.parseInt(goods.detail_photos.get(position - 3).width);
                                        detailHolder.photoView.setLayoutParams(photoLayoutParams);
                                    }
                                    ImageLoader.getInstance().displayImage(goods.detail_photos.get(position - 3).photo, detailHolder.photoView);
                                }
                            }
                            if (goods.detail_photos.get(position - 3).desc.equals("")) {
                                detailHolder.descText.setVisibility(View.GONE);
                            } else {
                                detailHolder.descText.setVisibility(View.VISIBLE);
                                detailHolder.descText.setText(goods.detail_photos.get(position - 3).desc);
                            }
                        } else {
                            if (goods.size_photos.get(position - detailCount - 3).photo.equals("")) {
                                detailHolder.photoLayout.setVisibility(View.GONE);
                            } else {
                                detailHolder.photoLayout.setVisibility(View.VISIBLE);

                                if (detailHolder.photoView.getTag() == null || (!detailHolder.photoView.getTag().equals(goods.size_photos.get(position - detailCount - 3).photo))) {
                                    detailHolder.photoView.setTag(goods.size_photos.get(position - detailCount - 3).photo);

                                    ViewGroup.LayoutParams photoLayoutParams= detailHolder.photoView.getLayoutParams();
                                    if (!goods.size_photos.get(position - detailCount - 3).width.equals("0")) {
                                        photoLayoutParams.width = ScreenUtils.getScreenWidth(GoodsActivity.this) - GlobalData.ratio * 36;
                                        photoLayoutParams.height = (ScreenUtils.getScreenWidth(GoodsActivity.this) - GlobalData.ratio * 36) * Integer.parseInt(goods.size_photos.get(position - detailCount - 3).height) / Integer.parseInt(goods.size_photos.get(position - detailCount - 3).width);
                                        detailHolder.photoView.setLayoutParams(photoLayoutParams);
                                    }
                                    ImageLoader.getInstance().displayImage(goods.size_photos.get(position - detailCount - 3).photo, detailHolder.photoView);
                                }
                            }
                            if (goods.size_photos.get(position - detailCount - 3).desc.equals("")) {
                                detailHolder.descText.setVisibility(View.GONE);
                            } else {
                                detailHolder.descText.setVisibility(View.VISIBLE);
                                detailHolder.descText.setText(goods.size_photos.get(position - detailCount - 3).desc);
                            }
                        }
                        break;
                    case 4:
                        brandHolder = (BrandHolder) v.getTag();
                        // The brand section's visibility is recomputed from brand_story each time;
                        // the logo keeps whatever the view was created with.
                        if (goods.brand_story.equals("")) {
                            brandHolder.layoutFour.setVisibility(View.GONE);
                            brandHolder.dividerText.setVisibility(View.GONE);
                        } else {
                            brandHolder.layoutFour.setVisibility(View.VISIBLE);
                            brandHolder.dividerText.setVisibility(View.VISIBLE);
                            brandHolder.titleText.setText("品牌故事");
                            brandHolder.linkText.setText("品牌主页");
                            brandHolder.linkText.setOnClickListener(clickListener);
                            brandHolder.storyText.setText(goods.brand_story);
                        }
                        break;
                    case 5:
                        brandHolder = (BrandHolder) v.getTag();
                        brandHolder.storyText.setVisibility(View.GONE);
                        brandHolder.linkText.setVisibility(View.GONE);
                        brandHolder.logoImage.setVisibility(View.GONE);
                        brandHolder.titleText.setText("常见问题Q&A");
                        brandHolder.titleText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_red));
                        brandHolder.clickLayout.setOnClickListener(clickListener);
                        break;
                    case 6:
                        serviceHolder = (ServiceHolder) v.getTag();
                        serviceHolder.guaranteeText.setText("正品保障");
                        serviceHolder.buyTabText.setText("关于购买");
                        serviceHolder.returnTabText.setText("退换货说明");

                        // Same tab rendering as for a new view, so a selection made before
                        // recycling is shown again.
                        if (buyTab == 0) {
                            serviceHolder.contentText.setText(goods.buy_intro);

                            serviceHolder.guaranteeText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_red));
                            serviceHolder.buyTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                            serviceHolder.returnTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                            serviceHolder.buyTabIcon.setImageResource(R.drawable.buy_tab_icon_clicked);
                            serviceHolder.flowTabIcon.setImageResource(R.drawable.flow_tab_icon_unclicked);
                            serviceHolder.returnTabIcon.setImageResource(R.drawable.return_tab_icon_unclicked);
                        } else if (buyTab == 1) {
                            serviceHolder.contentText.setText(goods.buy_flow);

                            serviceHolder.guaranteeText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                            serviceHolder.buyTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_red));
                            serviceHolder.returnTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                            serviceHolder.buyTabIcon.setImageResource(R.drawable.buy_tab_icon_unclicked);
                            serviceHolder.flowTabIcon.setImageResource(R.drawable.flow_tab_icon_clicked);
                            serviceHolder.returnTabIcon.setImageResource(R.drawable.return_tab_icon_unclicked);
                        } else if (buyTab == 2) {
                            serviceHolder.contentText.setText(goods.buy_return);

                            serviceHolder.guaranteeText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                            serviceHolder.buyTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                            serviceHolder.returnTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_red));
                            serviceHolder.buyTabIcon.setImageResource(R.drawable.buy_tab_icon_unclicked);
                            serviceHolder.flowTabIcon.setImageResource(R.drawable.flow_tab_icon_unclicked);
                            serviceHolder.returnTabIcon.setImageResource(R.drawable.return_tab_icon_clicked);
                        }

                        // New tab listeners are attached on each rebind so they capture this
                        // call's holder, which is the one currently on screen.
                        serviceHolder.buyTabLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                buyTab = 0;
                                serviceHolder.contentText.setText(goods.buy_intro);

                                serviceHolder.guaranteeText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_red));
                                serviceHolder.buyTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                                serviceHolder.returnTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                                serviceHolder.buyTabIcon.setImageResource(R.drawable.buy_tab_icon_clicked);
                                serviceHolder.flowTabIcon.setImageResource(R.drawable.flow_tab_icon_unclicked);
                                serviceHolder.returnTabIcon.setImageResource(R.drawable.return_tab_icon_unclicked);
                            }
                        });

                        serviceHolder.flowTabLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                buyTab = 1;
                                serviceHolder.contentText.setText(goods.buy_flow);

                                serviceHolder.guaranteeText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                                serviceHolder.buyTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_red));
                                serviceHolder.returnTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                                serviceHolder.buyTabIcon.setImageResource(R.drawable.buy_tab_icon_unclicked);
                                serviceHolder.flowTabIcon.setImageResource(R.drawable.flow_tab_icon_clicked);
                                serviceHolder.returnTabIcon.setImageResource(R.drawable.return_tab_icon_unclicked);
                            }
                        });

                        serviceHolder.returnTabLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                buyTab = 2;
                                serviceHolder.contentText.setText(goods.buy_return);

                                serviceHolder.guaranteeText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                                serviceHolder.buyTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_textColor));
                                serviceHolder.returnTabText.setTextColor(ContextCompat.getColor(GoodsActivity.this, R.color.common_red));
                                serviceHolder.buyTabIcon.setImageResource(R.drawable.buy_tab_icon_unclicked);
                                serviceHolder.flowTabIcon.setImageResource(R.drawable.flow_tab_icon_unclicked);
                                serviceHolder.returnTabIcon.setImageResource(R.drawable.return_tab_icon_clicked);
                            }
                        });
                        break;
                }
            }

            // The view is returned even if none of the cases matched, with its inflated default
            // content.
            return v;
        }
    }

    /**
     * Empty: a share warning leaves the screen unchanged and shows no message.
     */
    @Override
    public void onWarning(int code) {

    }

    /**
     * Routes every shared tap by view id. Several cases require a logged-in user and send others
     * to LoginActivity. Most cases read goodsInfo, so they expect loadGoods to have succeeded.
     */
    private class GoodsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_button:
                    finish();
                    break;
                // The share_button view opens the shopping cart for a logged-in user, not a share
                // dialog.
                case R.id.share_button:
                    //如果已登录
                    if (User.getCurrentUser().logined()) {
                        intent = new Intent(GoodsActivity.this, ShopCartActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(GoodsActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                // The chat_button view opens the share sheet. Options 0–4 map in order to Weibo,
                // WXSession, WXTimeline, QQ and QQZone; the sheet is dismissed before the share
                // starts, and any other index does nothing.
                case R.id.chat_button:
                    final OptionsSheet sheet = OptionsSheet.newDefaultInstance(GoodsActivity.this);
                    sheet.setOptionListener(new OptionsSheet.OptionListener() {
                        @Override
                        public void onOptionSelected(int index) {
                            sheet.dismiss();
                            if (index == 0) {
                                share(ShareType.SinaWB);
                            } else if (index == 1) {
                                share(ShareType.WXSession);
                            } else if (index == 2) {
                                share(ShareType.WXTimeline);
                            } else if (index == 3) {
                                share(ShareType.QQSession);
                            } else if (index == 4) {
                                share(ShareType.QQZone);
                            }
                        }
                    });
                    sheet.show(getSupportFragmentManager(), "share");
                    break;
                // Opens the size popup anchored at the bottom for logged-in users. The notice text
                // is whatever was set last.
                case R.id.no_my_size_text:
                    if (User.getCurrentUser().logined()) {
                        if (sizePopup != null) {
                            sizePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                        }
                    } else {
                        intent = new Intent(GoodsActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.title_text:
                    // Position 2 is the detail header row, the first row of the detail section.
                    listView.smoothScrollToPosition(2);
                    break;
                case R.id.size_title_text:
                    // The first size photo is at position detail count + 3. For example, 4 detail
                    // photos means the list scrolls to position 7.
                    listView.smoothScrollToPosition(goodsInfo.detail_photos.size() + 3);
                    break;
                case R.id.brand_click_layout:
                    intent = new Intent(GoodsActivity.this, CommonDescActivity.class);
                    startActivity(intent);
                    break;
                case R.id.link_text:
                    intent = new Intent(GoodsActivity.this, RetrieveActivity.class);
                    // Only brand_id is filled; the names are set to empty strings, and the Brand
                    // travels under the "brand" extra.
                    Brand brand = new Brand();
                    brand.brand_id = goodsInfo.brand_id;
                    brand.name = "";
                    brand.name_en = "";
                    intent.putExtra("brand", brand);
                    startActivity(intent);
                    break;
                case R.id.chat_layout:
                    if (User.getCurrentUser().logined()) {
                        // Before the product has loaded there is no contact to message, so the tap
                        // is ignored.
                        if (goodsInfo == null) {
                            break;
                        }
                        // A user who is the product's own contact gets a dialog instead of a chat,
                        // since they would be messaging themselves.
                        if (goodsInfo != null && !StringUtils.isEmpty(goodsInfo.contact_uid) && goodsInfo.contact_uid.equals(User.getCurrentUser().getUserId())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(GoodsActivity.this);
                            builder.setMessage("该商品客服是你本人，无法发送私信。");
                            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                            break;
                        }

                        intent =  new Intent(GoodsActivity.this, ChatActivity.class);
                        message = new DFMessage();

                        // The same empty, "0" or "66" rule as the bottom-bar label sends the chat
                        // to a fixed official contact; otherwise the product's contact avatar, id
                        // and name are used.
                        if (StringUtils.isEmpty(goodsInfo.contact_uid) || goodsInfo.contact_uid.equals("0") || goodsInfo.contact_uid.equals("66")) {
                            message.other_avatar = "https://www.shop.example/photo/avatar/201603/66_4204_1459328324.jpg";
                            message.other_id = "66";
                            message.other_name = "示例商城";
                        } else {
                            message.other_avatar = goodsInfo.contact_avatar;
                            message.other_id = goodsInfo.contact_uid;
                            message.other_name = goodsInfo.contact_name;
                        }
                        intent.putExtra("msg", message);
                        // chat_type 1 plus the product id, name and code let ChatActivity attach
                        // the product to the conversation.
                        intent.putExtra("chat_type", 1);
                        intent.putExtra("goods_id", goodsId);
                        intent.putExtra("name", goodsInfo.name);
                        intent.putExtra("code", goodsInfo.code);
                        startActivity(intent);
                    } else {
                        intent = new Intent(GoodsActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.follow_layout:
                    if (User.getCurrentUser().logined()) {
                        // The request asks for the opposite state: currently "0" sends v = "1" to
                        // save, and anything else sends "0" to remove.
                        final String type = goodsInfo.followed.equals("0") ? "1": "0";

                        formBody = new FormBody.Builder()
                                .add("type", "5")
                                .add("obj_id", goodsId)
                                .add("v", type)
                                .build();

                        request = new Request.Builder()
                                .post(formBody)
                                .url(ApiUrls.buildV5Url("follow"))
                                .build();

                        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {

                            @Override
                            public void onReqSuccess(Object result) {
                                onSuccess((String) result);
                            }

                            public void onSuccess(String result) {
                                if (!StringUtils.isEmpty(result)) {
                                    JSONResult<String> follow = null;
                                    Gson gson = new Gson();
                                    try {
                                        // Only the code field is checked, so the raw JSONResult
                                        // type is enough for parsing.
                                        Type typeFollow = new TypeToken<JSONResult>(){}.getType();
                                        follow = gson.fromJson(result, typeFollow);
                                    } catch (JsonParseException e) {
                                        e.printStackTrace();
                                    }
                                    if (follow != null && follow.code == 0) {
                                        // The local state and icon change only after code 0. A
                                        // failed or unparsable reply leaves the old icon, so the
                                        // next tap asks for the same change again.
                                        goodsInfo.followed = type;
                                        //如果取消收藏
                                        if (type.equals("0")) {
                                            collectIcon.setImageResource(R.drawable.bookmark);
                                        } else {
                                            collectIcon.setImageResource(R.drawable.bookmark_tapped);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onReqFailed(Object result) {
                                onFailure((String) result);
                            }

                            public void onFailure(String result) {

                            }
                        }));
                    } else {
                        intent = new Intent(GoodsActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.popup_notify_button:
                    // Sending needs a size tapped in the popup grid first; otherwise a toast asks
                    // for one and nothing is queued.
                    if (selectedSize.equals("")) {
                        ToastUtils.show(GoodsActivity.this, "请选择尺码！");
                    } else {
                        formBody = new FormBody.Builder()
                                .add("goods_id", goodsId)
                                .add("size", selectedSize)
                                .build();
                        RequestHelper.enqueueRequest(request, new MainThreadCallback( new ResultCallback() {
                            @Override
                            public void onReqSuccess(Object result) {
                                onSuccess((String) result);
                            }

                            public void onSuccess(String result) {
                                if (!StringUtils.isEmpty(result)) {
                                    JSONResult<String> follow = null;
                                    Gson gson = new Gson();
                                    try {
                                        Type typeFollow = new TypeToken<JSONResult>(){}.getType();
                                        follow = gson.fromJson(result, typeFollow);
                                    } catch (JsonParseException e) {
                                        e.printStackTrace();
                                    }
                                    // On code 0 a success toast appears and the popup closes; any
                                    // other reply leaves the popup open with no message.
                                    if (follow != null && follow.code == 0) {
                                        ToastUtils.show(GoodsActivity.this, "标记成功！");
                                        CommonUtils.dismissPopup(sizePopup);
                                    }
                                }
                            }

                            @Override
                            public void onReqFailed(Object result) {
                                onFailure((String) result);
                            }

                            public void onFailure(String result) {

                            }
                        }));
                    }
                    break;
                case R.id.popup_close:
                    // Dismissal goes through CommonUtils.dismissPopup rather than calling dismiss
                    // directly.
                    CommonUtils.dismissPopup(sizePopup);
                    break;
            }
        }
    }
    /**
     * Cart updates arrive as local broadcasts on the main thread, so the badge view can be changed
     * directly. Unlike loadGoods, this also hides the badge when the cart becomes empty.
     */
    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts without an action, or with another action, are ignored.
        if (action != null) {
            if (action.equals("cn.cysavik.shopcart.UPDATE")) {
                if (User.getCurrentUser().getCart_items() > 0) {
                    cartBadge.setVisibility(View.VISIBLE);
                } else {
                    cartBadge.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Empty: a cancelled share or authorization leaves weiboToken as it was, and no share screen
     * opens.
     */
    @Override
    public void onCancel() {

    }

    /**
     * Forwards activity results to both SDKs so their callbacks on this activity fire. Without
     * this, Weibo authorization and QQ share outcomes would never reach onComplete.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //weibo
        if(CysavikApplication.weiboApi != null){
            CysavikApplication.weiboApi.authorizeCallback(this,requestCode,resultCode,data);
        }

        //qq
        if (tencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
        // QQ API results are also passed to handleResultData with this activity as listener,
        // whether or not tencent exists.
        if (requestCode == Constants.REQUEST_API) {
            Tencent.handleResultData(data, this);
        }
    }

    @Override
    public void onComplete(final Oauth2AccessToken token) {
        runOnUiThread(new Runnable() {
            public void run() {
                weiboToken = token;
                if (weiboToken.isSessionValid()) {
                    WeiboTokenStore.saveWeiboToken(GoodsActivity.this, weiboToken);
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Weibo authorization errors are ignored: the token stays as it was and the user sees no
     * message.
     */
    @Override
    public void onError(UiError uiError) {

    }

    /**
     * QQ share outcome. A null result shows the failure toast. A "ret" of "0" shows success and
     * reports the share as a goods share of goodsId. Any other "ret" shows failure, and a reply
     * without "ret" shows nothing.
     */
    @Override
    public void onComplete(Object o) {
        if (o == null) {
            ToastUtils.show(GoodsActivity.this, R.string.qq_share_fail);
            return;
        }
        try {
            JSONObject jsonResponse = new JSONObject(o.toString());
            if (jsonResponse.has("ret")) {
                if (jsonResponse.getString("ret").equals("0")) {
                    ToastUtils.show(GoodsActivity.this, R.string.qq_share_success);
                    CommonUtils.shareToPlatform("qq", "goods", goodsId, GoodsActivity.this);
                } else {
                    ToastUtils.show(GoodsActivity.this, R.string.qq_share_fail);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * QQ SDK errors are ignored and leave the screen unchanged.
     */
    @Override
    public void onError(com.tencent.tauth.UiError uiError) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initViews, so no cart broadcast is delivered to a destroyed
        // activity.
        localBroadcastManager.unregisterReceiver(receiver);
    }
}
