/*
 * Shows a pull-to-refresh, two-column grid of trend cookbooks that is fetched from the server one
 * page at a time. Above the cards sits a horizontal row of years, and each year opens an annual
 * guide. onViewCreated builds the grid with its header and footer, registers a local broadcast
 * receiver and requests page 1. loadPage posts the request, and its callback fills the shared
 * cookbooks list that TrendAdapter draws. Reaching the end of the grid sets loadMore, and the next
 * page is requested once scrolling goes idle. The loading flag keeps a pull, a broadcast refresh
 * or onPageShown from starting a second request.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavik.R;
import com.cysavik.activity.AnnualGuideActivity;
import com.cysavik.activity.DFTrendListActivity;
import com.cysavik.activity.GuideListActivity;
import com.cysavik.activity.SearchGuideActivity;
import com.cysavik.activity.ThankYouActivity;
import com.cysavik.listener.OnScrollDistanceListener;
import com.cysavik.model.GlobalData;
import com.cysavik.model.JSONResult;
import com.cysavik.model.TrendCookbook;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshFHGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;

import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.Logger;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.common.ScreenUtils;
import app.text.StyledTextBuilder;
import app.databinding.GridRefreshBinding;
import app.calendar.AppConfig2;
import app.calendar.AppConstants;

import okhttp3.FormBody;
import okhttp3.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * The fragment is its own click, item-click, scroll and broadcast callback, so each handler below
 * branches on the source view id or the intent action.
 */
