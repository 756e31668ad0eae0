/*
 * Shows a two-column staggered grid of photos fetched page by page from the "retrieve_all"
 * endpoint. The request is narrowed by the launching intent's extras and by detail and style tabs
 * in a drop-down popup. onCreate runs initViews, which reads the extras, wraps PhotoAdapter in a
 * header/footer adapter, registers for user-session broadcasts and requests page 1. loadPhotos
 * posts a multipart form and, on the main thread, appends results to the photos list the inner
 * adapter reads directly. Scrolling near the end asks for loadedPage + 1. Users who are not
 * logged-in VIPs get at most 10 photos plus an unlock view.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cysavik.R;
import com.cysavik.model.GlobalData;
import com.cysavik.model.GridImage;
import com.cysavik.model.JSONResult;
import com.cysavik.model.Photo;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;

import app.common.ApiUrls;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.common.ScreenUtils;
import app.text.StyledTextBuilder;
import app.ui2.UnlockDialogFragment;

import app.listener.PhotoChangeListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.open.DividerDecoration;
import net.open.recyclerview.EndlessRecyclerOnScrollListener;
import net.open.recyclerview.ExStaggeredGridLayoutManager;
import net.open.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import net.open.recyclerview.HeaderSpanSizeLookup;
import net.open.recyclerview.RecyclerViewUtils;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Serves as the click listener for the back button, filter button, filter tabs and unlock view. It
 * also receives the login, logout, session-restart and VIP-update broadcasts registered in
 * initViews.
 */
public class BCAllActivity extends AppCompatActivity implements View.OnClickListener, DFBroadcastReceiver.ReceiveCallback {
    private LinearLayout anchorLayout;
    private LocalBroadcastManager broadcastManager;
    private DFBroadcastReceiver receiver;

    /**
     * Holds the most recent request; the response handler compares against it so replies to
     * superseded requests are ignored.
     */
    private Request photoCall;
    private RequestBody photoRequest;

    private String actType, actId;
    private String seasonId;
    private String title, subtitle;

    private Button filterButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private HeaderAndFooterRecyclerViewAdapter headerFooterAdapter;
    private PhotoAdapter photoAdapter;
    private LinearLayout footerLayout;
    private TextView unlockView;

    private PopupWindow filterPopup;
    private TextView detailAllTab, detailFirstTab, detailSecondTab;
    private TextView styleOneTab, styleTwoTab, styleThreeTab, styleFourTab;

    /**
     * The same list object is handed to PhotoAdapter, so clearing or adding here changes what the
     * grid shows; each change must be followed by a notify on headerFooterAdapter.
     */
    private ArrayList photos = new ArrayList();
    private int groupId;
    /**
     * -1 means no detail filter: loadPhotos sends "detail" only when the value is above -1, so the
     * tab values 0 and 1 are sent.
     */
    private int detailTypeValue = -1;
    /**
     * Sent as "style_type" only when above 0, so the initial -1 sends nothing and the style tabs
     * send 1 to 4.
     */
    private int styleTypeValue = -1;
    private ArrayList detailFilterViews = new ArrayList();
    private ArrayList styleFilterViews = new ArrayList();
    /**
     * pageIndex is the page of the request in flight and is read back by the response handler;
     * loadedPage is the last page that returned items and is the base for the next-page request.
     */
    private int pageIndex;
    private int loadedPage;

    /**
     * Number of items the last response appended, used to notify exactly that inserted range.
     */
    private int lastPageCount = 0;

    /**
     * container is resized per photo in bindPhoto; the imageView tag remembers which URL it
     * already displays.
     */
    private class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        private ViewGroup container;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            container = (ViewGroup) itemView.findViewById(R.id.container);
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter implements View.OnClickListener, PhotoChangeListener {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList photos;

        /**
         * Both sizes are in pixels and fixed at construction, so every cell has the same width.
         */
        private int columnWidth;
        private int defaultHeight;

        public PhotoAdapter(Context context, ArrayList photos) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.photos = photos;
            // Two columns share the screen width minus 16, matching the 16 passed to the dividers
            // in initViews; e.g. width 1080 gives (1080 - 16) / 2 = 532, and the default height is
            // 532 * 1.5 = 798.
            columnWidth = (ScreenUtils.getScreenWidth(context) - 16) / 2;
            defaultHeight = (int) (columnWidth * 1.5);
        }

