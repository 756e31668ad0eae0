/*
 * Shows a paged list of trends for either a cookbook or a style passed in the starting intent,
 * with follow and share actions in the title bar. onCreate reads the extras, then initViews wires
 * the views and calls loadTrends(1); each trend_list response is parsed with Gson and appended to
 * the shared trends list. The first successful response builds TrendSectionAdapter, adding an
 * optional strategy header and a "view more" footer; later responses only notify it. Each trend
 * becomes a pinned section whose single row holds text, author, date and a horizontal RecyclerView
 * fed by a PhotoAdapter. Follow posts to the follow endpoint and updates the count and icon, while
 * share goes through an OptionsSheet to share(), with SDK results returning via onActivityResult
 * and the onComplete callbacks.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import app.common.ScreenUtils;
import app.text.StyledTextBuilder;
import app.ui2.OptionsSheet;

import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.GlobalData;
import com.cysavik.model.GridImage;
import com.cysavik.model.JSONResult;
import com.cysavik.model.Photo;
import com.cysavik.model.ShareType;
import com.cysavik.model.Sub;
import com.cysavik.model.Trend;
import com.cysavik.model.TrendCookbook;
import com.cysavik.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.TimeUtils;
import com.zalnera.base.util.ToastUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.common.UiError;

import app.listener.PhotoChangeListener;
import app.share.ShareCallback;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.open.DividerDecoration;
import net.open.PinnedHeaderListView;
import net.open.SectionedBaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天天时装-趋势列表
 *
 */
