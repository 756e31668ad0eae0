/*
 * Shows a grid of lookbooks in one of two modes chosen in onCreate. The paged timeline has a
 * rotating banner and a horizontal category strip in the grid header. The single-day mode, created
 * by newInstance, lists one day's lookbooks with those parts hidden. The loaders post form
 * requests through RequestHelper, parse each JSONResult with Gson and change the shared lists that
 * the grid, pager and category adapters read. The loading flag keeps timeline requests from
 * overlapping, and lastCreateTime is the cursor for the next page. Pull-to-refresh, onPageShown
 * and scrolling to the grid's end lead back into the loaders, while a Timer posting to a
 * main-looper Handler rotates the banner from onResume to onPause.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.adapter.LookbookListAdapter;
import app.calendar.DailyDbHelper;
import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.Logger;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.common.ScreenUtils;
import app.common.TopClickReporter;

import com.cysavik.R;
import com.cysavik.activity.CalendarActivity;
import com.cysavik.activity.CommonActivity;
import com.cysavik.activity.DFTrendListActivity;
import com.cysavik.activity.GoodsActivity;
import com.cysavik.activity.LookbookItemsActivity;
import com.cysavik.activity.LookbookListWeeklyActivity;
import com.cysavik.activity.SearchGuideActivity;
import com.cysavik.listener.OnScrollDistanceListener;
import com.cysavik.model.GlobalData;
import com.cysavik.model.JSONResult;
import com.cysavik.model.Lookbook;
import com.cysavik.model.Subject;
import com.cysavik.model.Top;
import com.cysavik.model.TrendCookbook;
import com.cysavik.model.WeeklyCategory;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshFHGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import okhttp3.FormBody;
import okhttp3.Request;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class TimelineFragment extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener,
        AbsListView.OnScrollListener, DFBroadcastReceiver.ReceiveCallback {

    private FloatingActionButton fab;
    private LinearLayout footerLayout;
    private LinearLayout headerLayout;

    /**
     * The day sent as the "date" field by loadDailyLookbooks, and the key for that day's calendar
     * flags; null when the fragment has no arguments.
     */
    private String timestamp;
    /**
     * True whenever onCreate finds an argument bundle, which newInstance always sets; every later
     * choice then takes the single-day path, even if the timestamp inside is null.
     */
    private boolean hasDateArgument;
    private PullToRefreshFHGridView pullToRefreshGrid;
    private LookbookListAdapter lookbookAdapter;
    /**
     * LookbookListAdapter is given this same list, so the loaders add to it and clear it in place
     * and then call notifyDataSetChanged; assigning a new list here would leave the grid showing
     * the old one.
     */
    private List<Lookbook> lookbooks = new ArrayList<>();
    /**
     * Paging cursor: the create_time of the last lookbook in the latest non-empty page. It stays 0
     * until one arrives, which makes loadMore ask for the first page.
     */
    private long lastCreateTime;
    /**
     * Set while a timeline or daily request is in flight; onScroll and onPageShown start no new
     * load while it is true.
     */
    private boolean loading;
    /**
     * Read from the global preference "cf" when the view is created.
     */
    private boolean dfFlag;
    private TextView hintText;

    private ViewPager bannerPager;
    /**
     * One inflated banner page per entry of tops, at the same index; TopBannerAdapter reads this
     * same list.
     */
    private ArrayList<ViewGroup> bannerViews = new ArrayList<>();
    private List<Top> tops = new ArrayList<>();
    private TopBannerAdapter bannerAdapter;
    /**
     * Non-null only while the banner rotates; stopBannerTimer cancels it and clears the field.
     */
    private Timer bannerTimer;
    private View bannerContainer;
    private LinearLayout searchGuideButton;

    /**
     * The "subject_style" preferences, where the last category response and the day it was fetched
     * are saved.
     */
    private SharedPreferences prefs;
    private LinearLayout styleContainer;
    private CategoryAdapter styleAdapter;
    /**
     * Category list read by CategoryAdapter; while it is null the strip reports no items.
     */
    private List<WeeklyCategory> categories;
    private View styleDivider;
    private DFBroadcastReceiver refreshReceiver;
    private LocalBroadcastManager broadcastManager;

    private boolean refreshRequested;
    private RecyclerView styleList;
    //true表示可以加载更多
    private boolean userScrolled = false;
    //是否显示过
    private boolean resumed = true;
    private boolean initialized;
    private String styleInfoCache = "";
    private String styleTimeCache = "";
    // a pager home's top bar follows this: the grid's scroll distance, last told to it
    private OnScrollDistanceListener scrollDistanceListener;
    private int scrollDistance;

    /**
     * onScroll passes each new scroll distance, together with the previous one, to the listener
     * set here; with no listener the distance is not computed.
     */
    public void setListener(OnScrollDistanceListener listener) {
        scrollDistanceListener = listener;
    }

    /**
     * A pager home shows this page: the timeline loads if it has no lookbooks yet and no request
     * is in flight.
     */
    public void onPageShown() {
        // The date check keeps a single-day page from starting the paged timeline, and the empty
        // check keeps a page shown again from reloading.
        if (getView() != null && !loading && lookbooks.isEmpty() && !hasDateArgument) {
            loadLookbooks(-1);
        }
    }

    /**
     * Fetches the categories for the horizontal strip. On success it attaches a new
     * CategoryAdapter and saves the raw response with today's date in the "subject_style"
     * preferences.
     */
    private void loadSubjectStyles() {
        if (getActivity() != null) {
            prefs = getActivity().getSharedPreferences("subject_style", Context.MODE_PRIVATE);
            styleInfoCache = prefs.getString("subject_style_info", "");
            styleTimeCache = prefs.getString("subject_style_time", "");
        }
        // Today in year-month-day form, saved next to the response as the day it was fetched.
        SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
        final String today = yyyyMMdd.format(new Date());
        styleInfoCache = "";
        if (StringUtils.isEmpty(styleInfoCache)) {
            FormBody requestBody = new FormBody.Builder().build();
            Request request = new Request.Builder().
                    url(ApiUrls.buildV5Url(ApiUrls.weeklyCategories))
                    .post(requestBody).
                            build();
            RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
                @Override
                public void onReqSuccess(Object result) {
                    handle((String) result);
                }

                @Override
                public void onReqFailed(Object errorMsg) {
                    handleFailure((String) errorMsg);
                }

                public void handleFailure(String errorMsg) {

                }

                public void handle(String result) {
                    if (!StringUtils.isEmpty(result)) {
                        try {
                            Type type = new TypeToken<JSONResult<List<WeeklyCategory>>>() {
                            }.getType();
                            JSONResult<List<WeeklyCategory>> data = new Gson().fromJson(result, type);
                            // Only code 0 with a non-null list replaces categories; any other
                            // reply, a parse error or a failed request leaves the strip as it was.
                            if (data != null && data.code == 0 && data.data != null) {
                                categories = data.data;
                                styleAdapter = new CategoryAdapter();
                                styleList.setAdapter(styleAdapter);
                                // The raw response string is saved with the day, under the same
                                // keys that are read at the top of this method.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("subject_style_info", result);
                                editor.putString("subject_style_time", today);
                                editor.apply();
                            }
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }));
        } else {
            try {
                Type type = new TypeToken<JSONResult<List<WeeklyCategory>>>() {
                }.getType();
                JSONResult<List<WeeklyCategory>> data = new Gson().fromJson(styleInfoCache, type);
                if (data != null && data.code == 0 && data.data != null) {
                    categories = data.data;
                    styleAdapter = new CategoryAdapter();
                    styleList.setAdapter(styleAdapter);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a single-day page. The bundle it always attaches makes onCreate set hasDateArgument,
     * so the fragment loads that date instead of the paged timeline.
     */
    public static TimelineFragment newInstance(String timestamp) {
        TimelineFragment fragment = new TimelineFragment();
        Bundle bundle = new Bundle();
        bundle.putString("timestamp", timestamp);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Endless banner pager over bannerViews: with two or more views it reports Integer.MAX_VALUE
     * pages and maps each position back onto a view by remainder.
     */
    private class TopBannerAdapter extends PagerAdapter {

        private ArrayList<ViewGroup> views;

        public TopBannerAdapter(ArrayList<ViewGroup> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // A single banner reports one page, so it cannot be swiped round in a loop.
            if (views != null && views.size() == 1) {
                return 1;
            } else {
                return Integer.MAX_VALUE;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return (view == o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Example with three banners: position 7 gives 7 % 3 = 1, so the second view shows the
            // cover of tops.get(1); the check below adds the size back if a remainder is below
            // zero.
            int viewIndex = position % views.size();
            if (viewIndex < 0) {
                viewIndex += views.size();
            }
            ViewGroup v = views.get(viewIndex);
            ImageView iv = (ImageView) v.findViewById(R.id.top_list_image);
            ImageLoader.getInstance().displayImage(tops.get(viewIndex).cover, iv);
            // The same view serves many positions, and destroyItem leaves it attached, so it is
            // detached from its current parent first; adding a view that still has a parent throws
            // IllegalStateException.
            ViewParent vp = v.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(v);
            }
            container.addView(v);
            return v;
        }

        /**
         * Left empty: each view stays in its container until instantiateItem moves it, so the few
         * shared views are reused across the endless positions.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }

    /**
     * Loads the lookbooks of the day in timestamp and appends them. It records in DailyDbHelper
     * whether that day had data and sends a broadcast so the calendar redraws.
     */
    void loadDailyLookbooks() {
        loading = true;
        if (timestamp == null) {
            return;
        }
        FormBody body = new FormBody.Builder().add("date", timestamp).build();
        Request request = new Request.Builder()
                .post(body)
                .url(ApiUrls.buildV5Url("timeline_lookbook_daily"))
                .build();
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
            @Override
            public void onReqSuccess(Object result) {
                handle((String) result);
            }

            @Override
            public void onReqFailed(Object errorMsg) {
                handleFailure((String) errorMsg);
            }

            public void handleFailure(String errorMsg) {
                loading = false;
                if (getActivity() != null)
                    ToastUtils.show(getActivity(), R.string.pull_to_refresh_network_label);
            }

            public void handle(String result) {
                if (!StringUtils.isEmpty(result)) {
                    try {
                        Type type = new TypeToken<JSONResult<List<Lookbook>>>() {
                        }.getType();
                        JSONResult<List<Lookbook>> data = new Gson().fromJson(result, type);
                        // Only a code 0 reply updates the list and the calendar flag. The flag is
                        // 1 for a day with lookbooks and -1 for an empty day, which also shows the
                        // no-data toast.
                        if (data != null && data.code == 0) {
                            List<Lookbook> list = data.data;
                            if (list != null && !list.isEmpty()) {
                                for (Lookbook lookbook : list) {
                                    lookbooks.add(lookbook);
                                }
                                lastCreateTime = list.get(list.size() - 1).create_time;
                                //  标记这天的日历为正常显示
                                DailyDbHelper.getInstance().setFlag(timestamp, 1);
                            } else {
                                //  标记这天的日历为无数据
                                DailyDbHelper.getInstance().setFlag(timestamp, -1);
                                if (getActivity() != null)
                                    ToastUtils.show(getActivity(), R.string.no_data);
                            }
                            // The last viewed date is saved and the calendar told to refresh only
                            // while the fragment is attached, since both calls need the activity
                            // as a context.
                            if (getActivity() != null) {
                                DailyDbHelper.getInstance().saveLastDate(getActivity(), timestamp);

                                // 通知日历刷新
                                Intent intent = new Intent();
                                // A local broadcast, so only receivers registered inside this app
                                // can get the calendar refresh.
                                intent.setAction("cn.cysavik_ACTION_REFRESH_CALENDAR");
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            }
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    loading = false;
                    lookbookAdapter.notifyDataSetChanged();
                }
            }
        }));
    }

    /**
     * Chooses the paging call. With lastCreateTime 5120 it asks for the page after 5120; while the
     * cursor is still 0 it calls with -1, which reloads from the start, clears the list on success
     * and fetches the banner again.
     */
    void loadMore() {
        if (lastCreateTime > 0) {
            loadLookbooks(lastCreateTime);
        } else {
            loadLookbooks(-1);
        }
    }

    /**
     * Requests one timeline page. Any lastTime of zero or less sends "0" as lasttime, but only a
     * negative value counts as a fresh load that clears the list and fetches the banner again.
     */
    void loadLookbooks(final long lastTime) {
        //设置搜索的placeholder
        CommonUtils.loadSearchPlaceholder(hintText);
        loading = true;
        String param = "0";
        // For example, -1 and 0 both send "0", and 5120 sends "5120".
        if (lastTime > 0) {
            param = "" + lastTime;
        }
        FormBody body1 = new FormBody.Builder().add("lasttime", param).add("c", "1").build();
        Request request1 = new Request.Builder().
                post(body1)
                .url(ApiUrls.buildV5Url("timeline_lookbook_v3"))
                .build();
        RequestHelper.enqueueRequest(request1, new MainThreadCallback(new ResultCallback() {
            @Override
            public void onReqSuccess(Object result) {
                handle((String) result);
            }

            @Override
            public void onReqFailed(Object errorMsg) {
                handleFailure((String) errorMsg);
            }

            public void handleFailure(String errorMsg) {

                pullToRefreshGrid.onRefreshComplete();
                loading = false;
                if (getActivity() != null)
                    ToastUtils.show(getActivity(), R.string.pull_to_refresh_network_label);

            }

            public void handle(String result) {
                if (!StringUtils.isEmpty(result)) {
                    try {

                        Type type = new TypeToken<JSONResult<List<Lookbook>>>() {
                        }.getType();
                        JSONResult<List<Lookbook>> data = new Gson().fromJson(result, type);
                        if (data != null && data.code == 0 && data.data != null) {
                            // The old list is cleared only after a successful reply, so a failed
                            // refresh keeps the lookbooks already on screen.
                            if (lastTime < 0) {
                                lookbooks.clear();
                            }
                            List<Lookbook> list = data.data;
                            if (list != null && !list.isEmpty()) {
                                for (Lookbook lookbook : list) {
                                    lookbooks.add(lookbook);
                                }
                                // The cursor moves to the last lookbook's create_time. An empty
                                // page leaves it where it was, so the next time the end is reached
                                // the same page is requested again.
                                lastCreateTime = list.get(list.size() - 1).create_time;
                            }
                        }

                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    // The pull-to-refresh header closes 300 ms later, while the grid updates at
                    // once; this Handler is bound to the Looper of the thread running the
                    // callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshGrid.onRefreshComplete();
                        }
                    }, 300);

                    loading = false;
                    lookbookAdapter.notifyDataSetChanged();
                } else {
                    // An empty reply ends the refresh without touching the list.
                    pullToRefreshGrid.onRefreshComplete();
                    loading = false;
                }
            }

        }));
        // The banner is fetched again with each fresh load but not with later pages; both requests
        // run independently of each other.
        if (lastTime < 0) {
            loadTops();
        }

    }

    /**
     * Fetches the banner entries and rebuilds the pager. The timer is stopped before tops changes,
     * so no tick advances a pager whose pages are being replaced.
     */
    void loadTops() {
        FormBody body2 = new FormBody.Builder().build();
        Request request2 = new Request.Builder().post(body2).url(ApiUrls.buildV5Url("top")).build();
        RequestHelper.enqueueRequest(request2, new MainThreadCallback(new ResultCallback() {
            @Override
            public void onReqSuccess(Object result) {
                handle((String) result);
            }

            @Override
            public void onReqFailed(Object errorMsg) {
                handleFailure((String) errorMsg);
            }

            // A failed request leaves the banner and its timer unchanged.
            public void handleFailure(String errorMsg) {

            }

            public void handle(String result) {
                if (!StringUtils.isEmpty(result)) {
                    try {
                        Type type = new TypeToken<JSONResult<List<Top>>>() {
                        }.getType();
                        JSONResult<List<Top>> data = new Gson().fromJson(result, type);
                        if (data != null && data.code == 0 && data.data != null) {
                            stopBannerTimer();
                            tops.clear();
                            List<Top> top = data.data;
                            tops.addAll(top);
                        } else {
                            // A non-zero code or a missing list empties tops, which makes
                            // populateBanner hide the banner.
                            stopBannerTimer();
                            tops.clear();
                        }
                    } catch (JsonParseException e) {
                        // A parse error stops rotation but keeps the old tops, which
                        // populateBanner then shows again.
                        e.printStackTrace();
                        stopBannerTimer();
                    }
                    populateBanner();
                }
            }
        }));
    }

    /**
     * Moves the pager forward one page with animation: from page 40 it goes to 41, and at
     * Integer.MAX_VALUE it wraps to 0.
     */
    void advanceBanner() {
        int current = bannerPager.getCurrentItem();
        int next;
        if (current == Integer.MAX_VALUE) {
            next = 0;
        } else {
            next = current + 1;
        }
        bannerPager.setCurrentItem(next, true);
    }


    /**
     * Shows the banner at a fixed ratio of the screen width, or collapses it. On a screen 1080 px
     * wide the height is (int) (1080 / 2.131) = 506 px.
     */
    void setBannerVisible(boolean show) {
        try {
            ViewGroup.LayoutParams params = bannerContainer.getLayoutParams();
            ViewGroup.LayoutParams params1 = bannerPager.getLayoutParams();
            if (show) {
                params.height = params1.height = (int) (ScreenUtils.getScreenWidth(getActivity()) / 2.131f);
                bannerContainer.setVisibility(View.VISIBLE);
            } else {
                // When hidden, the pager gets zero height and its container a 1 dp height, and
                // GONE also takes the container out of the layout.
                params1.height = 0;
                params.height = DensityUtils.dpToPx(getActivity(), 1);
                bannerContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Errors are only logged; in single-day mode bannerContainer is never assigned, so a
            // call there ends up here.
            e.printStackTrace();
        }
    }

    /**
     * Binds categories into the horizontal strip; tapping a row's name view opens that category's
     * list.
     */
    private class CategoryAdapter extends RecyclerView.Adapter {

        private CategoryClickListener clickListener;

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            TextView nameView, badgeView;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.item_name_view);
                badgeView = (TextView) itemView.findViewById(R.id.item_badge_view);
            }
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).
                    inflate(R.layout.timeline_style_category_item,
                            parent, false);
            return new CategoryViewHolder(itemView);
        }

        public void bindCategory(CategoryViewHolder holder, int position) {
            WeeklyCategory c = categories.get(position);
            holder.nameView.setText(c.name);

            // Live has priority over new: a category with both flags set shows only the live
            // badge. Both flags arrive as strings and are parsed as integers.
            if (c.live != null && Integer.parseInt(c.live) > 0) {
                holder.nameView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                holder.nameView.setBackgroundResource(R.drawable.tv_category_bg_live);
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setText(R.string.weekly_box_live);
                holder.badgeView.setBackgroundResource(R.drawable.tv_category_notice);
            } else if (c.is_new != null && Integer.parseInt(c.is_new) > 0) {
                holder.nameView.setTextColor(ContextCompat.getColor(getActivity(), R.color.yellow_highlight));
                holder.nameView.setBackgroundResource(R.drawable.tv_category_bg_live);
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setText(R.string.weekly_new);
                holder.badgeView.setBackgroundResource(R.drawable.tv_category_new);
            } else {
                // Rows are recycled, so the plain branch also hides the badge and clears any text
                // left from an earlier binding.
                holder.nameView.setTextColor(ContextCompat.getColor(getActivity(), R.color.category_normal_text));
                holder.nameView.setBackgroundResource(R.drawable.tv_category_bg);
                holder.badgeView.setVisibility(View.GONE);
                holder.badgeView.setText("");
            }

            // The category travels in the view's tag, so one click listener class can serve every
            // row.
            holder.nameView.setTag(c);
            clickListener = new CategoryClickListener();
            holder.nameView.setOnClickListener(clickListener);

        }

        @Override
        public int getItemCount() {
            return categories != null ? categories.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCategory((CategoryViewHolder) holder, position);
        }

        private class CategoryClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.item_name_view:
                        WeeklyCategory category = (WeeklyCategory) view.getTag();
                        String styleId = category.style_id;
                        String title = category.name;
                        Intent intent = new Intent(getActivity(), CommonActivity.class);
                        intent.putExtra("TAG", 4);
                        intent.putExtra("style_id", styleId);
                        intent.putExtra("title", title);
                        startActivity(intent);
                        break;
                }
            }
        }
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the REFRESH action with a type equal to GlobalData.TAB_LOOKBOOK acts, by putting
        // the grid into its refreshing state. The status update action that the filter also admits
        // has no effect here.
        if (action != null && action.equals("cn.cysavik.fragment.REFRESH")) {
            int index = intent.getIntExtra("type", -1);
            if (index == GlobalData.TAB_LOOKBOOK) {
                pullToRefreshGrid.setRefreshing(true);
            }
        }
    }

    /**
     * Rebuilds every banner page from tops, attaches a fresh TopBannerAdapter and starts rotation
     * when there are at least two entries; with no entries it hides the banner and stops the
     * timer.
     */
    void populateBanner() {
        if (tops != null && tops.size() > 0) {
            bannerViews.clear();
            for (int i = 0; i < tops.size(); i++) {
                // Pages are inflated only while the fragment is attached, since getActivity
                // supplies the inflater.
                if (isAdded()) {

                    LayoutInflater mInflater = getActivity().getLayoutInflater();
                    ViewGroup v = (ViewGroup) mInflater.inflate(R.layout.top_list_banner, bannerPager, false);
                    // The tag is the index into tops; onClick reads it to find the entry that was
                    // tapped.
                    v.setTag(i);
                    // Clicks reach this fragment's onClick, which handles them only under the
                    // top_banner_pager case, so the inflated root must carry that id for a tap to
                    // do anything.
                    v.setOnClickListener(this);

                    bannerViews.add(v);
                }
            }
            bannerAdapter = new TopBannerAdapter(bannerViews);
            bannerPager.setAdapter(bannerAdapter);
            setBannerVisible(true);
            bannerAdapter.notifyDataSetChanged();
            if (tops.size() > 1) {
                startBannerTimer();
            }
        } else {
            if (bannerAdapter != null && bannerViews.size() > 0) {
                bannerViews.clear();
            }
            setBannerVisible(false);
            stopBannerTimer();
        }
    }

    /**
     * Timer ticks run on a background thread and send message 1 here, so advanceBanner changes the
     * pager on the main thread.
     */
    private Handler bannerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    advanceBanner();
                    break;
            }
        }
    };

    /**
     * Does nothing when no timer runs. A cancelled Timer cannot be scheduled again, so the field
     * is cleared and startBannerTimer creates a new one.
     */
    void stopBannerTimer() {
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
    }

    /**
     * First tick after 1 s, then one every 6 s. This overwrites the field without cancelling an
     * old timer, so callers first stop it, as loadTops does, or check that it is null, as onResume
     * does.
     */
    void startBannerTimer() {
        bannerTimer = new Timer();
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                bannerHandler.sendEmptyMessage(1);
            }
        }, 1000, 6000);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any argument bundle, not only a non-null timestamp, switches the fragment into
        // single-day mode.
        if (getArguments() != null) {
            timestamp = getArguments().getString("timestamp");
            hasDateArgument = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_fragment, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the receiver registered in onViewCreated, which registers a new one for each new
        // view.
        if (broadcastManager != null && refreshReceiver != null) {
            broadcastManager.unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int index, long l) {
        // The row id, not the position, is the index into lookbooks; ids outside 0 to size minus
        // one are ignored.
        int pos = (int) l;
        if (pos > -1 && pos < lookbooks.size()) {
            Lookbook lookbook = lookbooks.get(pos);
            Intent intent = new Intent(getActivity(), LookbookItemsActivity.class);
            intent.putExtra("lookbook_id", lookbook.lookbook_id);
            startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing resumed stops onScroll from loading more pages while the fragment is not in
        // front.
        resumed = false;
        stopBannerTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Rotation restarts only if no timer runs, a banner adapter exists and there are at least
        // two entries, the same count populateBanner requires.
        if (bannerTimer == null && bannerPager != null && bannerPager.getAdapter() != null && tops.size() > 1) {
            startBannerTimer();
        }
    }

    @Override
    public void onScroll(AbsListView arg0, int firstVisiableitem, int visibleItemCount, int totalItemCount) {
        // The end is reached when the first visible index plus the visible count meets the total:
        // 20 items visible from index 40 out of 60 loads more.
        if (resumed && !loading && (firstVisiableitem + visibleItemCount >= totalItemCount) && userScrolled) {
            loadMore();
        }

        // how far the grid has scrolled: the rows above the first visible one and its part out of sight
        View first = arg0.getChildAt(0);
        if (scrollDistanceListener != null && first != null) {
            // Example with 2 columns: first visible item 6, row height 300 px and top at -120 px
            // give (6 / 2) * 300 + 120 = 1020 px; the max keeps the divisor at least 1.
            int columns = Math.max(1, ((GridView) arg0).getNumColumns());
            int distance = (firstVisiableitem / columns) * first.getHeight() - first.getTop();
            scrollDistanceListener.onScrollDistance(scrollDistance, distance);
            // Kept so the next call can pass it on as the previous distance.
            scrollDistance = distance;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int scrollState) {
        // Idle and fling both set the flag and nothing resets it, so paging from onScroll starts
        // only after the first scroll.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                userScrolled = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                userScrolled = true;
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.logVerbose("xiaoming", "onViewCreated");

        // The receiver registered here is removed in onDestroyView.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        refreshReceiver = new DFBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.cysavik.fragment.REFRESH");
        filter.addAction("cn.cysavik.app.status.UPDATE");
        broadcastManager.registerReceiver(refreshReceiver, filter);

        SharedPreferences prefs = getActivity().getSharedPreferences(GlobalData.GlobalPreference, Context.MODE_PRIVATE);
        dfFlag = prefs.getBoolean("cf", false);

        initialized = true;

        pullToRefreshGrid = (PullToRefreshFHGridView) view.findViewById(R.id.fall_list);
        fab = (FloatingActionButton) view.findViewById(R.id.recommend_user_fab_view);
        fab.setOnClickListener(this);
        //搜索控件
        searchGuideButton = (LinearLayout) view.findViewById(R.id.btn_search_guide);
        searchGuideButton.setOnClickListener(this);
        hintText = (TextView) view.findViewById(R.id.hint_text);
        Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.seeking);
        //设置左边图标的大小
        icon.setBounds(0, 0, DensityUtils.dpToPx(getActivity(), 14), DensityUtils.dpToPx(getActivity(), 14));
        hintText.setCompoundDrawables(icon, null, null, null);
        hintText.setCompoundDrawablePadding(DensityUtils.dpToPx(getActivity(), 2));


        styleContainer = (LinearLayout) view.findViewById(R.id.timeline_style_container);
        styleDivider = view.findViewById(R.id.timeline_style_divider);
        // The inner grid of the pull-to-refresh wrapper gets the header, footer, adapter and
        // listeners.
        GridViewWithHeaderAndFooter gridView = pullToRefreshGrid.getRefreshableView();

        // Single-day mode hides the category strip, its divider and the calendar button and zeroes
        // the grid margins. No header, footer or scroll listener is added, so this mode never
        // loads more pages.
        if (hasDateArgument) {
            styleContainer.setVisibility(View.GONE);
            styleDivider.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) pullToRefreshGrid.getLayoutParams();
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
            pullToRefreshGrid.setLayoutParams(layoutParams);
        } else {
            // Timeline mode: the header holds the category strip and the banner, and the footer
            // holds the loading spinner.
            footerLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.post_more_item_spinner_loading, null);
            LayoutInflater mInflater = getActivity().getLayoutInflater();
            headerLayout = (LinearLayout) mInflater.inflate(R.layout.timeline_top_layout, pullToRefreshGrid, false);
            styleList = (RecyclerView) headerLayout.findViewById(R.id.style_category_list);
            bannerContainer = headerLayout.findViewById(R.id.top_layout);
            bannerPager = (ViewPager) headerLayout.findViewById(R.id.top_viewpager);
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(RecyclerView.HORIZONTAL);
            styleList.setLayoutManager(manager);
            gridView.setOnScrollListener(this);
            gridView.addHeaderView(headerLayout);
            gridView.addFooterView(footerLayout);
            gridView.setOnScrollListener(this);
        }
        // The adapter shares lookbooks, so the loaders' in-place changes appear after
        // notifyDataSetChanged.
        lookbookAdapter = new LookbookListAdapter(getActivity(), lookbooks);
        gridView.setAdapter(lookbookAdapter);
        gridView.setOnItemClickListener(this);
        pullToRefreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // A pull reloads the categories and the first timeline page; in single-day mode it reloads
        // the day, although pulling is disabled there below.
        pullToRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
                refreshRequested = true;
                if (!hasDateArgument) {
                    loadSubjectStyles();
                    loadLookbooks(-1);
                } else {
                    loadDailyLookbooks();
                }
            }
        });
        if (!hasDateArgument) {
            // A view recreated while lookbooks still holds data keeps that data and only collapses
            // the banner when there are no tops; an empty list starts a full first load.
            if (lookbooks.size() == 0) {
                Log.d("xiaohong", "onViewCreated: ");
                loadSubjectStyles();
                loadLookbooks(-1);
            } else {
                if (tops.size() == 0) {
                    setBannerVisible(false);
                }
            }
        } else {
            pullToRefreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
            loadDailyLookbooks();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recommend_user_fab_view:
                // The floating button opens the calendar.
                Intent intent = new Intent(TimelineFragment.this.getActivity(), CalendarActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_search_guide:
                intent = new Intent(TimelineFragment.this.getActivity(), SearchGuideActivity.class);
                startActivity(intent);
                break;
            // A banner page carries its index in tops as its tag, and the entry's type string
            // picks the screen to open.
            case R.id.top_banner_pager:
                Integer index = (Integer) v.getTag();
                if (index != null && index < tops.size()) {
                    Top selectedItem = tops.get(index);
                    String tag = selectedItem.type;
                    switch (tag) {
                        case ("LOOKBOOK"):
                            intent = new Intent(getActivity(), LookbookItemsActivity.class);
                            intent.putExtra("lookbook_id", selectedItem.obj_id);
                            startActivity(intent);
                            break;
                        case "TCOOKBOOK":
                            intent = new Intent(getActivity(), DFTrendListActivity.class);
                            TrendCookbook cookbook = new TrendCookbook();
                            cookbook.cookbook_id = selectedItem.obj_id;
                            intent.putExtra("title", selectedItem.top_name);
                            intent.putExtra("cookbook", cookbook);
                            startActivity(intent);
                            break;
                        case "SUBJECT":
                            //标签
                            intent = new Intent(getActivity(), LookbookListWeeklyActivity.class);
                            Subject subject = new Subject();
                            subject.weekly_id = selectedItem.obj_id;
                            subject.title = selectedItem.top_name;
                            intent.putExtra("week", subject);
                            startActivity(intent);
                            break;
                        // LINK opens the entry's url with ACTION_VIEW in whichever app handles it.
                        case "LINK":
                            //外链
                            Intent i = new Intent();
                            i.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(selectedItem.url);
                            i.setData(content_url);
                            startActivity(i);
                            break;
                        case "GOODS":
                            intent = new Intent(getActivity(), GoodsActivity.class);
                            intent.putExtra("goods_id", selectedItem.obj_id);
                            startActivity(intent);
                            break;
                    }
                    // The click is reported for any type, including one that matches no case.
                    TopClickReporter.reportTopClick(getActivity(), selectedItem.top_id);
                }
                break;
        }
    }
}