        @Override
        public void updateFavorite(int pos, String fav, String fs) {
            if (photos != null && photos.size() > pos) {
                ((Photo) photos.get(pos)).fav = fav;
                ((Photo) photos.get(pos)).fs = fs;
            }
        }

        @Override
        public List getImages() {
            List result = new ArrayList();
            if (photos != null) {
                for (int i = 0; i < photos.size(); i++) {
                    GridImage image = new GridImage();
                    image.lookbook_id = ((Photo) photos.get(i)).lookbook_id;
                    image.photo_id = ((Photo) photos.get(i)).photo_id;
                    image.photo = ((Photo) photos.get(i)).fullview;
                    image.download = ((Photo) photos.get(i)).download;
                    image.width = ((Photo) photos.get(i)).width;
                    image.height = ((Photo) photos.get(i)).height;
                    image.pdesc = ((Photo) photos.get(i)).pdesc;
                    image.link = ((Photo) photos.get(i)).link;
                    image.type = "0";
                    image.fav = ((Photo) photos.get(i)).fav;
                    image.fs = (((Photo) photos.get(i)).fs != null ? ((Photo) photos.get(i)).fs : "0");
                    result.add(image);
                }
            }
            return result;
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself; the parent
            // is passed only so the layout params are built.
            return new PhotoViewHolder(inflater.inflate(R.layout.all_photo_item, parent, false));
        }

        /**
         * Sizes the cell to the photo's aspect ratio, tags it with its position for onClick, and
         * loads the image only when the URL changed.
         */
        public void bindPhoto(PhotoViewHolder holder, int position) {
            Photo photo = (Photo) photos.get(position);

            ViewGroup.LayoutParams params = holder.container.getLayoutParams();
            int itemWidth = columnWidth;
            int itemHeight = defaultHeight;
            // With both dimensions present the height follows the aspect ratio: column 532, width
            // "600", height "900" gives 532 * 900 / 600 = 798; if either is empty the 1.5 default
            // is kept.
            if(!TextUtils.isEmpty(photo.width) && !TextUtils.isEmpty(photo.height)) {
                itemHeight = (int) (columnWidth * 1.0 * Integer.parseInt(photo.height) /
                        Integer.parseInt(photo.width));
            }
            // The container's existing LayoutParams object is changed in place rather than
            // replaced.
            params.width = itemWidth;
            params.height = itemHeight;

            // The position stored here is an index into photos, read back in onClick.
            holder.container.setTag(position);
            holder.container.setOnClickListener(this);

            // Skips a reload when the recycled holder already shows this URL; a null URL makes no
            // display call at all.
            if ((holder.imageView.getTag() == null || !((String) holder.imageView.getTag()).equals(photo.photo)) && photo.photo != null) {
                ImageLoader.getInstance().displayImage(photo.photo, holder.imageView);
                holder.imageView.setTag(photo.photo);
            }
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPhoto((PhotoViewHolder) holder, position);
        }

