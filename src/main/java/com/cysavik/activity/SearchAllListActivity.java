/*
 * Shows one kind of search result (trends, lookbooks, brands, users, cookbooks, categories, weekly
 * issues, goods or strategies) for a keyword, page by page, and opens the matching detail screen
 * when a row is tapped. The keyword and kind come from the launching intent, and the user can
 * replace the keyword from the search box. loadPage posts keyword, type and page number to the
 * "allsearch" endpoint and appends the parsed SearchItem list to searchItems, which SearchAdapter
 * draws with a layout chosen by searchType. Scrolling to the footer asks for the next page, gated
 * by the shared loading and hasMore flags. A local broadcast receiver, registered in initViews and
 * unregistered in onDestroy, redraws rows when login or VIP state changes, because lock icons
 * depend on the current user.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cysavik.model.Brand;
import com.cysavik.model.JSONResult;
import com.cysavik.model.SearchItem;
import com.cysavik.model.Sub;
import com.cysavik.model.Subject;
import com.cysavik.model.TrendCookbook;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.calendar.ImageOptions;
import app.text.StyledTextBuilder;
import app.ui2.UnlockDialogFragment;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchAllListActivity extends AppCompatActivity implements
        View.OnClickListener, AbsListView.OnScrollListener,
        DFBroadcastReceiver.ReceiveCallback, AdapterView.OnItemClickListener{

    private ListView listView;
    private SearchAdapter adapter;
    /**
     * Footer below the last row; setFooterVisible gives it 55dp while more pages may exist and
     * shrinks it to 1dp and hides it otherwise.
     */
    private LinearLayout footerView;
    private EditText searchEdit;
    private Button backButton;
    private List items = new ArrayList();
    /**
     * Highest page whose reply held at least one item. It is reset to 0 for a new search, and
     * onScroll always asks for loadedPage + 1, so a page that failed or came back empty is asked
     * for again rather than skipped.
     */
    private int loadedPage = 0;
    /**
     * Page number of the latest request; handleSuccess reads it to decide whether the reply starts
     * a new result list (page 1) or extends it.
     */
    private int page = 1;
    /**
     * The most recent request sent. Each reply compares the request it was made for against this
     * field and is dropped if a newer loadPage has replaced it.
     */
    private Request request;
    private RequestBody params;

    /**
     * Result kind from the intent (default 3). It picks the hint text, the "type" request
     * parameter, the row layout in getView and the screen opened in onItemClick.
     */
    private int searchType;

    /**
     * True when the last non-empty reply held 20 or more items; it gates both the footer and the
     * scroll-triggered load.
     */
    private boolean hasMore;
    /**
     * Set while a request is in flight so repeated onScroll callbacks don't send the same page
     * twice.
     */
    private boolean loading;

    /**
     * Backing list for SearchAdapter. The adapter's item ids are indexes into it, and onItemClick
     * uses them to find the tapped item.
     */
    private ArrayList searchItems = new ArrayList();

    /**
     * Starts as the intent's "keyword" extra and is replaced by the search box text when the user
     * submits a non-empty query.
     */
    private String keyword;

    /**
     * Receives the login and VIP broadcasts and forwards each one to onReceiveBroadcast through
     * the ReceiveCallback interface this activity implements.
     */
    private DFBroadcastReceiver receiver;
    private LocalBroadcastManager broadcastRegistry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_all_list);


        // Both extras are read before initViews, because initViews fills the search box and sends
        // the first request with them.
        keyword = getIntent().getStringExtra("keyword");
        // Without a "type" extra the screen searches kind 3, which is the trend layout and the
        // trend detail screen.
        searchType = getIntent().getIntExtra("type", 3);

        // initViews also starts the first page load, so no other call is needed to show results.
        initViews();
    }

    private void initViews() {
        // The receiver is registered before any view is set up; onDestroy undoes this
        // registration.
        broadcastRegistry = LocalBroadcastManager.getInstance(this);
        receiver = new DFBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        // Session restart, login, logout and VIP updates all change whether lock icons show on
        // rows, so each of them triggers a redraw.
        filter.addAction("cn.cysavik.user.RESTART_SESSION");
        filter.addAction("cn.cysavik.user.LOGIN");
        filter.addAction("cn.cysavik.user.LOGOUT");
        filter.addAction("cn.cysavik.user.VIP_UPDATE");
        broadcastRegistry.registerReceiver(receiver, filter);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        // The previous keyword is placed in the box so the user can edit it; the cursor is moved
        // to its end further down.
        searchEdit.setText(keyword);
        // search type: 2 lookbook, 3 trend, 4 brand, 5 user, 6 cookbook, 7 category, 8 weekly, 9 goods, 11 strategy
        switch (searchType) {
            case 2:
                searchEdit.setHint(getString(R.string.search_hint_prefix)
                        + getString(R.string.search_type_lookbook));
                break;
            case 3:
                searchEdit.setHint(getString(R.string.search_hint_prefix)
                        + getString(R.string.search_type_trend));
                break;
            case 4:
                searchEdit.setHint(getString(R.string.search_hint_prefix)
                        + getString(R.string.search_type_brand));
                break;
            case 5:
                searchEdit.setHint(getString(R.string.search_hint_prefix)
                        + getString(R.string.search_type_user));
                break;
            case 7:
                searchEdit.setHint(getString(R.string.search_hint_prefix)
                        + getString(R.string.search_type_category));
                break;
            case 6:
                searchEdit.setHint(getString(R.string.search_hint_prefix)
                        + getString(R.string.search_type_cookbook));
                break;
            case 8:
                searchEdit.setHint(getString(R.string.search_hint_prefix)
                        + getString(R.string.search_type_weekly));
                break;
            case 9:
                searchEdit.setHint(getString(R.string.search_hint_prefix)
                        + getString(R.string.search_type_goods));
                break;
            case 11:
                searchEdit.setHint(getString(R.string.search_hint_prefix)
                        + getString(R.string.search_type_strategy));
                break;
            default:
                break;
        }

        // Keeps the soft keyboard closed on entry, since the box already holds the keyword and
        // results load at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list_view);
        // The footer is inflated with the list as parent but not attached, so it gets list layout
        // params whose height setFooterVisible later changes in place.
        footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.search_all_list_footer, listView, false);
        adapter = new SearchAdapter(this);
        // The footer is added before setAdapter. The list then wraps the adapter, so the footer
        // counts in onScroll's totalItemCount and reports an item id of -1 in onItemClick.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        searchEdit.setSelection(searchEdit.getText().length());
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search or send action and a hardware Enter key; for IME
                // actions the event can be null, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // An empty query shows a toast and keeps the previous keyword and results.
                    if (!StringUtils.isEmpty(searchEdit.getText().toString())) {

                        keyword = searchEdit.getText().toString();
                        // A submitted query always restarts from page 1, which resets paging and
                        // replaces the list once the reply arrives.
                        loadPage(1);
                        CommonUtils.hideKeyboard(SearchAllListActivity.this, searchEdit);
                    } else {
                        ToastUtils.show(SearchAllListActivity.this, getString(R.string.keyword_required));
                    }
                    // Returning true consumes the action so the keyboard doesn't handle it again.
                    return true;
                }
                return false;
            }
        });

        // First request, made with the keyword from the intent.
        loadPage(1);
    }

    private void loadPage(int pageNo) {
        // Set here as well as in onScroll, so a search submitted from the keyboard also blocks
        // scroll loads until its reply comes.
        loading = true;
        page = pageNo;
        // Only loadedPage is reset on a new search. The old rows stay on screen until the page-1
        // reply clears them in handleSuccess.
        if (pageNo == 1) {
            loadedPage = 0;
        }

        // The server gets the keyword, the numeric kind and the 1-based page as form fields.
        params = new FormBody.Builder()
                .add("keyword", keyword)
                .add("type", String.valueOf(searchType))
                .add("page", String.valueOf(page))
                .build();

        request = new Request.Builder()
                .post(params)
                .url(ApiUrls.buildV5Url("allsearch"))
                .build();
        // Captured so both handlers can tell whether they belong to the request still held in the
        // field.
        final Request sentRequest = request;
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
            public void handleFailure(String result) {
                // A stale failure returns before touching loading, because the newer request still
                // owns that flag.
                if (sentRequest != request) {
                    return;
                }
                loading = false;
                // hasMore keeps its previous value, so scrolling to the footer again retries the
                // same page; for example, after page 2 fails, loadedPage is still 1 and the next
                // request is again page 2.
                setFooterVisible(hasMore);
                // An empty failure message is ignored; any other message is shown as a toast.
                if (!StringUtils.isEmpty(result)) {
                    ToastUtils.show(SearchAllListActivity.this, result);
                }
            }

            public void handleSuccess(String message) {
                if (sentRequest != request) {
                    return;
                }
                // An empty body skips parsing and the adapter refresh but still reaches the flag
                // updates below.
                if (!StringUtils.isEmpty(message)) {
                    try {
                        // The TypeToken keeps the nested generic type so Gson builds SearchItem
                        // objects rather than plain maps.
                        Type type = new TypeToken<JSONResult<List<SearchItem>>>() {
                        }.getType();
                        JSONResult<List<SearchItem>> listJSONResult = new Gson().fromJson(message, type);
                        // Only code 0 counts as success. Any other code or a null result leaves
                        // the list, loadedPage and hasMore as they were.
                        if (listJSONResult != null && listJSONResult.code == 0) {
                            // Page 1 clears the old results before appending, so a new keyword
                            // replaces them instead of adding to them.
                            if (page == 1) {
                                searchItems.clear();
                                items.clear();
                            }
                            if (listJSONResult.data != null) {
                                searchItems.addAll(listJSONResult.data);
                                // loadedPage advances only on a non-empty page; an empty page also
                                // sets hasMore to false, which stops further scroll loads.
                                if (listJSONResult.data.size() > 0) {
                                    loadedPage = page;
                                }
                                // A full page of 20 is taken to mean more may follow: 20 items
                                // give true, 13 items give false.
                                hasMore = listJSONResult.data.size() >= 20 ? true : false;
                            } else {
                                hasMore = false;
                            }
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                }
                // Loading is cleared and the footer is updated for every current reply, including
                // an empty one, a parse error or a non-zero code, which leave the list as it was.
                setFooterVisible(hasMore);
                loading = false;
            }

            @Override
            public void onReqFailed(Object error) {
                handleFailure((String) error);
            }

            @Override
            public void onReqSuccess(Object result) {
                handleSuccess((String) result);
            }
        }));
    }

    /**
     * Changes the footer's existing layout params in place instead of calling setLayoutParams; the
     * new height is applied when the visibility change lays the list out again.
     */
    void setFooterVisible(boolean visible) {
        ViewGroup.LayoutParams params = footerView.getLayoutParams();
        if (visible) {
            // dip2px turns 55dp into pixels for the screen density; in the hidden branch the
            // footer keeps 1dp.
            params.height = DensityUtils.dip2px(this, 55.0F);
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
            params.height = DensityUtils.dip2px(this, 1.0F);
        }
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action is ignored.
        if (action == null) {
            return;
        }
        switch (action) {
            case "cn.cysavik.user.LOGOUT":
            case "cn.cysavik.user.RESTART_SESSION":
            // Rows read the current user's VIP flag in getView, so a redraw is enough to show or
            // hide lock icons after a login change.
            case "cn.cysavik.user.LOGIN": {
                adapter.notifyDataSetChanged();
                break;
            }
            case "cn.cysavik.user.VIP_UPDATE": {
                // is_vip defaults to 0 when the extra is absent. Both it and expired_in are passed
                // on to the thank-you screen unchanged.
                int vip = intent.getIntExtra("is_vip", 0);
                String expiredDate = intent.getStringExtra("expired_in");
                adapter.notifyDataSetChanged();

                // thank_type 2 is the value this screen sends to ThankYouActivity for a VIP
                // update.
                Intent thankIntent = new Intent(this, ThankYouActivity.class);
                thankIntent.putExtra("thank_type", 2);
                thankIntent.putExtra("is_vip", vip);
                thankIntent.putExtra("expired_in", expiredDate);
                startActivity(thankIntent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the keyboard before closing so it doesn't stay open over the previous screen.
            case R.id.back_btn : {
                CommonUtils.hideKeyboard(SearchAllListActivity.this, v);
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // No load starts while one is running or after a short or empty page.
        if (hasMore && !loading) {
            // totalItemCount includes the footer. With 20 rows plus the footer, the total is 21,
            // so visible rows 10 to 20 (first 10, count 10, sum 20) don't load, and rows 11 to 21
            // (sum 21) do.
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                // Set before loadPage so the next scroll callback, which may come immediately,
                // sees the flag.
                loading = true;
                loadPage(loadedPage + 1);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Hides the keyboard as soon as the user starts dragging the list.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            CommonUtils.hideKeyboard(this, view);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Uses the row id rather than the position. The adapter's id equals the index into
        // searchItems, and the footer's id is -1, so the bounds check below filters out footer
        // taps and stale indexes.
        int pos = (int) id;
        if (searchItems == null || pos <= -1 ||
                pos >= searchItems.size()) {
            return;
        }
        SearchItem item = (SearchItem) searchItems.get(pos);
        Intent intent = null;
        // Each kind copies the fields its target screen needs into an intent extra or model
        // object. A kind with no case here ignores the tap.
        switch (searchType) {
            case 4: {

                // Brand results open the filtered retrieve screen with a Brand built from the
                // item's id, names and szpy.
                intent = new Intent(this, RetrieveActivity.class);
                Brand brand = new Brand();
                brand.brand_id = item.brand_id;
                brand.name = item.name;
                brand.name_en = item.name_en;
                brand.szpy = item.szpy;
                intent.putExtra("brand", brand);
                startActivity(intent);
                break;
            }
            case 7: {
                // Category results open the same retrieve screen, under the "category" extra, with
                // a Sub carrying the style id.
                intent = new Intent(this, RetrieveActivity.class);
                Sub sub = new Sub();
                sub.name = item.name;
                sub.name_en = item.name_en;
                sub.style_id = item.style_id;
                intent.putExtra("category", sub);
                startActivity(intent);
                break;
            }
            case 2: {
                intent = new Intent(this, LookbookItemsActivity.class);
                intent.putExtra("lookbook_id", item.lookbook_id);
                startActivity(intent);
                break;
            }
            case 3: {
                // Any view_lock other than "0" blocks a non-VIP user. The unlock dialog is told
                // whether the user has a discount, and the method returns without opening the
                // trend.
                if (!item.view_lock.equals("0") && User.getCurrentUser().getIs_vip() != 1) {
                    UnlockDialogFragment.newInstance(User.getCurrentUser().getDiscount() > 0).show(getSupportFragmentManager(), "unlock");
                    return;
                }
                intent = new Intent(this, TrendInfoActivity.class);
                intent.putExtra("trend_id", item.trend_id);
                intent.putExtra("season", item.season);
                startActivity(intent);
                break;
            }
            case 9 : {
                intent = new Intent(this, GoodsActivity.class);
                intent.putExtra("goods_id", item.goods_id);
                startActivity(intent);
                break;
            }
            case 8 : {
                Subject subject = new Subject();
                subject.cover = item.cover;
                subject.title = item.weekly_title;
                subject.weekly_id = item.weekly_id;
                intent = new Intent(this, LookbookListWeeklyActivity.class);
                intent.putExtra("week", subject);
                startActivity(intent);
                break;
            }
            case 6 : {
                // Same lock rule as trends. The item's lock value is also copied into the
                // TrendCookbook passed to the list screen.
                if (!item.view_lock.equals("0") && User.getCurrentUser().getIs_vip() != 1) {
                    UnlockDialogFragment.newInstance(User.getCurrentUser().getDiscount() > 0).show(getSupportFragmentManager(), "unlock");
                    return;
                }
                intent = new Intent(this, DFTrendListActivity.class);
                TrendCookbook tag = new TrendCookbook();
                tag.cookbook_id = item.cookbook_id;
                tag.cover = item.cover;
                tag.cn = item.name;
                tag.en = item.name_en;
                tag.lock = item.view_lock;
                intent.putExtra("COOKBOOK", tag);
                intent.putExtra("title", item.name);
                startActivity(intent);
                break;
            }
            case 5 : {
                intent = new Intent(this, UserHomeActivity.class);
                intent.putExtra("uid", item.user_id);
                startActivity(intent);
                break;
            }
            case 11 : {
                // Same lock rule as trends and cookbooks, applied before opening the strategy
                // screen.
                if (!item.view_lock.equals("0") && User.getCurrentUser().getIs_vip() != 1) {
                    UnlockDialogFragment.newInstance(User.getCurrentUser().getDiscount() > 0).show(getSupportFragmentManager(), "unlock");
                    return;
                }
                intent = new Intent(this, StrategyActivity.class);
                intent.putExtra("strategy_id", item.strategy_id);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Draws searchItems rows from one shared item layout. Each kind resizes the cover, rebuilds
     * the styled title text and sets the lock, video and description views, because a recycled row
     * keeps whatever the previous bind left behind.
     */
    private class SearchAdapter extends BaseAdapter implements View.OnClickListener {
        private Context context;
        /**
         * Caches the row's child views. The certification icon and subtitle start hidden, and only
         * kind 5 turns them on.
         */
        private class ViewHolder {
            private ImageView cover;
            private TextView title;
            private TextView subtitle;
            private TextView extraText;
            private ImageView lockIcon;
            private ImageView videoIcon;
            private ImageView certIcon;
            private TextView desperate;
            private RelativeLayout container;

            public ViewHolder(View parent) {
                cover = (ImageView) parent.findViewById(R.id.item_img_view);
                title = (TextView) parent.findViewById(R.id.item_text_view);
                desperate = (TextView) parent.findViewById(R.id.desperate);
                extraText = (TextView) parent.findViewById(R.id.extra);
                lockIcon = (ImageView) parent.findViewById(R.id.lock);
                container = (RelativeLayout) parent.findViewById(R.id.item_image_wrapper);
                videoIcon = (ImageView) parent.findViewById(R.id.videoImageView);
                certIcon = (ImageView) parent.findViewById(R.id.dynamic_cert);
                certIcon.setVisibility(View.GONE);
                subtitle = (TextView) parent.findViewById(R.id.recommand_user_lb_title);
                subtitle.setVisibility(View.GONE);
            }
        }
        private LayoutInflater inflater;


        public SearchAdapter(android.content.Context context) {
            this.context = context;
            // The inflater actually used comes from the context given to the constructor.
            getLayoutInflater();
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // Counts only results; the list adds the footer itself.
            return searchItems.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            // The id is the row index, which onItemClick uses to index searchItems.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            View convertView;
            ViewHolder holder;

            // A new row is inflated and tagged with its holder only when the list has no view to
            // recycle.
            if (view == null) {
                convertView = inflater.inflate(R.layout.search_all_list_item, viewGroup, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                convertView = view;
                holder = (ViewHolder) convertView.getTag();
            }

            // Primary text uses the dark color and secondary lines use the grey color in every
            // layout below.
            int color = ContextCompat.getColor(context, R.color.color_393939);
            int color3 = ContextCompat.getColor(context, R.color.color_999);
            SearchItem item = (SearchItem) searchItems.get(i);

            // 切换显示图片封面
            holder.cover.setVisibility(View.VISIBLE);
            switch (searchType) {
                case 4:
                {
                    // These casts assume the cover sits in a RelativeLayout and the image wrapper
                    // in a LinearLayout in the row layout.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
                    layoutParams.width = DensityUtils.dip2px(context, 93.0F);
                    layoutParams.height = DensityUtils.dip2px(context, 93.0F);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
                    params.setMargins(0, 0, DensityUtils.dip2px(context, 16.0F), 0);
                    // Builds up to three lines: name in dark, English name in grey, then location
                    // in grey. For example, name A, English name B, county C and city D give
                    // "A\nB\nC,D"; the city is added only when a county is present.
                    StyledTextBuilder stringBuilder = new StyledTextBuilder();
                    if (item.name != null && item.name.length()> 0) {
                        stringBuilder.appendWithSpan(item.name, new ForegroundColorSpan(color));
                    }
                    if (item.name_en != null && item.name_en.length() > 0) {
                        stringBuilder.appendWithSpan("\n" + item.name_en, new ForegroundColorSpan(color3));
                    }
                    if (item.county != null && item.county.length() > 0) {
                        StringBuilder location = new StringBuilder();
                        location.append(item.county);
                        if (item.city != null && item.city.length() > 0) {
                            location.append("," + item.city);
                        }
                        stringBuilder.appendWithSpan("\n" + location.toString(), new ForegroundColorSpan(color3));
                    }
                    holder.title.setText(stringBuilder);

                    // A missing cover shows the placeholder drawable, which is also passed as the
                    // loader's default image.
                    if (!TextUtils.isEmpty(item.cover)) {
                        try {
                            ImageLoader.getInstance().displayImage(item.cover, holder.cover,
                                    ImageOptions.createOptions(R.drawable.search_cover_default, 0, 0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        holder.cover.setTag(item.cover);
                    } else {
                        holder.cover.setImageResource(R.drawable.search_cover_default);
                    }
                    holder.videoIcon.setVisibility(View.GONE);
                    break;
                }
                case 7: {
                    // Categories have no image: the whole image wrapper is hidden and its margin
                    // cleared, leaving two text lines.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    holder.container.setVisibility(View.GONE);
                    holder.cover.setVisibility(View.GONE);
                    StyledTextBuilder stringBuilder = new StyledTextBuilder();
                    stringBuilder.appendWithSpan(item.name, new ForegroundColorSpan(color));
                    stringBuilder.append("\n");
                    stringBuilder.appendWithSpan(item.name_en, new ForegroundColorSpan(color3));
                    holder.title.setText(stringBuilder);
                    holder.desperate.setVisibility(View.GONE);
                    holder.videoIcon.setVisibility(View.GONE);
                    break;
                }
                case 2: {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
                    layoutParams.width = DensityUtils.dip2px(context, 93.0F);
                    // Lookbooks use a tall 93x139dp cover.
                    layoutParams.height = DensityUtils.dip2px(context, 139.0F);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
                    params.setMargins(0, 0, DensityUtils.dip2px(context, 16.0F), 0);
                    StyledTextBuilder stringBuilder = new StyledTextBuilder();
                    if (item.title != null && item.title.length() > 0) {
                        stringBuilder.appendWithSpans(item.title, new ForegroundColorSpan(color), new AbsoluteSizeSpan(DensityUtils.sp2px(context, 14.0F)));
                    }

                    holder.title.setText(stringBuilder);
                    if (!TextUtils.isEmpty(item.cover)) {
                        try {
                            ImageLoader.getInstance().displayImage(item.cover, holder.cover);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        holder.cover.setTag(item.cover);
                    } else {
                        holder.cover.setImageResource(0);
                    }
                    // The video icon shows when the sum of vcnt and video is positive; for
                    // example, "0" and "2" give 2, so the icon shows.
                    if ((Integer.parseInt(item.vcnt) + Integer.parseInt(item.video)) > 0) {
                        holder.desperate.setVisibility(View.GONE);
                        holder.videoIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.desperate.setVisibility(View.GONE);
                        holder.videoIcon.setVisibility(View.GONE);
                    }
                    break;
                }
                case 3: {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
                    layoutParams.width = DensityUtils.dip2px(context, 93.0F);
                    layoutParams.height = DensityUtils.dip2px(context, 93.0F);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
                    params.setMargins(0, 0, DensityUtils.dip2px(context, 16.0F), 0);

                    String season = item.season;
                    StyledTextBuilder stringBuilder = new StyledTextBuilder();
                    String trendName = "";
                    String trendDes = "";
                    // content looks like "#name#description"
                    if (item.content != null && item.content.length() > 0) {
                        // The search for the second '#' starts at index 1. For "#Denim#Washed
                        // blue", pos is 6, the name is "Denim" and the description is "Washed
                        // blue". With no second '#', pos is -1, the name stays empty and the whole
                        // content becomes the description.
                        int pos = item.content.indexOf("#", 1);
                        if (pos > 0) {
                            trendName = item.content.substring(1, pos);
                        }
                        trendDes = item.content.substring(pos + 1);
                    }
                    if (trendName.length() > 0) {
                        stringBuilder.appendWithSpans(trendName, new ForegroundColorSpan(color), new AbsoluteSizeSpan(DensityUtils.sp2px(context, 14.0F)));
                    }
                    // The season goes on its own grey 12sp line under the 14sp trend name.
                    if (season != null && season.length() > 0) {
                        stringBuilder.appendWithSpans("\n" + item.season, new ForegroundColorSpan(color3),
                                new AbsoluteSizeSpan(DensityUtils.sp2px(context, 12.0F)));
                    }
                    holder.title.setText(stringBuilder);
                    if (trendDes != null && trendDes.length() > 0) {
                        holder.desperate.setVisibility(View.VISIBLE);
                        // The description is limited to two lines and hidden entirely when empty.
                        holder.desperate.setMaxLines(2);
                        StyledTextBuilder spannableStringBuilder = new StyledTextBuilder();
                        spannableStringBuilder.appendWithSpan(trendDes, new ForegroundColorSpan(color3));
                        holder.desperate.setText(spannableStringBuilder);
                    } else {
                        holder.desperate.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(item.cover)) {
                        ImageLoader.getInstance().displayImage(item.cover, holder.cover);
                        holder.cover.setTag(item.cover);
                    } else {
                        holder.cover.setImageResource(0);
                    }

                    if (item.video.equals("1")) {
                        holder.videoIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.videoIcon.setVisibility(View.GONE);
                    }
                    // The lock shows only for view_lock "1" and a non-VIP user. INVISIBLE rather
                    // than GONE keeps the row layout stable.
                    if (item.view_lock.equals("1")) {
                        if (User.getCurrentUser().getIs_vip() == 1) {
                            holder.lockIcon.setVisibility(View.INVISIBLE);
                        } else {
                            holder.lockIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.lockIcon.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
                case 9 : {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
                    layoutParams.width = DensityUtils.dip2px(context, 93.0F);
                    layoutParams.height = DensityUtils.dip2px(context, 93.0F);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
                    params.setMargins(0, 0, DensityUtils.dip2px(context, 16.0F), 0);
                    StyledTextBuilder stringBuilder = new StyledTextBuilder();
                    // Goods show their name, then a green price line prefixed with the result of
                    // Html.fromHtml on "&yen".
                    stringBuilder.appendWithSpan(item.goods, new ForegroundColorSpan(color));
                    stringBuilder.append("\n");
                    stringBuilder.appendWithSpan(Html.fromHtml("&yen") + item.price, new ForegroundColorSpan(
                            ContextCompat.getColor(context, R.color.green)));

                    // 显示会员价
                    if (!StringUtils.isEmpty(item.vip_price) && Double.valueOf(item.vip_price) > 0.0) {
                        stringBuilder.appendWithSpan("    " + getString(2131755849) + Html.fromHtml("&yen") + item.vip_price,
                                new ForegroundColorSpan(ContextCompat.getColor(context, 2131099746)));
                    }

                    holder.title.setText(stringBuilder);
                    if (!TextUtils.isEmpty(item.cover)) {
                        try {
                            ImageLoader.getInstance().displayImage(item.cover, holder.cover);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        holder.cover.setTag(item.cover);
                    } else {
                        holder.cover.setImageResource(0);
                    }
                    holder.videoIcon.setVisibility(View.GONE);
                    break;
                }
                case 8: {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
                    layoutParams.width = DensityUtils.dip2px(context, 93.0F);
                    // Weekly issues use a wide 93x47dp cover, and their right margin is set on the
                    // cover's params, not on the wrapper.
                    layoutParams.height = DensityUtils.dip2px(context, 47.0F);
                    layoutParams.setMargins(0, 0, DensityUtils.dip2px(context, 16.0F), 0);

                    StyledTextBuilder stringBuilder = new StyledTextBuilder();
                    // The weekly title goes above the style line in grey.
                    stringBuilder.appendWithSpan(item.weekly_title, new ForegroundColorSpan(color));
                    stringBuilder.append("\n");
                    stringBuilder.appendWithSpan(item.style, new ForegroundColorSpan(color3));
                    holder.title.setText(stringBuilder);
                    if (!TextUtils.isEmpty(item.cover)) {
                        try {
                            ImageLoader.getInstance().displayImage(item.cover, holder.cover);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        holder.cover.setTag(item.cover);
                    } else {
                        holder.cover.setImageResource(0);
                    }
                    holder.videoIcon.setVisibility(View.GONE);
                    break;
                }
                case 6 : {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
                    layoutParams.width = DensityUtils.dip2px(context, 93.0F);
                    // Cookbooks share the tall 93x139dp cover with lookbooks, and their lock
                    // follows the same view_lock "1" and VIP rule as trends.
                    layoutParams.height = DensityUtils.dip2px(context, 139.0F);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
                    params.setMargins(0, 0, DensityUtils.dip2px(context, 16.0F), 0);
                    if (!TextUtils.isEmpty(item.cover)) {
                        ImageLoader.getInstance().displayImage(item.cover, holder.cover);
                        holder.cover.setTag(item.cover);
                    } else {
                        holder.cover.setImageResource(0);
                    }
                    StyledTextBuilder stringBuilder = new StyledTextBuilder();
                    stringBuilder.appendWithSpan(item.name, new ForegroundColorSpan(color));
                    stringBuilder.append("\n");
                    stringBuilder.appendWithSpan(item.name_en, new ForegroundColorSpan(color3));
                    holder.title.setText(stringBuilder);
                    if (item.view_lock.equals("1")) {
                        if (User.getCurrentUser().getIs_vip() == 1) {
                            holder.lockIcon.setVisibility(View.INVISIBLE);
                        } else {
                            holder.lockIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.lockIcon.setVisibility(View.INVISIBLE);
                    }
                    holder.videoIcon.setVisibility(View.GONE);
                    break;
                }
                case 5 : {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
                    // Users get a 44x44dp avatar with 8dp above and below; the rounding radius of
                    // 22dp is half the side, which makes the avatar round.
                    layoutParams.width = DensityUtils.dip2px(context, 44.0F);
                    layoutParams.height = DensityUtils.dip2px(context, 44.0F);
                    int margin_8 = DensityUtils.dip2px(context, 8.0F);
                    layoutParams.setMargins(0, margin_8, 0, margin_8);
                    StyledTextBuilder stringBuilder = new StyledTextBuilder();
                    if (item.user_name != null && item.user_name.length() > 0) {
                        stringBuilder.appendWithSpans(item.user_name, new ForegroundColorSpan(color),
                                new AbsoluteSizeSpan(DensityUtils.sp2px(context, 14.0F)));
                    }

                    holder.title.setText(stringBuilder);
                    // The certification mark shows only when cert_flag is exactly "1".
                    if (item.cert_flag != null && item.cert_flag.equals("1")) {
                        holder.certIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.certIcon.setVisibility(View.GONE);
                    }
                    holder.subtitle.setVisibility(View.VISIBLE);
                    StyledTextBuilder subBuilder = new StyledTextBuilder();
                    // The user name is limited to one line, and the lb_title subtitle is shown
                    // beneath it in grey 14sp.
                    holder.title.setMaxLines(1);

                    if (item.lb_title != null && item.lb_title.length() > 0) {
                        subBuilder.appendWithSpans(item.lb_title,
                                new ForegroundColorSpan(color3), new AbsoluteSizeSpan(DensityUtils.sp2px(context, 14.0F)));
                    }

                    holder.subtitle.setText(subBuilder);

                    // An avatar URL that is empty or null falls back to the default avatar
                    // drawable.
                    if (item.avatar != null && item.avatar.length() > 0) {
                        if (!TextUtils.isEmpty(item.avatar)) {
                            try {
                                ImageLoader.getInstance().displayImage(item.avatar, holder.cover,
                                        ImageOptions.createRoundedOptions(DensityUtils.dip2px(context, 22.0F)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            holder.cover.setTag(item.avatar);
                        }
                    } else {
                        holder.cover.setImageResource(R.drawable.search_avatar_default);
                    }
                    holder.videoIcon.setVisibility(View.GONE);
                    break;
                }
                case 11 : {
                    // Strategies use a square 93x93dp cover with a single title line.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
                    layoutParams.width = DensityUtils.dip2px(context, 93.0F);
                    layoutParams.height = DensityUtils.dip2px(context, 93.0F);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
                    params.setMargins(0, 0, DensityUtils.dip2px(context, 16.0F), 0);
                    if (!TextUtils.isEmpty(item.cover)) {
                        ImageLoader.getInstance().displayImage(item.cover, holder.cover);
                        holder.cover.setTag(item.cover);
                    } else {
                        holder.cover.setImageResource(0);
                    }
                    StyledTextBuilder stringBuilder = new StyledTextBuilder();
                    stringBuilder.appendWithSpan(item.title, new ForegroundColorSpan(color));
                    holder.title.setText(stringBuilder);
                    // Same lock rule as trends and cookbooks.
                    if (item.view_lock.equals("1")) {
                        if (User.getCurrentUser().getIs_vip() == 1) {
                            holder.lockIcon.setVisibility(View.INVISIBLE);
                        } else {
                            holder.lockIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.lockIcon.setVisibility(View.INVISIBLE);
                    }

                    // The video icon shows when the video count parses to more than zero.
                    if (Integer.parseInt(item.video) > 0) {
                        holder.videoIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.videoIcon.setVisibility(View.GONE);
                    }

                }
            }
            return convertView;
        }

        @Override
        public void onClick(View view) {
            Integer pos = (Integer) view.getTag();
            switch (view.getId()) {

                default: {

                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initViews so broadcasts stop reaching this finished
        // activity.
        broadcastRegistry.unregisterReceiver(receiver);
    }
}
