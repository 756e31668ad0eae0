/*
 * Runs a paged photo search driven by a typed keyword, an optional colour and an optional
 * two-level category filter, and shows the results in a two-column staggered grid. Each change of
 * criteria calls loadPhotos(1), which posts a form to the search endpoint and, on the main thread,
 * parses the JSON into the shared static photoList, which the grid adapter then reads. Scrolling
 * near the end asks for loadedPage + 1 while hasMore is true and no request is in flight. VIP
 * users get full pages; other users see at most ten results and an unlock prompt. Login, logout,
 * session-restart and VIP broadcasts reload or react through the registered local receiver.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavik.R;
import com.cysavik.model.AppConfig;
import com.cysavik.model.GlobalData;
import com.cysavik.model.GridImage;
import com.cysavik.model.JSONResult;
import com.cysavik.model.MatchStyle;
import com.cysavik.model.Photo;
import com.cysavik.model.Sub;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.cysavik.views.ColorPickerPopupWindow;
import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import app.adapter.SubCategoryAdapter;
import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.common.ScreenUtils;
import app.calendar.ImageUtils;
import app.listener.PhotoChangeListener;
import app.ui2.UnlockDialogFragment;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchAllPhotoActivity extends AppCompatActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, PhotoChangeListener, DFBroadcastReceiver.ReceiveCallback {

    /**
     * Static, so the grid adapter, getImages and updateFavorite all read the same list. It
     * is cleared only when a page-1 response arrives with a non-empty body.
     */
    public static ArrayList photoList = new ArrayList();

    /**
     * The most recently built search request; response handlers compare their own request with
     * this one so only the latest search updates the screen.
     */
    private Request request;
    private EditText searchInput;
    private Button searchButton;
    /**
     * Search text from the launching intent or the input box; sent as the "keyword" form field
     * when non-null.
     */
    private String keyword;
    private StaggeredGridView gridView;
    private RequestBody requestBody;
    /**
     * Last page that returned at least one photo; reset to 0 whenever page 1 is requested, and the
     * scroll listener asks for this value plus one.
     */
    private int loadedPage = 0;
    /**
     * Whether another page may exist: true only for VIP users whose last page held 20 or more
     * photos.
     */
    private boolean hasMore;
    /**
     * Set when a request starts and cleared when the latest request answers, so onScroll does not
     * fire duplicate page loads.
     */
    private boolean loading;
    /**
     * Page of the request most recently sent; the success handler reads it to decide whether to
     * clear the list first.
     */
    private int currentPage = 1;
    private LinearLayout loadMoreView;
    private PhotoGridAdapter gridAdapter;
    /**
     * Colour string sent as the "color" form field; null means no colour filter.
     */
    private String color;
    /**
     * Current category filter name: the selected sub-item if there is one, otherwise the selected
     * top-level item, or null.
     */
    private String filter;
    private TextView unlockView;
    private TextView colorButton;
    private ColorPickerPopupWindow colorPicker;
    private RecyclerView keywordList;
    private RecyclerView subKeywordList;
    private SubCategoryAdapter keywordAdapter;
    private SubCategoryAdapter subKeywordAdapter;

    private LocalBroadcastManager broadcastManager;
    private DFBroadcastReceiver receiver;

    /**
     * Registers for the four user broadcasts, wires the search box, grid, footer, colour button
     * and both category strips, then issues the first search; it relies on keyword and filter
     * already being read from the intent.
     */
    private void initViews() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new DFBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.cysavik.user.RESTART_SESSION");
        filter.addAction("cn.cysavik.user.LOGOUT");
        filter.addAction("cn.cysavik.user.LOGIN");
        filter.addAction("cn.cysavik.user.VIP_UPDATE");
        broadcastManager.registerReceiver(receiver, filter);

        searchInput = findViewById(R.id.et_search_input);
        searchInput.setText(keyword);
        searchInput.setHint(getString(R.string.label_search_input_hint));
        // Keeps the soft keyboard closed on entry even though the input is filled with the
        // keyword.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        searchButton = findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);

        unlockView = findViewById(R.id.vip_unlock);
        gridView = findViewById(R.id.gv_photo_grid);
        loadMoreView = (LinearLayout) getLayoutInflater().inflate(R.layout.load_more_layout, gridView, false);
        // The footer must be added before setAdapter; its height is later switched by
        // showLoadMore.
        gridView.addFooterView(loadMoreView);
        gridAdapter = new PhotoGridAdapter(this);
        gridView.setAdapter(gridAdapter);
        gridView.setOnScrollListener(this);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // Puts the cursor after the prefilled keyword.
        searchInput.setSelection(searchInput.getText().length());

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME search or send action, or a hardware Enter key; the event is
                // null for pure IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // An empty box shows a toast instead of searching, while the listener still
                    // reports the action as handled.
                    if (!StringUtils.isEmpty(searchInput.getText().toString())) {
                        keyword = searchInput.getText().toString();
                        loadPhotos(1);
                        CommonUtils.hideKeyboard(SearchAllPhotoActivity.this, searchInput);
                    } else {
                        ToastUtils.show(SearchAllPhotoActivity.this, getString(R.string.keyword_required));
                    }

                    return true;
                }
                return false;
            }
        });

        colorButton = findViewById(R.id.tv_select_color);
        colorButton.setOnClickListener(this);

        keywordList = findViewById(R.id.rv_sub_category_list);
        subKeywordList = findViewById(R.id.rv_sub_sub_category_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        keywordList.setLayoutManager(layoutManager);

        // Picks the category group matching the incoming filter, giving the top-level items shown
        // in the first horizontal strip.
        MatchStyle style = AppConfig.getInstance().matchStyleByKeyword(this.filter);
        keywordAdapter = new SubCategoryAdapter(style.items, this);
        keywordAdapter.setSelectedName(this.filter);
        keywordList.setAdapter(keywordAdapter);

        // Tapping the already selected top-level item clears the selection and filter; tapping
        // another one makes it the filter and shows its sub-items, if any. Both paths restart at
        // page 1.
        keywordAdapter.setListener(new SubCategoryAdapter.OnSubSelectedListener() {
            @Override
            public void onSelected(String name) {
                String selectedName = keywordAdapter.getSelectedName();
                if (selectedName != null && selectedName.equals(name)) {
                    keywordAdapter.setSelectedName(null);
                    keywordAdapter.notifyDataSetChanged();
                    subKeywordList.setVisibility(View.INVISIBLE);
                    SearchAllPhotoActivity.this.filter = null;
                    loadPhotos(1);
                } else {
                    keywordAdapter.setSelectedName(name);
                    keywordAdapter.notifyDataSetChanged();
                    Log.d("SearchAllPhoto", "onSelectedKeyword: " + name);
                    SearchAllPhotoActivity.this.filter = name;
                    // Sub-items of the newly selected top-level item; null means that item has no
                    // second level, so the second strip is hidden.
                    List<Sub> subs = keywordAdapter.getSelectedSubs();
                    if (subs != null) {
                        Log.d("SearchAllPhoto", "onSelectedKeyword: " + subs.size());
                        subKeywordList.setVisibility(View.VISIBLE);
                        subKeywordAdapter.setData(subs);
                    } else {
                        subKeywordList.setVisibility(View.INVISIBLE);
                    }
                    loadPhotos(1);
                }
            }
        });

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        subKeywordList.setLayoutManager(layoutManager);

        // Finds the top-level item matching the incoming filter, ignoring case, so its sub-items
        // can be shown at start; a null filter matches nothing.
        Sub sub = null;
        for (Sub item : style.items) {
            if (item.name.equalsIgnoreCase(this.filter)) {
                sub = item;
                break;
            }
        }

        // Without sub-items the second strip starts GONE with an adapter over null data, so later
        // setData calls can fill it.
        if (sub != null && sub.subs != null) {
            subKeywordAdapter = new SubCategoryAdapter(sub.subs, this);
            subKeywordList.setVisibility(View.VISIBLE);
        } else {
            subKeywordAdapter = new SubCategoryAdapter(null, this);
            subKeywordList.setVisibility(View.GONE);
        }
        subKeywordList.setAdapter(subKeywordAdapter);

        // Tapping the selected sub-item again deselects it and falls back to the top-level
        // selection as the filter; tapping another sub-item makes it the filter. Either way the
        // search restarts at page 1.
        subKeywordAdapter.setListener(new SubCategoryAdapter.OnSubSelectedListener() {
            @Override
            public void onSelected(String name) {
                Log.d("SearchAllPhoto", "onSelectedKeyword=>2: " + name);
                String selectedName = subKeywordAdapter.getSelectedName();
                if (selectedName != null && selectedName.equals(name)) {
                    subKeywordAdapter.setSelectedName(null);
                    subKeywordAdapter.notifyDataSetChanged();
                    SearchAllPhotoActivity.this.filter = keywordAdapter.getSelectedName();
                    loadPhotos(1);
                } else {
                    subKeywordAdapter.setSelectedName(name);
                    SearchAllPhotoActivity.this.filter = name;
                    subKeywordAdapter.notifyDataSetChanged();
                    loadPhotos(1);
                }
            }
        });

        // First search with the criteria read from the intent.
        loadPhotos(1);
    }

    /**
     * Builds and sends one search page. At least one of a non-empty keyword, a colour or a filter
     * is needed, otherwise a toast is shown and nothing is sent. The form always carries page and
     * type "1", plus whichever of keyword, color and filter are non-null.
     */
    void loadPhotos(int page) {
        currentPage = page;
        loading = true;

        // A new search restarts paging, so loadedPage goes back to 0 before the response arrives.
        if (page == 1) {
            loadedPage = 0;
        }

        if ((keyword == null || keyword.length() == 0) && color == null && filter == null) {
            ToastUtils.show(this, R.string.NEED_KEYWORD_OR_COLOR);
            return;
        }

        FormBody.Builder builder = new FormBody.Builder()
                .add("page", String.valueOf(page))
                .add("type", "1");

        if (keyword != null)
            builder.add("keyword", keyword);
        if (color != null)
            builder.add("color", color);
        if (filter != null)
            builder.add("filter", filter);
        requestBody = builder.build();

        Request.Builder requestBuilder = new Request.Builder().post(requestBody).url(ApiUrls.buildV5Url("allsearch"));
        request = requestBuilder.build();
        // Captured copy of this call's request; when a newer search replaces the field, this
        // callback sees the mismatch and drops its result.
        final Request sentRequest = request;
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
            @Override
            public void onReqSuccess(Object result) {
                handleSuccess((String) result);
            }

            @Override
            public void onReqFailed(Object errorMsg) {
                handleFailure((String) errorMsg);
            }

            public void handleFailure(String errorMsg) {
                // A stale failure is ignored so it cannot clear the loading flag of a newer
                // request.
                if (sentRequest != request) {
                    return;
                }
                loading = false;
            }

            public void handleSuccess(String resuString) {
                if (sentRequest != request) {
                    return;
                }
                loading = false;
                // An empty body leaves the list, footer and grid unchanged; page 1 clears the old
                // results only once a non-empty body has arrived.
                if (!StringUtils.isEmpty(resuString)) {
                    if (currentPage == 1) {
                        photoList.clear();
                    }
                    try {
                        Type lookbookType = new TypeToken<JSONResult<List<Photo>>>() {
                        }.getType();
                        Gson gson = new Gson();
                        JSONResult<List<Photo>> lookbooks = gson.fromJson(resuString, lookbookType);
                        // A page with code 0 and at least one photo records loadedPage and
                        // appends; an error code or empty data ends paging and hides the unlock
                        // prompt.
                        if (lookbooks.code == 0 && lookbooks.data != null && lookbooks.data.size() > 0) {
                            loadedPage = currentPage;
                            if (User.getCurrentUser() != null && User.getCurrentUser().logined() && User.getCurrentUser().getIs_vip() > 0) {
                                // A full page of 20 or more suggests another page. For example 20
                                // results give hasMore true, 15 give false.
                                hasMore = lookbooks.data.size() >= 20;
                                unlockView.setVisibility(View.GONE);
                                unlockView.setOnClickListener(null);
                                photoList.addAll(lookbooks.data);
                            } else {
                                // Non-VIP users only get the first 10 results and an unlock prompt
                                hasMore = false;
                                // For non-VIP users, 14 results show the first 10 and the unlock
                                // button; exactly 10 or fewer show all of them with no prompt.
                                // Paging stays off either way.
                                if (lookbooks.data.size() > 10) {
                                    unlockView.setVisibility(View.VISIBLE);
                                    unlockView.setOnClickListener(SearchAllPhotoActivity.this);

                                    for (int i = 0; i < 10; i++) {
                                        photoList.add(lookbooks.data.get(i));
                                    }
                                } else {
                                    unlockView.setVisibility(View.GONE);
                                    unlockView.setOnClickListener(null);
                                    photoList.addAll(lookbooks.data);
                                }
                            }
                        } else {
                            hasMore = false;
                            unlockView.setVisibility(View.GONE);
                            unlockView.setOnClickListener(null);
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    showLoadMore(hasMore);
                    gridAdapter.notifyDataSetChanged();
                }
            }
        }));
    }

    /**
     * Stores the colour and styles the button: null shows the "no colour" text on the plain label
     * background, "#FFFFFF" shows the plain background with no text, and any other value gets a
     * rounded swatch. Color.parseColor throws IllegalArgumentException for a string it cannot
     * parse.
     */
    void setColor(String color) {
        this.color = color;
        if (color != null) {
            if (color.equals("#FFFFFF")) {
                colorButton.setText("");
                colorButton.setBackground(getDrawable(R.drawable.shape_label_bg));
            } else {
                GradientDrawable gd = ImageUtils.createRoundedBackground(Color.parseColor(color), getResources().getDimension(R.dimen.label_corner_radius));
                colorButton.setBackground(gd);
                colorButton.setText("");
            }
        } else {
            colorButton.setText(R.string.no_color);
            colorButton.setBackground(getDrawable(R.drawable.shape_label_bg));
        }
    }

    /**
     * Shows the loading footer at 55dp or collapses it to a 1dp hidden strip, changing the
     * existing layout params object in place.
     */
    void showLoadMore(boolean show) {
        ViewGroup.LayoutParams params = loadMoreView.getLayoutParams();
        if (show) {
            params.height = DensityUtils.dp2px(this, 55);
            loadMoreView.setVisibility(View.VISIBLE);
        } else {
            loadMoreView.setVisibility(View.GONE);
            params.height = DensityUtils.dp2px(this, 1);
        }
    }

    @Override
    public void updateFavorite(int pos, String fav, String fs) {
        if (photoList != null && photoList.size() > pos) {
            ((Photo) photoList.get(pos)).fav = fav;
            ((Photo) photoList.get(pos)).fs = fs;
        }
    }

    @Override
    public List getImages() {
        List<Photo> photos = photoList;
        List<GridImage> gridImages = new ArrayList<GridImage>();

        if (photos != null) {
            for (int i = 0; i < photos.size(); i++) {
                GridImage gridImage = new GridImage();
                gridImage.lookbook_id = photos.get(i).lookbook_id;
                gridImage.photo_id = photos.get(i).photo_id;
                gridImage.photo = photos.get(i).fullview;
                gridImage.download = photos.get(i).download;
                gridImage.width = photos.get(i).width;
                gridImage.height = photos.get(i).height;
                gridImage.pdesc = photos.get(i).pdesc;
                gridImage.link = photos.get(i).link;
                gridImage.type = "0";
                gridImage.fav = photos.get(i).fav;
                gridImage.fs = photos.get(i).fs != null ? photos.get(i).fs : "0";
                gridImages.add(gridImage);
            }
        }
        return gridImages;
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "cn.cysavik.user.LOGIN":
                case "cn.cysavik.user.LOGOUT":
                case "cn.cysavik.user.RESTART_SESSION":
                    loadPhotos(1);
                    break;
                // A VIP change opens the thank-you screen with type 2 and the new status and
                // expiry, then restarts the current user's session.
                case "cn.cysavik.user.VIP_UPDATE":
                    int is_vip = intent.getIntExtra("is_vip", 0);
                    String expired_in = intent.getStringExtra("expired_in");

                    Intent thankIntent = new Intent(this, ThankYouActivity.class);
                    thankIntent.putExtra("thank_type", 2);
                    thankIntent.putExtra("is_vip", is_vip);
                    thankIntent.putExtra("expired_in", expired_in);
                    startActivity(thankIntent);

                    User.getCurrentUser().restartSession(this);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_unlock:
                // The unlock dialog is told whether the current user has a discount greater than
                // zero.
                UnlockDialogFragment.newInstance(User.getCurrentUser().getDiscount() > 0).show(getSupportFragmentManager(), "unlock");
                break;
            case R.id.btn_search:
                // The search button hides the keyboard and closes this screen rather than
                // searching.
                CommonUtils.hideKeyboard(SearchAllPhotoActivity.this, v);
                finish();
                break;
            case R.id.tv_select_color:
                // The colour picker popup is built once and reused; choosing a colour applies it,
                // dismisses the popup and restarts the search at page 1.
                if (colorPicker == null) {
                    View view = getLayoutInflater().inflate(R.layout.layout_color_picker, null, false);
                    colorPicker = new ColorPickerPopupWindow(this, view);

                    colorPicker.setAlertActionListener(new ColorPickerPopupWindow.ColorPickerListener() {
                        @Override
                        public void onPickColor(String colorString) {
                            setColor(colorString);
                            colorPicker.dismiss();
                            loadPhotos(1);
                        }
                    });
                }
                // Dims the window to 0.4 alpha while the picker is shown at the bottom of the
                // search layout.
                colorPicker.setAlpha(this, 0.4f);
                colorPicker.showAtLocation((View) findViewById(R.id.rl_search_layout), Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_all_photo);
        keyword = getIntent().getStringExtra("keyword");
        filter = getIntent().getStringExtra("filter");
        color = getIntent().getStringExtra("color");
        initViews();
        setColor(color);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastManager != null && receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        if (hasMore && !loading) {
            if ((i + i1 >= i2)) {
                loadPhotos(loadedPage + 1);
            }
        }
    }

    /**
     * Grid adapter over the static photoList; it gives each cell a fixed column width and a height
     * following the photo's aspect ratio.
     */
    private class PhotoGridAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        private int itemWidth;
        private int itemHeight;
        private PhotoClickListener clickListener;


        public PhotoGridAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            // Two columns sharing the screen width minus 8dp. On a 1080px screen at density 3 this
            // is (1080 - 24) / 2 = 528px, with a default height of 792px.
            itemWidth = (ScreenUtils.getScreenWidth(context) - DensityUtils.dp2px(this.context, 8)) / 2;
            itemHeight = (int) (itemWidth * 1.5);
        }

        @Override
        public int getCount() {
            // Item count comes straight from the shared list; getItem and getItemId are not used
            // by this screen.
            return photoList == null ? 0 : photoList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            GridItemHolder holder;
            // Standard view recycling: a new cell stores its holder as the tag, and a reused cell
            // gets it back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.image_grid_item, viewGroup, false);
                holder = new GridItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }

            Photo photo = (Photo) photoList.get(i);

            ViewGroup.LayoutParams params = holder.container.getLayoutParams();
            int width = itemWidth;
            int height = itemHeight;
            // When both dimensions are present the height keeps the photo's ratio: a 600 by 900
            // photo in a 528px column gives 528 * 900 / 600 = 792px. Otherwise the 1.5 default
            // applies.
            if (!TextUtils.isEmpty(photo.width) && !TextUtils.isEmpty(photo.height)) {
                height = (int) (itemWidth * 1.0 * Integer.parseInt(photo.height) / Integer.parseInt(photo.width));
            }
            params.width = width;
            params.height = height;
            holder.container.setLayoutParams(params);
            holder.container.setPadding(DensityUtils.dp2px(context, 2), 0, DensityUtils.dp2px(context, 2), DensityUtils.dp2px(context, 4));

            // A fresh listener per bind ties the click to the cell's current position after
            // recycling.
            clickListener = new PhotoClickListener(i);

            holder.container.setOnClickListener(clickListener);


            // The ImageView tag holds the URL last loaded into it, so a recycled cell showing the
            // same photo is not reloaded.
            String uriTag = (String) holder.imageView.getTag();
            if (uriTag == null || !uriTag.equals(photo.photo)) {
                if (photo.photo != null) {
                    ImageLoader.getInstance().displayImage(photo.photo, holder.imageView);
                    holder.imageView.setTag(photo.photo);
                }
            }
            return convertView;
        }

        /**
         * Opens the full-size viewer at a given grid position, passing the position and the
         * photo's lookbook and photo ids.
         */
        private class PhotoClickListener implements View.OnClickListener {
            private int position;

            public PhotoClickListener(int i) {
                position = i;
            }

            @Override
            public void onClick(View view) {
                // Makes this activity the shared photo data source in GlobalData before the viewer
                // starts, which exposes getImages and updateFavorite on the same list.
                GlobalData.mBigPhotoData = SearchAllPhotoActivity.this;

                Intent intent = new Intent(context, ImageGridActivity.class);
                intent.putExtra("pos", position);
                intent.putExtra("lookbook_id", ((Photo) photoList.get(position)).lookbook_id);
                intent.putExtra("photo_id", ((Photo) photoList.get(position)).photo_id);

                startActivity(intent);
            }
        }
    }

    /**
     * Caches the cell's image view and its sized container so getView avoids repeated lookups.
     */
    private class GridItemHolder {
        private ImageView imageView;
        private ViewGroup container;

        public GridItemHolder(View container) {
            imageView = container.findViewById(R.id.iv_grid_cell);
            this.container = container.findViewById(R.id.fl_grid_cell_container);
        }
    }
}
