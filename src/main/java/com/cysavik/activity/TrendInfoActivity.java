/*
 * Shows one trend in detail. initDatas posts the trend id to the server, the handler parses the
 * reply into the trend field on the main looper, and renderTrend fills the list header (video,
 * title, author, related goods), the follow button, the cookbook footer and the photo adapter.
 * Many other methods read trend, so it stays null until a reply with code 0 and data arrives.
 * initViews must run before initDatas, because initDatas writes to titleView. User actions branch
 * from onClick and onItemClick to following, sharing through Weibo, WeChat or QQ, and opening
 * goods, photos, related trends or the author's page, while the share SDKs report back through
 * onActivityResult, onNewIntent and the onComplete, onCancel and onError callbacks.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cysavik.R;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.cysavik.model.RelatedGoods;
import com.cysavik.model.ShareType;
import com.cysavik.model.Trend;
import com.cysavik.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.TimeUtils;
import com.zalnera.base.util.ToastUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.adapter.TrendDetailAdapter;
import app.calendar.AppConstants;
import app.calendar.FileUtils2;
import app.calendar.ShareUtils;
import app.calendar.WeiboTokenStore;
import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.Logger;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.common.ScreenUtils;
import app.share.ShareCallback;
import app.text.StyledTextBuilder;
import app.ui2.OptionsSheet;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

public class TrendInfoActivity extends BaseActivity implements OnItemClickListener, ShareCallback {
    private static final String TAG = "TrendInfoActivity";
    private ListView listView;
    private View headerView;
    private View footerView;
    private View anchorView;
    private PopupWindow goodsPopup;
    private JCVideoPlayerStandard videoPlayer;
    private String trendId;
    private String season;
    /**
     * Carries the raw trend_info reply from initDatas to the handler as message 1; only the latest
     * one is kept.
     */
    private Message pendingMessage;
    /**
     * Holds the most recent request built, overwritten in turn by the video download, the follow
     * call and the trend_info fetch.
     */
    private Request currentCall;
    /**
     * Holds the last form body built: initDatas stores the trend_info body here, and toggleFollow
     * stores its follow body here too.
     */
    private RequestBody followRequest;
    /**
     * QQ share parameters, rebuilt on each QQ chat or QQ zone share.
     */
    private Bundle shareExtras;
    private ImageButton backButton;
    private TextView titleText;
    private TextView subtitleText;
    private ImageButton shareButton;
    private ImageButton followButton;
    private TextView followCountText;
    private LinearLayout goodsSummaryLayout;
    private ImageView goodsCover1;
    private ImageView goodsCover2;
    private ImageView goodsCover3;
    private TextView goodsCountText;
    private LinearLayout goodsListLayout;
    private TrendDetailAdapter photoAdapter;
    private TextView cookbookText;
    /**
     * Null until a trend_info reply with code 0 and non-null data is parsed; updateFollowView
     * writes its fs and followed fields back.
     */
    private Trend trend;
    private RoundedImageView avatarView;
    private TextView userInfoText;
    private TextView titleView;

    /**
     * Runs on the main looper, so each case may touch views: what 1 parses the trend reply, 2
     * opens the Weibo share screen and 3 drops the goods popup under the anchor view.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // The TypeToken keeps the generic Trend argument so Gson fills data as a
                        // Trend rather than a map; a non-zero code or null data leaves the
                        // previous trend and views as they were, and malformed JSON is only
                        // logged.
                        Type jsonType = new TypeToken<JSONResult<Trend>>() {
                        }.getType();
                        JSONResult<Trend> result = new Gson().fromJson(msg.obj.toString(), jsonType);

                        if (result != null && result.code == 0) {
                            trend = result.data;
                            if (trend != null) {
                                renderTrend();
                            }
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    String imageurl;
                    // Picks the share image: the video cover when non-empty, else the first
                    // photo's url, else an empty string.
                    if (trend.video_cover != null && !trend.video_cover.equals("")) {
                        imageurl = trend.video_cover;
                    } else if (trend.photos != null && trend.photos.size() > 0) {
                        imageurl = trend.photos.get(0).photo;
                    } else {
                        imageurl = "";
                    }

                    Intent intent = new Intent(TrendInfoActivity.this, SinaShareActivity.class);
                    intent.putExtra("obj_id", trend.trend_id);
                    intent.putExtra("image_url", imageurl);

                    intent.putExtra("title", getString(R.string.trandsetter) + getString(R.string.trend) + ":");
                    intent.putExtra("desc", trend.title);
                    intent.putExtra("obj_type", "trend");
                    // The share link is built from trendId as passed in at launch, not from
                    // trend.trend_id.
                    intent.putExtra("url", ApiUrls.buildTrendDetailUrl(trendId));

                    startActivity(intent);
                    break;
                case 3:
                    goodsPopup.showAsDropDown(anchorView);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Pushes the parsed trend into the views; it is called only from handler case 1 after trend
     * has been set.
     */
    private void renderTrend() {
        // With an empty video_url the player is left untouched, neither set up nor started.
        if (!trend.video_url.equals("")) {
            videoPlayer.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
            layoutParams.width = ScreenUtils.getScreenWidth(TrendInfoActivity.this);
            // Scales the player to full screen width at a 320:180 aspect; the product is taken
            // before the integer division, so a 1080 px screen at density 3 gives 1080 * 540 / 960
            // = 607 px.
            layoutParams.height = layoutParams.width * DensityUtils.dpToPx(TrendInfoActivity.this, 180) / DensityUtils.dpToPx(TrendInfoActivity.this, 320);
            videoPlayer.setLayoutParams(layoutParams);
            String url = trend.video_url;

            // cached copy of the video is keyed by the url hash
            String fileName = url.hashCode() + ".mp4";
            File dir = getCacheDir();
            File file = new File(dir, fileName);
            final String cacheDir = getCacheDir() + "/";
            // A cached file plays from disk; otherwise the player streams the url while the same
            // url is downloaded into the cache path, so the next visit finds the file.
            if (file.exists()) {
                videoPlayer.setUp(cacheDir + fileName, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");

            } else {
                videoPlayer.setUp(url, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
                currentCall = new Request.Builder().url(trend.video_url).build();
                RequestHelper.enqueueRequest(currentCall, new Callback() {
                    // A failed download is ignored; the stream already playing is not affected.
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            FileUtils2.writeStreamToPath(cacheDir + fileName, response.body().byteStream());

                        }
                        // Closing the response releases the connection whether or not the body was
                        // written.
                        response.close();

                    }
                });
            }
            videoPlayer.startVideo();
        }

        if (!StringUtils.isEmpty(trend.content)) {
            // Expects content shaped like '#Tag#rest': the text from the second character up to
            // the next '#' becomes the title and everything after it the subtitle, so '#Denim#Wear
            // it loose' gives 'Denim' and 'Wear it loose'.
            this.titleView.setText(trend.content.substring(1, trend.content.indexOf("#", 1)));
            this.subtitleText.setText(trend.content.substring(trend.content.indexOf("#", 1) + 1));

        }

        ImageLoader.getInstance().displayImage(trend.avatar, avatarView);
        int color = ContextCompat.getColor(this, R.color.picture_blue);

        StyledTextBuilder sb = new StyledTextBuilder();

        // Author name and creation time go on two lines of one spannable, both in picture_blue at
        // 14 sp.
        sb.appendWithSpans(trend.user_name, new ForegroundColorSpan(color), new AbsoluteSizeSpan(DensityUtils.spToPx(this, 14)));
        sb.appendWithSpans("\n" + TimeUtils.getStrDate(trend.create_time), new ForegroundColorSpan(color), new AbsoluteSizeSpan(DensityUtils.spToPx(this, 14)));
        userInfoText.setText(sb);

        // Two or more goods show the compact summary with up to three covers and a count, and
        // tapping it opens the popup list; a single item is shown inline with its own adapter;
        // with none the inline list is hidden.
        if (trend.goods != null && trend.goods.size() > 1) {
            goodsSummaryLayout.setVisibility(View.VISIBLE);
            goodsListLayout.setVisibility(View.GONE);

            RelatedGoods anyGoods = trend.goods.get(0);

            goodsCover1.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(anyGoods.cover, goodsCover1);

            if (trend.goods.size() > 1) {
                goodsCover2.setVisibility(View.VISIBLE);
                RelatedGoods anyGoods2 = trend.goods.get(1);

                ImageLoader.getInstance().displayImage(anyGoods2.cover, goodsCover2);
            }

            if (trend.goods.size() > 2) {
                goodsCover3.setVisibility(View.VISIBLE);
                RelatedGoods anyGoods3 = trend.goods.get(2);

                ImageLoader.getInstance().displayImage(anyGoods3.cover, goodsCover3);
            }

            goodsCountText.setText("相关的" + trend.goods.size() + "件商品");

        } else if (trend.goods != null && trend.goods.size() == 1) {
            goodsSummaryLayout.setVisibility(View.GONE);
            goodsListLayout.setVisibility(View.VISIBLE);
            ListView listView = (ListView) goodsListLayout.findViewById(R.id.list_view);

            RelatedGoodsAdapter adapter = new RelatedGoodsAdapter(this, trend.goods);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new GoodsItemClickListener());



        } else {
            goodsListLayout.setVisibility(View.GONE);
        }

        // Delta 0 only repaints the button and count from the server values and leaves
        // trend.followed as it is.
        if (trend.followed.equals("1")) {
            updateFollowView(true, trend.fs, 0);

        } else {
            updateFollowView(false, trend.fs, 0);
        }

        String cookbook_name = trend.cookbook_name;
        if (cookbook_name != null) cookbookText.setText(cookbook_name);

        // The photo adapter is created only when photos is non-null, so photoAdapter stays null
        // for a trend without a photo list.
        if (trend.photos != null) {
            photoAdapter = new TrendDetailAdapter(trend, this, getSupportFragmentManager());
            listView.setAdapter(photoAdapter);
        }
    }

    /**
     * Dispatches one share target. The WeChat cases differ only in the last argument, 0 for a chat
     * and 1 for the timeline, and both record 'trend' and trendId in AppConstants even when trend
     * is null.
     */
    private void shareTo(ShareType shareType) {
        if (shareType.equals(ShareType.WXSession)) {
            if (trend != null) {
                ShareUtils.shareTrend(ApiUrls.iconUrl, trendId, trend.title, 0);
            }
            AppConstants.lastError = "trend";
            AppConstants.lastMessage = trendId;

        } else if (shareType.equals(ShareType.WXTimeline)) {
            if (trend != null) {
                ShareUtils.shareTrend(ApiUrls.iconUrl, trendId, trend.title, 1);

            }
            AppConstants.lastError = "trend";
            AppConstants.lastMessage = trendId;
        } else if (shareType.equals(ShareType.SinaWB)) {
            if (trend != null) {
                // Without a stored valid Weibo token this starts authorization with this activity
                // as listener, and onComplete(Oauth2AccessToken) later sends message 2; with a
                // valid token, message 2 is sent at once.
                if (accessToken == null || !accessToken.isSessionValid()) {
                    CysavikApplication.weiboApi.authorize(this, this);
                } else {
                    handler.sendEmptyMessage(2);
                }

            }
        } else if (shareType.equals(ShareType.QQSession)) {
            if (trend != null) {
                // QQ chat and QQ zone build the same bundle except cflag, 2 here and 1 below; the
                // Tencent instance is created on first use and then reused.
                shareExtras = new Bundle();
                shareExtras.putString("title", "推荐衣橱指南趋势:" + trend.title);
                shareExtras.putString("targetUrl", ApiUrls.buildTrendDetailUrl(trendId));
                shareExtras.putString("summary", "www.style-guide.example");
                shareExtras.putString("imageUrl", ApiUrls.iconUrl);
                shareExtras.putString("appName", "衣橱指南");
                shareExtras.putInt("req_type", 1);
                shareExtras.putInt("cflag", 2);
                if (tencent == null) {
                    tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                }
                Tencent.setIsPermissionGranted(true);
                // Results come back through onComplete(Object), onCancel and onError, since this
                // activity is passed as the listener.
                tencent.shareToQQ(this, shareExtras, this);
            }
        } else if (shareType.equals(ShareType.QQZone)) {
            if (trend != null) {
                shareExtras = new Bundle();
                shareExtras.putString("title", "推荐衣橱指南趋势:" + trend.title);
                shareExtras.putString("targetUrl", ApiUrls.buildTrendDetailUrl(trendId));
                shareExtras.putString("summary", "www.style-guide.example");
                shareExtras.putString("imageUrl", ApiUrls.iconUrl);
                shareExtras.putString("appName", "衣橱指南");
                shareExtras.putInt("req_type", 1);
                shareExtras.putInt("cflag", 1);
                if (tencent == null) {
                    tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                }
                Tencent.setIsPermissionGranted(true);
                tencent.shareToQQ(this, shareExtras, this);
            }
        }
    }

    /**
     * Opens the add-to-cart screen with the chosen goods' id, name, cover and price; a position at
     * or past the end of trend.goods does nothing.
     */
    void openJoinCart(int position) {
        if (position < trend.goods.size()) {
            RelatedGoods goods = trend.goods.get(position);
            Intent intent = new Intent();
            intent.setClass(this, JoinShopCartActivity.class);
            intent.putExtra("goods_id", goods.goods_id);
            intent.putExtra("goods_name", goods.name);
            intent.putExtra("goods_cover", goods.cover);
            intent.putExtra("goods_price", goods.price);
            startActivity(intent);
        }
    }

    /**
     * Sends follow type 4 for this trend, with v set to '1' to follow or '0' to unfollow according
     * to trend.followed; a logged-out user is sent to login instead.
     */
    void toggleFollow() {
        User user = User.getCurrentUser();
        if (user.logined()) {
            // obj_id is read from the launch intent rather than from trendId; both come from the
            // same trend_id extra.
            FormBody.Builder builder = new FormBody.Builder().add("type", "4").add("obj_id", getIntent().getStringExtra("trend_id"));
            String value = "1";
            if (trend != null && !StringUtils.isEmpty(trend.followed) && trend.followed.equals("1")) {
                value = "0";
            }
            followRequest = builder.add("v", value).build();

            // On code 0 the view flips relative to the local state: if trend was not followed it
            // becomes followed with the count plus one, otherwise unfollowed with the count minus
            // one, so followed '1' with fs '5' gives unfollowed and '4'. Nothing changes when fs
            // is empty, and failures are ignored.
            MainThreadCallback mainThreadCallback = new MainThreadCallback(new ResultCallback<String>() {
                @Override
                public void onReqSuccess(String result) {
                    if (!StringUtils.isEmpty(result)) {
                        JSONResult jdata1 = JSONCommonResult.fromJsonString(result);
                        if (jdata1 != null && jdata1.code == 0) {
                            if (trend != null) {
                                if (!StringUtils.isEmpty(trend.fs)) {
                                    if (StringUtils.isEmpty(trend.followed) || !trend.followed.equals("1")) {
                                        updateFollowView(true, trend.fs, 1);
                                    } else {
                                        updateFollowView(false, trend.fs, -1);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onReqFailed(String result) {

                }
            });
            currentCall = new Request.Builder().post(followRequest).url(ApiUrls.buildV5Url("follow")).build();
            RequestHelper.enqueueRequest(currentCall, mainThreadCallback);
        } else {
            launchClass(LoginActivity.class);
        }

    }

    void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }


    /**
     * Paints the follow button and count. When a count is given it adds delta, stores the result
     * in trend.fs and, for a non-zero delta, sets trend.followed to match. Example: fs '5' with
     * delta 1 shows '6' and stores followed '1'; fs '1' with delta -1 reaches 0, so the text is
     * cleared and fs is stored as '0'. A null or empty count touches only the views, which is why
     * initViews can call it before trend exists.
     */
    void updateFollowView(boolean isFollowing, String followerCount, int delta) {
        int iconId;
        int colorId;

        if (isFollowing) {
            iconId = R.drawable.button_follow_pressed;
            colorId = ContextCompat.getColor(this, R.color.follow_text_on);
        } else {
            iconId = R.drawable.button_follow_normal;
            colorId = ContextCompat.getColor(this, R.color.follow_text_off);
        }

        followButton.setImageResource(iconId);
        followCountText.setTextColor(colorId);

        if (followerCount != null && followerCount.length() > 0) {

            // The count must be a decimal integer string, since Integer.parseInt throws on
            // anything else.
            int fs = Integer.parseInt(followerCount) + delta;

            if (fs <= 0 ) {
                followCountText.setText("");
                trend.fs = "0";
            } else {
                followCountText.setText(String.valueOf(fs));
                trend.fs = String.valueOf(fs);
            }
            if (delta > 0) {
                trend.followed = "1";
            } else if (delta < 0) {
                trend.followed = "0";
            }
        } else {
            followCountText.setText("");
        }
    }

    /**
     * Opens the goods detail screen by goods_id for both the main list and the goods lists;
     * positions at or past the end of trend.goods are ignored.
     */
    void openGoodsDetail(int position) {
        if (position < trend.goods.size()) {
            RelatedGoods goods = trend.goods.get(position);
            Intent intent = new Intent();
            intent.setClass(this, GoodsActivity.class);
            intent.putExtra("goods_id", goods.goods_id);
            startActivity(intent);
        }
    }

    /**
     * Reads trend_id and season from the launch intent, clears the header title and posts trend_id
     * with goods=1 to trend_info; a non-empty reply goes to the handler as message 1, and an empty
     * or failed one is dropped.
     */
    @Override
    public void initDatas() {
        trendId = getIntent().getStringExtra("trend_id");
        season = getIntent().getStringExtra("season");
        titleView.setText("");

        followRequest = new FormBody.Builder().add("trend_id", trendId).add("goods", "1").build();

        MainThreadCallback mainThreadCallback = new MainThreadCallback(new ResultCallback<String>() {
            @Override
            public void onReqSuccess(String obj) {
                if (!StringUtils.isEmpty(obj)) {
                    pendingMessage = new Message();
                    pendingMessage.what = 1;
                    pendingMessage.obj = obj;
                    handler.sendMessage(pendingMessage);
                }
            }

            @Override
            public void onReqFailed(String result) {
            }
        });

        currentCall = new Request.Builder().post(followRequest).url(ApiUrls.buildV5Url("trend_info")).build();
        RequestHelper.enqueueRequest(currentCall, mainThreadCallback);
    }

    /**
     * Binds the title bar, inflates the list header with the video player, title and author pane,
     * and adds the header and the cookbook footer to the list before renderTrend sets any adapter.
     */
    @Override
    public void initViews() {
        listView = (ListView) this.findViewById(R.id.list);
        anchorView = findViewById(R.id.anchor_view);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        titleText = (TextView) findViewById(R.id.text_header);
        shareButton = (ImageButton) findViewById(R.id.btn_share);
        followButton = (ImageButton) findViewById(R.id.btn_follow);
        followCountText = (TextView) findViewById(R.id.text_fs);

        followButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        titleText.setText(R.string.trands);

        // Inflating against listView without attaching gives the header list layout params; the
        // footer below is inflated with no parent.
        headerView = LayoutInflater.from(this).inflate(R.layout.trend_header, listView, false);
        videoPlayer = (JCVideoPlayerStandard) headerView.findViewById(R.id.videoplayer);

        titleView = (TextView) headerView.findViewById(R.id.title_text);
        subtitleText = (TextView) headerView.findViewById(R.id.subtitle_text);
        LinearLayout listHeaderPaneLayout = (LinearLayout) headerView.findViewById(R.id.list_header_user_pane);
        avatarView = (RoundedImageView) listHeaderPaneLayout.findViewById(R.id.view_avatar);
        userInfoText = (TextView) listHeaderPaneLayout.findViewById(R.id.text_user_info);
        // Avatar, buttons and goods summary all route their taps to onClick in this activity.
        avatarView.setOnClickListener(this);

        listView.addHeaderView(headerView);

        goodsSummaryLayout = (LinearLayout) findViewById(R.id.layout_goods_summary);
        goodsCover1 = (ImageView) goodsSummaryLayout.findViewById(R.id.view_cover_1);
        goodsCover2 = (ImageView) goodsSummaryLayout.findViewById(R.id.view_cover_2);
        goodsCover3 = (ImageView) goodsSummaryLayout.findViewById(R.id.view_cover_3);
        goodsCountText = (TextView) goodsSummaryLayout.findViewById(R.id.text_goods_count);
        goodsSummaryLayout.setOnClickListener(this);

        goodsListLayout = (LinearLayout) findViewById(R.id.layout_goods_list);


        footerView = LayoutInflater.from(this).inflate(R.layout.trend_footer, null);
        cookbookText = (TextView) footerView.findViewById(R.id.text_cookbook);
        listView.addFooterView(footerView);
        // Starts in the unfollowed state with an empty count until the trend arrives.
        updateFollowView(false, null, 0);
    }

    /**
     * Forwards each result to the Weibo SDK for authorization and, once it exists, to Tencent;
     * request codes 10100 and 10102 are also passed to Tencent.handleResultData so QQ share
     * results reach this listener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (CysavikApplication.weiboApi != null) {
            CysavikApplication.weiboApi.authorizeCallback(this, requestCode, resultCode, data);
        }
        if (tencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
        switch (requestCode) {
            case 10100:
            case 10102:
                Tencent.handleResultData(data, this);

                break;

        }
    }

    /**
     * The video player gets the back press first; the activity closes only when the player does
     * not consume it.
     */
    @Override
    public void onBackPressed() {
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Shared by QQ's cancel callback and the Weibo share cancel from onNewIntent, and shows a
     * share-cancelled toast.
     */
    @Override
    public void onCancel() {
        ToastUtils.show(this, "取消分享！");
    }

    @Override

    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_back:
                finish();
                break;

            // Option index 0 maps to Weibo, 1 to WeChat chat, 2 to WeChat timeline, 3 to QQ and 4
            // to QQ zone; the sheet is dismissed before sharing starts.
            case R.id.btn_share:
                OptionsSheet options = OptionsSheet.newDefaultInstance(this);
                options.setOptionListener(new OptionsSheet.OptionListener() {
                    @Override
                    public void onOptionSelected(int which) {
                        options.dismiss();
                        if (which == 0) {
                            shareTo(ShareType.SinaWB);

                        } else if (which == 1) {
                            shareTo(ShareType.WXSession);

                        } else if (which == 2) {
                            shareTo(ShareType.WXTimeline);

                        } else if (which == 3) {
                            shareTo(ShareType.QQSession);
                        } else if (which == 4) {
                            shareTo(ShareType.QQZone);

                        }
                    }
                });
                options.show(getSupportFragmentManager(), "share");
                break;
            case R.id.btn_follow:
                toggleFollow();
                break;
            case R.id.view_avatar:
                Intent intentUserHome = new Intent();
                intentUserHome.setClass(this, UserHomeActivity.class);
                intentUserHome.putExtra("uid", trend.user_id);
                startActivity(intentUserHome);
                break;
            case R.id.layout_goods_summary:

                // The popup is built once, on the first tap, from trend.goods. Its height is 48 dp
                // per item, capped at screen height minus 120 dp, so 3 goods give 144 dp, while 30
                // goods give 1440 dp, which takes the cap on a screen shorter than 1560 dp.
                if (goodsPopup == null) {
                    View popupView = getLayoutInflater().inflate(R.layout.popup_goods_list, null, false);
                    goodsPopup = new PopupWindow(popupView);
                    ListView popupListView = (ListView) popupView.findViewById(R.id.list_view);

                    RelatedGoodsAdapter adapter = new RelatedGoodsAdapter(this, trend.goods);
                    popupListView.setAdapter(adapter);
                    popupListView.setOnItemClickListener(new GoodsItemClickListener());
                    // Focusable and outside-touchable with a transparent background, so a tap
                    // outside or the back key dismisses it.
                    goodsPopup.setOutsideTouchable(true);
                    goodsPopup.setFocusable(true);
                    goodsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    goodsPopup.setWidth(ScreenUtils.getScreenWidth(this));

                    int initHeight = DensityUtils.dpToPx(this, trend.goods.size() * 48);
                    int maxHeight = ScreenUtils.getScreenHeight(this) - DensityUtils.dpToPx(this, 120);

                    int popupHeight;
                    if (initHeight > maxHeight) {
                        popupHeight = maxHeight;
                    } else {
                        popupHeight = initHeight;
                    }

                    goodsPopup.setHeight(popupHeight);
                }


                goodsPopup.showAsDropDown(anchorView);

                break;
            default:
                break;
        }
    }

    @Override
    public void onError(UiError arg0) {
    }


    /**
     * Treats id as a row index of the photo adapter: photos first, then one skipped row at
     * photoCount, then related trends, then, when both related lists are present, another skipped
     * row before the goods. With 3 photos, 2 related trends and 2 goods, ids 0 to 2 open photos, 4
     * and 5 open related trends, 7 and 8 open goods 0 and 1, and 3 and 6 do nothing; negative ids
     * are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position,
                            long id) {
        int pos = (int) id;
        int goodsPos;


        int relatedTrendCount = (trend.trends_related != null ? trend.trends_related.size() : 0);
        int relatedGoodsCount = (trend.goods != null ? trend.goods.size() : 0);
        int photoCount = (trend.photos != null ? trend.photos.size() : 0);

        //check if in photo
        if (pos >= 0 && pos < photoCount) {
            // open photo
            intent = new Intent(this, LookbookItemsActivity.class);

            intent.putExtra("photo_id", trend.photos.get(pos).photo_id);
            intent.putExtra("lookbook_id", trend.photos.get(pos).lookbook_id);

            launchIntent(intent);
        } else if (pos != photoCount &&
                !(relatedTrendCount > 0 && relatedGoodsCount > 0 && pos == photoCount + 1 + relatedTrendCount )
                && pos > photoCount){
            //check if in related
            int rel = pos - photoCount - 1;
            if (relatedTrendCount > 0 && pos < (photoCount + 1 + relatedTrendCount) ) {
                //open related trend
                finish();
                intent = new Intent(this, TrendInfoActivity.class);
                intent.putExtra("trend_id", trend.trends_related.get(rel).trend_id);
                startActivity(intent);
            } else if (relatedGoodsCount > 0 && pos < photoAdapter.getCount()) {
                if (relatedTrendCount > 0) {
                    // Also subtracts the second skipped row: id 7 with 3 photos and 2 related
                    // trends gives 7 - 1 - 6 = 0.
                    goodsPos = pos - 1 - (photoCount + 1 + relatedTrendCount);
                } else {
                    goodsPos = rel;
                }
                openGoodsDetail(goodsPos);

            }
        }
    }

    /**
     * Hands the returning intent to the Weibo SDK for the share result; only a cancel is acted on,
     * through onCancel.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.logInfo(TAG, "onNewIntent: ");
        CysavikApplication.weiboApi.doResultIntent(intent, new WbShareCallback() {
            @Override public void onComplete() { }
            @Override public void onError(com.sina.weibo.sdk.common.UiError error) { }
            @Override public void onCancel() { TrendInfoActivity.this.onCancel(); }
        });
    }

    /**
     * Releases the players through the library's releaseAllVideos when the screen leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onWarning(int arg0) {

    }

    /**
     * Loads any stored Weibo token along with the layout, so shareTo can skip authorization while
     * that token is valid.
     */
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_trend);
        accessToken = WeiboTokenStore.loadWeiboToken(this);
    }

    @Override
    public void setDatas() {

    }

    /**
     * Main list taps go to onItemClick; the inline and popup goods lists use
     * GoodsItemClickListener instead.
     */
    @Override
    public void setListener() {
        listView.setOnItemClickListener(this);

    }

    @Override
    public void ResumeDatas() {

    }

    /**
     * Weibo authorization result: a valid token is stored for later launches and message 2 opens
     * the share screen, while an invalid one is only kept in the field.
     */
    @Override
    public void onComplete(Oauth2AccessToken token) {
        accessToken = token;
        if (accessToken.isSessionValid()) {
            WeiboTokenStore.saveWeiboToken(this, accessToken);

            handler.sendEmptyMessage(2);

        }
    }

    /**
     * QQ share result: ret '0' shows success and passes qq, trend and trendId to
     * CommonUtils.shareToPlatform; any other ret, or a null response, shows the failure toast, and
     * a reply without ret shows nothing.
     */
    @Override
    public void onComplete(Object response) {
        if (null == response) {
            ToastUtils.show(this, R.string.failed_share_sina);
            return;
        }
        try {
            JSONObject jsonResponse = new JSONObject(response.toString());
            if (jsonResponse.has("ret")) {
                if (jsonResponse.getString("ret").equals("0")) {
                    ToastUtils.show(this, R.string.share_sucess);
                    CommonUtils.shareToPlatform("qq", "trend", trendId, this);
                } else {
                    ToastUtils.show(this, R.string.failed_share_sina);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Lists RelatedGoods from the same list object as trend.goods, both inline and in the popup;
     * getItemId returns the position, which GoodsItemClickListener relies on to index trend.goods.
     */
    public class RelatedGoodsAdapter extends BaseAdapter {
        private List goodsList;
        private LayoutInflater inflater;
        private Context context;

        public RelatedGoodsAdapter(Context context,
                                   List goodsList) {
            super();
            this.context = context;
            this.goodsList = goodsList;
            this.inflater = LayoutInflater.from(this.context);
        }


        @Override
        public RelatedGoods getItem(int position) {
            return (RelatedGoods) goodsList.get(position);

        }

        @Override
        public int getCount() {
            return goodsList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GoodsItemHolder itemHolder;

            // Rows are recycled through the holder kept in the view tag; the cart button's tag is
            // reset to the current position on each bind, so a reused row points at the right
            // goods.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_goods, parent, false);
                itemHolder = new GoodsItemHolder(convertView);

                convertView.setTag(itemHolder);
            } else {
                itemHolder = (GoodsItemHolder) convertView.getTag();
            }

            RelatedGoods goods = (RelatedGoods) goodsList.get(position);

            ImageLoader.getInstance().displayImage(goods.cover, itemHolder.coverView);
            itemHolder.nameView.setText(goods.name);
            itemHolder.cartButton.setTag(position);
            itemHolder.cartButton.setOnClickListener(new CartButtonClickListener());

            return convertView;
        }

        protected class GoodsItemHolder {
            private ImageView coverView;
            private TextView nameView;
            private ImageButton cartButton;

            public GoodsItemHolder(View v) {
                coverView = (ImageView) v.findViewById(R.id.view_cover);
                nameView = (TextView) v.findViewById(R.id.text_title);
                cartButton = (ImageButton) v.findViewById(R.id.btn_cart);

            }
        }
    }

    /**
     * Reads the position that getView stored in the button tag; logged-in users go to the cart
     * screen and others to login.
     */
    private class CartButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Integer viewTag;

            User user = User.getCurrentUser();

            if (user.logined()) {
                viewTag = (Integer) v.getTag();
                openJoinCart(viewTag);
            } else {
                openLogin();
            }
        }
    }

    /**
     * Uses id as the goods index, which equals the position because getItemId returns it.
     */
    private class GoodsItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openGoodsDetail((int) id);
        }
    }
}
