/*
 * Shows a sectioned summary of search results for one keyword and sends taps on its rows to detail
 * or full-list screens. onCreate reads the keyword and calls initViews, which wires the widgets,
 * registers for session broadcasts and calls loadSearchResults. That method posts the keyword to
 * the explore endpoint, flattens each returned category into header, item and footer rows in the
 * shared results list, and installs ResultAdapter, which draws those rows by their adapter type.
 * onItemClick reads the same list by position and keeps the tapped item in selectedItem, which the
 * PhotoChangeListener methods later read and update.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SubCategoryAdapter;
import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.ui2.UnlockDialogFragment;
import app.calendar.ImageOptions;
import app.calendar.ImageUtils;
import app.listener.PhotoChangeListener;
import app.text.StyledTextBuilder;

import com.cysavik.R;
import com.cysavik.model.AppConfig;
import com.cysavik.model.Brand;
import com.cysavik.model.GlobalData;
import com.cysavik.model.GridImage;
import com.cysavik.model.JSONResult;
import com.cysavik.model.MatchStyle;
import com.cysavik.model.SearchAll;
import com.cysavik.model.SearchItem;
import com.cysavik.model.SearchResult;
import com.cysavik.model.Sub;
import com.cysavik.model.Subject;
import com.cysavik.model.TrendCookbook;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.cysavik.views.ColorPickerPopupWindow;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for clicks, list item clicks, list scrolling, session broadcasts and
 * photo changes, so each of those callbacks below works directly on this activity's fields rather
 * than on separate listener objects.
 */
public class SearchResultSumActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DFBroadcastReceiver.ReceiveCallback, AbsListView.OnScrollListener, PhotoChangeListener {
    private EditText searchInput;
    private Button searchButton;
    /**
     * Starts empty but is replaced in onCreate by the launching intent's "KEY" extra. A later
     * search from the input box overwrites it, and every request, color lookup, style lookup and
     * full-list intent reads it.
     */
    private String keyword = "";
    private ListView resultList;
    private ResultAdapter resultAdapter;
    /**
     * Built with this activity as its callback and registered in initViews for four session
     * actions; onReceiveBroadcast handles what it delivers, and onDestroy unregisters it.
     */
    private DFBroadcastReceiver sessionReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Created lazily on the first search and reused for every later one; it is shown 100 ms after
     * a request starts and dismissed 500 ms after the response arrives.
     */
    private PopupWindow loadingPopup;

    private RequestBody requestBody;
    private Request request;
    /**
     * Content of the row last tapped in onItemClick. It is null after a header or footer tap,
     * because those rows carry no content; updateFavorite and getImages read it.
     */
    private SearchItem selectedItem;
    private TextView colorPreview;
    private RecyclerView recyclerView;
    private SubCategoryAdapter styleAdapter;
    /**
     * Last color passed to setColorBackground, from either the keyword lookup or the picker;
     * openSearchAllPhoto adds it to the intent only when it is not null.
     */
    private String selectedColor;

    private ColorPickerPopupWindow colorPickerPopup;

    /**
     * Scratch reference to the category list being flattened in handleSuccess; it is pointed at
     * each section's parsed list in turn.
     */
    private List currentList = new ArrayList();
    /**
     * Flat list of rows backing ResultAdapter. Each entry is a SearchResult whose adapter type is
     * 0 for a header, 1 for an item and 2 for a footer, and both getView and onItemClick index it
     * by list position.
     */
    private List results = new ArrayList();
    /**
     * Scratch row used while handleSuccess builds results; every add uses a freshly created
     * object, so no two rows share an instance.
     */
    private SearchResult tempResult;
    private View.OnClickListener itemClickListener = this;

    /**
     * Inflates the loading layout into a 70 dp by 70 dp popup and hides its register_clock_frame
     * part, so only the rest of that layout shows while a search runs.
     */
    private void createLoadingPopup() {
        View view = getLayoutInflater().inflate(R.layout.common_loading_popup, null, false);
        loadingPopup = new PopupWindow(view);
        loadingPopup.setWidth(DensityUtils.dip2px(this, 70));
        loadingPopup.setHeight(DensityUtils.dip2px(this, 70));
        view.findViewById(R.id.register_clock_frame).setVisibility(View.GONE);
    }

    /**
     * Applies the color and the match-style list that AppConfig links to the current keyword.
     * loadSearchResults calls it before each request, so both controls follow the keyword just
     * searched.
     */
    private void refreshColorAndStyle() {
        String color = AppConfig.getInstance().htmlColorByKeyword(keyword);
        setColorBackground(color);
        updateMatchStyle();
    }

    /**
     * Opens the photo search filtered by the style id picked in the horizontal style list. The
     * current color is added only when one is set, so a null selectedColor leaves the "color"
     * extra out entirely.
     */
    private void openSearchAllPhoto(String sub) {
        Intent intent = new Intent(this, SearchAllPhotoActivity.class);
        intent.putExtra("filter", sub);
        if (selectedColor != null) {
            intent.putExtra("color", selectedColor);
        }
        this.startActivity(intent);
    }

    /**
     * Sets up every view and listener, then starts the first search for the keyword taken in
     * onCreate. It must run after setContentView, because each findViewById here reads the
     * inflated search_result_sum layout.
     */
    private void initViews() {
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.sessionReceiver = new DFBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        // These four actions are exactly the ones onReceiveBroadcast switches on; an action added
        // here also needs a case there to have any effect.
        filter.addAction("cn.cysavik.user.RESTART_SESSION");
        filter.addAction("cn.cysavik.user.LOGIN");
        filter.addAction("cn.cysavik.user.LOGOUT");
        filter.addAction("cn.cysavik.user.VIP_UPDATE");
        broadcastManager.registerReceiver(sessionReceiver, filter);

        searchInput = (EditText) findViewById(R.id.search_keyword_input);
        searchInput.setText(keyword);
        CommonUtils.loadSearchHint(searchInput);
        // Keeps the soft keyboard hidden when the screen opens, even though the input box already
        // holds the keyword.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        searchButton = (Button) findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);
        resultList = (ListView) findViewById(R.id.searching_result_list);
        resultList.setOnItemClickListener(this);
        resultList.setOnScrollListener(this);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // Places the cursor after the prefilled keyword, so typing extends it instead of starting
        // at its front.
        searchInput.setSelection(searchInput.getText().length());
        colorPreview = (TextView) findViewById(R.id.more_filter_color);
        colorPreview.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.more_filter_categories);
        // Lays the match-style chips out in a single horizontal row.
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(lm); //设置layout

