/*
 * Runs a search entry screen: a keyword field, recommended keywords shown in three tabbed grids
 * (region, color, detail), and a list of up to ten past searches below them. During setup it posts
 * an empty form to the search-tags endpoint, and the response text is handed to the handler, which
 * parses it into SearchTags and sizes and fills each grid. A typed keyword, a grid tap or a
 * history tap each record the keyword through CommonUtils, refresh the history list, and open
 * either the result screen or, for color keywords, the photo search screen. The history lives in
 * the static list AppConstants.selectedGoods, which other code can change, and a local broadcast
 * about a saved history also refreshes the list here.
 */
package com.cysavik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.AppConfig;
import com.cysavik.model.SearchTags;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.zalnera.base.view.ScrollGridView;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.adapter.ColorAdapter;
import app.adapter.StringListAdapter;
import app.adapter.TextListAdapter;
import app.calendar.AppConstants;
import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.open.TabEntity;

public class SearchGuideActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnTabSelectListener, DFBroadcastReceiver.ReceiveCallback {

    /**
     * Inflated once in initViews and added as the ListView header, so the tabs and grids scroll
     * with the history rows; most other views below are looked up inside it.
     */
    private LinearLayout headerLayout; //列表头部搜索进行设置
    private ListView listView; //历史记录列表
    private RequestBody httpConfig;
    private Request httpRequest;
    private HorizontalScrollView tabScroll; //分类标签
    private CommonTabLayout tabLayout; //分类指示器
    private ScrollGridView countryGrid, colorGrid, detailGrid; //三个分类下搜索关键字
    /**
     * Index order must match the index checks in showTab: 0 shows the region grid, 1 the color
     * grid and 2 the detail grid.
     */
    private String[] tabTitles = new String[]{"地区", "颜色", "细节"};
    private ArrayList tabEntries = new ArrayList<TabEntity>(); //标签实体
    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to that
     * thread's looper and handleMessage touches views on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // What value 1 is the only one handled, and it is set by handleSuccess in setDatas
                // with the raw response string as obj.
                case 1:
                    try {
                        Type getType = new TypeToken<SearchTags>() {
                        }.getType();
                        searchTags = new Gson().fromJson(msg.obj.toString(), getType);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if (searchTags != null) {
                        if (searchTags.country != null) {
                            countryAdapter = new StringListAdapter(searchTags.country, SearchGuideActivity.this);
                            // Column count is the tag count divided by 4, rounded up, which keeps
                            // at most four rows; 10 tags give 10 / 4 = 2 with remainder 2, so 3
                            // columns.
                            int col = searchTags.country.size() / 4;
                            if (searchTags.country.size() % 4 > 0) {
                                col++;
                            }
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                            float density = displayMetrics.density;
                            // Width is 104 dp per column converted to pixels; 3 columns at density
                            // 2.0 give 104 * 3 * 2.0 = 624 px, and an empty list gives a width of
                            // 0.
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (104 * col * density), RelativeLayout.LayoutParams.MATCH_PARENT);
                            countryGrid.setLayoutParams(lp);
                            countryGrid.setNumColumns(col);
                            countryGrid.setAdapter(countryAdapter);
                        }
                        if (searchTags.color != null) {
                            colorAdapter = new ColorAdapter(searchTags.color, SearchGuideActivity.this);
                            // Same rounding-up rule as the region grid, applied to the color list.
                            int col = searchTags.color.size() / 4;
                            if (searchTags.color.size() % 4 > 0) {
                                col++;
                            }
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                            float density = displayMetrics.density;
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (104 * col * density), RelativeLayout.LayoutParams.MATCH_PARENT);
                            colorGrid.setLayoutParams(lp);
                            colorGrid.setNumColumns(col);
                            colorGrid.setAdapter(colorAdapter);
                        }
                        if (searchTags.detail != null) {
                            detailAdapter = new TextListAdapter(searchTags.detail, SearchGuideActivity.this);
                            // Same rounding-up rule as the region grid, applied to the detail
                            // list.
                            int col = searchTags.detail.size() / 4;
                            if (searchTags.detail.size() % 4 > 0) {
                                col++;
                            }
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                            float density = displayMetrics.density;
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (104 * col * density), RelativeLayout.LayoutParams.MATCH_PARENT);
                            detailGrid.setLayoutParams(lp);
                            detailGrid.setNumColumns(col);
                            detailGrid.setAdapter(detailAdapter);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Filled only by the handler; onItemClick reads it by grid position, so grid taps rely on the
     * response having arrived first.
     */
    private SearchTags searchTags; //返回的推荐词
    /**
     * Recreated for each successful response instead of reusing one instance.
     */
    private Message message;
    private StringListAdapter countryAdapter; //国家
    private ColorAdapter colorAdapter; //颜色
    private TextListAdapter detailAdapter; //细节
    private RelativeLayout categoryEntry, moreEntry;
    private HistoryAdapter historyAdapter;
    /**
     * Registered in initViews and unregistered in onDestroy; its callbacks come back to
     * onReceiveBroadcast.
     */
    private DFBroadcastReceiver receiver;
    private LocalBroadcastManager localBroadcastManager;
    private Button backButton;
    private EditText searchInput;
    private TextView emptyView;//清空

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        // Empty or null actions are ignored before the switch, which cannot take a null string.
        if (StringUtils.isEmpty(action)) {
            return;
        }
        switch (action) {
            //保存了搜索历史
            case "cn.cysavik_ACTION_SEARCH_HISTORY_SAVE":
                // Redraws the history rows and shows or hides the clear view after another screen
                // has saved a search.
                updateHistoryVisibility();
                historyAdapter.notifyDataSetChanged();
                break;

        }

    }

    /**
     * Hides the soft keyboard on each touch of a grid and returns false so the grid still gets the
     * touch and can report item clicks.
     */
    public class KeyboardHideTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideKeyboard(searchInput);
            return false;
        }

    }

    @Override
    public void initDatas() {
        // Each AppConfig load starts only when the singleton has no data yet; the results are only
        // logged here.
        if (AppConfig.getInstance().colors == null) {
            AppConfig.getInstance().loadAppColors(new AppConfig.RequestResultCall() {
                @Override
                public void completion(boolean isSuccess, String errorMsg) {
                    Log.d("TAG", "completion: " + errorMsg);
                }
            });
        }
        if (AppConfig.getInstance().subs == null) {
            AppConfig.getInstance().loadAppCategories(new AppConfig.RequestResultCall() {
                @Override
                public void completion(boolean isSuccess, String errorMsg) {
                    if (isSuccess) {
                        Log.d("debug", "completion: " + AppConfig.getInstance().subs.size());
                    }
                }
            });
        }
    }

    @Override
    public void initViews() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new DFBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.cysavik_ACTION_SEARCH_HISTORY_SAVE");
        localBroadcastManager.registerReceiver(receiver, filter);

        listView = findViewById(R.id.search_history_lv);
        // Inflated with the ListView as parent but not attached, so it gets ListView layout params
        // and is attached later by addHeaderView.
        headerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.header_search_lv, listView, false);
        tabScroll = headerLayout.findViewById(R.id.search_guide_tab_scroll);
        // One tab entry per title, both numeric arguments zero, so the tab layout gets exactly
        // three tabs.
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntries.add(new TabEntity(tabTitles[i], 0, 0));
        }
        tabLayout = headerLayout.findViewById(R.id.search_tab_layout);
        tabLayout.setTabData(tabEntries);
        tabLayout.setOnTabSelectListener(this);
        backButton = findViewById(R.id.search_guide_back);
        searchInput = findViewById(R.id.search_guide_keyword);
        countryGrid = headerLayout.findViewById(R.id.search_country);
        colorGrid = headerLayout.findViewById(R.id.search_color);
        detailGrid = headerLayout.findViewById(R.id.search_detail);
        emptyView = headerLayout.findViewById(R.id.search_empty);
        // Grids are made non-focusable so they do not take focus from the search field inside the
        // scrolling list.
        countryGrid.setFocusable(false);
        colorGrid.setFocusable(false);
        detailGrid.setFocusable(false);
        categoryEntry = headerLayout.findViewById(R.id.category_entry);
        moreEntry = headerLayout.findViewById(R.id.more_author_entry);
        categoryEntry.setOnClickListener(this);
        moreEntry.setOnClickListener(this);
        // The window resizes when the keyboard opens, so the history list stays reachable above
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Selecting tab 0 and calling showTab(0) keep the indicator and the visible grid in step
        // from the start.
        tabLayout.setCurrentTab(0);
        showTab(0);
        historyAdapter = new HistoryAdapter(this);
        // Added before setAdapter, which older platform versions require for header views.
        listView.addHeaderView(headerLayout);
        // 为ListView 加入adapter
        listView.setAdapter(historyAdapter);
        updateHistoryVisibility();
        // 为ListView的列表项的单击事件绑定事件监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //note. Header will also be taken into consideration in position
                int index = (int) id;
                // With a header present, the ListView wraps the adapter and reports id -1 for the
                // header row, while data rows report their adapter index, so a tap on the header
                // is skipped here.
                if (index > -1) {
                    String selectedKeyword = AppConstants.selectedGoods.get(index);
                    // A keyword holding "#" followed by six word characters, as the color grid
                    // stores, is sent to photo search instead of the text result screen.
                    Pattern p = Pattern.compile("#\\w{6}");
                    Matcher m = p.matcher(selectedKeyword);
                    if (m.find()) {
                        Log.d("debug", "onItemClick: " + selectedKeyword);
                        openPhotoSearch(selectedKeyword);
                    } else {
                        searchInput.setText(selectedKeyword);
                        searchInput.setSelection(selectedKeyword.length());
                        intent = new Intent(SearchGuideActivity.this, SearchResultSumActivity.class);
                        intent.putExtra("KEY", selectedKeyword);
                        startActivity(intent);
                        // Recording comes after starting the result screen; saving then persists
                        // the updated list before the rows are refreshed.
                        CommonUtils.addSearchHistory(selectedKeyword);
                        CommonUtils.saveSearchHistory(SearchGuideActivity.this);
                        updateHistoryVisibility();
                        historyAdapter.notifyDataSetChanged();
                        hideKeyboard(searchInput);
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.category_entry:
                intent = new Intent(this, CommonActivity.class);
                // The integer extra tells CommonActivity which page to open: 2 for the category
                // entry, 3 for the more-authors entry.
                intent.putExtra("TAG", 2);
                startActivity(intent);
                break;
            case R.id.more_author_entry:
                intent = new Intent(this, CommonActivity.class);
                intent.putExtra("TAG", 3);
                startActivity(intent);
                break;
            case R.id.search_guide_back:
                this.finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent(this, SearchResultSumActivity.class);
        Log.d("debug", "onItemClick: " + position);
        switch (parent.getId()) {
            case R.id.search_country:
                searchInput.setText(searchTags.country.get(position));
                searchInput.setSelection(searchInput.getText().length());
                // The keyword is taken back from the field, so the stored history entry equals the
                // text shown.
                CommonUtils.addSearchHistory(searchInput.getText().toString());
                CommonUtils.saveSearchHistory(SearchGuideActivity.this);
                updateHistoryVisibility();
                historyAdapter.notifyDataSetChanged();
                intent.putExtra("KEY", searchTags.country.get(position));
                launchIntent(intent);
                break;
            case R.id.search_color:
                // The stored color string loses its first two characters and gets "#" prepended;
                // an eight-character value becomes "#" plus its last six characters, which the
                // history listener's pattern later recognises.
                searchInput.setText("#" + searchTags.color.get(position).substring(2));
                searchInput.setSelection(searchInput.getText().length());
                CommonUtils.addSearchHistory(searchInput.getText().toString());
                CommonUtils.saveSearchHistory(SearchGuideActivity.this);
                updateHistoryVisibility();
                historyAdapter.notifyDataSetChanged();
                // Color keywords skip the text result screen, so the intent prepared at the top of
                // this method is left unused in this case.
                openPhotoSearch("#" + searchTags.color.get(position).substring(2));
                break;
            case R.id.search_detail:
                searchInput.setText(searchTags.detail.get(position));
                searchInput.setSelection(searchInput.getText().length());
                CommonUtils.addSearchHistory(searchInput.getText().toString());
                CommonUtils.saveSearchHistory(SearchGuideActivity.this);
                updateHistoryVisibility();
                historyAdapter.notifyDataSetChanged();
                intent.putExtra("KEY", searchTags.detail.get(position));
                launchIntent(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void onTabReselect(int position) {

    }

    @Override
    public void onTabSelect(int position) {
        // Reselecting the current tab does nothing, since onTabReselect is empty.
        showTab(position);
    }

    /**
     * Shows exactly one grid for indices 0 to 2 and hides the other two; any other index changes
     * no visibility and only hides the keyboard.
     */
    private void showTab(int index) {
        if (index == 0) {
            countryGrid.setVisibility(View.VISIBLE);
            colorGrid.setVisibility(View.GONE);
            detailGrid.setVisibility(View.GONE);
            // Resets the horizontal scroll so a wide grid starts from its left edge after
            // switching.
            tabScroll.scrollTo(0, 0);
        } else if (index == 1) {
            countryGrid.setVisibility(View.GONE);
            colorGrid.setVisibility(View.VISIBLE);
            detailGrid.setVisibility(View.GONE);
            tabScroll.scrollTo(0, 0);
        } else if (index == 2) {
            countryGrid.setVisibility(View.GONE);
            colorGrid.setVisibility(View.GONE);
            detailGrid.setVisibility(View.VISIBLE);
            tabScroll.scrollTo(0, 0);
        }
        hideKeyboard(searchInput);
    }

    //打开搜索图片界面
    private void openPhotoSearch(String colorString) {
        // A null color starts photo search without the "color" extra.
        Intent intent = new Intent(this, SearchAllPhotoActivity.class);
        if (colorString != null) {
            intent.putExtra("color", colorString);
        }
        startActivity(intent);

    }

    //有搜索历史时才显示
    private void updateHistoryVisibility() {
        // The clear view is INVISIBLE rather than GONE, so the header keeps its height when there
        // is no history.
        if (AppConstants.selectedGoods == null || AppConstants.selectedGoods.size() <= 0) {
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboard(searchInput);
        return super.onTouchEvent(event);
    }

    /**
     * Reads the shared AppConstants.selectedGoods directly instead of keeping a copy, so every
     * change to that list needs notifyDataSetChanged to show.
     */
    private class HistoryAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public HistoryAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Shows at most the first ten entries; 14 stored keywords give a count of 10.
            if (AppConstants.selectedGoods.size() > 10) {
                return 10;
            }
            return AppConstants.selectedGoods.size();
        }

        @Override
        public Object getItem(int i) {
            // No row object is given out; the history click listener uses getItemId instead, which
            // returns the row index.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            // Reuses recycled rows and their cached ViewHolder so findViewById runs only once per
            // inflated row.
            if (view == null) {
                view = inflater.inflate(R.layout.item_search_optimize, null);
                vh = new ViewHolder(view);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            vh.textView.setText(AppConstants.selectedGoods.get(i));
            return view;
        }

        protected class ViewHolder {
            private TextView textView;

            public ViewHolder(View view) {
                this.textView = (TextView) view.findViewById(R.id.history_item);
            }
        }

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_search_guide);
    }

    @Override
    public void setDatas() {
        // Uses searchInput and historyAdapter, so this must run after initViews has assigned them.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // EditorInfo.IME_ACTION_SEARCH is the action set in setDatas, and
                // IME_ACTION_SEND is accepted as well. A hardware Enter key triggers the search too,
                // and returning false leaves the event to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    // Blank input shows a toast and starts no search.
                    if (!StringUtils.isEmpty(searchInput.getText().toString())) {
                        String keyWord = searchInput.getText().toString();
                        searchInput.setSelection(keyWord.length());
                        intent = new Intent(SearchGuideActivity.this, SearchResultSumActivity.class);
                        intent.putExtra("KEY", keyWord);
                        startActivity(intent);
                        CommonUtils.addSearchHistory(keyWord);
                        CommonUtils.saveSearchHistory(SearchGuideActivity.this);
                        updateHistoryVisibility();
                        historyAdapter.notifyDataSetChanged();
                        hideKeyboard(searchInput);
                    } else {
                        ToastUtils.show(SearchGuideActivity.this, "搜索关键字不能为空！");
                    }


                }
                return false;
            }
        });
        // The request body is an empty form, so the endpoint receives a POST with no fields.
        CommonUtils.loadSearchHint(searchInput);
        httpConfig =
                new FormBody.Builder().build();
        httpRequest = new Request.Builder()
                .url(ApiUrls.buildV5Url("search_tags"))
                .post(httpConfig)
                .build();
        // Results are wrapped in MainThreadCallback; the success text is still passed through the
        // handler, which does the parsing and grid setup.
        RequestHelper.enqueueRequest(httpRequest, new MainThreadCallback(new ResultCallback() {
            // Failures are ignored, leaving the grids empty.
            public void handleFailed(String errorMsg) {

            }

            public void handleSuccess(String result) {
                // Empty responses send no message, so the grids stay as they were.
                if (!StringUtils.isEmpty(result)) {
                    message = new Message();
                    message.what = 1;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onReqFailed(Object result) {
                handleFailed((String) result);
            }

            @Override
            public void onReqSuccess(Object result) {
                handleSuccess((String) result);
            }

        }));
    }

    @Override
    public void setListener() {
        // All three grids share this activity's onItemClick and get the keyboard-hiding touch
        // listener.
        countryGrid.setOnItemClickListener(this);
        detailGrid.setOnItemClickListener(this);
        colorGrid.setOnItemClickListener(this);
        countryGrid.setOnTouchListener(new KeyboardHideTouchListener());
        detailGrid.setOnTouchListener(new KeyboardHideTouchListener());
        colorGrid.setOnTouchListener(new KeyboardHideTouchListener());
        backButton.setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews so the receiver no longer calls into this
        // activity after it is destroyed.
        localBroadcastManager.unregisterReceiver(receiver);
    }
}
