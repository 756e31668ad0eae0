/*
 * Shows a paged list of goods for one brand or category given by intent extras, with a sort menu
 * and a share menu. loadPage posts the type, id, page and sort order to the shop_goods_list API
 * with a GoodsListCallback. onCreate requests page 1, and each sort choice restarts at page 1.
 * onScroll asks for currentPage + 1 when the bottom of the list is reached, but only while hasMore
 * is true and loading is false. QQ, Qzone and WeChat shares use the name, id and first loaded
 * item's cover; Weibo shares go through a stored or freshly authorized token and the activity's
 * handler.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysavik.R;
import app.adapter.RelatedGoodsAdapter2;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.listener.CommentActionListener;
import com.cysavik.util.AppConfig;
import app.calendar.WeiboTokenStore;
import com.cysavik.model.RelatedGoods;
import com.loopj.android.http.RequestParams;
import com.zalnera.base.util.ToastUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.common.HttpClientProvider;
import app.common.ApiUrls;
import app.common.DensityUtils;
import app.calendar.ShareUtils;
import app.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for button clicks, list scrolling and taps. The two onComplete
 * overloads, onError, onCancel and onWeiboException are the share and login callbacks that this
 * activity passes to the Tencent and Weibo SDKs.
 */
public class GoodsListActivity extends AppCompatActivity implements
        View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, CommentActionListener {

    /**
     * Intent extra keys read in onCreate; callers put the brand or category name, id and type
     * under them.
     */
    public static String EXTRA_SUB_NAME = "sub_name";
    public static String EXTRA_SUB_ID = "sub_id";
    public static String EXTRA_SUB_TYPE = "sub_type";

    /**
     * Compared against subType in the WeChat cases: a brand share passes 4 as ShareUtils' last
     * argument, and any other type passes 5.
     */
    private static String BRAND_TYPE = "brand";
    private static String CATEGORY_TYPE = "category";
    /**
     * Sort choices; loadPage sends the chosen one as the order parameter in text form, so
     * ORDER_THIRD goes out as "2".
     */
    private static int ORDER_DEFAULT = 0;
    private static int ORDER_SECOND = 1;
    private static int ORDER_THIRD = 2;
    /**
     * Built on the first share click and reused afterwards; its six buttons route back to onClick.
     */
    PopupWindow sharePopup;
    private TextView weiboButton;
    private TextView wechatButton;
    private TextView wechatMomentsButton;
    private TextView qqButton;
    private TextView qzoneButton;
    private TextView cancelButton;
    /**
     * Rebuilt for every QQ or Qzone share.
     */
    private Bundle shareParams;
    /**
     * Loaded from WeiboTokenStore in onCreate and replaced after a Weibo authorization; a
     * still-valid token lets a Weibo share skip the login step.
     */
    private Oauth2AccessToken accessToken;
    /**
     * Created only when a Weibo share needs authorization; while it is set, onActivityResult
     * forwards results to it.
     */
    private SsoHandler ssoHandler;
    /**
     * Created on the first QQ or Qzone share and reused; once it is set, onActivityResult also
     * passes results to the Tencent SDK.
     */
    public Tencent tencent;
    private ImageButton backButton;
    private ImageButton shareButton;
    private TextView titleView;
    private ListView listView;
    private TextView sortLabel;
    private TextView sortDefaultView;
    private TextView sortSecondView;
    private TextView sortThirdView;
    private LinearLayout loadingFooter;
    /**
     * Built on the first sort click; it hosts the three sort options, so sortDefaultView and the
     * other two views exist only after that.
     */
    PopupWindow sortPopup;
    String subName = "";
    String subId = "";
    String subType = "";
    /**
     * currentPage is the page that onScroll builds on; loadPage resets it to 0 on a page-1 request
     * and leaves it unchanged otherwise. page holds the page most recently requested.
     */
    int currentPage = 0;
    int page = 1;
    /**
     * Starts false, so onScroll requests no further page until it becomes true; loading is set by
     * loadPage and blocks repeat requests while it is true.
     */
    boolean hasMore = false;
    boolean loading;
    private int sortOrder = ORDER_DEFAULT;
    /**
     * Backs adapter; item taps and the share cases read entries from it by index.
     */
    List<RelatedGoods> goodsList = new ArrayList<>();
    RelatedGoodsAdapter2 adapter;
    /**
     * Receives message 2 from the Weibo share path.
     */
    private Handler handler = new GoodsListHandler(this);



    /**
     * Shows the option matching sortOrder in d_yellow and greys the other two. It is called only
     * from the sort option clicks, which live inside sortPopup, so all three views are already
     * set.
     */
    private void updateSortColors() {
        if (sortOrder == ORDER_DEFAULT) {
            sortDefaultView.setTextColor(ContextCompat.getColor(this, R.color.d_yellow));
            sortSecondView.setTextColor(ContextCompat.getColor(this, R.color.d_grey));
            sortThirdView.setTextColor(ContextCompat.getColor(this, R.color.d_grey));
        } else if (sortOrder == ORDER_SECOND) {
            sortDefaultView.setTextColor(ContextCompat.getColor(this, R.color.d_grey));
            sortSecondView.setTextColor(ContextCompat.getColor(this, R.color.d_yellow));
            sortThirdView.setTextColor(ContextCompat.getColor(this, R.color.d_grey));
        } else if (sortOrder == ORDER_THIRD) {
            sortDefaultView.setTextColor(ContextCompat.getColor(this, R.color.d_grey));
            sortSecondView.setTextColor(ContextCompat.getColor(this, R.color.d_grey));
            sortThirdView.setTextColor(ContextCompat.getColor(this, R.color.d_yellow));
        }
    }

    private void loadPage(int page) {

        // Closes the sort menu, so picking an option both reloads the list and hides the menu.
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }

        // Set before the request goes out so that onScroll does not send a second request for the
        // same page while this one is pending.
        loading = true;
        this.page = page;
        // A page-1 request starts the list over by moving currentPage back to 0, for example after
        // a sort change.
        if (page == 1) {
            currentPage = 0;
        }

        RequestParams params = new RequestParams();
        params.put("t", subType);
        params.put("page", this.page);
        params.put("id", subId);
        // sortOrder must already hold the new choice here, which is why the sort cases assign it
        // before calling loadPage.
        params.put("order", String.valueOf(sortOrder));

        // Posts with this activity as context, and GoodsListCallback is handed a reference to the
        // activity.
        HttpClientProvider.getClient().post(this, ApiUrls.getUrl("shop_goods_list"), params, new GoodsListCallback(this));
    }

    /**
     * Expands the loading footer to 55dp and shows it, or hides it and shrinks it to 1dp. It
     * changes the footer's own LayoutParams object in place, so the new height applies on the next
     * layout pass.
     */
    final void setLoadingVisible(boolean visible) {
        ViewGroup.LayoutParams footerParams = loadingFooter.getLayoutParams();
        if (visible) {
            footerParams.height = DensityUtils.dipToPx(this, 55.0F);
            loadingFooter.setVisibility(View.VISIBLE);
        } else {
            loadingFooter.setVisibility(View.GONE);
            footerParams.height = DensityUtils.dipToPx(this, 1.0F);
        }
    }

    /**
     * Passes each result to the Weibo SSO handler and to the Tencent SDK when they exist, so their
     * login or share flows can finish. Request code 10100 also goes to Tencent.handleResultData,
     * even when tencent is still null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (tencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
        if (requestCode == 10100) {
            Tencent.handleResultData(data, this);
        }
    }

    /**
     * A cancelled share or login from the SDKs needs no action here.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_share:
                // The share menu is inflated only once; later clicks reuse the same popup and its
                // listeners.
                if (sharePopup == null) {
                    View popupView = getLayoutInflater().inflate(R.layout.view_share_popup, null, false);
                    sharePopup = new PopupWindow(popupView);
                    sharePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    sharePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A focusable popup receives touches and the back key while it is shown.
                    sharePopup.setFocusable(true);
                    popupView.setOnTouchListener(new SharePopupTouchListener(this));
                    weiboButton = (TextView) popupView.findViewById(R.id.weibo);
                    wechatButton = (TextView) popupView.findViewById(R.id.wechat);
                    wechatMomentsButton = (TextView) popupView.findViewById(R.id.wechat_moments);
                    qqButton = (TextView) popupView.findViewById(R.id.qq);
                    qzoneButton = (TextView) popupView.findViewById(R.id.qzone);
                    cancelButton = (TextView) popupView.findViewById(R.id.cancel_button);
                    weiboButton.setText(R.string.share_weibo);
                    wechatButton.setText(R.string.share_wechat);
                    wechatMomentsButton.setText(R.string.share_wechat_moments);
                    qqButton.setText(R.string.share_qq);
                    qzoneButton.setText(R.string.share_qzone);
                    cancelButton.setText(R.string.cancel);

                    cancelButton.setOnClickListener(this);
                    qqButton.setOnClickListener(this);
                    qzoneButton.setOnClickListener(this);
                    weiboButton.setOnClickListener(this);
                    wechatButton.setOnClickListener(this);
                    wechatMomentsButton.setOnClickListener(this);
                }
                // Anchored to the bottom edge of the window that holds the share button.
                if (sharePopup != null)
                    sharePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.sort_btn:
                // Built lazily like the share menu; this step also creates the three sort option
                // views that updateSortColors depends on.
                if (sortPopup == null) {
                    View popupView = getLayoutInflater().inflate(R.layout.view_goods_list_sort_popup, null, false);
                    sortPopup = new PopupWindow(popupView);
                    sortPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    sortPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    sortPopup.setFocusable(true);
                    // A touch outside the popup also dismisses it.
                    sortPopup.setOutsideTouchable(true);
                    popupView.setOnTouchListener(new SortPopupTouchListener(this));

                    sortDefaultView = (TextView) popupView.findViewById(R.id.sort_default);
                    sortSecondView = (TextView) popupView.findViewById(R.id.sort_second);
                    sortThirdView = (TextView) popupView.findViewById(R.id.sort_third);
                    sortDefaultView.setOnClickListener(this);
                    sortSecondView.setOnClickListener(this);
                    sortThirdView.setOnClickListener(this);
                }

                // Prevents showing the menu a second time when it is already open below the sort
                // button.
                if (sortPopup != null && !sortPopup.isShowing()) {
                    sortPopup.showAsDropDown(v);
                }
                break;
            case R.id.sort_default:
                // Order matters: sortOrder is set before loadPage reads it, and loadPage dismisses
                // the menu before the colors are updated for the next time it opens.
                sortOrder = ORDER_DEFAULT;
                sortLabel.setText(R.string.sort_default);
                loadPage(1);
                updateSortColors();
                break;
            case R.id.sort_second:
                sortOrder = ORDER_SECOND;
                sortLabel.setText(R.string.sort_second);
                loadPage(1);
                updateSortColors();
                break;
            case R.id.sort_third:
                sortOrder = ORDER_THIRD;
                sortLabel.setText(R.string.sort_third);
                loadPage(1);
                updateSortColors();
                break;
            case R.id.qq:
                // The QQ payload holds the title, a link from ApiUrls.getShareUrl, fixed summary
                // text, the app name and the cover of goodsList.get(0), so at least one item must
                // be loaded before sharing.
                shareParams = new Bundle();
                shareParams.putString("title", subName);
                shareParams.putString("targetUrl", ApiUrls.getShareUrl(subId, subType));
                shareParams.putString("summary", "www.styleshop.example");
                shareParams.putString("imageUrl", goodsList.get(0).cover);
                shareParams.putString("appName", getString(R.string.app_name));
                shareParams.putInt("req_type", 1);
                shareParams.putInt("cflag", 2);
                // The result arrives in onComplete(Object), onError or onCancel, since this
                // activity is passed as the listener.
                if (tencent != null) {
                    tencent.shareToQQ(this, shareParams, this);
                } else {
                    tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                    tencent.shareToQQ(this, shareParams, this);
                }
                CommonUtils.dismissPopup(sharePopup);
                break;
            case R.id.qzone:
                // Same payload as the QQ case, except that cflag is 1 instead of 2.
                shareParams = new Bundle();
                shareParams.putString("title", subName);
                shareParams.putString("targetUrl", ApiUrls.getShareUrl(subId, subType));
                shareParams.putString("summary", "www.styleshop.example");
                shareParams.putString("imageUrl", goodsList.get(0).cover);
                shareParams.putString("appName", getString(R.string.app_name));
                shareParams.putInt("req_type", 1);
                shareParams.putInt("cflag", 1);
                if (tencent != null) {
                    tencent.shareToQQ(this, shareParams, this);
                } else {
                    tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                    tencent.shareToQQ(this, shareParams, this);
                }
                CommonUtils.dismissPopup(sharePopup);
                break;
            case R.id.weibo:
                // With a still-valid token, the share message goes straight to the handler.
                // Otherwise SSO login starts, and onComplete(Bundle) sends the same message after
                // saving the token.
                if (accessToken != null && accessToken.isSessionValid()) {
                    handler.sendEmptyMessage(2);
                } else {
                    ssoHandler = new SsoHandler(this, CysavikApplication.weiboAuthInfo);
                    ssoHandler.authorize(this);
                }
                CommonUtils.dismissPopup(sharePopup);
                break;
            case R.id.wechat:
                // The fourth argument is 0 here and 1 in the moments case; the last argument is 4
                // for brands and 5 otherwise.
                ShareUtils.shareByType(goodsList.get(0).cover, subId, subName, 0, BRAND_TYPE.equals(subType) ? 4 : 5);
                // Records the shared item in static AppConfig fields.
                AppConfig.shareType = "shop";
                AppConfig.shareId = subId;
                CommonUtils.dismissPopup(sharePopup);
                break;
            case R.id.wechat_moments:
                ShareUtils.shareByType(goodsList.get(0).cover, subId, subName, 1, BRAND_TYPE.equals(subType) ? 4 : 5);
                AppConfig.shareType = "shop";
                AppConfig.shareId = subId;
                CommonUtils.dismissPopup(sharePopup);
                break;
            case R.id.cancel_button:
                CommonUtils.dismissPopup(sharePopup);
                break;
        }
    }

    /**
     * Weibo authorization result: a valid token is saved so later shares can skip login, and the
     * share then continues through message 2.
     */
    @Override
    public void onComplete(Bundle values) {
        accessToken = Oauth2AccessToken.parseAccessToken(values);
        if (accessToken.isSessionValid()) {
            WeiboTokenStore.saveWeiboToken(this, accessToken);
            handler.sendEmptyMessage(2);
        } else {
            String code = values.getString("code", "");
        }
    }

    /**
     * QQ share result. A null response or a ret other than "0" shows a failure toast; "0" shows
     * success and reports a qq share of this shop item. A response without ret shows nothing, and
     * text that cannot be parsed is only logged.
     */
    @Override
    public void onComplete(Object response) {
        if (null == response) {
            ToastUtils.show(this, "分享失败！");
            return;
        }
        try {
            JSONObject jsonResponse = new JSONObject(response.toString());
            if (jsonResponse.has("ret")) {
                String statusCode = jsonResponse.getString("ret");
                if (statusCode.equals("0")) {
                    ToastUtils.show(this, "分享成功！");
                    CommonUtils.reportShare("qq", "shop", subId, this);
                } else {
                    ToastUtils.show(this, "分享失败！");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);

        // Loaded first so that a Weibo share can reuse a saved session.
        accessToken = WeiboTokenStore.loadWeiboToken(this);

        Intent intent = getIntent();
        subId = intent.getStringExtra(EXTRA_SUB_ID);
        subName = intent.getStringExtra(EXTRA_SUB_NAME);
        subType = intent.getStringExtra(EXTRA_SUB_TYPE);

        backButton = (ImageButton) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(subName);

        shareButton = (ImageButton) findViewById(R.id.btn_share);
        shareButton.setImageResource(R.drawable.img_com_share_v2_night);
        shareButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.goods_list);
        // Inflated with listView as parent only for its layout params; addFooterView attaches it.
        loadingFooter = (LinearLayout) getLayoutInflater().inflate(R.layout.view_goods_list_loading, listView, false);

        sortLabel = (TextView) findViewById(R.id.sort_btn);
        Drawable arrowDrawable = ContextCompat.getDrawable(this, R.drawable.caret);
        // setCompoundDrawables draws nothing without bounds, so the caret is sized to 7 by 4 dp
        // here.
        arrowDrawable.setBounds(0, 0, DensityUtils.dipToPx(this, 7.0F), DensityUtils.dipToPx(this, 4.0F));
        sortLabel.setCompoundDrawables(null, null, arrowDrawable, null);
        sortLabel.setOnClickListener(this);

        adapter = new RelatedGoodsAdapter2(this, goodsList);
        // The footer is added before setAdapter so that ListView wraps the adapter to include it.
        listView.addFooterView(loadingFooter);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        // First request, using page 1 and ORDER_DEFAULT.
        loadPage(1);
    }

    @Override
    public void onError(UiError error) {
    }

    /**
     * Uses id rather than pos. The footer row gets id -1 from ListView's header/footer wrapping,
     * so tapping it opens nothing. Other rows use id as the index into goodsList and pass that
     * item's goods_id to GoodsActivity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (id > -1) {
            Intent intent = new Intent(this, GoodsActivity.class);
            intent.putExtra("goods_id", goodsList.get((int) id).goods_id);
            startActivity(intent);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Fires once the last visible row reaches the end; for example, 10 first + 6 visible >= 16
        // total, with the footer counted. The loading check keeps repeated scroll events from
        // sending duplicate requests.
        if (hasMore && !loading && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadPage(currentPage + 1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onWeiboException(WeiboException e) {
    }
}
