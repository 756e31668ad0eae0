/*
 * Lists the strategies for the object named by the intent extras type and obj_id, and shares that
 * list through the SinaWB, WXSession, WXTimeline, QQSession and QQZone share types. initViews
 * reads the extras, fills defaults and posts them to the strategy_list endpoint; Gson parses the
 * reply into the strategies list that StrategyAdapter renders, and tapping a row opens
 * StrategyActivity with that strategy's id. The share button opens an OptionsSheet whose position
 * picks a ShareType. The SinaWB path authorizes if needed and then goes through shareHandler into
 * SinaShareActivity. QQ results return through onActivityResult to the Tencent listener callbacks.
 * objType, derived from type, is what both the Weibo share and CommonUtils.shareToPlatform
 * receive.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.calendar.AppConstants;
import app.calendar.ShareUtils;
import app.calendar.WeiboTokenStore;
import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.Logger;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import app.share.ShareCallback;
import app.ui2.OptionsSheet;

import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.JSONResult;
import com.cysavik.model.ShareType;
import com.cysavik.model.Strategy;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.common.UiError;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StrategyListActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ShareCallback {
    /**
     * Shared by reference with StrategyAdapter; loadStrategies appends parsed rows to it and then
     * notifies the adapter, so the list grows rather than being replaced.
     */
    private List<Strategy> strategies = new ArrayList<>();
    private ListView listView;
    private StrategyAdapter adapter;
    private RequestBody requestParams;
    private String objId;
    private String type;
    private Request request;
    private String shareTitle;
    private String coverUrl;
    /**
     * Rebuilt on each QQ share and handed straight to shareToQQ.
     */
    private Bundle shareParams;
    private Tencent mTencent;
    /**
     * Loaded from WeiboTokenStore in onCreate and replaced after each authorization; a token with
     * a valid session lets SinaWB skip authorize.
     */
    private Oauth2AccessToken mAccessToken;
    /**
     * Becomes "theme" or "theme_cb" in initViews, following type.
     */
    private String objType = "theme";


    /**
     * Message 1 is the only case handled. It starts SinaShareActivity with an empty image_url, so
     * that screen shares with its default image. The Handler is created with the activity on the
     * main thread, so the launch runs there even when triggered from the authorization callback.
     */
    Handler shareHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(StrategyListActivity.this, SinaShareActivity.class);
                    intent.putExtra("obj_id", objId);
                    intent.putExtra("image_url", "");
                    // The post title is brand + sale_prop + ":" and the list title goes in desc;
                    // SinaShareActivity joins title, desc and url with no separators.
                    intent.putExtra("title", getString(R.string.brand) + getString(R.string.sale_prop) + ":");
                    intent.putExtra("desc", shareTitle);
                    intent.putExtra("obj_type", objType);

                    // The same link the QQ shares send as targetUrl, built from objId and type.
                    intent.putExtra("url", ApiUrls.buildHunterUrl(objId, type));

                    startActivity(intent);
                    break;

            }
        }
    };

    @Override
    public void onWarning(int i) {

    }

    /**
     * Weibo authorization result. Only a token with a valid session is saved and leads on to the
     * share through message 1. An invalid token is still stored in the field, but nothing else
     * happens.
     */
    @Override
    public void onComplete(Oauth2AccessToken oauth2AccessToken) {
        this.mAccessToken = oauth2AccessToken;
        if (this.mAccessToken.isSessionValid()) {
            WeiboTokenStore.saveWeiboToken(this, mAccessToken);
            shareHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onError(UiError uiError) {
    }

    /**
     * QQ share result. The response text is parsed as JSON, and "ret" read as the string "0"
     * counts as success. For example {"ret":0} gives "0" through getString, shows the success
     * toast and records the share under "qq", while {"ret":-1} shows the failure toast. A null
     * result shows the failure toast. A response without "ret" shows nothing, and unparseable text
     * only prints the stack trace.
     */
    @Override
    public void onComplete(Object o) {
        if (o == null) {
            ToastUtils.show(this, "分享失败！");
            return;
        }
        JSONObject jo = null;
        try {
            jo = new JSONObject(o.toString());
            if (jo.has("ret")) {
                if (jo.getString("ret").equals("0")) {
                    ToastUtils.show(this, "分享成功！");
                    CommonUtils.shareToPlatform("qq", objType, objId, this);
                    return;
                }

                ToastUtils.show(this, "分享失败！");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(com.tencent.tauth.UiError uiError) {
    }

    @Override
    public void onCancel() {

    }

    /**
     * Dispatches one chosen ShareType; coverUrl, objId, shareTitle and type must already be set by
     * initViews.
     */
    private void share(ShareType shareType) {
        switch (shareType) {
            // WXSession and WXTimeline differ only in the fourth argument to
            // ShareUtils.shareByType, 0 or 1; both then store the object type and objId in the
            // static AppConstants fields lastError and lastMessage.
            case WXSession:
                ShareUtils.shareByType(coverUrl, objId, shareTitle, 0, 2);
                // "theme" for type "theme" and "theme_cb" for any other type, the same rule
                // initViews applies to objType.
                if (this.type.equals("theme")) AppConstants.lastError = "theme";
                else AppConstants.lastError = "theme_cb";
                AppConstants.lastMessage = objId;
                break;

            case WXTimeline:
                ShareUtils.shareByType(coverUrl, objId, shareTitle, 1, 2);
                if (this.type.equals("theme")) AppConstants.lastError = "theme";
                else AppConstants.lastError = "theme_cb";
                AppConstants.lastMessage = objId;
                break;

            // QQSession and QQZone build the same Bundle except cflag, 2 here and 1 for QQZone;
            // the title is brand + sale_prop + ":" + the list title.
            case QQSession:
                shareParams = new Bundle();
                shareParams.putString("title", getString(R.string.brand) + getString(R.string.sale_prop) + ":" + shareTitle);
                shareParams.putString("targetUrl", ApiUrls.buildHunterUrl(objId, type));
                shareParams.putString("summary", "www.store.example");
                shareParams.putString("imageUrl", coverUrl);
                shareParams.putString("appName", getString(R.string.app_name));
                shareParams.putInt("req_type", 1);
                shareParams.putInt("cflag", 2);

                // The Tencent instance is created once and then reused; once it exists,
                // onActivityResult also forwards results to Tencent.onActivityResultData.
                if (mTencent == null)
                    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                Tencent.setIsPermissionGranted(true);

                mTencent.shareToQQ(this, shareParams, this);
                break;
            case QQZone:
                shareParams = new Bundle();
                shareParams.putString("title", getString(R.string.brand) + getString(R.string.sale_prop) + ":" + shareTitle);
                shareParams.putString("targetUrl", ApiUrls.buildHunterUrl(objId, type));
                shareParams.putString("summary", "www.store.example");
                shareParams.putString("imageUrl", coverUrl);
                shareParams.putString("appName", getString(R.string.app_name));
                shareParams.putInt("req_type", 1);
                shareParams.putInt("cflag", 1);

                if (mTencent == null)
                    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                Tencent.setIsPermissionGranted(true);

                mTencent.shareToQQ(this, shareParams, this);
                break;

            case SinaWB:
                // A stored token with a valid session shares at once. Otherwise authorize runs
                // first, and its onComplete sends the same handler message.
                if (mAccessToken != null && mAccessToken.isSessionValid()) {
                    shareHandler.sendEmptyMessage(1);
                } else {
                    // The AuthInfo is built only the first time and kept on CysavikApplication for
                    // the rest of the process.
                    if (CysavikApplication.weiboAuthInfo == null) {
                        CysavikApplication.weiboAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                                "http://open.weibo.com/apps/YOUR_WEIBO_APP_KEY/privilege/oauth",
                                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
                    }

                    CysavikApplication.weiboApi.authorize(this, StrategyListActivity.this);
                }

                break;
        }
    }

    /**
     * Must run after setContentView because it looks up views, and the extra "type" must be
     * non-null since type.equals is called on it. Only title and cover_url get fallbacks. A
     * missing title shows R.string.section_title and shares as "购买攻略", and a missing cover becomes
     * an empty string.
     */
    void initViews() {
        ImageButton backButton = (ImageButton) findViewById(R.id.back_btn);
        TextView titleTextView = (TextView) findViewById(R.id.title_text);
        ImageButton shareButton = (ImageButton) findViewById(R.id.share_bt);
        ImageButton collectButton = (ImageButton) findViewById(R.id.collect_button);
        TextView logoTextView = (TextView) findViewById(R.id.logo_text);
        // The logo text and collect button are hidden but keep their space in the header.
        logoTextView.setVisibility(View.INVISIBLE);
        collectButton.setVisibility(View.INVISIBLE);

        listView = (ListView) findViewById(R.id.strategy_list);
        listView.setFooterDividersEnabled(false);
        adapter = new StrategyAdapter(this, strategies);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        type = getIntent().getStringExtra("type");
        objId = getIntent().getStringExtra("obj_id");
        shareTitle = getIntent().getStringExtra("title");
        coverUrl = getIntent().getStringExtra("cover_url");

        if (shareTitle != null) {
            titleTextView.setText(shareTitle);
        } else {
            titleTextView.setText(R.string.section_title);
            shareTitle = "购买攻略";
        }

        if (coverUrl == null) coverUrl = "";

        if (type.equals("theme")) objType = "theme";
        else objType = "theme_cb";

        // Fetches with the extras as read; loadStrategies itself does nothing if either is null.
        loadStrategies(type, objId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy_list);

        // Reading the saved token before initViews lets a later SinaWB share skip authorization
        // while the stored session is valid.
        mAccessToken = WeiboTokenStore.loadWeiboToken(this);

        initViews();
    }

    /**
     * Every result is offered to the Weibo authorize callback when weiboApi exists, and to Tencent
     * once mTencent has been created; request code 10100 is additionally passed to
     * Tencent.handleResultData.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (CysavikApplication.weiboApi != null) {
            CysavikApplication.weiboApi.authorizeCallback(this, requestCode, resultCode, data);
        }

        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }

        if (requestCode == 10100) {
            Tencent.handleResultData(data, this);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.share_bt:
                // The sheet is dismissed before sharing. Positions 0 to 4 map to SinaWB,
                // WXSession, WXTimeline, QQSession and QQZone in that order, and any other
                // position only dismisses.
                OptionsSheet sheet = OptionsSheet.newDefaultInstance(StrategyListActivity.this);
                sheet.setOptionListener(new OptionsSheet.OptionListener() {
                    @Override
                    public void onOptionSelected(int position) {
                        sheet.dismiss();

                        if (position == 0) {
                            share(ShareType.SinaWB);
                        } else if (position == 1) {
                            share(ShareType.WXSession);
                        } else if (position == 2) {
                            share(ShareType.WXTimeline);
                        } else if (position == 3) {
                            share(ShareType.QQSession);
                        } else if (position == 4){
                            share(ShareType.QQZone);
                        }
                    }

                });

                sheet.show(getSupportFragmentManager(), "share");
                break;
        }
    }

    /**
     * id equals the row position because StrategyAdapter.getItemId returns pos, so
     * strategies.get((int) id) picks the tapped strategy.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        Strategy strategy = strategies.get((int) id);

        Intent intent = new Intent(this, StrategyActivity.class);
        intent.putExtra("strategy_id", strategy.strategy_id);

        startActivity(intent);
    }

    /**
     * Does nothing when either argument is null. Otherwise it posts obj_id and type as a form body
     * to the v5 strategy_list URL. The result handling is wrapped in MainThreadCallback, and the
     * request is kept in the request field.
     */
    void loadStrategies(String type, String objId) {
        if (type != null && objId != null) {
            requestParams = new FormBody.Builder().add("obj_id", objId).add("type", type).build();

            request = new Request.Builder().url(ApiUrls.buildV5Url("strategy_list")).post(requestParams).build();

            RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
                @Override
                public void onReqSuccess(Object result) {
                    handleSuccess((String) result);
                }

                @Override
                public void onReqFailed(Object errorMsg) {
                    handleFailure((String) errorMsg);
                }

                public void handleSuccess(String result) {
                    // An empty reply skips parsing and the adapter refresh alike.
                    if (!StringUtils.isEmpty(result)) {
                        try {
                            // The reply must match JSONResult with a list of Strategy as data.
                            // Rows are added only when code is 0 and data is non-null, and a parse
                            // error leaves the list unchanged but still refreshes the adapter.
                            Type type = new TypeToken<JSONResult<List<Strategy>>>() {
                            }.getType();
                            JSONResult<List<Strategy>> jsonResult = new Gson().fromJson(result, type);
                            if (jsonResult != null && jsonResult.code == 0 && jsonResult.data != null) {
                                strategies.addAll(jsonResult.data);
                            }
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }

                        // With exactly one strategy the divider height is set to 0.
                        if (strategies.size() == 1) {
                            listView.setDividerHeight(0);
                        }

                        adapter.notifyDataSetChanged();
                    }
                }

                public void handleFailure(String errorMsg) {

                }

            }));
        }
    }


    /**
     * Renders Strategy rows from the list it was given, which is the activity's strategies list.
     * It keeps the reference, so appended rows appear after notifyDataSetChanged.
     */
    private class StrategyAdapter extends BaseAdapter {
        private List items;
        private LayoutInflater inflater;
        private Context context;

        /**
         * Child views of one row, found once when the row is inflated and stored as its tag, so
         * recycled rows skip findViewById.
         */
        private class ViewHolder {
            private ImageView coverImage;
            private TextView titleView;
            private TextView themeTitleView;
            private RelativeLayout itemLayout;
            private TextView authorView;
            private TextView goodsNumView;

            public ViewHolder(View convertView) {
                coverImage = (ImageView) convertView.findViewById(R.id.cover_image);
                titleView = (TextView) convertView.findViewById(R.id.item_title);
                themeTitleView = (TextView) convertView.findViewById(R.id.theme_title_text);
                itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
                authorView = (TextView) convertView.findViewById(R.id.author);
                goodsNumView = (TextView) convertView.findViewById(R.id.goods_num);
            }
        }

        public StrategyAdapter(Context context, List items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return (items == null) ? 0 : items.size();
        }

        @Override
        public Strategy getItem(int pos) {
            return (Strategy) items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The position doubles as the id, which onItemClick relies on.
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a new row is inflated with a new holder; otherwise the
            // recycled row's holder is reused and every field below is overwritten for the new
            // position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.strategy_item, parent, false);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Strategy strategy = (Strategy) items.get(pos);

            holder.titleView.setText(strategy.title);
            holder.themeTitleView.setText(strategy.theme_title);

            // The author text is cleared when there is no user_name, so a recycled row never keeps
            // a previous author.
            if (!TextUtils.isEmpty(strategy.user_name)) {
                holder.authorView.setText("by " + strategy.user_name);
            } else {
                holder.authorView.setText("");
            }
            Logger.logInfo("item", strategy.title + " " + strategy.strategy_id);

            // goods_num arrives as a string. A positive count, for example 3, shows "3" followed
            // by R.string.goods_num with an icon on the left. Empty, zero or negative values hide
            // the view but keep its space. A non-numeric value makes Integer.parseInt throw.
            if (!TextUtils.isEmpty(strategy.goods_num)) {
                int goodsNum = Integer.parseInt(strategy.goods_num);
                if (goodsNum > 0) {
                    holder.goodsNumView.setVisibility(View.VISIBLE);
                    holder.goodsNumView.setText(goodsNum + context.getResources().getString(R.string.goods_num));
                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.item2);
                    int drawableSize = DensityUtils.dpToPx(context, 10.0F);
                    // setCompoundDrawables uses the drawable's bounds as given, so it is sized to
                    // a 10dp square first.
                    drawable.setBounds(0, 0, drawableSize, drawableSize);
                    holder.goodsNumView.setCompoundDrawables(drawable, null, null, null);
                } else {
                    holder.goodsNumView.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.goodsNumView.setVisibility(View.INVISIBLE);
            }

            // The cover is requested again for every bind, so a recycled ImageView is pointed at
            // the current row's image.
            ImageLoader.getInstance().displayImage(strategy.cover, holder.coverImage);

            return convertView;
        }
    }
}
