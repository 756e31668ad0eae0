/*
 * Shows the user's favourites in five tabs (notes, pictures, trends, goods, articles). Rows are
 * fetched page by page from the server, and each kind of row is drawn differently. A tab selection
 * or one of four user broadcasts sets the shared type field and calls loadData for page 1, and
 * scrolling to the list end asks for the next page. The loadData callback drops responses for a
 * tab that is no longer current, parses a JSON list of string maps into items, updates hasMore and
 * the footer, and refreshes the adapter. The inner adapter reads items and type straight from the
 * activity, and item clicks open a detail screen chosen by type.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavik.model.JSONResult;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import app.common.ApiUrls;
import app.common.DensityUtils;
import app.common.Logger;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.text.StyledTextBuilder;
import app.ui2.UnlockDialogFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import net.open.TabEntity;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One activity acts as the click, tab, list-item, scroll and broadcast listener, so all of these
 * callbacks share the fields below.
 */
public class MyFavoriteActivity extends AppCompatActivity implements View.OnClickListener, OnTabSelectListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, DFBroadcastReceiver.ReceiveCallback {
    private static final String TAG = MyFavoriteActivity.class.getSimpleName();

    /**
     * Tab order must match the FavoriteType order, because onTabSelect maps positions 0 to 4 onto
     * the enum in this sequence.
     */
    private String[] tabTitles = {"笔记",  "图片", "趋势", "商品", "文章"};
    private TextView titleView;
    private CommonTabLayout tabLayout;
    /**
     * Raw list of TabEntity objects, built once in initViews and handed to the tab layout.
     */
    private ArrayList tabEntities = new ArrayList();
    private ListView listView;
    private FavoriteAdapter adapter;
    /**
     * Holds every row loaded so far for the current tab, each a map of string fields from the
     * server. The adapter reads it directly, and page 1 responses replace its contents.
     */
    private ArrayList items = new ArrayList<Map<String, String>>(); // 数据

    private LocalBroadcastManager broadcastManager;
    private DFBroadcastReceiver receiver;

    private RequestBody requestParams;
    private Request request;
    /**
     * The last page that returned at least one row, and 0 after a reload. onScroll requests
     * lastLoadedPage + 1, so an empty page does not advance it.
     */
    private int lastLoadedPage = 0;
    /**
     * Page of the most recent request. The callback reads this field when the response arrives,
     * not the page it was sent with.
     */
    private int page = 1;
    /**
     * Set at the start of every loadData call and checked by onScroll.
     */
    private boolean loading;
    /**
     * True only when the last page returned 20 or more rows, the server's page size. It gates
     * infinite scrolling and the footer height.
     */
    private boolean hasMore = false;
    private LinearLayout footerView;

    /**
     * One constant per tab in tab order. The constant picks both the request parameters in
     * loadData and the row layout in getView.
     */
    public enum FavoriteType {
        FT_Lookbook,
        FT_Photo,
        FT_Trend,
        FT_Goods,
        FT_Strategy
    }

    private FavoriteType  type = FavoriteType.FT_Lookbook;

    /**
     * Handles the four actions registered in initViews. Every one of them reloads page 1 of the
     * current tab, so data and lock icons follow the new login or VIP state.
     */
    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();