public class TrendCookbookFragment extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener,
        AbsListView.OnScrollListener, DFBroadcastReceiver.ReceiveCallback {
    private static final String TAG = "w";

    private LinearLayout headerView, footerView;
    private RecyclerView yearList;
    private PullToRefreshFHGridView gridView;
    /**
     * Created in onViewCreated, and the same instance is handed to TrendAdapter. A page-1 response
     * clears and refills it rather than replacing it, so the adapter keeps seeing the current
     * data.
     */
    private ArrayList cookbooks;
    /**
     * Set by loadPage and cleared when the response or failure arrives. While it is true, pulls,
     * end-of-scroll loading and onPageShown start no new request.
     */
    private boolean loading;
    /**
     * Page number of the latest request. The response callback reads this field, not its own
     * argument, to decide whether to reset the list and years.
     */
    private int page;
    /**
     * Set to true only when a non-empty page brings at least 20 items. It shows or hides the
     * footer and allows end-of-scroll loading.
     */
    private boolean hasMore;
    private TrendAdapter adapter;
    /**
     * Set by onScroll when the grid reaches its end, then consumed by onScrollStateChanged once
     * scrolling is idle.
     */
    private boolean loadMore;
    /**
     * Last page that returned any items. The next end-of-scroll load asks for this plus one. A
     * page-1 request resets it to 0.
     */
    private int lastLoadedPage = 0;
    /**
     * Index in cookbooks of the last tapped card. onResume uses it for the share report.
     */
    private int selectedPosition;
    private DFBroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Year labels parsed from the page-1 info map. YearAdapter reads this field directly.
     */
    private String[] years;
    private YearAdapter yearAdapter;
    GridRefreshBinding binding;
    /**
     * Becomes true once the tip has faded out, so showDiscountTip will not show it again for this
     * fragment instance.
     */
    private boolean discountTipShown;
    /**
     * Extra data map sent with page 1 only. Its "years" entry fills the year row.
     */
    private Map info = new HashMap();
    // a pager home's top bar follows this: the grid's scroll distance, last told to it
    private OnScrollDistanceListener scrollDistanceListener;
    /**
     * Distance last reported to scrollDistanceListener. It is passed as the old value on the next
     * report.
     */
    private int scrollDistance;

    public void setListener(OnScrollDistanceListener listener) {
        scrollDistanceListener = listener;
    }

    /**
     * A pager home shows this page: the first page loads if no cookbooks are shown yet and no
     * request is in flight.
     */
    public void onPageShown() {
        // cookbooks is only created in onViewCreated, so the getView check keeps this from
        // touching it before the view exists.
        if (getView() != null && !loading && cookbooks.isEmpty()) {
            loadPage(1);
        }
    }

    public TrendCookbookFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The tip appears only if four things all hold: the user is logged in, the user has a discount
     * above 0, this instance has not hidden the tip, and the stored "showed_discount_tip" flag is
     * empty. The header then slides in from the top.
     */
    private void showDiscountTip() {
        Logger.logVerbose(TAG, "==>" + User.getCurrentUser().logined() + " discount :" + User.getCurrentUser().getDiscount());
        String flag = AppConfig2.getAppConfig("showed_discount_tip");
        if (User.getCurrentUser().logined() && User.getCurrentUser().getDiscount() > 0 && !discountTipShown && StringUtils.isEmpty(flag)) {
            binding.headerLayout.setVisibility(View.VISIBLE);
            binding.headerLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_in));
            Logger.logVerbose(TAG, "==>show");
        }
    }

    /**
     * Fades the tip out over 300 ms and hides it when the fade ends. With showed true (the close
     * button), the stored flag keeps the tip from returning in later sessions. With false (the
     * renew tap), it is only hidden for this instance.
     */
    private void hideDiscountTip(boolean showed) {
        Animation ac = new AlphaAnimation(1.0f, 0.0f);
        ac.setDuration(300);
        binding.headerLayout.startAnimation(ac);
        ac.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                binding.headerLayout.setVisibility(View.GONE);
                if (showed) {
                    AppConfig2.putAppConfig("showed_discount_tip", "1");
                }
                discountTipShown = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * default column width = (screenWidth - dividerWidth) / 2;
     */
    int screenWidth;
    int columnWidth;

    /**
     * Card height is fixed at 1.28 times the column width, so every card row has the same height.
     * onScroll relies on this when it turns rows into pixels.
     */
    int itemHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The binding is kept in a field so the discount tip, toolbar and callbacks can reach its
        // views.
        binding = GridRefreshBinding.inflate(inflater, container, false);
        // Inflate the layout for this fragment
        return binding.getRootView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding lets a late page-1 response skip showDiscountTip. The receiver
        // registered in onViewCreated is unregistered here, so each created view holds one
        // registration.
        binding = null;
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        screenWidth = ScreenUtils.getScreenWidth(getActivity());
        // Example: on a 1080 px wide screen at 3x density, 5 dp is 15 px. That gives a column
        // width of (1080 - 15) / 2 = 532 and an item height of int(532 * 1.28) = 680.
        columnWidth = (screenWidth - DensityUtils.dpToPx(getContext(), 5)) / 2;
        itemHeight = (int) (columnWidth * 1.28f);
        gridView = (PullToRefreshFHGridView) view.findViewById(R.id.grid_view);
        // Only pull-down refresh is enabled. Further pages come from the scroll listener instead
        // of a pull-up.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // If a request is already running, the pull is ended at once so its spinner does
                // not hang. The running request still fills the grid.
                if (!loading) {
                    loadPage(1);
                }
                else {
                    gridView.onRefreshComplete();
                }
            }
        });

        binding.toolbar.searchWrapper.setOnClickListener(this);
        Drawable search = ContextCompat.getDrawable(getActivity(), R.mipmap.icon_search_new);
        // setCompoundDrawables draws the icon at these bounds, so they fix it at 14 dp square
        // whatever the image size.
        search.setBounds(0, 0, DensityUtils.dpToPx(getActivity(), 14), DensityUtils.dpToPx(getActivity(), 14));
        binding.toolbar.searchText.setCompoundDrawables(search, null, null, null);

        binding.toolbar.searchText.setCompoundDrawablePadding(DensityUtils.dpToPx(getActivity(), 2));

        binding.headerLayout.setOnClickListener(this);
        binding.backButton.setOnClickListener(this);
        binding.actionView.setOnClickListener(this);
        binding.titleView.setOnClickListener(this);
        // The discount tip stays hidden until showDiscountTip decides to show it.
        binding.headerLayout.setVisibility(View.GONE);

        GridViewWithHeaderAndFooter realGridView = gridView.getRefreshableView();

        // The footer holds the load-more indicator, and loadPage shows or hides it according to
        // hasMore.
        footerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_load_more, null);

        // The header carries the horizontal year list, whose adapter is set only after page 1
        // brings years.
        headerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_trend_cookbook_header, gridView, false);
        yearList = (RecyclerView) headerView.findViewById(R.id.year_grid);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        yearList.setLayoutManager(linearLayoutManager);

        realGridView.setOnScrollListener(this);
        // The header sits in the grid's own positions. That is why onItemClick reads the item id
        // and not the position, and why onScroll counts the header as row 0.
        realGridView.addHeaderView(headerView);
        realGridView.addFooterView(footerView);

        cookbooks = new ArrayList();

        // The adapter receives the very list that loadPage fills.
        adapter = new TrendAdapter(getActivity(), cookbooks);
        realGridView.setAdapter(adapter);

        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // The receiver forwards each matching broadcast to onReceiveBroadcast.
        receiver = new DFBroadcastReceiver(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.cysavik.user.RESTART_SESSION");
        intentFilter.addAction("cn.cysavik.user.LOGOUT");
        intentFilter.addAction("cn.cysavik.user.LOGIN");
        intentFilter.addAction("cn.cysavik.fragment.REFRESH");
        intentFilter.addAction("cn.cysavik.user.VIP_UPDATE");
        broadcastManager.registerReceiver(receiver, intentFilter);

        realGridView.setOnItemClickListener(this);

        // Every view creation requests page 1 again.
        loadPage(1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    void loadPage(int toPage) {

        // The toolbar search placeholder is refreshed on every load.
        CommonUtils.loadSearchPlaceholder(binding.toolbar.searchText);
        loading = true;
        page = toPage;
        // Resetting to 0 means that if page 1 comes back empty, the next end-of-scroll load asks
        // for page 1 again.
        if (toPage == 1) {
            lastLoadedPage = 0;
        }

        // The "info" and "mix" fields are "1" only for page 1, which asks the server for the info
        // map with the years. Later pages send them empty.
        FormBody fb = new FormBody.Builder()
                .add("page", page + "")
                .add("debug", "0")
                .add("info", page == 1?"1":"")
                .add("mix", page == 1?"1":"")
                .build();

        Request request = new Request.Builder().url(ApiUrls.buildV5Url("trend_cookbook")).post(fb).build();
        // Both callbacks update views and fields directly. The two onReq methods at the end cast
        // the result to a String and pass it to handleFailure or handleSuccess.
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
            // On failure the list, hasMore and footer are left as they were. Only the refresh
            // spinner and the loading flag are reset.
            public void handleFailure(String message) {
                gridView.onRefreshComplete();
                loading = false;
            }

            // Parses the body as a result that wraps a list of cookbooks. Items are used only when
            // code is 0 and data is present. A non-empty page is appended. Example: 20 items set
            // hasMore and the footer shows, while 13 items clear it. Anything other than code 0
            // with data clears hasMore. A parse error leaves the list and hasMore unchanged, but
            // loading is still cleared below.
            public void handleSuccess(String response) {
                if (!StringUtils.isEmpty(response)) {
                    try {
                        Type type = new TypeToken<JSONResult<List<TrendCookbook>>>() {
                        }.getType();
                        JSONResult<List<TrendCookbook>> json = null;
                        json = new Gson().fromJson(response, type);
                        if (json != null) {
                            if (json.code == 0) {
                                if (json.data != null) {
                                    List<TrendCookbook> pageCookbooks = json.data;
                                    if (page == 1) {
                                        info = json.info;
                                        if (info != null) {
                                            // The "years" entry is turned back into text and
                                            // parsed again as a String array.
                                            String yearsText = info.get("years").toString();
                                            Type yearsListType = new TypeToken<String[]>() {
                                            }.getType();
                                            if (yearsText != null && !StringUtils.isEmpty(yearsText)) {
                                                years = new Gson().fromJson(yearsText, yearsListType);
                                                // A new YearAdapter is built for each page-1
                                                // response because it reads the years field as it
                                                // stands.
                                                yearAdapter = new YearAdapter();
                                                yearList.setAdapter(yearAdapter);
                                            }
                                        }
                                        // The list is cleared only after a good page-1 response
                                        // arrives, so a failed refresh keeps the old cards on
                                        // screen.
                                        cookbooks.clear();
                                    }
                                    if (pageCookbooks.size() > 0) {
                                        lastLoadedPage = page;
                                        // A page of 20 is taken as full, meaning more may follow.
                                        // A shorter page ends paging.
                                        hasMore = pageCookbooks.size() < 20 ? false : true;
                                        cookbooks.addAll(pageCookbooks);
                                    }
                                }
                                else {
                                    hasMore = false;
                                }
                            }
                            else {
                                hasMore = false;
                            }
                        }
                        else {
                            hasMore = false;
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }

                    if (hasMore) {
                        footerView.setVisibility(View.VISIBLE);
                    }
                    else {
                        footerView.setVisibility(View.GONE);
                    }

                    loading = false;
                    adapter.notifyDataSetChanged();

                    // The refresh indicator is closed 300 ms later, not immediately after the data
                    // change.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gridView.onRefreshComplete();
                        }
                    }, 300);

                    // toPage is this request's own argument. The binding check skips the tip once
                    // the view has been destroyed.
                    if (toPage == 1 && binding != null) {
                        showDiscountTip();
                    }
                }
                else {
                    // An empty body stops loading without touching the list or the footer.
                    loading = false;
                    gridView.onRefreshComplete();
                }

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

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            // Opens search, the close button hides the tip for good, and the renew button hides it
            // for now and then opens the unlock dialog. That dialog is told whether the user has a
            // discount.
            case R.id.search_wrapper:
                intent = new Intent(getActivity(), SearchGuideActivity.class);
                startActivity(intent);
                return;
            case R.id.ib_close:
                hideDiscountTip(true);
                return;
            case R.id.tv_renew_vip:
                hideDiscountTip(false);
                UnlockDialogFragment fragment = UnlockDialogFragment.newInstance(User.getCurrentUser().getDiscount() > 0);
                fragment.show(getParentFragmentManager(), "unlock");
                return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Uses the id, which TrendAdapter sets to the data position, because i also counts header
        // cells. The range check drops any id that falls outside cookbooks.
        int position = (int)l;

        if (position > -1 && cookbooks != null && position < cookbooks.size()) {
            selectedPosition = position;
            TrendCookbook cookbook = (TrendCookbook)cookbooks.get(position);
            // A locked cookbook (lock above 0) opened by a non-VIP user brings up the unlock
            // dialog instead of the content.
            if (Integer.parseInt(cookbook.lock) > 0 && User.getCurrentUser().getIs_vip() == 0) {
                UnlockDialogFragment fragment = UnlockDialogFragment.newInstance(User.getCurrentUser().getDiscount() > 0);
                fragment.show(getParentFragmentManager(), "unlock");
            } else {
                // 直接链接分类明细
                Intent intent;
                // Without a theme_id the whole cookbook is passed to the category list. With one,
                // only the id is passed to the theme list.
                if (cookbook.theme_id == null) {
                    intent = new Intent(getActivity(), DFTrendListActivity.class);
                    intent.putExtra("COOKBOOK", cookbook);
                    intent.putExtra("title", cookbook.cn);
                    startActivity(intent);
                } else {
                    // *打开专题
                    intent = new Intent(getActivity(), GuideListActivity.class);
                    intent.putExtra("theme_id", cookbook.theme_id);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When AppConstants.pendingUrl holds this marker value, a share report for the last tapped
        // cookbook is posted. The marker is then emptied so the report is sent once, and the
        // response is ignored.
        if (AppConstants.pendingUrl.equals("发送成功")) {
            FormBody fb = new FormBody.Builder()
                    .add("p", "weixin")
                    .add("t", "cookbook")
                    .add("id", ((TrendCookbook) cookbooks.get(selectedPosition)).cookbook_id)
                    .add("os", "android")
                    .add("uid", User.getCurrentUser().logined() ? User.getCurrentUser().getUserId() : "")
                    .build();

            Request request = new Request.Builder().post(fb).url(ApiUrls.buildV5Url("share")).build();
            RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
                public void handleFailure(String message) {

                }

                public void handleSuccess(String response) {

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
            AppConstants.pendingUrl = "";

            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 判断是否加载更多
        if (hasMore && !loading) {
            // Reaching the last item only sets loadMore. The request waits for scrolling to go
            // idle, so a fling triggers at most one load.
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                loadMore = true;
            }
        }
        // how far the grid has scrolled: the rows above the first visible one and its part out of sight
        View first = view.getChildAt(0);
        if (scrollDistanceListener != null && first != null) {
            // Row 0 is taken as the header. For later rows the distance is the header height plus
            // the full card rows above, minus the first child's top. Example: header 400, card
            // 680, 2 columns, firstVisibleItem 6, so row is 3. With the top at -100 the distance
            // is 400 + 2 * 680 + 100 = 1860.
            int row = firstVisibleItem / Math.max(1, ((GridView) view).getNumColumns());
            int distance = row == 0 ? -first.getTop()
                    : headerView.getHeight() + (row - 1) * first.getHeight() - first.getTop();
            // The listener gets the previous distance and the new one, so it can tell which way
            // the grid moved.
            scrollDistanceListener.onScrollDistance(scrollDistance, distance);
            scrollDistance = distance;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Clearing loadMore first means one idle state change requests exactly one next page.
        if (scrollState == SCROLL_STATE_IDLE && loadMore) {
            loadMore = false;
            loadPage(lastLoadedPage+1);
        }
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();

        if (action != null) {
            switch (action) {
                case "cn.cysavik.fragment.REFRESH":
                    int type = intent.getIntExtra("type", -1);
                    // A refresh broadcast for the cookbook tab jumps to the top and puts the grid
                    // into its refreshing state. If a request is already running, the refreshing
                    // state is cleared instead.
                    if (type == GlobalData.TAB_COOKBOOK) {
                        if (User.getCurrentUser().logined()) {
                            User.getCurrentUser().getIs_vip();
                        }
                        if (!loading) {
                            gridView.getRefreshableView().setSelection(0);
                            gridView.setRefreshing(true);
                        }
                        else {
                            gridView.setRefreshing(false);
                            gridView.onRefreshComplete();
                        }
                    }
                    break;
                case "cn.cysavik.user.LOGOUT":
                case "cn.cysavik.user.RESTART_SESSION":
                case "cn.cysavik.user.LOGIN":
                    // Login state changes which lock icons show and whether the tip qualifies, so
                    // the cards are redrawn and the tip is checked again.
                    adapter.notifyDataSetChanged();
                    showDiscountTip();
                    break;
                case "cn.cysavik.user.VIP_UPDATE":
                    // Starting the thank-you screen and restarting the session both need an
                    // attached activity.
                    if (getActivity() != null) {
                        int is_vip = intent.getIntExtra("is_vip", 0);
                        String expired = intent.getStringExtra("expired_in");
                        adapter.notifyDataSetChanged();
                        showDiscountTip();

                        Intent vipIntent = new Intent(getActivity(), ThankYouActivity.class);
                        vipIntent.putExtra("thank_type", 2);
                        vipIntent.putExtra("is_vip", is_vip);
                        vipIntent.putExtra("expired_in", expired);
                        startActivity(vipIntent);

                        User.getCurrentUser().restartSession(getActivity());
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Draws the shared cookbooks list by reference, so its owner calls notifyDataSetChanged after
     * each change to that list.
     */
    private class TrendAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private List items;

        public TrendAdapter(Context context, List items) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.items = items;

        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public TrendCookbook getItem(int i) {
            return (TrendCookbook) items.get(i);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position within cookbooks, which onItemClick relies on.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CookbookViewHolder viewHolder;
            View itemView = convertView;
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.item_cookbook_small, parent, false);
                viewHolder = new CookbookViewHolder(itemView);
                itemView.setTag(viewHolder);
            }
            else {
                viewHolder = (CookbookViewHolder) convertView.getTag();
            }

            // Each card is sized to the column width and item height computed in onViewCreated.
            ViewGroup.LayoutParams layoutParams = viewHolder.cardLayout.getLayoutParams();
            layoutParams.width = columnWidth;
            layoutParams.height = itemHeight;
            // Even positions are in the left column and get 10 dp of padding on the left, odd ones
            // on the right. Example: position 3 is in the right column, so it gets right padding.
            if (position % 2 == 0) {
                viewHolder.cardLayout.setPadding(DensityUtils.dpToPx(context, 10), DensityUtils.dpToPx(context, 5), 0, 0);
                viewHolder.textLayout.setPadding(DensityUtils.dpToPx(context, 10), 0, 0, 0);
            } else {
                viewHolder.cardLayout.setPadding(0, DensityUtils.dpToPx(context, 5), DensityUtils.dpToPx(context, 10), 0);
                viewHolder.textLayout.setPadding(0, 0, DensityUtils.dpToPx(context, 10), 0);
            }

            TrendCookbook cookbook = getItem(position);
            // The cover URL is kept as the image's tag, so a recycled view loads the image again
            // only when the URL has changed.
            String oldTag = (String) viewHolder.coverImage.getTag();
            if (oldTag == null || !oldTag.equals(cookbook.cover)) {
                ImageLoader.getInstance().displayImage(cookbook.cover, viewHolder.coverImage);
                viewHolder.coverImage.setTag(cookbook.cover);
            }

            // The badge uses newcnt when it is present. Without newcnt, a theme with a positive
            // theme_id counts as new. So a newcnt of "0" hides the badge even on a theme.
            int newCount = 0;
            if (cookbook.newcnt != null) {
                newCount = Integer.parseInt(cookbook.newcnt);
            }
            else if (cookbook.newcnt == null) {
                if (cookbook.theme_id != null && Integer.parseInt(cookbook.theme_id) > 0) {
                    newCount = 1;
                }
            }
            if (newCount > 0) {
                viewHolder.newBadge.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE keeps the badge's space, so the card layout does not shift.
                viewHolder.newBadge.setVisibility(View.INVISIBLE);
            }
            // The lock icon shows only for a locked cookbook when the current user is not a VIP.
            if (Integer.parseInt(cookbook.lock) > 0) {
                if (User.getCurrentUser().getIs_vip() > 0) {
                    viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                }
                else {
                    viewHolder.lockIcon.setVisibility(View.VISIBLE);
                }
            }
            else {
                viewHolder.lockIcon.setVisibility(View.INVISIBLE);
            }
            // The title has the Chinese name in bold at 16 sp and, on a second line, the English
            // name at 14 sp. Either part is skipped when it is null.
            StyledTextBuilder sb = new StyledTextBuilder();
            int textColor = ContextCompat.getColor(getActivity(), R.color.colorMainText);
            if (cookbook.cn != null) {
                sb.appendWithSpans(cookbook.cn
                        , new ForegroundColorSpan(textColor)
                        , new StyleSpan(Typeface.BOLD)
                        , new AbsoluteSizeSpan(DensityUtils.spToPx(getActivity(), 16)));
            }

            if (cookbook.en != null) {
                sb.appendWithSpans("\n" + cookbook.en
                        , new ForegroundColorSpan(textColor)
                        , new AbsoluteSizeSpan(DensityUtils.spToPx(getActivity(), 14)));
            }

            viewHolder.titleText.setText(sb);

            // Themes show their count with the guide unit string, and other cookbooks with the
            // other unit string.
            if (!StringUtils.isEmpty(cookbook.theme_id)) {
                viewHolder.countText.setText(cookbook.cnt + getResources().getString(R.string.unit_guide));
            } else {
                viewHolder.countText.setText(cookbook.cnt + getResources().getString(R.string.unit_lookfor));
            }

            return itemView;
        }

        /**
         * Looks up the card's views once, when the view is created, and is stored as the view's
         * tag for reuse.
         */
        private class CookbookViewHolder {
            private LinearLayout textLayout;
            private RelativeLayout cardLayout;
            private ImageView coverImage;
            private ImageView overlayImage;
            private TextView titleText;
            private ImageView newBadge;
            private ImageView lockIcon;
            private TextView countText;

            public CookbookViewHolder(View parentView) {
                coverImage = (ImageView) parentView.findViewById(R.id.cover_image);
                overlayImage = (ImageView) parentView.findViewById(R.id.overlay_image);
                titleText = (TextView) parentView.findViewById(R.id.title_text);
                newBadge = (ImageView) parentView.findViewById(R.id.new_badge);
                lockIcon = (ImageView) parentView.findViewById(R.id.lock_icon);
                countText = (TextView) parentView.findViewById(R.id.count_text);
                cardLayout = (RelativeLayout) parentView.findViewById(R.id.card_layout);
                textLayout = (LinearLayout) parentView.findViewById(R.id.text_layout);
            }
        }
    }

    /**
     * Opens the annual guide for the year stored as the clicked view's tag.
     */
    private class YearClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.year_item) {
                String year = view.getTag().toString();
                Intent intent = new Intent(getActivity(), AnnualGuideActivity.class);
                intent.putExtra("year", year);
                startActivity(intent);
            }
        }
    }

    /**
     * Reads the fragment's years array on each call, so its count and labels follow whatever page
     * 1 last set.
     */
    private class YearAdapter extends RecyclerView.Adapter {
        private YearClickListener clickListener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View convertView = inflater.inflate(R.layout.item_trend_year, parent, false);
            return new YearViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindYear((YearViewHolder)viewHolder, position);
        }

        @Override
        public int getItemCount() {
            // Gives zero items until years have been parsed.
            return years != null?years.length:0;
        }

        /**
         * Sets the year as both the text and the tag. YearClickListener reads the tag.
         */
        public void bindYear(YearViewHolder viewHolder, int pos) {
            viewHolder.yearText.setText(years[pos]);
            viewHolder.yearText.setTag(years[pos]);
            clickListener = new YearClickListener();
            viewHolder.yearText.setOnClickListener(clickListener);
        }

        public class YearViewHolder extends RecyclerView.ViewHolder {
            TextView yearText;

            public YearViewHolder(View view) {
                super(view);
                yearText = (TextView) view.findViewById(R.id.year_item);
            }
        }
    }
}