public class DFTrendListActivity extends AppCompatActivity implements
        OnClickListener, ShareCallback {

	private static final String TAG = "DFTrendListActivity";

    /**
     * Set in onCreate from the COOKBOOK or STYLE extra; either may stay null, and both are sent to
     * trend_list as empty strings in that case.
     */
    private String cookbookId, styleId;
    private String title; // 趋势列表标题
    /**
     * At least one of cookbook and style must be non-null for sharing, because the share paths
     * fall back to style whenever cookbook is null.
     */
    private TrendCookbook cookbook;
    private Sub style;

    private SharedPreferences userPrefs;
    /**
     * Reused by loadTrends and requestFollow; each call overwrites them before enqueueing, so they
     * only ever hold the latest request.
     */
    private Request request;
    private RequestBody requestBody;

    private View titleBar;
    private ImageButton backButton, shareButton, followButton;
    private TextView titleView, subtitleView, followCountView;
    private RelativeLayout tipLayout; // 第一次关注提示

    // 趋势列表数据保存
    private List trends = new ArrayList();
    private TrendSectionAdapter adapter;
    private PinnedHeaderListView listView;
    private View headerView, footerView;

    /**
     * Decided from the page-1 response and read once, when setupAdapter first builds the list, to
     * choose whether to add the strategy header.
     */
    private boolean hasStrategy = false; // 是否有购买攻略
    /**
     * True when the last non-empty page held at least 20 trends; it drives the footer's visibility
     * and whether setupAdapter adds the footer.
     */
    private boolean hasMore;
    /**
     * requestedPage is what the pending request asked for and is read in its callback; currentPage
     * is the last page that actually returned trends, so the footer asks for currentPage + 1.
     */
    private int requestedPage, currentPage; // 趋势列表页码

    /**
     * Kept as a string from the server's fs value; requestFollow parses it to add or subtract one
     * after a follow change.
     */
    private String followerCount = "0"; // 粉丝数
    private String followed = "0"; // 是否已关注，0:未关注；1:已关注

    /**
     * Cached after a valid Weibo authorization so later Weibo shares skip authorizing again.
     */
    private Oauth2AccessToken weiboToken; // 微博access token
    /**
     * Created lazily in share() on first QQ use and reused; onActivityResult only forwards results
     * to it once it exists.
     */
    private com.tencent.tauth.Tencent tencent;

    /**
     * Must run after onCreate has read the extras, because the follow controls, subtitle and first
     * request all depend on cookbookId and title.
     */
    void initViews() {
        userPrefs = getSharedPreferences("userinfo", Context.MODE_APPEND);
        titleBar = findViewById(R.id.title_bar);
        backButton = (ImageButton) findViewById(R.id.btnBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        shareButton = (ImageButton) findViewById(R.id.btnShare);
        followButton = (ImageButton) findViewById(R.id.btnFollow);
        followCountView = (TextView) findViewById(R.id.tvFollowerCount);
        // Hidden by default; the follow button and count only appear for a cookbook, since
        // requestFollow sends cookbookId as the followed object.
        followCountView.setVisibility(View.INVISIBLE);

        tipLayout = (RelativeLayout) findViewById(R.id.topTip);
        subtitleView = (TextView) findViewById(R.id.tvSubtitle);
        if (cookbookId != null) {
            followButton.setVisibility(View.VISIBLE);
            followCountView.setVisibility(View.VISIBLE);
            subtitleView.setText(R.string.collocation_guide);
        } else {
            followButton.setVisibility(View.GONE);
            followCountView.setVisibility(View.GONE);
        }

        followButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        followButton.setOnClickListener(this);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.trend_list);
        }
        listView = (PinnedHeaderListView) findViewById(R.id.trendList);
        // Header and footer are inflated from the same layout; both reuse its tvStrategy text
        // view, the header for the strategy link and the footer for "view more".
        headerView = getLayoutInflater().inflate(R.layout.trend_footer, listView, false);
        footerView = getLayoutInflater().inflate(R.layout.trend_footer, listView, false);
        footerView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                loadTrends(currentPage + 1); // 点击加载下一页
            }
        });

        listView.setOnItemClickListener(new ItemClickListener());
        // Starting at page 1 also resets currentPage to 0 inside loadTrends.
        loadTrends(1); // 进入时获取第一页
    }

    /**
     * Posts page, cookbook_id and style_id to trend_list and handles the reply on the main thread
     * via MainThreadCallback, so the callback can touch views directly. Page 1 replaces the list;
     * later pages append to it. Failures are ignored, leaving the list and footer as they were.
     */
    void loadTrends(final int page) {

        requestedPage = page;
        // Resetting here means a failed or empty page-1 reply leaves currentPage at 0, so the
        // footer retries page 1.
        if (page == 1) {
            currentPage = 0;
        }
        FormBody.Builder formBuilder = new FormBody.Builder().add("page", String.valueOf(page))
                .add("cookbook_id", cookbookId == null ? "" : cookbookId)
                .add("style_id", styleId == null ? "" : styleId);
        requestBody = formBuilder.build();
        request = new Request.Builder().post(requestBody )
                .url(ApiUrls.buildV5Url("trend_list")).build();
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {

            public void onFailure(String result) {
            }

            public void onSuccess(String result) {

				// An empty reply skips everything, including the footer and adapter update below.
				if(!StringUtils.isEmpty(result)) {
					try {
						Type type = new TypeToken<JSONResult<List<Trend>>>() {}.getType();
						JSONResult<List<Trend>> jsonResult = new Gson().fromJson(result, type);
						if (jsonResult != null && jsonResult.code == 0) {
							if (jsonResult.data != null) {
								// Clearing happens only when data arrived, so a page-1 reply
								// without data keeps the old list on screen.
								if (requestedPage == 1) {
									trends.clear();
								}
								trends.addAll(jsonResult.data);

								if (jsonResult.data != null && jsonResult.data.size() > 0) {// 有数据
									// Pages are treated as full at 20 items: a 20-item page sets
									// hasMore and shows the footer, while a 7-item page clears it.
									// Example: page 2 returns 20 trends, so currentPage becomes 2
									// and the footer next asks for page 3.
									hasMore = jsonResult.data.size() >= 20;
									currentPage = requestedPage;
								} else {// 无数据
									hasMore = false;
								}
								// The info map is only read for page 1; later pages leave the
								// strategy flag, follower count and follow state untouched.
								if (requestedPage == 1) { // 注意：页码等于1的结果中info反馈购买攻略信息
									if (jsonResult.info != null) {
										String strategyCount = "0";
										if (jsonResult.info.get("strategy_cnt") != null)
											strategyCount = jsonResult.info.get("strategy_cnt").toString();
										if (jsonResult.info.get("fs") != null)
											followerCount = jsonResult.info.get("fs").toString();
										if (jsonResult.info.get("followed") != null)
											followed = jsonResult.info.get("followed").toString();
										// strategy_cnt comes back as an arbitrary JSON value and
										// is compared as text; "3" sets hasStrategy, while "0" or
										// a missing key clears it.
										if(!TextUtils.isEmpty(strategyCount) && !strategyCount.equals("0")) {
											hasStrategy = true;
										} else {
											hasStrategy = false;
										}
										// A zero count leaves the text view showing its layout
										// default rather than "0".
										if (!followerCount.equals("0"))
											followCountView.setText(followerCount);
										// followed is "0" when not followed; any other value is
										// treated as followed, matching the check in onClick.
										if (followed.equals("0")) { // 0表示未关注
											followButton.setImageResource(R.drawable.cookbook_follow);
											followCountView.setTextColor(ContextCompat.getColor(DFTrendListActivity.this,
													R.color.buy_color));
										} else {
											followButton.setImageResource(R.drawable.cookbook_followed);
											followCountView.setTextColor(ContextCompat.getColor(DFTrendListActivity.this,
													R.color.main_color));
										}
									} else
										hasStrategy = false;
								}
							} else
								hasMore = false;
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
					}

					// Runs even after a parse error, using whatever hasMore was before.
					if (hasMore) {
						footerView.setVisibility(View.VISIBLE);
					} else {
						footerView.setVisibility(View.INVISIBLE);
					}
					// The adapter holds the same trends list object, so notifying it is enough for
					// later pages; header and footer are only ever added here on the first build.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {// 首次提交
						setupAdapter(hasStrategy, hasMore);
					}
				}
            }

            @Override
            public void onReqFailed(Object result) {
                this.onFailure((String) result);
            }

            @Override
            public void onReqSuccess(Object result) {
                this.onSuccess((String) result);
            }
        }));
    }

    /**
     * The clicked view's tag is the Trend set in getItemView; opens its detail screen by trend_id.
     */
    View.OnClickListener contentClick = new OnClickListener() {

        @Override
        public void onClick(View view) {

            Trend info = (Trend) view.getTag();
            Intent intent = new Intent(DFTrendListActivity.this, TrendInfoActivity.class);
            intent.putExtra("trend_id", info.trend_id);
            startActivity(intent);
        }
    };

    /**
     * Opens the author's home only when the trend carries a user_id; otherwise the click does
     * nothing.
     */
    View.OnClickListener authorClick = new OnClickListener() {

        @Override
        public void onClick(View view) {

            Trend info = (Trend) view.getTag();
            if (info.user_id != null) {
                Intent intent = new Intent(DFTrendListActivity.this, UserHomeActivity.class);
                intent.putExtra("uid", info.user_id);
                startActivity(intent);
            }
        }
    };

    /**
     * Row taps are only logged; navigation is handled by the per-view listeners set in getItemView
     * instead.
     */
    private class ItemClickListener extends PinnedHeaderListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int sectionNumber, int position,
                                long id) {
            Logger.logVerbose(TAG, "onItemClick: " + sectionNumber);

        }

        @Override
        public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {

        }

    }


    /**
     * Views of one cell in a trend's horizontal photo strip; the container's layout params are
     * resized per item in bindPhoto.
     */
    class PhotoHolder extends RecyclerView.ViewHolder {

        private ImageView coverView, videoIcon;
        private ViewGroup container;
        private View playOverlay;

        public PhotoHolder(View itemView) {
            super(itemView);

            coverView = (ImageView) itemView.findViewById(R.id.image_cover);
            container = (ViewGroup) itemView.findViewById(R.id.container);
            videoIcon = (ImageView) itemView.findViewById(R.id.image_video);
            playOverlay = itemView.findViewById(R.id.overlay);

        }
    }

    /**
     * 原图 适配器
     */
    class PhotoAdapter extends RecyclerView.Adapter implements OnClickListener, PhotoChangeListener {

        /**
         * One adapter is created per bound trend row and owns that trend's photos; it also serves
         * as the PhotoChangeListener handed to the grid screen.
         */
        private Context context;
        private Trend trend;

        public PhotoAdapter(Context context, Trend trend) {
            this.context = context;
            this.trend = trend;
        }

        /**
         * Writes favorite state and follower count back into the trend's Photo so the row reflects
         * changes made on the grid screen; out-of-range positions are ignored.
         */
        @Override
        public void updateFavorite(int pos, String fav, String follower) {

            if (trend.photos != null && trend.photos.size() > pos) {
                trend.photos.get(pos).fav = fav;
                trend.photos.get(pos).fs = follower;
            }
        }

        /**
         * Builds a fresh GridImage list in photo order, using fullview as the displayed image,
         * type "0", and "0" in place of a null fs.
         */
        @Override
        public List getImages() {

            List<Photo> gridImages = trend.photos;
            List gridShowImages = new ArrayList<GridImage>();
            if (gridImages != null) {
                for (int i = 0; i < gridImages.size(); i++) {
                    GridImage gridImage = new GridImage();
                    gridImage.lookbook_id = gridImages.get(i).lookbook_id;
                    gridImage.photo_id = gridImages.get(i).photo_id;
                    gridImage.photo = gridImages.get(i).fullview;
                    gridImage.download = gridImages.get(i).download;
                    gridImage.width = gridImages.get(i).width;
                    gridImage.height = gridImages.get(i).height;
                    gridImage.pdesc = gridImages.get(i).pdesc;
                    gridImage.link = gridImages.get(i).link;
                    gridImage.type = "0";
                    gridImage.fav = gridImages.get(i).fav;
                    gridImage.fs = gridImages.get(i).fs == null ? "0" : gridImages.get(i).fs;

                    gridShowImages.add(gridImage);
                }
            }
            return gridShowImages;
        }

        /**
         * A trend with a video_url shows one video cover that opens the trend detail screen;
         * otherwise each photo is sized by its aspect ratio and opens the image grid.
         */
        public void bindPhoto(PhotoHolder holder, int position) {
            // 点击预览图监听事件
            if (!trend.video_url.equals("")) { // 视频
                ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
                // The video cell spans the screen width minus 15dp and keeps a 320:180 ratio.
                // Example: a 1080px screen at density 3 gives width 1035 and height 1035 * 540 /
                // 960 = 582 after integer division.
                layoutParams.width = ScreenUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 15f);
                layoutParams.height = (layoutParams.width * DensityUtils.dpToPx(context, 180F))
                        / DensityUtils.dpToPx(context, 320F);
                holder.coverView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, TrendInfoActivity.class);
                        intent.putExtra("trend_id", trend.trend_id);
                        startActivity(intent);
                    }
                });
                holder.coverView.setTag(position);
                holder.videoIcon.setVisibility(View.VISIBLE);
                holder.playOverlay.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(trend.video_cover, holder.coverView);
            } else {// 图片
                // Photo cells keep the container's layout-defined height and only change width.
                final Photo photo = trend.photos.get(position);
                ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
                if (!TextUtils.isEmpty(photo.width) && !TextUtils.isEmpty(photo.height)) {
                    float pw = Float.parseFloat(photo.width);
                    float ph = Integer.parseInt(photo.height);
                    // Width is 180dp scaled by width/height, so a 600x800 photo gets 180 * 0.75 =
                    // 135dp; without both dimensions it falls back to 120dp.
                    float w = 180;// 高180dp
                    w = w * (pw / ph);
                    Logger.logVerbose(TAG, "onBindViewHolder: " + w);
                    layoutParams.width = DensityUtils.dpToPx(context, w);
                } else {
                    layoutParams.width = DensityUtils.dpToPx(context, 120F);// 默认宽120dp
                }
                // Photo taps go to this adapter's onClick, which reads the position from the tag
                // set next.
                holder.coverView.setOnClickListener(this);
                holder.coverView.setTag(position);
                holder.videoIcon.setVisibility(View.GONE);
                holder.playOverlay.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(photo.photo, holder.coverView);
            }
        }

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.trend_photo_item, parent, false);
            return new PhotoHolder(itemView);
        }

        /**
         * A non-empty video_url means one cell for the cover; otherwise one cell per photo, or
         * none when photos is null.
         */
        @Override
        public int getItemCount() {

            if (trend != null && trend.video_url != null && !trend.video_url.equals("")) {
                return 1;
            } else {
                return trend.photos != null ? trend.photos.size() : 0;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

            bindPhoto((PhotoHolder) holder, pos);
        }

        @Override
        public void onClick(View photo) {

            // The tag is the position set in bindPhoto. Publishing this adapter through GlobalData
            // lets the grid screen read getImages and report changes back through
            // updateFavorite.
            Integer position = (Integer) photo.getTag();
            // Only tags set by bindPhoto reach here, so the position indexes trend.photos; the
            // grid screen gets the position plus that photo's lookbook and photo ids.
            if (position > -1) {
                GlobalData.mBigPhotoData = this;
                List imageList = trend.photos;
                Intent intent = new Intent(context, ImageGridActivity.class);
                intent.putExtra("pos", position);
                intent.putExtra("lookbook_id", ((Photo) imageList.get(position)).lookbook_id);
                intent.putExtra("photo_id", ((Photo) imageList.get(position)).photo_id);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Cached on each trend row's convertView tag so recycled rows skip the findViewById lookups.
     */
    class TrendItemHolder {

        private TextView contentView, authorView, dateView;
        private RecyclerView photoList;

        public TrendItemHolder(View view) {

            contentView = (TextView) view.findViewById(R.id.tv_content);
            photoList = (RecyclerView) view.findViewById(R.id.photo_list);
            authorView = (TextView) view.findViewById(R.id.tv_author);
            dateView = (TextView) view.findViewById(R.id.tv_date);
        }
    }

    /**
     * Cached on the section header view's tag; shows the trend's season as the pinned header.
     */
    class SectionHeaderHolder {


        private TextView seasonView;

        public SectionHeaderHolder(View view) {

            seasonView = (TextView) view.findViewById(R.id.tv_season);
        }
    }

    /**
     * Maps the trend list onto sections: one section per trend and exactly one row in each, so
     * section and row both index the same trend.
     */
    private class TrendSectionAdapter extends SectionedBaseAdapter {

        private List trends;
        private Context context;
        private LayoutInflater inflater;
        /**
         * Shared by every row's RecyclerView; getItemView attaches it once per RecyclerView.
         */
        private DividerDecoration divider;

        public TrendSectionAdapter(Context context, List items) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.trends = items;
            int color = ContextCompat.getColor(context, R.color.bg_main);
            divider = new DividerDecoration(context, 0, 10, color);
        }

        @Override
        public int getCountForSection(int arg0) {
            return 1; // item的数目
        }

        /**
         * Rows are built straight from the trends list, so no item object is exposed and the id is
         * just the first argument.
         */
        @Override
        public Object getItem(int arg0, int arg1) {
            return null;
        }

        @Override
        public long getItemId(int arg0, int arg1) {
            return arg0;
        }

        /**
         * The first argument is used as the index into trends, matching one row per section. Each
         * bind sets a fresh horizontal layout manager and a new PhotoAdapter for that trend, since
         * the recycled RecyclerView may have shown another trend.
         */
        @Override
        public View getItemView(int position, int arg1, View convertView, ViewGroup parent) {


            // view reuse
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.trend_item, parent, false);
                convertView.setTag(new TrendItemHolder(convertView));
            }
            TrendItemHolder holder = (TrendItemHolder) convertView.getTag();

            Trend item = (Trend) trends.get(position);
            holder.photoList.setLayoutManager(new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false));

            // The tag marks that the divider is already attached; without it a recycled
            // RecyclerView would collect another decoration on each bind.
            if (holder.photoList.getTag() == null) {
                holder.photoList.addItemDecoration(divider);
                holder.photoList.setTag(true);
            }

            StyledTextBuilder builder = new StyledTextBuilder();
            if (item.content != null) {
                // The search starts at index 1 so a leading "#" is skipped and the closing "#" is
                // found. Example: "#Spring#notes" gives index 7, and the bold span covers 0 to 8,
                // the whole "#Spring#".
                int index = item.content.indexOf("#", 1);
                builder.appendWithSpans(item.content, new ForegroundColorSpan(ContextCompat
                        .getColor(
                                context,
                                R.color.text_main)), new AbsoluteSizeSpan(
                        DensityUtils.dpToPxSize(
                                context, 16f)));
                if (index != -1) {
                    builder.setSpan(new StyleSpan(
                            Typeface.BOLD), 0, index + 1,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                holder.contentView.setText(builder);
            } else {
                holder.contentView.setText("");
            }

            // The trend is stored as the tag so contentClick and authorClick know which trend was
            // tapped.
            holder.contentView.setTag(item);
            holder.contentView.setOnClickListener(contentClick);

            holder.authorView.setText("文：" + item.user_name);
            holder.authorView.setTag(item);
            holder.authorView.setOnClickListener(authorClick);

            holder.dateView.setText(TimeUtils.getStrDate(item.create_time));
            PhotoAdapter adapter = new PhotoAdapter(context, item);
            // Both cases use a 180dp strip; only the video case adds a 15dp right margin, so a
            // photo strip scrolls to the screen edge.
            if (!item.video_url.equals("")) {// 有视频时
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 180F));
                params.setMargins(DensityUtils.dpToPx(context, 15),
                        DensityUtils.dpToPx(context, 5), DensityUtils.dpToPx(context, 15), 0);
                holder.photoList.setLayoutParams(params);
            } else {// 无视频时
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 180F));
                params.setMargins(DensityUtils.dpToPx(context, 15),
                        DensityUtils.dpToPx(context, 5), 0, 0);
                holder.photoList.setLayoutParams(params);
            }
            holder.photoList.setAdapter(adapter);

            return convertView;
        }

        /**
         * Zero sections when the list is absent, so an empty reply shows an empty list.
         */
        @Override
        public int getSectionCount() {

            return trends != null ? trends.size() : 0; // section数目
        }

        @Override
        public View getSectionHeaderView(int sectionNumber, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.trend_head, parent, false);
                convertView.setTag(new SectionHeaderHolder(convertView));
            }
            SectionHeaderHolder holder = (SectionHeaderHolder) convertView.getTag();

            // The pinned header shows the season of the trend at the same index.
            Trend section = (Trend) trends.get(sectionNumber);
            holder.seasonView.setText(section.season);
            return convertView;
        }
    }

    /**
     * Message 2 opens SinaShareActivity with the title, image, description and link of the
     * cookbook, or of the style when there is no cookbook; it is sent once a valid Weibo token is
     * at hand.
     */
    private Handler shareHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case (2):
                    Intent intent = new Intent(DFTrendListActivity.this, SinaShareActivity.class);
                    String title = getResources().getString(R.string.share);
                    title += getResources().getString(R.string.cookbook);
                    intent.putExtra("title", title + ":");
                    // Both branches pass obj_type "cookbook"; only the id, image, description and
                    // link differ.
                    if (cookbook != null) {
                        String cover = cookbook.cover;
                        if (StringUtils.isEmpty(cookbook.cover))
                            cover = "";
                        intent.putExtra("obj_type", "cookbook");
                        intent.putExtra("obj_id", cookbook.cookbook_id);
                        intent.putExtra("image_url", cover);
                        intent.putExtra("desc", cookbook.cn + " " + cookbook.en);
                        intent.putExtra("url", ApiUrls.buildTrendCookbookUrl(cookbook.cookbook_id));
                    } else {
                        intent.putExtra("obj_type", "cookbook");
                        intent.putExtra("obj_id", style.style_id);
                        intent.putExtra("image_url", "");
                        intent.putExtra("desc", style.name + " " + style.name_en);
                        intent.putExtra("url", ApiUrls.buildTrendStyleUrl(style.style_id));
                    }

                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Weibo authorization result: a valid session is saved through WeiboTokenStore and the share
     * continues through message 2; an invalid one stops silently.
     */
    @Override
    public void onComplete(Oauth2AccessToken token) {

        weiboToken = token;
        if (weiboToken.isSessionValid()) {
            WeiboTokenStore.saveWeiboToken(this, weiboToken);
            shareHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Errors from both SDKs are ignored; the user gets no toast.
     */
    @Override
    public void onError(UiError uiError) {

    }

    @Override
    public void onError(com.tencent.tauth.UiError e) {
    }

    /**
     * QQ share result: a null result toasts failure, while a JSON object with ret "0" toasts
     * success and reports the share through CommonUtils. Any other ret toasts failure, and a
     * result without ret shows nothing.
     */
    @Override
    public void onComplete(Object arg0) {
        if (arg0 == null) {
            ToastUtils.show(this, "分享失败！");
            return ;
        }
        try {
            JSONObject jo = new JSONObject(arg0.toString());
            if(jo.has("ret")){
                if (jo.getString("ret").equals("0")) {
                    ToastUtils.show(this, "分享成功！");
                    if (cookbook != null) {
                        CommonUtils.shareToPlatform("qq", "cookbook", cookbook.cookbook_id, DFTrendListActivity.this);
                    } else {
                        CommonUtils.shareToPlatform("qq", "cookbook", style.style_id, DFTrendListActivity.this);
                    }
                } else {
                    ToastUtils.show(this, "分享失败！");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared cancel callback for the share SDKs, showing a cancellation toast.
     */
    @Override
    public void onCancel() {
        ToastUtils.show(this, "取消分享！");
    }

    /**
     * Slides the tip in with head_tip_enter, then after 3000ms fades it out while moving it up by
     * its own height over 100ms. It is marked GONE right after the exit animation starts.
     */
    private void showTipThenHide() {
        tipLayout.setVisibility(View.VISIBLE);
        Animation enterAnimation = AnimationUtils.loadAnimation(this, R.anim.head_tip_enter);
        tipLayout.setAnimation(enterAnimation);

        // This Handler is created on the main thread, so the delayed hide runs there and may touch
        // tipLayout.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 动画效果设置
                AnimationSet set = new AnimationSet(true);
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.0f);
                translateAnimation.setDuration(100);
                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                alpha.setDuration(100);
                set.addAnimation(alpha);
                set.addAnimation(translateAnimation);

                tipLayout.startAnimation(set);
                tipLayout.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * Builds and sends the share for the chosen target, always describing the cookbook when
     * present and the style otherwise.
     */
    @SuppressWarnings("incomplete-switch")
    private void share(ShareType type) {
        Bundle params = null;
        switch (type) {
            // QQZone and QQSession send the same title, link, summary and image and differ only in
            // cflag; a style uses a fixed logo image from ApiUrls.
            case QQZone:
                params = new Bundle();
                if (cookbook != null) {
                    params.putString("title", "推荐#天天时装#趋势指南:" + cookbook.cn
                            + " " + cookbook.en);
                    params.putString("targetUrl", ApiUrls.buildTrendCookbookUrl(cookbook.cookbook_id));
                    params.putString("summary", "推荐#天天时装#趋势指南:" + cookbook.cn
                            + " " + cookbook.en);
                    params.putString("imageUrl", cookbook.cover);
                } else {
                    params.putString("title", "推荐#天天时装#趋势指南:" + style.name
                            + " " + style.name_en);
                    params.putString("targetUrl", ApiUrls.buildTrendStyleUrl(style.style_id));
                    params.putString("summary", "推荐#天天时装#趋势指南:" + style.name
                            + " " + style.name_en);
                    params.putString("imageUrl", ApiUrls.buildUrl("img/logo2.gif"));
                }
                params.putString("appName", "天天时装");
                params.putInt("req_type", 1);
                params.putInt("cflag", 1);
                // The Tencent instance is created once and reused by later QQ shares and by
                // onActivityResult.
                if (tencent == null) {
                    tencent = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID",
                            getApplicationContext());
                }
                com.tencent.tauth.Tencent.setIsPermissionGranted(true);
                tencent.shareToQQ(this, params, DFTrendListActivity.this);
                break;
            case QQSession:
                params = new Bundle();
                if (cookbook != null) {
                    params.putString("title", "推荐#天天时装#趋势指南:" + cookbook.cn + " "
                            + cookbook.en);
                    params.putString("targetUrl", ApiUrls.buildTrendCookbookUrl(cookbook.cookbook_id));
                    params.putString("summary", "推荐#天天时装#趋势指南:" + cookbook.cn + " "
                            + cookbook.en);
                    params.putString("imageUrl", cookbook.cover);
                } else {
                    params.putString("title", "推荐#天天时装#趋势指南:" + style.name + " "
                            + style.name_en);
                    params.putString("targetUrl", ApiUrls.buildTrendStyleUrl(style.style_id));
                    params.putString("summary", "推荐#天天时装#趋势指南:" + style.name + " "
                            + style.name_en);
                    params.putString("imageUrl", ApiUrls.buildUrl("img/logo2.gif"));
                }
                params.putString("appName", "天天时装");
                params.putInt("req_type", 1);
                params.putInt("cflag", 2);
                if (tencent == null) {
                    tencent = com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID",
                            getApplicationContext());
                }
                com.tencent.tauth.Tencent.setIsPermissionGranted(true);
                tencent.shareToQQ(this, params, DFTrendListActivity.this);
                break;
            case SinaWB:
                // With a valid cached token the share screen opens at once; otherwise
                // authorization runs first and onComplete(Oauth2AccessToken) continues the share.
                if (weiboToken != null && weiboToken.isSessionValid()) {
                    shareHandler.sendEmptyMessage(2);
                } else {
                    CysavikApplication.weiboApi.authorize(this, this);
                }
                break;
            // WXSession and WXTimeline pass 0 and 1 to ShareUtils.shareToTrend; after the call the
            // shared object's type and id are left in AppConstants static fields.
            case WXSession:
                if (cookbook != null) {
                    ShareUtils.shareToTrend(cookbook.cover, cookbook.cookbook_id, cookbook.cn, cookbook.en,
                            0);
                    AppConstants.lastError = "cookbook";
                    AppConstants.lastMessage = cookbook.cookbook_id;
                } else {
                    ShareUtils.shareToTrend("", style.style_id, style.name, style.name_en,
                            0);
                    AppConstants.lastError = "cookbook";
                    AppConstants.lastMessage = style.style_id;
                }
                break;
            case WXTimeline:
                if (cookbook != null) {
                    ShareUtils.shareToTrend(cookbook.cover, cookbook.cookbook_id, cookbook.cn, cookbook.en,
                            1);
                    AppConstants.lastError = "cookbook";
                    AppConstants.lastMessage = cookbook.cookbook_id;
                } else {
                    ShareUtils.shareToTrend("", style.style_id, style.name, style.name_en,
                            1);
                    AppConstants.lastError = "cookbook";
                    AppConstants.lastMessage = style.style_id;
                }
                break;
        }
    }

    /**
     * Unfollows by sending v "0" through requestFollow.
     */
    private void unfollow() {

        requestFollow(false);
    }

    /**
     * Shows the follow tip only the first time: an empty "cookbook" value in userinfo means it
     * never ran, so the marker is written before showing the tip.
     */
    private void showFirstTimeTip() {
        String showValue = userPrefs.getString("cookbook", "");
        if (TextUtils.isEmpty(showValue)) {
            SharedPreferences.Editor edit = userPrefs.edit();
            edit.putString("cookbook", "cookbook");
            edit.apply();
            showTipThenHide();
        }
    }

    /**
     * Posts a follow change of type "7" for cookbookId, with v "1" to follow and "0" to unfollow.
     * The follow button exists only for a cookbook, so cookbookId is set when this runs from a
     * click. Nothing changes on failure or a non-zero code.
     */
    void requestFollow(final boolean isFollow) {

        requestBody = new FormBody.Builder().add("type", "7")
                .add("obj_id", cookbookId)
                .add("v", isFollow ? "1" : "0").build();
        request = new Request.Builder().post(requestBody)
                .url(ApiUrls.buildV5Url("follow")).build();
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {

			public void onFailure(String result) {

			}

			public void onSuccess(String result) {
				if(!StringUtils.isEmpty(result)) {
					try {
						Type type = new TypeToken<JSONResult<Object>>() {}.getType();
						JSONResult<Object> jsonObj = new Gson().fromJson(result, type);
						if (jsonObj != null && jsonObj.code == 0) {// 提交成功
							followed = isFollow ? "1" : "0";
							// The count is adjusted locally instead of reloaded; for example "12"
							// becomes "13" after a follow and "11" after an unfollow.
							followerCount = isFollow ? String.valueOf(Integer.parseInt(followerCount) + 1) :
									String.valueOf(Integer.parseInt(followerCount) - 1);
							// The first-time tip follows only a follow, never an unfollow.
							if (isFollow) { // 关注后显示提示
								showFirstTimeTip();
							}
							// The catch also covers a follower count that is not a number; in that
							// case updateFollowUi is skipped.
							updateFollowUi(isFollow);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onReqFailed(Object result) {
				this.onFailure((String) result);
			}

			@Override
			public void onReqSuccess(Object result) {
				this.onSuccess((String) result);
			}
		}));
    }

    /**
     * Sets the icon, count and color for the new state, then sends a local broadcast so other
     * screens in this process can refresh their follow state.
     */
    void updateFollowUi(boolean isFollow) {

        int resId = isFollow ? R.drawable.cookbook_followed : R.drawable.cookbook_follow;
        int textColor = isFollow ? R.color.main_color :
                R.color.buy_color;
        followButton.setImageResource(resId);
        followCountView.setText(followerCount);
        followCountView.setTextColor(ContextCompat.getColor(DFTrendListActivity.this, textColor));

        Intent intent = new Intent();
        intent.setAction("cn.cysavik_ACTION_UPDATE_COOKBOOK_FOLLOW");
        LocalBroadcastManager.getInstance(DFTrendListActivity.this).sendBroadcast(intent);
    }

    /**
     * Runs once, on the first response that reaches the adapter step; the parameters copy the
     * fields at that moment, so a header or footer not added now is never added later.
     */
    void setupAdapter(final boolean hasStrategy, final boolean hasMore) {
        if (hasStrategy) {
            listView.addHeaderView(headerView);
            bindStrategyHeader(title);
        }
        // Later responses only toggle the footer's visibility, because it is added to the list
        // here and nowhere else.
        if (hasMore) {
            listView.addFooterView(footerView); // add footer
            ((TextView) footerView.findViewById(R.id.tvStrategy))
                    .setText(R.string.view_more);
        }

        // The adapter holds the activity's trends list, so later pages reach it through
        // notifyDataSetChanged.
        adapter = new TrendSectionAdapter(this, trends);
        listView.setAdapter(adapter);
    }


    /**
     * 绑定购买攻略
     */
    void bindStrategyHeader(String name ) {

		headerView.getLayoutParams().height = DensityUtils.dpToPx(this, 55F);
        // The header's title is the list title plus the strategy suffix; it is shown here and
        // passed on to StrategyListActivity.
        final String title = name + "购买攻略";
		TextView message = (TextView) headerView.findViewById(R.id.tvStrategy);
		if (name != null) {
			message.setText("查看" + title);
		} else {
			message.setText("查看购买攻略");
		}
		Drawable arrow = ContextCompat.getDrawable(this, R.drawable.ic_chevron_right);
		int size = DensityUtils.dpToPxSize(this, 12f);
		// setCompoundDrawables draws with the drawable's own bounds, so the arrow is sized to 12dp
		// square first.
		arrow.setBounds(0, 0, size, size);
		message.setCompoundDrawables(arrow, null, null, null);
		// Opens the strategy list for this cookbook by id, with type "cookbook".
		headerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(DFTrendListActivity.this,
						StrategyListActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("type", "cookbook");
				intent.putExtra("obj_id", cookbookId);
				startActivity(intent);
			}
		});
	}

    /**
     * Handles the title bar: back finishes, share opens the option sheet, and follow toggles for
     * logged-in users or opens login.
     */
    @SuppressWarnings("incomplete-switch")
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnShare:
                final OptionsSheet sheet = OptionsSheet.newDefaultInstance(
                        DFTrendListActivity.this);
                sheet.setOptionListener(new OptionsSheet.OptionListener() {

                    @Override
                    public void onOptionSelected(int optionId) {

                        sheet.dismiss();
                        // Option ids 0 to 4 map to Weibo, WXSession, WXTimeline, QQSession and
                        // QQZone; other ids only dismiss the sheet.
                        if (optionId == 0) {
                            share(ShareType.SinaWB);
                        } else if (optionId == 1) {
                            share(ShareType.WXSession);
                        } else if (optionId == 2) {
                            share(ShareType.WXTimeline);
                        } else if (optionId == 3) {
                            share(ShareType.QQSession);
                        } else if (optionId == 4) {
                            share(ShareType.QQZone);
                        }
                    }
                });
                sheet.show(getSupportFragmentManager(), "share");
                break;
            case R.id.btnFollow:
                if (User.getCurrentUser().logined()) {
                    // A null or "0" followed state counts as not followed, so the tap follows.
                    if (followed == null || followed.equals("0")) {
                        requestFollow(true);
                    } else {
                        unfollow();
                    }
                } else {

                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Intent extras are read before initViews, because initViews uses cookbookId, styleId and
     * title and starts the first page request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cysavik_trend);
        title = getIntent().getStringExtra("title");
        cookbook = getIntent().getParcelableExtra("COOKBOOK");
        style = getIntent().getParcelableExtra("STYLE");
        if (this.cookbook != null) {
            cookbookId = cookbook.cookbook_id;
        }
        if (this.style != null) {
            styleId = style.style_id;
        }

        initViews();
    }

    /**
     * Forwards activity results to the Weibo API and to the Tencent SDK, which deliver them to
     * this activity's onComplete, onError and onCancel callbacks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (CysavikApplication.weiboApi != null) {
            CysavikApplication.weiboApi.authorizeCallback(this, requestCode, resultCode, data);
        }
        if (tencent != null)
            com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, this);
        // For these two request codes the result data is also handed to Tencent.handleResultData
        // with this activity as the listener.
        if (requestCode == 10100 || requestCode == 10102) {
            com.tencent.tauth.Tencent.handleResultData(data, this);
        }
    }

    /**
     * Warnings from the share SDK listener are ignored.
     */
    @Override
    public void onWarning(int arg0) {
    }
}