        if (action != null) {
            Logger.logVerbose(TAG, "onDFBroadcastReceive: " + action);

            switch (action) {
                case "cn.cysavik.user.LOGIN":
                case "cn.cysavik.user.LOGOUT":
                case "cn.cysavik.user.RESTART_SESSION":
                    if (type == null){
                        type = FavoriteType.FT_Trend;
                    }
                    loadData(type, 1);
                    break;
                case "cn.cysavik.user.VIP_UPDATE":
                    // is_vip falls back to 0 when the extra is absent. Both values are passed on
                    // unchanged to the thank-you screen.
                    int isVip = intent.getIntExtra("is_vip", 0);
                    String expiredIn = intent.getStringExtra("expired_in");
                    if (type == null){
                        type = FavoriteType.FT_Trend;
                    }
                    loadData(type, 1);
                    // Besides the reload, a VIP update opens ThankYouActivity with thank_type 2,
                    // so every VIP update broadcast received here launches it.
                    Intent thankIntent = new Intent(this, ThankYouActivity.class);
                    thankIntent.putExtra("thank_type", 2);
                    thankIntent.putExtra("is_vip", isVip);
                    thankIntent.putExtra("expired_in", expiredIn);
                    startActivity(thankIntent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adapter over the outer items list. It inflates one shared cell layout and reshapes it per
     * tab in getView.
     */
    public class FavoriteAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        /**
         * Caches the cell's child views in the row's tag, so a recycled row skips findViewById.
         */
        private class ViewHolder {
            private ImageView coverView; // 封面图
            private TextView nameView; // 品牌
            private TextView descView;  // 备注 描述说明
            private TextView badgeView; // 角标
            private ImageView playView; // 视频图标
            private ImageView lockView; // vip锁图标

            public ViewHolder(View view) {
                coverView = view.findViewById(R.id.cover_pic);
                nameView = view.findViewById(R.id.brand_txt);
                descView = view.findViewById(R.id.desc_txt);
                badgeView = view.findViewById(R.id.badge_txt);
                playView = view.findViewById(R.id.play_img);
                lockView = view.findViewById(R.id.lock_img);
            }
        }

        public FavoriteAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Returns 0 when items is null. The footer is not counted here, because ListView adds it
         * separately.
         */
        @Override
        public int getCount() {
            return MyFavoriteActivity.this.items != null ? MyFavoriteActivity.this.items
                    .size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return MyFavoriteActivity.this.items.get(i);
        }

        /**
         * The id is the position. onItemClick uses this id as the index into items, and the footer
         * reports -1.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Recycled rows keep whatever state the previous row left on them. The steps below reset
         * the shared views before the per-tab branch sets only what its tab needs.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            if (view == null) {
                view = inflater.inflate(R.layout.item_lookbook_cell, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            // Reset for every row. Only the trend branch sets the lock icon again.
            holder.lockView.setVisibility(View.GONE);
            view.setAlpha(1.0f);
            Map<String, String> row = (Map<String, String>) MyFavoriteActivity.this.items.get(i);

            String url;
            RelativeLayout.LayoutParams params;
            int brandColor = ContextCompat.getColor(context, R.color.df_grey_99);
            int fontColor = ContextCompat.getColor(context, R.color.df_grey_33);
            StyledTextBuilder text;
            // Description starts hidden and without drawables. The photo and trend branches show
            // it only when they have text for it.
            holder.descView.setVisibility(View.GONE);
            holder.descView.setCompoundDrawables(null, null, null, null);

            switch (type) {
                case FT_Lookbook:
                    // Notes and pictures use a 93x139 dp portrait cover, while trends and goods
                    // use a 93x93 dp square.
                    params = (RelativeLayout.LayoutParams) holder.coverView.getLayoutParams();
                    params.width = DensityUtils.dpToPx(context, 93);
                    params.height = DensityUtils.dpToPx(context, 139);
                    params.setMargins(0, 0, 0, 0);

                    // A status of "0" marks a note that still exists and shows it at full opacity.
                    // Any other value, or none, dims the row to 0.3. onItemClick uses the same
                    // check.
                    if (row.get("status") != null && row.get("status").equals("0")) {
                        view.setAlpha(1.0f);
                    }
                    else {
                        view.setAlpha(0.3f);
                    }

                    text = new StyledTextBuilder();
                    // title
                    String title = row.get("title");
                    if (title != null && title.length() > 0) {
                        text.appendWithSpans(title, new ForegroundColorSpan(fontColor), new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14)));
                    }
                    holder.nameView.setText(text);

                    url = row.get("photo");
                    // The row must carry numeric video and vcnt strings, because Integer.parseInt
                    // throws on null or non-numeric text. A combined count above 0 shows the play
                    // icon, for example 0 + 2 = 2 shows it.
                    int viodeCnt = Integer.parseInt(row.get("video"));
                    int vcnt = Integer.parseInt(row.get("vcnt"));

                    // On a failed download the listener swaps in the bundled default cover through
                    // the image loader's drawable scheme. Every branch below does the same.
                    ImageLoader.getInstance().displayImage(url, holder.coverView, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_lookbook, holder.coverView);
                        }
                    });
                    holder.descView.setVisibility(View.GONE);
                    if (viodeCnt + vcnt > 0) {
                        holder.playView.setVisibility(View.VISIBLE);
                    } else {
                        holder.playView.setVisibility(View.GONE);
                    }
                    break;
                case FT_Photo:
                    holder.badgeView.setVisibility(View.GONE); // 隐藏一笔字
                    params = (RelativeLayout.LayoutParams) holder.coverView.getLayoutParams();
                    params.width = DensityUtils.dpToPx(context, 93);
                    params.height = DensityUtils.dpToPx(context, 139);
                    params.setMargins(0, 0, 0, 0);

                    // Pictures use photo_flag instead of status. "0" gives full opacity and
                    // anything else dims the row, and onItemClick applies the same rule.
                    if (row.get("photo_flag") != null && row.get("photo_flag").equals("0")) {
                        view.setAlpha(1.0f);
                    }
                    else {
                        view.setAlpha(0.3f);
                    }

                    url = row.get("photo");
                    String brand = row.get("brand");
                    String brandEn = row.get("brand_en");
                    String season = row.get("season");
                    String pdesc = row.get("pdesc");

                    text = new StyledTextBuilder();
                    // The name stacks up to three lines: brand in the dark 14sp style, then the
                    // English brand and the season in the lighter grey, each on a new line when
                    // present.
                    if (brand != null && brand.length() > 0) {
                        text.appendWithSpans(brand, new ForegroundColorSpan(fontColor), new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14)));
                    }
                    if (brandEn != null && brandEn.length() > 0) {
                        text.appendWithSpan("\n" + brandEn, new ForegroundColorSpan(brandColor));
                    }
                    if (season != null && season.length() > 0) {
                        text.appendWithSpan("\n" + season, new ForegroundColorSpan(brandColor));
                    }
                    holder.nameView.setText(text);

                    // The photo description is shown only when pdesc is non-empty, and it is drawn
                    // in the lighter grey.
                    if (pdesc != null && pdesc.length() > 0) {
                        holder.descView.setVisibility(View.VISIBLE);
                        holder.descView.setCompoundDrawables(null, null, null, null);

                        StyledTextBuilder styledTextBuilder = new StyledTextBuilder();
                        styledTextBuilder.appendWithSpan(pdesc, new ForegroundColorSpan(brandColor));
                        holder.descView.setText(styledTextBuilder);
                    }
                    else {
                        holder.descView.setVisibility(View.GONE);
                    }

                    ImageLoader.getInstance().displayImage(url, holder.coverView, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_lookbook, holder.coverView);
                        }
                    });
                    holder.playView.setVisibility(View.GONE);



                    break;
                case FT_Trend:
                    // Trends read thumb for the cover, and the title and description come from
                    // content rather than separate fields.
                    url = row.get("thumb");
                    String cookbookName = row.get("cookbook_name");
                    String seasonName = row.get("season_name");
                    String content = row.get("content");
                    String videoCover = row.get("video_cover");
                    String viewLock = row.get("view_lock");

                    params = (RelativeLayout.LayoutParams) holder.coverView.getLayoutParams();
                    params.width = DensityUtils.dpToPx(context, 93);
                    params.height = DensityUtils.dpToPx(context, 93);
                    params.setMargins(0, 0, 0, 0);

                    if (content != null && content.length() > 0) {
                        holder.descView.setVisibility(View.VISIBLE);
                        // content is '#'-separated, with the title in field 1 and the description
                        // in field 2. For example "a#Title#Desc" gives ["a", "Title", "Desc"].
                        String[] array = content.split("#");

                        text = new StyledTextBuilder();
                        if (array.length > 1 && array[1].length() > 0) {
                            text.appendWithSpans(array[1], new ForegroundColorSpan(fontColor), new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14)));
                        }
                        if (seasonName != null && seasonName.length() > 0) {
                            text.appendWithSpans("\n" + seasonName, new ForegroundColorSpan(brandColor), new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14)));
                        }
                        holder.nameView.setText(text);
                        // Caps the trend description at two lines. Other branches leave maxLines
                        // as it was, so a recycled row keeps this cap.
                        holder.descView.setMaxLines(2);

                        if (array.length > 2 && array[2].length() > 0) {
                            StyledTextBuilder styledTextBuilder = new StyledTextBuilder();
                            styledTextBuilder.appendWithSpan(array[2], new ForegroundColorSpan(brandColor));
                            holder.descView.setText(styledTextBuilder);
                        }
                    }
                    else {
                        holder.descView.setVisibility(View.GONE);
                    }
                    // The play icon follows only whether video_cover is present, not a count as in
                    // notes.
                    if (StringUtils.isEmpty(videoCover)) {
                        holder.playView.setVisibility(View.GONE);
                    }
                    else {
                        holder.playView.setVisibility(View.VISIBLE);
                    }
                    ImageLoader.getInstance().displayImage(url, holder.coverView, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_lookbook, holder.coverView);
                        }
                    });
                    // When view_lock is not "1", the lock is INVISIBLE rather than GONE, so it
                    // keeps its layout space.
                    if ("1".equals(viewLock)) {

                        // The lock shows only for locked trends when the user's is_vip is not 1.
                        // Any other value, such as 0, shows it.
                        if (User.getCurrentUser().getIs_vip() == 1) {
                            holder.lockView.setVisibility(View.INVISIBLE);
                        } else {
                            holder.lockView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.lockView.setVisibility(View.INVISIBLE);
                    }
                    break;
                case FT_Goods:
                    // Goods rows hide the badge and show name and prices in the title view only.
                    holder.badgeView.setVisibility(View.GONE); // 隐藏一笔字

                    url = row.get("thumb");
                    String name = row.get("name");
                    String price = row.get("price");
                    String vipPrice = row.get("vip_price");

                    params = (RelativeLayout.LayoutParams) holder.coverView.getLayoutParams();
                    params.width = DensityUtils.dpToPx(context, 93);
                    params.height = DensityUtils.dpToPx(context, 93);
                    params.setMargins(0, 0, 0, 0);

                    text = new StyledTextBuilder();
                    if (name != null && name.length() > 0) {
                        text.appendWithSpans(name, new ForegroundColorSpan(fontColor), new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14)));
                    }
                    if (price != null && price.length() > 0) {
                        // The price sits on its own line in the accent colour, prefixed with the
                        // HTML yen entity.
                        text.appendWithSpans("\n" + Html.fromHtml("&yen") + price, new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)), new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14)));
                    }
                    // The VIP price is appended on the same line only when it parses to a number
                    // above 0, so "0" is left out. Double.valueOf throws on non-numeric text.
                    if (!StringUtils.isEmpty(vipPrice) && Double.valueOf(vipPrice) > 0) {
                        text.appendWithSpans("    " + MyFavoriteActivity.this.getString(R.string.vip_price) + Html.fromHtml("&yen") + vipPrice, new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vip_red)), new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14)));
                    }
                    holder.nameView.setText(text);

                    holder.descView.setVisibility(View.GONE);

                    holder.playView.setVisibility(View.GONE);

                    ImageLoader.getInstance().displayImage(url, holder.coverView, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_lookbook, holder.coverView);
                        }
                    });
                    break;
                case FT_Strategy: {
                    holder.badgeView.setVisibility(View.GONE); // 隐藏一笔字

                    // Articles change only the cover height to 100 dp. Width and margins stay as
                    // the recycled cover params left them.
                    params = (RelativeLayout.LayoutParams) holder.coverView.getLayoutParams();
                    params.height = DensityUtils.dpToPx(context, 100);

                    url = row.get("thumb");

                    ImageLoader.getInstance().displayImage(url, holder.coverView, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_lookbook, holder.coverView);
                        }
                    });

                    text = new StyledTextBuilder();
                    // The recommendation words come first in the dark colour, then the theme title
                    // in grey 14sp, each followed by a newline when present.
                    String rec_words = row.get("rec_words");
                    if (rec_words != null && rec_words.length() > 0) {
                        text.appendWithSpan(rec_words + "\n", new ForegroundColorSpan(fontColor));
                    }
                    String theme_title = row.get("theme_title");
                    if (theme_title != null && theme_title.length() > 0) {
                        text.appendWithSpans(theme_title + "\n", new ForegroundColorSpan(brandColor), new AbsoluteSizeSpan(DensityUtils.spToPx(context, 14)));
                    }
                    holder.nameView.setText(text);

                    holder.descView.setVisibility(View.GONE);
                    holder.playView.setVisibility(View.GONE);
                    break;
                }
            }

            return view;
        }
    }

    /**
     * i is the first visible position, i1 the visible count and i2 the total count including the
     * footer.
     */
    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        // loading blocks a second request while one is in flight. It is cleared when a
        // non-empty response arrives or the request fails.
        if (hasMore && !loading) {
            // Fires when the last row is on screen. For example, with 20 rows plus the footer, 15
            // + 6 >= 21 loads the next page.
            if (i + i1 >= i2) {
                loadData(type, lastLoadedPage + 1);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    /**
     * All setup, including the first request, happens in initViews after the layout is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite);
        initViews();
    }

    /**
     * Unregisters the receiver that initViews registers. The two must stay paired, or the receiver
     * outlives the activity.
     */
    @Override
    protected void onDestroy() {
        broadcastManager.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * A position outside 0 to 4 keeps the current type but still reloads page 1.
     */
    @Override
    public void onTabSelect(int position) {
        switch (position) {
            case 0:
                type = FavoriteType.FT_Lookbook;
                break;
            case 1:
                type = FavoriteType.FT_Photo;
                break;
            case 2:
                type = FavoriteType.FT_Trend;
                break;
            case 3:
                type = FavoriteType.FT_Goods;
                break;
            case 4:
                type = FavoriteType.FT_Strategy;
                break;
            default:
                break;
        }

        // Each tab switch restarts at page 1. In the callback, page 1 clears items before the new
        // rows are added.
        loadData(type, 1);
    }

    @Override
    public void onTabReselect(int i) {

    }

    /**
     * Order matters here: the receiver is registered first and unregistered in onDestroy, the tabs
     * need their entities before setTabData, and the first load runs only after the adapter is
     * attached.
     */
    void initViews() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new DFBroadcastReceiver(this);
        IntentFilter dfFilter = new IntentFilter();
        dfFilter.addAction("cn.cysavik.user.VIP_UPDATE");
        dfFilter.addAction("cn.cysavik.user.RESTART_SESSION");
        dfFilter.addAction("cn.cysavik.user.LOGOUT");
        dfFilter.addAction("cn.cysavik.user.LOGIN");
        broadcastManager.registerReceiver(receiver, dfFilter);

        // One tab entity per title, with 0 for both icon arguments.
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], 0, 0));
        }

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.share_btn).setVisibility(View.INVISIBLE);
        titleView = (TextView) findViewById(R.id.back_title);
        titleView.setText(getResources().getText(R.string.favorite));

        tabLayout = (CommonTabLayout)findViewById(R.id.tab_layout);
        listView = (ListView)findViewById(R.id.items_list);

        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(this);

        type = FavoriteType.FT_Lookbook;

        // The footer is added before setAdapter, which older ListView versions require.
        // updateFooter later resizes it instead of removing it.
        footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_list_footer, listView, false);
        listView.addFooterView(footerView);
        adapter = new FavoriteAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        loadData(type, 1);
    }

    /**
     * Opens the detail screen for the tapped row. Notes and pictures are blocked when deleted, and
     * locked trends are blocked for non-VIP users.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        // the footer view reports an id of -1
        if (l < 0) {
            return;
        }
        // The cast to int is safe because ids come from getItemId, which returns the position.
        Map<String, String> map = (Map<String, String>)items.get((int)l);

        if (map != null) {
            switch (type) {
                case FT_Lookbook:
                    // Only notes with status "0" open. Others show a toast that the note no longer
                    // exists.
                    if (map.get("status") != null && map.get("status").equals("0")) {
                        Intent intent = new Intent();
                        intent.putExtra("lookbook_id", map.get("lookbook_id"));
                        intent.setClass(this, LookbookItemsActivity.class);
                        startActivity(intent);

                    }
                    else {
                        ToastUtils.show(this, "笔记已不存在了！");
                    }
                    break;
                case FT_Photo:
                    if (map.get("photo_flag") != null && map.get("photo_flag").equals("0")) {
                        Intent intent = new Intent();
                        intent.putExtra("lookbook_id", map.get("lookbook_id"));
                        // photo_id is added only when present. lookbook_id is always passed, even
                        // if null.
                        if (map.get("photo_id") != null) {
                            intent.putExtra("photo_id", map.get("photo_id"));
                        }
                        intent.setClass(this, LookbookItemsActivity.class);
                        startActivity(intent);
                    }
                    else {
                        ToastUtils.show(this, "图片不存在了！");
                    }
                    break;
                case FT_Trend: {
                    String isLock = map.get("view_lock");
                    // A locked trend opens the unlock dialog when is_vip is below 1. The dialog's
                    // flag is true when the user's discount is above 0, and the method returns
                    // without opening the trend.
                    if (isLock != null && isLock.equals("1") && User.getCurrentUser().getIs_vip() < 1) {
                        UnlockDialogFragment newFragment = UnlockDialogFragment.newInstance(User.getCurrentUser().getDiscount() > 0 ? true : false);
                        newFragment.show(getSupportFragmentManager(), "unlock");
                        return;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("trend_id", map.get("trend_id"));
                    intent.setClass(this, TrendInfoActivity.class);
                    startActivity(intent);
                    break;
                }
                case FT_Goods: {
                    Intent intent = new Intent();
                    intent.putExtra("goods_id", map.get("goods_id"));
                    intent.setClass(this, GoodsActivity.class);
                    startActivity(intent);
                } break;
                case FT_Strategy: {
                    Intent intent = new Intent(this, StrategyActivity.class);
                    intent.putExtra("strategy_id", map.get("strategy_id"));
                    startActivity(intent);
                    break;
                }
            }

        }
    }

    /**
     * Starts an asynchronous request for one page of the given tab. The loading flag is set before
     * anything else, so onScroll cannot fire a duplicate request while this one is being built.
     */
    void loadData(FavoriteType type, int page) {
        loading = true;
        this.page = page;
        // A page 1 request resets lastLoadedPage, so scrolling after a reload counts from 0 again.
        if (page == 1) {
            lastLoadedPage = 0;
        }

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        builder.addFormDataPart("page", String.valueOf(page));
        String api;
        // Notes and pictures use the favorites endpoint with type 1 or 2, and the other tabs use
        // the follow endpoint with type 4, 5 or 6.
        if (type == FavoriteType.FT_Lookbook || type == FavoriteType.FT_Photo) {
            api = "favorite_my_v2";
            builder.addFormDataPart("type", String.valueOf((type == FavoriteType.FT_Lookbook) ? 1 : 2));
        }
        else {
            api = "follow_my";

            if (type == FavoriteType.FT_Trend) {
                builder.addFormDataPart("type", "4");
            }
            else if (type == FavoriteType.FT_Goods) {
                builder.addFormDataPart("type", "5");
            }
            else if (type == FavoriteType.FT_Strategy) {
                builder.addFormDataPart("type", "6");
            }
        }

        requestParams = builder.build();
        request = new Request.Builder()
                .post(requestParams)
                .url(ApiUrls.buildV5Url(api))
                .build();

        // Captures the tab this request was made for, so the callback can tell whether the user
        // has switched tabs since.
        final FavoriteType requestType = type;
        ResultCallback callback = new ResultCallback() {
            public void onSuccess(String results) {
                // Drops responses for a tab that is no longer shown, so rows from one tab are
                // never mixed into another tab's list.
                if (requestType != MyFavoriteActivity.this.type) {
                    return;
                }
                // An empty body leaves loading true and changes nothing else.
                if (!StringUtils.isEmpty(results)) {
                    MyFavoriteActivity.this.loading = false;
                    Type suitType = new TypeToken<JSONResult<ArrayList<Map<String, String>>>>(){}.getType();
                    try {
                        JSONResult result = new Gson().fromJson(results, suitType);
                        if (result.code == 0) {
                            // Only a page 1 response replaces items. Later pages are appended
                            // after the rows already loaded.
                            if (MyFavoriteActivity.this.page == 1) {
                                MyFavoriteActivity.this.items.clear();
                            }
                            if (result.data != null) {
                                MyFavoriteActivity.this.items.addAll((ArrayList<Map<String, String>>)result.data);
                                // lastLoadedPage advances only when the page had rows. For
                                // example, an empty page 3 leaves it at 2.
                                if (((ArrayList<Map<String, String>>) result.data).size() > 0) {
                                    MyFavoriteActivity.this.lastLoadedPage = MyFavoriteActivity.this.page;
                                }
                                // Exactly 20 rows counts as possibly more, so one extra request
                                // may return fewer rows or none before scrolling stops.
                                MyFavoriteActivity.this.hasMore = ((ArrayList<Map<String, String>>) result.data).size() >= 20 ? true : false; // 单页数量为 20
                            }
                            else {
                                MyFavoriteActivity.this.hasMore = false; // 没有更多数据
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even after a parse failure or a non-zero code, so the footer and list
                    // reflect whatever state hasMore and items are in.
                    updateFooter(MyFavoriteActivity.this.hasMore);
                    MyFavoriteActivity.this.adapter.notifyDataSetChanged();
                }
            }

            // Only clears loading when the failure belongs to the current tab.
            public void onFailure(String err) {
                if (requestType == MyFavoriteActivity.this.type) {
                    MyFavoriteActivity.this.loading = false;
                }
            }

            // The raw callbacks deliver plain Objects, which are cast to String and forwarded to
            // the typed handlers above.
            @Override
            public void onReqFailed(Object o) {
                onFailure((String) o);
            }

            @Override
            public void onReqSuccess(Object o) {
                onSuccess((String) o);
            }
        };

        RequestHelper.enqueueRequest(request, new MainThreadCallback(callback));
    }

    /**
     * Resizes the existing layout params in place rather than removing the footer, because it was
     * added once in initViews.
     */
    void updateFooter(boolean hasMore) {
        ViewGroup.LayoutParams params = footerView.getLayoutParams();
        if (hasMore) {
            params.height = DensityUtils.dpToPx(this,55);
            footerView.setVisibility(View.VISIBLE);
        }
        else {
            // When there is no more data, the footer is hidden and shrunk to 1 dp.
            footerView.setVisibility(View.GONE);
            params.height = DensityUtils.dpToPx(this,1);
        }
    }
}