        @Override
        public void onClick(View v) {
            // The tag is the list index set in bindPhoto.
            Integer position = (Integer) v.getTag();
            // Guards against a tag from a view bound before the list was cleared or shortened by a
            // reload.
            if (position < photos.size()) {
                // The adapter itself, which implements PhotoChangeListener and getImages, is
                // stored in GlobalData.mBigPhotoData before ImageGridActivity starts.
                GlobalData.mBigPhotoData = this;
                Intent intent = new Intent(context, ImageGridActivity.class);
                intent.putExtra("pos", position);
                intent.putExtra("lookbook_id", ((Photo) photos.get(position)).lookbook_id);
                intent.putExtra("photo_id", ((Photo) photos.get(position)).photo_id);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_scale_in, R.anim.anim_alpha_out);
            }
        }
    }

    /**
     * Asks for the page after loadedPage only when no request is in flight and the last response
     * left hasMorePages true.
     */
    private EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            if (!loading && hasMorePages) {
                loadPhotos(loadedPage + 1);
            }
        }
    };

    /**
     * Builds the full-screen filter popup once and collects the tabs into two groups, so
     * selectFilter can highlight one tab per group.
     */
    void initFilterViews() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.filter_view, null, false);
        filterPopup = new PopupWindow(layout);
        filterPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        filterPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Non-focusable, so the popup is closed only by the filter button or by choosing a tab,
        // both handled in onClick/selectFilter.
        filterPopup.setFocusable(false);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the popup's own views still get
                // it.
                return false;
            }
        });
        detailAllTab = (TextView) layout.findViewById(R.id.detailAllTab);
        detailFirstTab = (TextView) layout.findViewById(R.id.detailFirstTab);
        detailSecondTab = (TextView) layout.findViewById(R.id.detailSecondTab);
        styleOneTab = (TextView) layout.findViewById(R.id.styleOneTab);
        styleTwoTab = (TextView) layout.findViewById(R.id.styleTwoTab);
        styleThreeTab = (TextView) layout.findViewById(R.id.styleThreeTab);
        styleFourTab = (TextView) layout.findViewById(R.id.styleFourTab);

        detailAllTab.setOnClickListener(this);
        detailFirstTab.setOnClickListener(this);
        detailSecondTab.setOnClickListener(this);
        styleOneTab.setOnClickListener(this);
        styleTwoTab.setOnClickListener(this);
        styleThreeTab.setOnClickListener(this);
        styleFourTab.setOnClickListener(this);

        detailFilterViews.add(detailAllTab);
        detailFilterViews.add(detailFirstTab);
        detailFilterViews.add(detailSecondTab);
        styleFilterViews.add(styleOneTab);
        styleFilterViews.add(styleTwoTab);
        styleFilterViews.add(styleThreeTab);
        styleFilterViews.add(styleFourTab);
    }

    /**
     * Set true when a request starts; cleared on failure or on a response to the current request.
     */
    private boolean loading;
    private boolean hasMorePages;

    /**
     * Fetches one page with the current filters; page 1 also empties the grid first. Responses to
     * anything but the latest request are dropped.
     */
    void loadPhotos(int page) {
        pageIndex = page;
        loading = true;

        // A first-page load starts over: the loaded page resets, the list empties, the footer is
        // set again and the whole grid is refreshed so old items vanish at once.
        if(page == 1) {
            loadedPage = 0;
            photos.clear();
            RecyclerViewUtils.setFooterView(recyclerView, footerLayout);
            headerFooterAdapter.notifyDataSetChanged();
        }

        // Optional extras and filters are added only when set, so the server sees no empty fields.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (!TextUtils.isEmpty(actType)) {
            builder.addFormDataPart("act", actType);
        }
        if (!TextUtils.isEmpty(actId)) {
            builder.addFormDataPart("act_id", actId);
        }
        if (!TextUtils.isEmpty(seasonId)) {
            builder.addFormDataPart("season_id", seasonId);
        }
        if (detailTypeValue > -1) {
            builder.addFormDataPart("detail", String.valueOf(detailTypeValue));
        }
        if (styleTypeValue > 0)
            builder.addFormDataPart("style_type", String.valueOf(styleTypeValue));
        // group_id and page are always sent; groupId defaults to 1 in initViews.
        builder.addFormDataPart("group_id", String.valueOf(groupId));
        builder.addFormDataPart("page", String.valueOf(page));

        photoRequest = builder.build();
        photoCall = new Request.Builder()
                .post(photoRequest)
                .url(ApiUrls.buildV5Url("retrieve_all"))
                .build();
        // Captured so the callback can tell whether a newer loadPhotos call replaced this request.
        final Request thisCall = photoCall;
        RequestHelper.enqueueRequest(photoCall,
                new MainThreadCallback(new ResultCallback() {
                    public void onLoadSucceeded(String data) {
                        // Only the latest request may change state; a reply to an older filter or
                        // page is discarded.
                        if (thisCall != photoCall) {
                            return;
                        }
                        loading = false;
                        if (!StringUtils.isEmpty(data)) {
                            // Cleared again on a first-page reply so the list holds only this
                            // response's items.
                            if(pageIndex == 1) {
                                photos.clear();
                            }

                            // Reset so that a parse error or empty result notifies an insert of
                            // zero items.
                            lastPageCount = 0;
                            try {
                                // The TypeToken keeps the generic List<Photo> type for Gson.
                                Type photoType = new TypeToken<JSONResult<List<Photo>>>() {
                                }.getType();
                                Gson gson = new Gson();
                                JSONResult<List<Photo>> result = gson.fromJson(data, photoType);
                                // code 0 with non-null data is treated as success; anything else
                                // ends paging and hides the unlock view.
                                if (result.code == 0 && result.data != null) {
                                    List<Photo> items = result.data;
                                    if (items.size() > 0) {
                                        // Recorded only when items came back, so an empty page
                                        // does not advance the next-page index.
                                        loadedPage = pageIndex;

                                        // Only a logged-in user with is_vip above 0 gets the full
                                        // page and further paging.
                                        if(User.getCurrentUser() != null && User.getCurrentUser().logined()
                                                && User.getCurrentUser().getIs_vip() > 0) {
                                            // A full page of 100 is taken to mean more may follow:
                                            // 100 items sets true, 99 sets false.
                                            hasMorePages = items.size() >= 100;

                                            lastPageCount = items.size();
                                            unlockView.setVisibility(View.GONE);
                                            unlockView.setOnClickListener(null);

                                            photos.addAll(items);
                                        }else {
                                            hasMorePages = false;

                                            // Non-VIP users see at most 10 photos; the rest are offered via the unlock view
                                            if(items.size() > 10) {
                                                unlockView.setVisibility(View.VISIBLE);
                                                unlockView.setOnClickListener(BCAllActivity.this);

                                                // e.g. 25 items returned: only items 0 to 9 are
                                                // added, lastPageCount is 10 and paging stops.
                                                lastPageCount = 10;
                                                for(int i = 0; i < 10; i++) {
                                                    photos.add(items.get(i));
                                                }
                                            }else {
                                                unlockView.setVisibility(View.GONE);
                                                unlockView.setOnClickListener(null);

                                                photos.addAll(items);
                                                lastPageCount = items.size();
                                            }
                                        }
                                    } else {
                                        // An empty page ends paging.
                                        hasMorePages = false;
                                        unlockView.setVisibility(View.GONE);
                                        unlockView.setOnClickListener(null);
                                    }
                                }else {
                                    hasMorePages = false;
                                    unlockView.setVisibility(View.GONE);
                                    unlockView.setOnClickListener(null);
                                }

                                // The loading footer stays attached only while more pages can
                                // follow, and is added or removed at most once.
                                if (hasMorePages) {
                                    if (headerFooterAdapter.getFooterView() == null) {
                                        headerFooterAdapter.addFooterView(footerLayout);
                                    }
                                } else {
                                    if (headerFooterAdapter.getFooterView() != null) {
                                        headerFooterAdapter.removeFooterView(footerLayout);
                                    }
                                }
                            } catch (JsonParseException e) {
                                // A malformed reply is logged; lastPageCount stays 0, so nothing
                                // is inserted.
                                e.printStackTrace();
                            }
                            loading = false;
                            // The appended items form the tail of the list: 100 items plus a page
                            // of 100 gives size 200, start 100, count 100; a first page of 10
                            // gives start 0, count 10.
                            headerFooterAdapter.notifyItemRangeInserted(photos.size() - lastPageCount, lastPageCount);
                        }
                    }

                    public void onLoadFailed(String error) {
                        // Only the flag is cleared; loadedPage and the list are unchanged, so the
                        // next scroll retries the same page.
                        loading = false;
                    }

                    @Override
                    public void onReqFailed(Object object) {
                        // Both request callbacks receive the payload as an Object and cast it to
                        // String.
                        onLoadFailed((String) object);
                    }

                    @Override
                    public void onReqSuccess(Object object) {
                        onLoadSucceeded((String) object);
                    }
                }));
    }

    /**
     * The tab with this id gets the normalBtn background and buttonTextColor text. The other tabs
     * in its group get the reverse colours, then the btnbg drawable replaces their background
     * colour. The other group's highlight is left as it was. Then the popup closes and the button
     * label resets.
     */
    void selectFilter(int id) {
        if (id == R.id.detailAllTab || id == R.id.detailFirstTab || id == R.id.detailSecondTab) {
            for (int i = 0; i < detailFilterViews.size(); i++) {
                if (((TextView) detailFilterViews.get(i)).getId() == id) {
                    ((TextView) detailFilterViews.get(i)).setBackgroundColor(ContextCompat.getColor(this, R.color.normalBtn));
                    ((TextView) detailFilterViews.get(i)).setTextColor(ContextCompat.getColor(this, R.color.buttonTextColor));
                } else {
                    ((TextView) detailFilterViews.get(i)).setBackgroundColor(ContextCompat.getColor(this, R.color.buttonTextColor));
                    ((TextView) detailFilterViews.get(i)).setTextColor(ContextCompat.getColor(this, R.color.normalBtn));
                    ((TextView) detailFilterViews.get(i)).setBackgroundResource(R.drawable.btnbg);
                }
            }
        } else {
            for (int i = 0; i < styleFilterViews.size(); i++) {
                if (((TextView) styleFilterViews.get(i)).getId() == id) {
                    ((TextView) styleFilterViews.get(i)).setBackgroundColor(ContextCompat.getColor(this, R.color.normalBtn));
                    ((TextView) styleFilterViews.get(i)).setTextColor(ContextCompat.getColor(this, R.color.buttonTextColor));
                } else {
                    ((TextView) styleFilterViews.get(i)).setBackgroundColor(ContextCompat.getColor(this, R.color.buttonTextColor));
                    ((TextView) styleFilterViews.get(i)).setTextColor(ContextCompat.getColor(this, R.color.normalBtn));
                    ((TextView) styleFilterViews.get(i)).setBackgroundResource(R.drawable.btnbg);
                }
            }
        }

        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
        filterButton.setText(R.string.filterTitle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.filterButton:
                // The button's current label decides the action: matching the literal shows the
                // popup below anchorLayout and switches the label to cancel; any other label
                // dismisses it.
                if (filterButton.getText().toString().trim().equals("筛选")) {
                    filterButton.setText(R.string.cancel);
                    if (filterPopup != null) {
                        filterPopup.showAsDropDown(anchorLayout);
                    }
                } else {
                    filterButton.setText(R.string.filterTitle);
                    if (filterPopup != null) {
                        filterPopup.dismiss();
                    }
                }
                break;
            case R.id.detailAllTab:
                selectFilter(R.id.detailAllTab);
                // "All" goes back to -1, so loadPhotos sends no detail field.
                detailTypeValue = -1;
                loadPhotos(1);
                break;
            case R.id.detailFirstTab:
                selectFilter(R.id.detailFirstTab);
                // Each tab sets its filter value and reloads from page 1, which clears the grid.
                detailTypeValue = 0;
                loadPhotos(1);
                break;
            case R.id.detailSecondTab:
                selectFilter(R.id.detailSecondTab);
                detailTypeValue = 1;
                loadPhotos(1);
                break;
            case R.id.styleOneTab:
                selectFilter(R.id.styleOneTab);
                // Style values 1 to 4 are all above 0, so each is sent as style_type.
                styleTypeValue = 1;
                loadPhotos(1);
                break;
            case R.id.styleTwoTab:
                selectFilter(R.id.styleTwoTab);
                styleTypeValue = 2;
                loadPhotos(1);
                break;
            case R.id.styleThreeTab:
                selectFilter(R.id.styleThreeTab);
                styleTypeValue = 3;
                loadPhotos(1);
                break;
            case R.id.styleFourTab:
                selectFilter(R.id.styleFourTab);
                styleTypeValue = 4;
                loadPhotos(1);
                break;
            case R.id.unlockView:
                // The dialog is told whether the current user has a discount.
                UnlockDialogFragment.newInstance(User.getCurrentUser().getDiscount() > 0).show(getSupportFragmentManager(), "unlock");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup, including the first request, happens in initViews after the layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_all_activity);
        initViews();
    }

    void initViews() {
        // Registered here and unregistered in onDestroy.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new DFBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.cysavik.user.RESTART_SESSION");
        intentFilter.addAction("cn.cysavik.user.LOGOUT");
        intentFilter.addAction("cn.cysavik.user.LOGIN");
        intentFilter.addAction("cn.cysavik.user.VIP_UPDATE");
        broadcastManager.registerReceiver(receiver, intentFilter);

        anchorLayout = (LinearLayout) findViewById(R.id.filterAnchorLayout);
        findViewById(R.id.btnBack).setOnClickListener(this);
        filterButton = (Button) findViewById(R.id.filterButton);
        filterButton.setOnClickListener(this);
        filterButton.setText(R.string.filterTitle);
        titleView = (TextView) findViewById(R.id.titleBCAll);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        unlockView = (TextView) findViewById(R.id.unlockView);

        Intent intent = getIntent();
        actType = intent.getStringExtra("act");
        actId = intent.getStringExtra("act_id");
        // Without a group_id extra, group 1 is requested.
        groupId = intent.getIntExtra("group_id", 1);
        seasonId = intent.getStringExtra("season_id");
        title = intent.getStringExtra("title");
        subtitle = intent.getStringExtra("name");

        // With both title and name, the title is drawn at 16dp and the name at 10dp on a second
        // line, both in the accent colour. With only a title, plain text is used. With no title,
        // the layout's text stays.
        if (!TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(subtitle)) {
                StyledTextBuilder sb = new StyledTextBuilder();
                int color = ContextCompat.getColor(this, R.color.colorAccent);
                sb.appendWithSpans(title,
                        new ForegroundColorSpan(color),
                        new AbsoluteSizeSpan(DensityUtils.dp2px(this, 16.0F)));
                sb.appendWithSpans("\n"+subtitle,
                        new ForegroundColorSpan(color),
                        new AbsoluteSizeSpan(DensityUtils.dp2px(this, 10.0F)));
                titleView.setText(sb);
            } else {
                titleView.setText(title);
            }
        }

        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter reads the activity's photos list directly; headerFooterAdapter is the
        // adapter notified of changes.
        photoAdapter = new PhotoAdapter(this, photos);
        headerFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(photoAdapter);
        recyclerView.setAdapter(headerFooterAdapter);
        // Two vertical columns; the span lookup is given the header/footer adapter and the span
        // count.
        ExStaggeredGridLayoutManager gridLayoutManager = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        gridLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter(), gridLayoutManager.getSpanCount()));
        recyclerView.setLayoutManager(gridLayoutManager);
        // One divider per orientation, each 16 wide in normalBtn colour, giving gaps both between
        // rows and between columns.
        DividerDecoration decor = new DividerDecoration(this, LinearLayout.VERTICAL, 16,
                ContextCompat.getColor(this, R.color.normalBtn));
        recyclerView.addItemDecoration(decor);
        DividerDecoration decorVertical = new DividerDecoration(this, LinearLayout.HORIZONTAL, 16,
                ContextCompat.getColor(this, R.color.normalBtn));
        recyclerView.addItemDecoration(decorVertical);

        // Inflated with recyclerView as parent only for layout params; it is attached as the
        // footer on the next line.
        footerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.load_footer, recyclerView, false);
        RecyclerViewUtils.setFooterView(recyclerView, footerLayout);
        recyclerView.addOnScrollListener(scrollListener);

        initFilterViews();
        // Filters start unset, so the first request carries only the intent's extras.
        loadPhotos(1);
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent without an action is ignored.
        if (action == null) {
            return;
        }
        switch (action) {
            case "cn.cysavik.user.LOGIN":
            case "cn.cysavik.user.LOGOUT":
            case "cn.cysavik.user.RESTART_SESSION":
                loadPhotos(1);
                break;
            case "cn.cysavik.user.VIP_UPDATE":
                // is_vip defaults to 0 and expired_in may be null; both are passed on unchanged
                // with thank_type 2.
                int isVip = intent.getIntExtra("is_vip", 0);
                String expiredIn = intent.getStringExtra("expired_in");
                Intent thankIntent = new Intent(this, ThankYouActivity.class);
                thankIntent.putExtra("thank_type", 2);
                thankIntent.putExtra("is_vip", isVip);
                thankIntent.putExtra("expired_in", expiredIn);
                startActivity(thankIntent);
                // The session restart runs after the thank-you screen is started.
                User.getCurrentUser().restartSession(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover destruction before initViews registered the receiver.
        if (broadcastManager != null && receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }
}