        // Starts with no data; updateMatchStyle fills it once AppConfig returns a MatchStyle for
        // the keyword.
        styleAdapter = new SubCategoryAdapter(null, this);
        recyclerView.setAdapter(styleAdapter);
        styleAdapter.setListener(new SubCategoryAdapter.OnSubSelectedListener() {
            @Override
            public void onSelected(String style_id) {
                openSearchAllPhoto(style_id);
            }
        });
        // Searches start from the keyboard action, because the search button only closes this
        // screen.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search or send action, or an Enter key event, is handled. Anything else
                // returns false so the editor keeps its default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_SEND
                        && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }

                // A non-empty query becomes the new keyword, is added to and saved in the search
                // history, and a local broadcast announces the save before the results reload. An
                // empty query only shows a toast and keeps the old results. Both paths return
                // true, so the action is consumed either way.
                if (!StringUtils.isEmpty(searchInput.getText().toString())) {
                    keyword = searchInput.getText().toString();
                    CommonUtils.addSearchHistory(keyword);
                    CommonUtils.saveSearchHistory(SearchResultSumActivity.this);
                    Intent intent = new Intent();
                    // Sent through LocalBroadcastManager, so only receivers registered within this
                    // app's process get it.
                    intent.setAction("cn.cysavik_ACTION_SEARCH_HISTORY_SAVE");
                    LocalBroadcastManager.getInstance(SearchResultSumActivity.this).sendBroadcast(intent);
                    loadSearchResults();
                    CommonUtils.hideKeyboard(SearchResultSumActivity.this, searchInput);
                } else {
                    ToastUtils.show(SearchResultSumActivity.this, getString(R.string.please_input_keywords));
                }
                return true;
            }
        });
        // The style list is filled from the keyword here and again by refreshColorAndStyle inside
        // loadSearchResults.
        updateMatchStyle();
        loadSearchResults();
    }

    /**
     * Maps a row's part type to its localized section title. Headers show it alone and footers
     * append it after a "more" prefix, and any type not listed yields the empty string, so that
     * row shows no label.
     */
    private String getTypeLabel(String tmp) {
        String type = "";
        switch (tmp) {
            case "more":
                type = getString(R.string.btn_more);
                break;
            case "trend":
                type = getString(R.string.items_trend);
                break;
            case "cookbook":
                type = getString(R.string.items_cookbook);
                break;
            case "lookbook":
                type = getString(R.string.items_lookbook);
                break;
            case "photo":
                type = getString(R.string.items_photo);
                break;
            case "style":
                type = getString(R.string.items_style);
                break;
            case "subject":
                type = getString(R.string.items_subject);
                break;
            case "user":
                type = getString(R.string.items_user);
                break;
            case "brand":
                type = getString(R.string.items_brand);
                break;
            case "strategy":
                type = getString(R.string.items_strategy);
                break;
            case "goods":
                type = getString(R.string.items_goods);
                break;
        }
        return type;
    }

    /**
     * Opens the full list for one category, passing the current keyword and a numeric type. The
     * numbers used by onItemClick are lookbook 2, trend 3, brand 4, user 5, cookbook 6, style 7,
     * subject 8, goods 9 and strategy 11.
     */
    private void openSearchAllList(int type) {
        Intent i1 = new Intent(this, SearchAllListActivity.class);
        i1.putExtra("keyword", keyword);
        i1.putExtra("type", type);
        startActivity(i1);
    }

    /**
     * Runs one search for the current keyword: shows the loading popup after a short delay,
     * refreshes the color and style controls, then posts the keyword as a form field to the
     * explore URL. The callback either toasts the error or rebuilds the rows and installs a new
     * ResultAdapter. Each call builds a new body and request and overwrites the fields that held
     * the previous ones.
     */
    private void loadSearchResults() {
        // new Handler() with no arguments binds to the calling thread's Looper, and both callers
        // are UI callbacks, so the runnable runs on the main thread. The 100 ms delay also keeps
        // showAtLocation out of onCreate, when the anchor view's window is not yet attached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingPopup == null) {
                    createLoadingPopup();
                }
                // The isShowing check stops a repeated search from showing the same popup a second
                // time while it is still up.
                if (loadingPopup != null && !loadingPopup.isShowing()) {
                    loadingPopup.showAtLocation(searchInput, Gravity.CENTER, 0, 0);
                }
            }
        }, 100);
        refreshColorAndStyle();
        // Looks the keyword's color up again only to log it; the color actually applied was set by
        // refreshColorAndStyle just above.
        String color = AppConfig.getInstance().htmlColorByKeyword(keyword);
        Log.d("dbg", "Color" + color);
        requestBody = new FormBody.Builder().add("keyword", keyword).build();
        request = new Request.Builder().post(requestBody).url(ApiUrls.buildV5Url(ApiUrls.explore)).build();
        // The wrapped ResultCallback's onReqFailed and onReqSuccess cast their Object argument to
        // String and delegate to handleFailure and handleSuccess below.
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
            // Dismisses the popup 500 ms later and toasts the message only when there is one.
            // Results and the adapter are left unchanged, so the previous list stays on screen.
            public void handleFailure(String msg) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.dismissPopup(loadingPopup);
                    }
                }, 500);
                if (!StringUtils.isEmpty(msg)) {
                    ToastUtils.show(SearchResultSumActivity.this, msg);
                }
            }

            // Turns a non-empty response body into rows. Sections are appended in a fixed order:
            // trend, cookbook, brand, style, lookbook, photo, subject, then four trailing rows. A
            // missing or empty category adds no rows at all, not even a header.
            public void handleSuccess(String result) {
                if (!StringUtils.isEmpty(result)) {
                    try {
                        // The anonymous TypeToken subclass keeps the generic argument SearchAll at
                        // runtime; Gson needs it to build the nested data object rather than a
                        // plain map.
                        Type type = new TypeToken<JSONResult<SearchAll>>() {
                        }.getType();
                        JSONResult<SearchAll> tmpResult = new Gson().fromJson(result, type);
                        // A response counts only when it parses, its code is 0 and its data is
                        // present; anything else leaves results untouched.
                        if (tmpResult != null && tmpResult.code == 0 && tmpResult.data != null) {
                            // Clearing happens only for an accepted response, so a parse error or
                            // a nonzero code keeps the previous search's rows.
                            results.clear();
                            SearchAll tmpSet = tmpResult.data;
                            // 大集合
                            if (tmpSet.trend != null && tmpSet.trend.size() > 0) {
                                // clear() empties whatever list currentList pointed to before,
                                // which is the initial empty list or the previous section's parsed
                                // list. Rows already added hold their own item references, so they
                                // stay intact.
                                currentList.clear();
                                currentList = tmpSet.trend;
                                // Header
                                tempResult = new SearchResult();
                                tempResult.search_result_part_type = "trend";
                                tempResult.search_result_adapter_type = 0;
                                results.add(tempResult);

                                // Each item becomes one type 1 row that carries the parsed object
                                // as its content, which getView and onItemClick later cast to
                                // SearchItem.
                                for (int i = 0; i < currentList.size(); i++) {
                                    // All Others
                                    tempResult = new SearchResult();
                                    tempResult.search_result_part_type = "trend";
                                    tempResult.search_result_adapter_type = 1;
                                    tempResult.search_result_content = currentList.get(i);
                                    results.add(tempResult);
                                }
                                // A footer row linking to the full list is added only when the
                                // section has exactly three items. For example, three trends
                                // produce five rows (header, three items, footer), while two
                                // trends produce three rows and no footer.
                                if (tmpSet.trend.size() == 3) {
                                    // Footer
                                    tempResult = new SearchResult();
                                    tempResult.search_result_part_type = "trend";
                                    tempResult.search_result_adapter_type = 2;
                                    results.add(tempResult);
                                }

                            }
                            // Each remaining section repeats the trend pattern under its own part
                            // type: a header row, one row per item, and a footer only at exactly
                            // three items.
                            if (tmpSet.cookbook != null && tmpSet.cookbook.size() > 0) {
                                currentList.clear();
                                currentList = tmpSet.cookbook;
                                // Header
                                tempResult = new SearchResult();
                                tempResult.search_result_part_type = "cookbook";
                                tempResult.search_result_adapter_type = 0;
                                results.add(tempResult);
                                for (int i = 0; i < currentList.size(); i++) {
                                    // All Others
                                    tempResult = new SearchResult();
                                    tempResult.search_result_part_type = "cookbook";
                                    tempResult.search_result_adapter_type = 1;
                                    tempResult.search_result_content = currentList.get(i);
                                    results.add(tempResult);
                                }
                                if (tmpSet.cookbook.size() == 3) {
                                    // Footer
                                    tempResult = new SearchResult();
                                    tempResult.search_result_part_type = "cookbook";
                                    tempResult.search_result_adapter_type = 2;
                                    results.add(tempResult);
                                }
                            }
                            if (tmpSet.brand != null && tmpSet.brand.size() > 0) {
                                currentList.clear();
                                currentList = tmpSet.brand;
                                // Header
                                tempResult = new SearchResult();
                                tempResult.search_result_part_type = "brand";
                                tempResult.search_result_adapter_type = 0;
                                results.add(tempResult);
                                for (int i = 0; i < currentList.size(); i++) {
                                    // All Others
                                    tempResult = new SearchResult();
                                    tempResult.search_result_part_type = "brand";
                                    tempResult.search_result_adapter_type = 1;
                                    tempResult.search_result_content = currentList.get(i);
                                    results.add(tempResult);
                                }
                                if (tmpSet.brand.size() == 3) {
                                    // Footer
                                    tempResult = new SearchResult();
                                    tempResult.search_result_part_type = "brand";
                                    tempResult.search_result_adapter_type = 2;
                                    results.add(tempResult);
                                }

                            }
                            if (tmpSet.style != null && tmpSet.style.size() > 0) {
                                currentList.clear();
                                currentList = tmpSet.style;
                                // Header
                                tempResult = new SearchResult();
                                tempResult.search_result_part_type = "style";
                                tempResult.search_result_adapter_type = 0;
                                results.add(tempResult);
                                for (int i = 0; i < currentList.size(); i++) {
                                    // All Others
                                    tempResult = new SearchResult();
                                    tempResult.search_result_part_type = "style";
                                    tempResult.search_result_adapter_type = 1;
                                    tempResult.search_result_content = currentList.get(i);
                                    results.add(tempResult);
                                }
                                if (tmpSet.style.size() == 3) {
                                    // Footer
                                    tempResult = new SearchResult();
                                    tempResult.search_result_part_type = "style";
                                    tempResult.search_result_adapter_type = 2;
                                    results.add(tempResult);
                                }

                            }

                            if (tmpSet.lookbook != null && tmpSet.lookbook.size() > 0) {
                                currentList.clear();
                                currentList = tmpSet.lookbook;
                                // Header
                                tempResult = new SearchResult();
                                tempResult.search_result_part_type = "lookbook";
                                tempResult.search_result_adapter_type = 0;
                                results.add(tempResult);
                                for (int i = 0; i < currentList.size(); i++) {
                                    // All Others
                                    tempResult = new SearchResult();
                                    tempResult.search_result_part_type = "lookbook";
                                    tempResult.search_result_adapter_type = 1;
                                    tempResult.search_result_content = currentList.get(i);
                                    results.add(tempResult);
                                }
                                if (tmpSet.lookbook.size() == 3) {
                                    // Footer
                                    tempResult = new SearchResult();
                                    tempResult.search_result_part_type = "lookbook";
                                    tempResult.search_result_adapter_type = 2;
                                    results.add(tempResult);
                                }

                            }
                            if (tmpSet.photo != null && tmpSet.photo.size() > 0) {
                                currentList.clear();
                                currentList = tmpSet.photo;
                                // Header
                                tempResult = new SearchResult();
                                tempResult.search_result_part_type = "photo";
                                tempResult.search_result_adapter_type = 0;
                                results.add(tempResult);
                                for (int i = 0; i < currentList.size(); i++) {
                                    // All Others
                                    tempResult = new SearchResult();
                                    tempResult.search_result_part_type = "photo";
                                    tempResult.search_result_adapter_type = 1;
                                    tempResult.search_result_content = currentList.get(i);
                                    results.add(tempResult);
                                }
                                if (tmpSet.photo.size() == 3) {
                                    // Footer
                                    tempResult = new SearchResult();
                                    tempResult.search_result_part_type = "photo";
                                    tempResult.search_result_adapter_type = 2;
                                    results.add(tempResult);
                                }
                            }
                            if (tmpSet.subject != null && tmpSet.subject.size() > 0) {
                                currentList.clear();
                                currentList = tmpSet.subject;
                                // Header
                                tempResult = new SearchResult();
                                tempResult.search_result_part_type = "subject";
                                tempResult.search_result_adapter_type = 0;
                                results.add(tempResult);
                                for (int i = 0; i < currentList.size(); i++) {
                                    // All Others
                                    tempResult = new SearchResult();
                                    tempResult.search_result_part_type = "subject";
                                    tempResult.search_result_adapter_type = 1;
                                    tempResult.search_result_content = currentList.get(i);
                                    results.add(tempResult);
                                }
                                if (tmpSet.subject.size() == 3) {
                                    // Footer
                                    tempResult = new SearchResult();
                                    tempResult.search_result_part_type = "subject";
                                    tempResult.search_result_adapter_type = 2;
                                    results.add(tempResult);
                                }

                            }
                            // These four rows follow every accepted response, even when all the
                            // sections above are empty: a "more" header, then footer rows for
                            // goods, strategy and user, which never have item rows of their own.
                            tempResult = new SearchResult();
                            tempResult.search_result_part_type = "more";
                            tempResult.search_result_adapter_type = 0;
                            results.add(tempResult);
                            tempResult = new SearchResult();
                            tempResult.search_result_part_type = "goods";
                            tempResult.search_result_adapter_type = 2;
                            results.add(tempResult);
                            tempResult = new SearchResult();
                            tempResult.search_result_part_type = "strategy";
                            tempResult.search_result_adapter_type = 2;
                            results.add(tempResult);
                            tempResult = new SearchResult();
                            tempResult.search_result_part_type = "user";
                            tempResult.search_result_adapter_type = 2;
                            results.add(tempResult);
                        }
                    } catch (JsonParseException e) {
                        // Only Gson parse errors are caught here; execution then goes on to
                        // rebuild the list from whatever results already held.
                        e.printStackTrace();
                    }
                    // A fresh adapter is installed on each load instead of notifying the old one.
                    // An accepted response always adds at least the four trailing rows, so this
                    // check skips only while no response has ever been accepted.
                    if (results != null && results.size() > 0) {
                        resultAdapter = new ResultAdapter(SearchResultSumActivity.this);
                        resultList.setAdapter(resultAdapter);
                    }

                    // Dismissal is scheduled at least 500 ms after the request began, later than
                    // the 100 ms show, so even a fast response cannot dismiss the popup before it
                    // appears.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.dismissPopup(loadingPopup);
                        }
                    }, 500);
                }
            }

            @Override
            public void onReqFailed(Object errMsg) {
                handleFailure((String) errMsg);
            }

            @Override
            public void onReqSuccess(Object result) {
                handleSuccess((String) result);
            }

        }));
    }

    /**
     * Stores the color and repaints the color control. The exact string "#FFFFFF" shows the
     * palette icon with no text, any other value becomes a rounded swatch using the normal_corner
     * radius, and null shows the palette icon with the filter label.
     */
    void setColorBackground(String color) {
        selectedColor = color;
        if (color != null) {
            // The comparison is case sensitive, so "#ffffff" takes the swatch path;
            // Color.parseColor throws IllegalArgumentException for a string it can't read.
            if (color.equals("#FFFFFF")) {
                colorPreview.setText("");
                colorPreview.setBackground(getDrawable(R.drawable.ic_palette_white_24dp));
            } else {
                GradientDrawable shape = ImageUtils.createRoundedBackground(Color.parseColor(color), getResources()
                        .getDimension(R.dimen.normal_corner));
                colorPreview.setBackground(shape);
                colorPreview.setText("");
            }
        } else {
            colorPreview.setText(R.string.more_filter_color);
            colorPreview.setBackground(getDrawable(R.drawable.ic_palette_white_24dp));
        }
    }

    /**
     * Replaces the style list's data with the items of the keyword's MatchStyle. When AppConfig
     * has none for the keyword, the adapter keeps whatever it showed before.
     */
    void updateMatchStyle() {
        MatchStyle style = AppConfig.getInstance().matchStyleByKeyword(keyword);
        if (style != null) {
            styleAdapter.setData(style.items);
        }
    }

    /**
     * setContentView must come before initViews, which looks up every view in that layout; the
     * keyword comes from the launching intent's "KEY" extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result_sum);
        Intent i = getIntent();
        keyword = i.getStringExtra("KEY");
        initViews();
    }

    /**
     * The search button hides the keyboard and closes this screen rather than searching. The color
     * control builds its picker once, reuses it on later taps, and each pick repaints the control
     * through setColorBackground and closes the picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_button:
                CommonUtils.hideKeyboard(this, v);
                finish();
                break;
            case R.id.more_filter_color:
                if (colorPickerPopup == null) {
                    View view = getLayoutInflater().inflate(R.layout.classify_color_picker_view, null, false);
                    colorPickerPopup = new ColorPickerPopupWindow(this, view);
                    colorPickerPopup.setAlertActionListener(new ColorPickerPopupWindow.ColorPickerListener() {
                        @Override
                        public void onPickColor(String color) {
                            setColorBackground(color);
                            colorPickerPopup.dismiss();
                        }
                    });
                }
                // setAlpha(this, 0.4f) runs before every show, and the picker then opens at the
                // bottom of the more_filter_header view.
                colorPickerPopup.setAlpha(this, 0.4f);
                colorPickerPopup.showAtLocation((View) findViewById(R.id.more_filter_header), Gravity.BOTTOM, 0, 0);
            default:
                break;
        }
    }

    /**
     * Looks the tapped row up by id, which equals its position because getItemId returns the
     * position; ids outside results are ignored. The row's part type and adapter type choose the
     * action: type 1 opens that item, type 2 opens the category's full list, and header rows do
     * nothing because no branch handles type 0.
     */
    @Override
    public void onItemClick(AdapterView<?> view, View v, int position, long id) {
        int index = (int) id;
        if (results != null && index > -1 && index < results.size()) {
            SearchResult thisResult = (SearchResult) results.get(index);

            String searchType = ((SearchResult) results.get(index)).search_result_part_type;
            int searchReturn = ((SearchResult) results.get(index)).search_result_adapter_type;
            // Header and footer rows carry no content, so selectedItem becomes null for them; only
            // the type 1 branches below read its fields.
            selectedItem = (SearchItem) thisResult.search_result_content;
            switch (searchType) {
                case "cookbook":
                    if (searchReturn == 1) {
                        // A cookbook opens when view_lock is "0" or the user is a VIP; otherwise
                        // the unlock dialog opens, told whether the user's discount is above zero.
                        // For example, view_lock "1" for a non-VIP with discount 0 shows the
                        // dialog with isDiscount false.
                        if (selectedItem.view_lock.equals("0") || (User.getCurrentUser().getIs_vip() == 1)) {
                            Intent i = new Intent(this, DFTrendListActivity.class);
                            // The detail screen gets a TrendCookbook assembled from the search
                            // item: name goes to cn, name_en to en, and view_lock to lock.
                            TrendCookbook cookbook = new TrendCookbook();
                            cookbook.cookbook_id = selectedItem.cookbook_id;
                            cookbook.cover = selectedItem.cover;
                            cookbook.cn = selectedItem.name;
                            cookbook.en = selectedItem.name_en;
                            cookbook.lock = selectedItem.view_lock;
                            i.putExtra("COOKBOOK", cookbook);
                            i.putExtra("title", selectedItem.name);
                            this.startActivity(i);
                        } else {
                            boolean isDiscount = User.getCurrentUser().getDiscount() > 0;
                            UnlockDialogFragment unlockDialogFragment = UnlockDialogFragment.newInstance(isDiscount);
                            unlockDialogFragment.show(getSupportFragmentManager(), "unlock");
                        }
                    } else if (searchReturn == 2) {
                        openSearchAllList(6);
                    }
                    break;
                case "trend":
                    if (searchReturn == 1) {
                        // Trends follow the same lock rule as cookbooks and pass only trend_id and
                        // season to the detail screen.
                        if (selectedItem.view_lock.equals("0") || (User.getCurrentUser().getIs_vip() == 1)) {
                            Intent i = new Intent(this, TrendInfoActivity.class);
                            i.putExtra("trend_id", selectedItem.trend_id);
                            i.putExtra("season", selectedItem.season);
                            startActivity(i);
                        } else {
                            boolean isDiscount = User.getCurrentUser().getDiscount() > 0;
                            UnlockDialogFragment unlockDialogFragment = UnlockDialogFragment.newInstance(isDiscount);
                            unlockDialogFragment.show(getSupportFragmentManager(), "unlock");
                        }
                    } else if (searchReturn == 2) {
                        openSearchAllList(3);
                    }
                    break;
                case "lookbook":
                    // Lookbooks have no lock check and open by lookbook_id alone.
                    if (searchReturn == 1) {
                        Intent iLookbook = new Intent(this, LookbookItemsActivity.class);
                        iLookbook.putExtra("lookbook_id", selectedItem.lookbook_id);
                        this.startActivity(iLookbook);
                    } else if (searchReturn == 2) {
                        openSearchAllList(2);
                    }
                    break;
                case "subject":
                    if (searchReturn == 1) {
                        // A Subject is assembled from the item's cover, weekly_title and weekly_id
                        // and passed under the "week" extra.
                        Subject item = new Subject();
                        item.cover = selectedItem.cover;
                        item.title = selectedItem.weekly_title;
                        item.weekly_id = selectedItem.weekly_id;
                        // 本周精选
                        Intent intent = new Intent(this, LookbookListWeeklyActivity.class);
                        intent.putExtra("week", item);
                        startActivity(intent);
                    } else if (searchReturn == 2) {
                        openSearchAllList(8);
                    }
                    break;
                case "photo":
                    if (searchReturn == 1) {
                        // This makes the activity the PhotoChangeListener in GlobalData before the
                        // grid opens. getImages and updateFavorite below then work on
                        // selectedItem, the photo just tapped.
                        GlobalData.mBigPhotoData = this;
                        Intent iImage = new Intent(this, ImageGridActivity.class);
                        iImage.putExtra("lookbook_id", selectedItem.lookbook_id);
                        iImage.putExtra("photo_id", selectedItem.photo_id);
                        this.startActivity(iImage);
                    } else if (searchReturn == 2) {
                        // The photo footer opens the photo search with the keyword itself, unlike
                        // other footers, which go through openSearchAllList.
                        Intent i = new Intent(this, SearchAllPhotoActivity.class);
                        i.putExtra("keyword", keyword);
                        this.startActivity(i);
                    }
                    break;
                case "brand":
                    if (searchReturn == 1) {
                        // Brands and styles both open RetrieveActivity: a brand is passed as a
                        // Brand under "brand", a style as a Sub under "category".
                        Intent i = new Intent(this, RetrieveActivity.class);
                        Brand bImg = new Brand();
                        bImg.brand_id = selectedItem.brand_id;
                        bImg.name = selectedItem.name;
                        bImg.name_en = selectedItem.name_en;
                        bImg.szpy = selectedItem.szpy;
                        i.putExtra("brand", bImg);
                        startActivity(i);
                    } else if (searchReturn == 2) {
                        openSearchAllList(4);
                    }
                    break;
                case "style":
                    if (searchReturn == 1) {
                        Intent i = new Intent(this, RetrieveActivity.class);
                        Sub styleItem = new Sub();
                        styleItem.name = selectedItem.name;
                        styleItem.name_en = selectedItem.name_en;
                        styleItem.style_id = selectedItem.style_id;
                        i.putExtra("category", styleItem);
                        startActivity(i);
                    } else if (searchReturn == 2) {
                        openSearchAllList(7);
                    }
                    break;
                case "strategy":
                    // The strategy, user and goods sections only ever hold footer rows, so only
                    // adapter type 2 is handled for them.
                    if (searchReturn == 2) {
                        openSearchAllList(11);
                    }
                    break;
                case "user":
                    if (searchReturn == 2) {
                        openSearchAllList(5);
                    }
                    break;
                case "goods":
                    if (searchReturn == 2) {
                        openSearchAllList(9);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Required by AbsListView.OnScrollListener; only the scroll state change below needs work.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Hides the keyboard as soon as the user starts dragging the list, so it does not cover
        // the results.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            CommonUtils.hideKeyboard(this, view);
        }
    }

    /**
     * Login, logout and session restart only redraw the list, because getView recomputes each lock
     * icon from the current user's VIP flag. A VIP update redraws the same way and then opens the
     * thank-you screen with thank_type 2, forwarding is_vip (0 when absent) and expired_in.
     */
    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        // The check is needed because a switch on a null String throws NullPointerException.
        if (action == null)
            return;

        switch (action) {
            case "cn.cysavik.user.RESTART_SESSION":
            case "cn.cysavik.user.LOGOUT":
            case "cn.cysavik.user.LOGIN":
                if (resultAdapter != null) {
                    resultAdapter.notifyDataSetChanged();
                }
                break;
            case "cn.cysavik.user.VIP_UPDATE":

                int isVIP = intent.getIntExtra("is_vip", 0);
                String expiredIn = intent.getStringExtra("expired_in");
                if (resultAdapter != null) {
                    resultAdapter.notifyDataSetChanged();
                }
                Intent iThanks = new Intent(this, ThankYouActivity.class);
                iThanks.putExtra("thank_type", 2);
                iThanks.putExtra("is_vip", isVIP);
                iThanks.putExtra("expired_in", expiredIn);
                startActivity(iThanks);
                break;
        }

    }

    /**
     * Copies the new favorite values into selectedItem and ignores pos, since getImages offers
     * only one image. selectedItem is the same object held by its row in results, so that row's
     * content carries the new values too.
     */
    @Override
    public void updateFavorite(int pos, String fav, String fs) {
        if (selectedItem != null) {
            selectedItem.fav = fav;
            selectedItem.fs = fs;
        }
    }

    /**
     * Returns a list with at most one GridImage built from the last tapped item, or an empty list
     * when nothing is selected. The fullview URL becomes the image's photo, type is fixed at "0",
     * and a missing fs becomes "0".
     */
    @Override
    public List getImages() {
        GridImage image;
        List list = new ArrayList();
        if (selectedItem != null) {
            image = new GridImage();
            image.lookbook_id = selectedItem.lookbook_id;
            image.photo_id = selectedItem.photo_id;
            image.photo = selectedItem.fullview;
            image.download = selectedItem.download;
            image.width = selectedItem.width;
            image.height = selectedItem.height;
            image.pdesc = selectedItem.pdesc;
            image.link = selectedItem.link;
            image.type = "0";
            image.fav = selectedItem.fav;
            image.fs = selectedItem.fs != null ? selectedItem.fs : "0";
            list.add(image);
        }
        return list;
    }

    /**
     * Draws results with three row layouts chosen by each row's adapter type: a section title, an
     * item with image and styled text, or a "more" footer. It reads the activity's results field
     * directly rather than holding a copy.
     */
    private class ResultAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public ResultAdapter(Context c) {
            this.context = c;
            inflater = LayoutInflater.from(c);
        }

        public int getCount() {
            if (results != null)
                return results.size();
            else
                return 0;
        }

        public Object getItem(int position) {
            return results.get(position);
        }

        /**
         * Returning the position makes the id that onItemClick receives equal the row's index in
         * results.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Three matches the adapter types 0, 1 and 2 that handleSuccess assigns; ListView requires
         * every value from getItemViewType to be below this count.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // A row's stored adapter type is its view type, so ListView hands getView only
            // recycled views built for that same type, and the tag casts below match.
            if (results != null && results.size() > 0) {
                SearchResult item = (SearchResult) getItem(position);
                return item.search_result_adapter_type;
            } else {
                return 0;
            }
        }

        /**
         * Uses the view-holder pattern: a new view stores its holder as a tag, and a recycled
         * view's tag is cast back by type. Recycled item views keep sizes, margins and visibility
         * from their previous section, so every item case sets the description, lock and video
         * visibility again, and all but style reset the image size.
         */
        public View getView(int position, View convertView, ViewGroup group) {

            int type = getItemViewType(position);
            HeaderHolder headerHolder = null;
            ContentHolder contentHolder = null;
            FooterHolder footerHolder = null;
            View view = convertView;
            if (convertView == null) {
                if (type == 0) {
                    view = inflater.inflate(R.layout.search_result_item_header, group, false);
                    headerHolder = new HeaderHolder(view);
                    view.setTag(headerHolder);
                } else if (type == 1) {
                    view = inflater.inflate(R.layout.search_result_item_content, group, false);
                    contentHolder = new ContentHolder(view);
                    view.setTag(contentHolder);
                } else if (type == 2) {
                    view = inflater.inflate(R.layout.search_result_item_footer, group, false);
                    footerHolder = new FooterHolder(view);
                    view.setTag(footerHolder);
                }
            } else {
                if (type == 0) {
                    headerHolder = (HeaderHolder) view.getTag();
                } else if (type == 1) {
                    contentHolder = (ContentHolder) view.getTag();
                } else if (type == 2) {
                    footerHolder = (FooterHolder) view.getTag();
                }
            }
            SearchItem item;
            String searchType = ((SearchResult) results.get(position)).search_result_part_type;
            switch (type) {
                case 0:
                    headerHolder.partName.setText(getTypeLabel(searchType));
                    break;
                case 1:
                    int dark_grey = ContextCompat.getColor(context, R.color.dark_grey_text);
                    int light_grey = ContextCompat.getColor(context, R.color.light_grey_text);

                    item = (SearchItem) ((SearchResult) results.get(position)).search_result_content;
                    // Reset to visible for every item row because the style case hides it and the
                    // view may return for another section.
                    contentHolder.textLayout.setVisibility(View.VISIBLE);
                    String title = "";
                    switch (searchType) {

                        case "brand":
                            // Brand images are 93 dp square, with a 16 dp right margin on the text
                            // block.
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentHolder.imageView.getLayoutParams();
                            params.width = DensityUtils.dip2px(context, 93);
                            params.height = DensityUtils.dip2px(context, 93);

                            LinearLayout.LayoutParams dParams = (LinearLayout.LayoutParams) contentHolder.textLayout.getLayoutParams();
                            dParams.setMargins(0, 0, DensityUtils.dip2px(context, 16), 0);
                            StyledTextBuilder bNameSpan = new StyledTextBuilder();
                            // The brand text stacks up to three lines: the name in dark grey, then
                            // the English name and location in light grey; empty parts are
                            // skipped.
                            if (item.name != null && item.name.length() > 0)
                                bNameSpan.appendWithSpan(item.name, new ForegroundColorSpan(dark_grey));
                            if (item.name_en != null && item.name_en.length() > 0)
                                bNameSpan.appendWithSpan("\n" + item.name_en, new ForegroundColorSpan(light_grey));
                            // The county comes first, and the city follows after a comma only when
                            // a county exists: county "A" and city "B" give "A,B", while a city
                            // alone is not shown.
                            String location = "";
                            if (item.county != null && item.county.length() > 0) {
                                location += item.county;
                                if (item.city != null && item.city.length() > 0) {
                                    location += "," + item.city;
                                }
                                bNameSpan.appendWithSpan("\n" + location, new ForegroundColorSpan(light_grey));
                            }
                            contentHolder.nameView.setText(bNameSpan);
                            contentHolder.descView.setVisibility(View.GONE);
                            contentHolder.lockView.setVisibility(View.GONE);
                            contentHolder.videoView.setVisibility(View.GONE);
                            // Brand covers load with options built around default_brand_thumb;
                            // without a cover that drawable is set directly. The URL is also
                            // stored as the image view's tag.
                            if (!TextUtils.isEmpty(item.cover)) {
                                try {
                                    ImageLoader.getInstance().displayImage(item.cover, contentHolder.imageView, ImageOptions.createOptions(R.drawable.default_brand_thumb, 0, 0));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                contentHolder.imageView.setTag(item.cover);
                            } else {
                                contentHolder.imageView.setImageResource(R.drawable.default_brand_thumb);
                            }
                            break;
                        case "style":
                            // Style rows hide the text block and zero its margins, but the names
                            // still go to nameView; the image size is not reset here.
                            LinearLayout.LayoutParams sParams = (LinearLayout.LayoutParams) contentHolder.textLayout.getLayoutParams();
                            sParams.setMargins(0, 0, 0, 0);
                            contentHolder.textLayout.setVisibility(View.GONE);
                            StyledTextBuilder sNameSpan = new StyledTextBuilder();
                            sNameSpan.appendWithSpan(item.name, new ForegroundColorSpan(dark_grey));
                            sNameSpan.append("\n");
                            sNameSpan.appendWithSpan(item.name_en, new ForegroundColorSpan(light_grey));
                            contentHolder.nameView.setText(sNameSpan);
                            contentHolder.descView.setVisibility(View.GONE);
                            contentHolder.lockView.setVisibility(View.GONE);
                            contentHolder.videoView.setVisibility(View.GONE);
                            break;
                        case "cookbook":
                            // Cookbook covers are 93 by 139 dp; a missing cover clears the image
                            // with resource 0.
                            RelativeLayout.LayoutParams cBParams = (RelativeLayout.LayoutParams) contentHolder.imageView.getLayoutParams();
                            cBParams.width = DensityUtils.dip2px(context, 93);
                            cBParams.height = DensityUtils.dip2px(context, 139);
                            LinearLayout.LayoutParams cParams = (LinearLayout.LayoutParams) contentHolder.textLayout.getLayoutParams();
                            cParams.setMargins(0, 0, DensityUtils.dip2px(context, 16), 0);

                            if (!TextUtils.isEmpty(item.cover)) {
                                ImageLoader.getInstance().displayImage(item.cover, contentHolder.imageView);
                                contentHolder.imageView.setTag(item.cover);
                            } else {
                                contentHolder.imageView.setImageResource(0);
                            }
                            // The lock icon is visible only for a locked item and a non-VIP user.
                            // INVISIBLE rather than GONE keeps its space in the layout either way.
                            if (item.view_lock.equals("1")) {
                                if(User.getCurrentUser().getIs_vip()==1)
                                    contentHolder.lockView.setVisibility(View.INVISIBLE);
                                else
                                    contentHolder.lockView.setVisibility(View.VISIBLE);
                            } else {
                                contentHolder.lockView.setVisibility(View.INVISIBLE);
                            }
                            StyledTextBuilder cNameSpan = new StyledTextBuilder();
                            cNameSpan.appendWithSpan(item.name, new ForegroundColorSpan(dark_grey));
                            cNameSpan.append("\n");
                            cNameSpan.appendWithSpan(item.name_en, new ForegroundColorSpan(light_grey));
                            contentHolder.nameView.setText(cNameSpan);
                            contentHolder.descView.setVisibility(View.GONE);
                            contentHolder.videoView.setVisibility(View.GONE);
                            break;
                        case "lookbook":
                            RelativeLayout.LayoutParams lookbookParams = (RelativeLayout.LayoutParams) contentHolder.imageView.getLayoutParams();
                            lookbookParams.width = DensityUtils.dip2px(context, 93);
                            lookbookParams.height = DensityUtils.dip2px(context, 139);
                            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) contentHolder.textLayout.getLayoutParams();
                            lParams.setMargins(0, 0, DensityUtils.dip2px(context, 16), 0);
                            StyledTextBuilder lookbookBuilder = new StyledTextBuilder();
                            // Lookbook text is the title alone, at 14 sp in dark grey, and
                            // descView stays hidden.
                            if (item.title != null && item.title.length() > 0)
                                lookbookBuilder.appendWithSpans(item.title, new ForegroundColorSpan(dark_grey), new AbsoluteSizeSpan(DensityUtils.sp2px(context, 14)));
                            contentHolder.nameView.setText(lookbookBuilder);
                            if (!TextUtils.isEmpty(item.cover)) {
                                try {
                                    ImageLoader.getInstance().displayImage(item.cover, contentHolder.imageView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                contentHolder.imageView.setTag(item.cover);
                            } else {
                                contentHolder.imageView.setImageResource(0);
                            }
                            contentHolder.lockView.setVisibility(View.GONE);
                            // The video icon shows when the sum of vcnt and video, both parsed as
                            // integers, is above zero: vcnt "0" and video "1" give 1, so the icon
                            // shows.
                            if (Integer.parseInt(item.vcnt) + Integer.parseInt(item.video) > 0) {
                                contentHolder.descView.setVisibility(View.GONE);
                                contentHolder.videoView.setVisibility(View.VISIBLE);
                            } else {
                                contentHolder.descView.setVisibility(View.GONE);
                                contentHolder.videoView.setVisibility(View.GONE);
                            }
                            break;
                        case "photo":
                            // Photo images are 93 dp wide, and the height follows the photo's
                            // aspect ratio when a width is known; a missing, empty or "0" width
                            // falls back to 139 dp.
                            RelativeLayout.LayoutParams photoParams = (RelativeLayout.LayoutParams) contentHolder.imageView.getLayoutParams();
                            photoParams.width = DensityUtils.dip2px(context, 93);
                            if (item.width == null || StringUtils.isEmpty(item.width) || item.width.equals("0")) {
                                photoParams.height = DensityUtils.dip2px(context, 139);
                            } else {
                                // Multiplying before dividing keeps integer precision. Where 93 dp
                                // converts to 279 px, height "1200" and width "800" give 279 *
                                // 1200 / 800 = 418 px.
                                photoParams.height = DensityUtils.dip2px(context, 93) * Integer.valueOf(item.height) / Integer.valueOf(item.width);
                            }

                            LinearLayout.LayoutParams pParams = (LinearLayout.LayoutParams) contentHolder.textLayout.getLayoutParams();
                            pParams.setMargins(0, 0, DensityUtils.dip2px(context, 16), 0);

                            StyledTextBuilder photoBuilder = new StyledTextBuilder();
                            // The photo's name line is the brand at 14 sp, with the English brand
                            // below it in light grey.
                            if (item.brand != null && item.brand.length() > 0)
                                photoBuilder.appendWithSpans(item.brand, new ForegroundColorSpan(dark_grey), new AbsoluteSizeSpan(DensityUtils.sp2px(context, 14)));
                            if (item.brand_en != null && item.brand_en.length() > 0)
                                photoBuilder.appendWithSpan("\n" + item.brand_en, new ForegroundColorSpan(light_grey));
                            contentHolder.nameView.setText(photoBuilder);
                            photoBuilder = new StyledTextBuilder();
                            // The description shows only when present, and the compound drawables
                            // are cleared so only its text appears.
                            if (item.photo_desc != null && item.photo_desc.length() > 0) {
                                contentHolder.descView.setVisibility(View.VISIBLE);
                                contentHolder.descView.setCompoundDrawables(null, null, null, null);
                                photoBuilder.appendWithSpan(item.photo_desc, new ForegroundColorSpan(light_grey));
                                contentHolder.descView.setText(photoBuilder);
                            } else {
                                contentHolder.descView.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(item.photo)) {
                                try {
                                    ImageLoader.getInstance().displayImage(item.photo, contentHolder.imageView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                contentHolder.imageView.setTag(item.photo);
                            } else {
                                contentHolder.imageView.setImageResource(0);
                            }
                            contentHolder.videoView.setVisibility(View.GONE);
                            contentHolder.lockView.setVisibility(View.GONE);
                            break;
                        case "subject":
                            // Subject images are 93 by 47 dp, and the text is the weekly title
                            // over the style.
                            RelativeLayout.LayoutParams subjectParams = (RelativeLayout.LayoutParams) contentHolder.imageView.getLayoutParams();
                            subjectParams.width = DensityUtils.dip2px(context, 93);
                            subjectParams.height = DensityUtils.dip2px(context, 47);
                            LinearLayout.LayoutParams sbParams = (LinearLayout.LayoutParams) contentHolder.textLayout.getLayoutParams();
                            sbParams.setMargins(0, 0, DensityUtils.dip2px(context, 16), 0);
                            StyledTextBuilder subjectBuilder = new StyledTextBuilder();

                            subjectBuilder.appendWithSpan(item.weekly_title, new ForegroundColorSpan(dark_grey));
                            subjectBuilder.append("\n");
                            subjectBuilder.appendWithSpan(item.style, new ForegroundColorSpan(light_grey));
                            contentHolder.nameView.setText(subjectBuilder);
                            contentHolder.descView.setVisibility(View.GONE);
                            contentHolder.lockView.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(item.cover)) {
                                try {
                                    ImageLoader.getInstance().displayImage(item.cover, contentHolder.imageView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                contentHolder.imageView.setTag(item.cover);
                            } else {
                                contentHolder.imageView.setImageResource(0);
                            }
                            contentHolder.videoView.setVisibility(View.GONE);
                            break;
                        case "trend":
                            RelativeLayout.LayoutParams trendParams = (RelativeLayout.LayoutParams) contentHolder.imageView.getLayoutParams();
                            trendParams.width = DensityUtils.dip2px(context, 93);
                            trendParams.height = DensityUtils.dip2px(context, 93);
                            LinearLayout.LayoutParams tParams = (LinearLayout.LayoutParams) contentHolder.textLayout.getLayoutParams();
                            tParams.setMargins(0, 0, DensityUtils.dip2px(context, 16), 0);
                            StyledTextBuilder trendBuilder = new StyledTextBuilder();
                            String time = item.season;
                            String book = "";
                            // content has the form "#title#text"
                            if (item.content != null && item.content.length() > 0) {

                                // indexOf starting at 1 skips the leading '#' and finds the one
                                // that closes the title. For "#Spring#Soft colors" it returns 7,
                                // giving title "Spring" and book "Soft colors".
                                int index = item.content.indexOf("#", 1);
                                title = item.content.substring(1, index);
                                book = item.content.substring(index + 1);
                            }
                            // The title at 14 sp and the season at 12 sp are each added only when
                            // present.
                            if (title.length() > 0) {
                                trendBuilder.appendWithSpans(title, new ForegroundColorSpan(dark_grey), new AbsoluteSizeSpan(DensityUtils.sp2px(context, 14)));
                            }
                            if (time != null && time.length() > 0)

                                trendBuilder.appendWithSpans("\n" + item.season, new ForegroundColorSpan(light_grey), new AbsoluteSizeSpan(DensityUtils.sp2px(context, 12)));
                            contentHolder.nameView.setText(trendBuilder);

                            // The text after the title becomes the description, capped at two
                            // lines.
                            if (book != null && book.length() > 0) {
                                contentHolder.descView.setVisibility(View.VISIBLE);
                                contentHolder.descView.setMaxLines(2);
                                StyledTextBuilder bookBuilder = new StyledTextBuilder();

                                bookBuilder.appendWithSpan(book, new ForegroundColorSpan(light_grey));
                                contentHolder.descView.setText(bookBuilder);
                            } else {
                                contentHolder.descView.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(item.cover)) {
                                ImageLoader.getInstance().displayImage(item.cover, contentHolder.imageView);
                                contentHolder.imageView.setTag(item.cover);
                            } else {
                                contentHolder.imageView.setImageResource(0);
                            }
                            if (item.view_lock.equals("1")) {
                                if(User.getCurrentUser().getIs_vip()==1)
                                    contentHolder.lockView.setVisibility(View.INVISIBLE);
                                else
                                    contentHolder.lockView.setVisibility(View.VISIBLE);
                            } else {
                                contentHolder.lockView.setVisibility(View.INVISIBLE);
                            }
                            // Only the exact string "1" in video shows the video icon for a trend.
                            if (item.video.equals("1")) {
                                contentHolder.videoView.setVisibility(View.VISIBLE);
                            } else {
                                contentHolder.videoView.setVisibility(View.GONE);
                            }
                            break;
                    }
                    break;
                case 2:
                    // Footers for user, goods and strategy use R.string.more plus the label at 14
                    // sp in dark grey; every other section's footer uses R.string.see_more plus
                    // the label at 12 sp in the more_text color.
                    switch (searchType) {
                        case "user":
                        case "goods":
                        case "strategy":
                            StyledTextBuilder span = new StyledTextBuilder();
                            String more = getResources().getString(R.string.more);
                            span.appendWithSpans(more + getTypeLabel(searchType), new AbsoluteSizeSpan(DensityUtils.sp2px(context, 14)), new ForegroundColorSpan(ContextCompat.getColor(context, R.color.dark_grey_text)));
                            footerHolder.moreText.setText(span);
                            break;
                        default:
                            StyledTextBuilder spanElse = new StyledTextBuilder();
                            String moreElse = getResources().getString(R.string.see_more);
                            spanElse.appendWithSpans(moreElse + getTypeLabel(searchType), new AbsoluteSizeSpan(DensityUtils.sp2px(context, 12)), new ForegroundColorSpan(ContextCompat.getColor(context, R.color.more_text)));
                            footerHolder.moreText.setText(spanElse);
                            break;
                    }

                    break;
            }
            return view;
        }

        /**
         * Keeps the header's title view, so a recycled header does not search its layout again.
         */
        class HeaderHolder {
            private TextView partName;

            HeaderHolder(View v) {
                partName = (TextView) v.findViewById(R.id.search_result_part_name);
            }
        }

        /**
         * Caches the item layout's child views once per inflated view; getView then changes their
         * layout params and visibility for each section.
         */
        class ContentHolder {
            private ImageView imageView;
            private TextView nameView;
            private TextView descView;
            private TextView typeView;
            private ImageView lockView;
            private RelativeLayout textLayout;
            private ImageView videoView;

            public ContentHolder(View v) {
                imageView = (ImageView) v.findViewById(R.id.search_result_img);
                nameView = (TextView) v.findViewById(R.id.search_result_name);
                descView = (TextView) v.findViewById(R.id.search_result_desc);
                typeView = (TextView) v.findViewById(R.id.search_result_type);
                lockView = (ImageView) v.findViewById(R.id.search_result_lock);
                textLayout = (RelativeLayout) v.findViewById(R.id.search_result_text_layout);
                videoView = (ImageView) v.findViewById(R.id.search_result_video);
            }
        }

        class FooterHolder {
            private TextView moreText;

            FooterHolder(View v) {
                moreText = (TextView) v.findViewById(R.id.search_result_more);
            }
        }
    }

    /**
     * Unregisters the receiver registered in initViews, so the local broadcast manager stops
     * holding a reference to this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(sessionReceiver);
    }
}
