/*
 * Searches lookbooks (type 1) or photos (type 2) by keyword and shows the results in one list that
 * switches adapters through two tabs. initViews restyles the SearchView as in the trend search and
 * finds the tabs and their indicator bars. initData reads the area, details, search and color
 * extras and runs a first photo search with the first non-empty one of the first three, else
 * color. Tab clicks call loadSearch, which resets page to 1, swaps adapter and tab styling and
 * sends a "search" request, and onResult hands each reply to a SearchPhotoHandler. Pull-to-refresh
 * and scroll-to-bottom post SearchPhotoRefreshRunnable or SearchPhotoLoadMoreRunnable on that
 * handler after 300 ms.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.cysavik.adapter.LookbookAdapter2;
import com.cysavik.bean.LookbookItem;
import com.cysavik.bean.LookbookListBean;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.views.ActivityLifecycle;
import com.cysavik.views.OnHeaderRefreshListener;
import com.cysavik.views.PullToRefreshView;

import com.loopj.android.http.RequestParams;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索笔记或图片
 */
public class Search_lookbook_photo_Activity extends BaseActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, OnHeaderRefreshListener, ActivityLifecycle {
    PullToRefreshView refreshView;
    View footerView;
    ImageView loadProgress;
    TextView loadText;
    ViewGroup.LayoutParams footerLayoutParams;
    /** 页码 */
    int page = 1;
    LookbookListBean lookbookBean;
    /**
     * Result lists for the two types; each stays the same object across searches and is handed to
     * a new LookbookAdapter2 whenever its tab is shown.
     */
    List lookbookList;
    List photoList;
    LookbookAdapter2 lookbookAdapter;
    LookbookAdapter2 photoAdapter;
    private ListView listView;
    private LinearLayout footerLayout;
    private Message message;
    /**
     * Created with this activity at construction; replies from onResult and the delayed refresh
     * and load-more steps all go through it.
     */
    private Handler handler = new SearchPhotoHandler(this);
    private ImageButton backButton;
    SearchView searchView;
    TextView searchText;
    private TextView lookbookTab;
    private TextView photoTab;
    private View lookbookIndicator;
    private View photoIndicator;
    /**
     * Keywords passed in by the starting Intent; only initData reads them.
     */
    private String area,details,search;
    /**
     * Colour extra, used as the keyword fallback when the search box is empty, both at start and
     * on tab clicks.
     */
    String color;
    /**
     * Current result type, 1 for lookbooks and 2 for photos; it is sent as the "type" parameter
     * and chooses the list and extras in onItemClick.
     */
    int type = 1;

    /** 按当前类型和页码请求搜索结果 */
    static void requestSearch(Search_lookbook_photo_Activity activity, String keyword) {
        // Type and page are put before the keyword check, so with an empty keyword the params are
        // built but nothing is sent, and only the toast appears.
        activity.params = new RequestParams();
        activity.params.put("type", activity.type);
        activity.params.put("page", activity.page);
        if (!StringUtils.isEmpty(keyword)) {
            activity.params.put("keyword", keyword);
            activity.requestData("search", activity.params);
        } else {
            ToastUtils.show(activity, "搜索关键字不能为空！");
        }
    }

	@Override
	public final void onResult(String requestCode, String jsonResponse) {
		// what is 1 only for the "search" request code and otherwise stays 0; the raw JSON goes
		// along as obj.
		message = new Message();
		if (requestCode.equals("search")) {
			message.what = 1;
		}
		message.obj = jsonResponse;
		handler.sendMessage(message);
	}

    @Override
    public final void initLayout() {
        setContentView(R.layout.activity_search_lookbook_photo);
    }

    @Override
    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);

        searchView = (SearchView) findViewById(R.id.search_lookbook_photo);
        // As in the trend search, the query view, plate and close button are found through
        // framework ids looked up by name.
        int id = searchView.getContext().getResources().getIdentifier(
                "android:id/search_src_text", null, null);
        searchText = (TextView) searchView.findViewById(id);
        searchText.setTextColor(Color.WHITE);
        searchText.setTextSize(18);
        searchText.setGravity(android.view.Gravity.BOTTOM);
        searchText.setPadding(8, 0, 0, 8);

        // 搜索框背景设为黑色
        int plateId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null);
        View v = searchView.findViewById(plateId);
        v.setBackgroundColor(0xff000000);

        //////////////加入搜索图标
        Bitmap myBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.search_w);
        ImageSpan imageSpan = new ImageSpan(this,myBitmap);
        SpannableString spannableString = new SpannableString(
                "[drawable]");
        // Characters 0 to 10 are all of "[drawable]", so the whole placeholder is drawn as the
        // icon.
        spannableString.setSpan(imageSpan, 0, 10,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        searchText.setText(" ");
        searchText.append(spannableString);
        searchText.append(" 搜索笔记");

        // 将前景内容设为hint，并将前景设为空

        searchText.setHint(searchText.getText());
        // Once copied to the hint, the text is cleared, so the icon and label show only while the
        // box is empty; initData later fills the box with an extra, which hides them.
        searchText.setText("");
        searchText.setHintTextColor(Color.parseColor("#585858"));

        // ////////////修改搜索消除按钮图片
        int closeId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton = (ImageView) searchView
                .findViewById(closeId);
        closeButton.setImageResource(R.drawable.btn_close);

        searchText.getLayoutParams();

        // /////////反射，更改控件属性

        try {
            // If any reflected field is missing, the catch prints the stack trace and the
            // remaining restyling steps in this block are skipped.
            Class argClass = searchView.getClass();
            Field ownField = argClass.getDeclaredField("mSearchPlate");
            ownField.setAccessible(true);
            ownField.get(searchView);

            Field ownField1 = argClass.getDeclaredField("mSearchButton");
            ownField1.setAccessible(true);
            ImageView mSearchButton = (ImageView) ownField1.get(searchView);
            mSearchButton.setImageResource(R.drawable.search);
            Field fdMQueryTextView = argClass.getDeclaredField("mQueryTextView");
            fdMQueryTextView.setAccessible(true);
            Object objQueryTextView = fdMQueryTextView.get(searchView);
            // The cursor field sits three superclasses above the query view's class, so the chain
            // depth must match or getDeclaredField throws.
            Field fdDrawableRes = objQueryTextView.getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("mCursorDrawableRes");
            fdDrawableRes.setAccessible(true);
            fdDrawableRes.set(objQueryTextView, R.drawable.line);
        } catch (Exception e) {
            e.printStackTrace();
        }

        lookbookTab = (TextView) findViewById(R.id.tv_lookbook);
        photoTab = (TextView) findViewById(R.id.tv_photo);
        lookbookIndicator = findViewById(R.id.view_lookbook);
        photoIndicator = findViewById(R.id.view_photo);

        refreshView = (PullToRefreshView) findViewById(R.id.pl_lookbook_photo);
        listView = (ListView) findViewById(R.id.slv_lookbook_photo);
    }

    @Override
    public final void initListeners() {
        searchView
                .setOnQueryTextListener(new SearchPhotoQueryListener(this));
        setupView(searchView);
        listView.setOnTouchListener(new ListTouchListener(this));
    }

    @Override
    public final void initData() {
        area = getIntent().getStringExtra("area");
        color = getIntent().getStringExtra("color");
        details = getIntent().getStringExtra("details");
        search = getIntent().getStringExtra("search");
        refreshView.startRefreshing();
        footerView = LayoutInflater.from(this).inflate(
                R.layout.refresh_footer, null);
        listView.addFooterView(footerView);
        loadProgress = (ImageView) footerView
                .findViewById(R.id.pull_to_load_progress);
        loadText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
        setupView(loadProgress);
        // The footer stays attached but hidden; searches later make only its progress image and
        // label show.
        footerView.setVisibility(View.GONE);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.ll_footer);
        footerLayoutParams = footerLayout.getLayoutParams();
        searchView.setIconified(false);
        // Both lists must exist before searchPhoto below passes photoList to an adapter, which is
        // why they are created here after the footer setup.
        lookbookList = new ArrayList();
        photoList = new ArrayList();
        // Priority is area, then details, then search, and the chosen value is also put into the
        // search box so later tab clicks reuse it. Only when all three are empty does color drive
        // the search, and the box stays empty, so tab clicks fall back to color.
        if(!StringUtils.isEmpty(area)){
            searchText.setText(area);
            searchPhoto(area);
        }else if(!StringUtils.isEmpty(details)){
            searchText.setText(details);
            searchPhoto(details);
        }else if(!StringUtils.isEmpty(search)){
            searchText.setText(search);
            searchPhoto(search);
        }else{
            searchPhoto(color);
        }
    }


    @Override
    public final void setListeners() {
        backButton.setOnClickListener(this);
        lookbookTab.setOnClickListener(this);
        photoTab.setOnClickListener(this);

        refreshView.enableHeaderRefresh();
        refreshView.enableFooterRefresh();
        refreshView.setActivityLifecycle(this);
        refreshView.setOnHeaderRefreshListener((OnHeaderRefreshListener) this);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    @Override
    public final void initWindow(){
        // Pan mode keeps the window size fixed when the keyboard opens and shifts the content so
        // the focused box stays visible.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    @Override
    public final void onRefresh() {
        // Pull-down refresh waits 300 ms and runs on the reply handler.
        handler.postDelayed(new SearchPhotoRefreshRunnable(this), 300L);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The photo tab uses color only when the box is empty and color is set; otherwise it
            // searches with the box text, which may be empty and then ends in the toast.
            case R.id.tv_photo:
                if(StringUtils.isEmpty(searchText.getText().toString())&&!StringUtils.isEmpty(color)){
                    loadSearch(2,color);
                }else{
                    loadSearch(2,searchText.getText().toString());
                }

                break;
            // The lookbook tab prefers the box text, then color; when both are empty it still
            // calls loadSearch with the empty text, which switches the tab and then shows the
            // toast.
            case R.id.tv_lookbook:
                if(!StringUtils.isEmpty(searchText.getText().toString()))
                    loadSearch(1,searchText.getText().toString());
                else if(!StringUtils.isEmpty(color)){
                    loadSearch(1,color);
                }else{
                    loadSearch(1,searchText.getText().toString());
                }
                break;
            case R.id.ibtn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The intent is built before the type check; a tap on the footer, whose position equals
        // the current list's size, returns before startActivity.
        intent = new Intent(Search_lookbook_photo_Activity.this, LookbookItemsActivity.class);
        switch (type){
            case 1:
                if(position!=lookbookList.size()){
                    intent.putExtra("lookbook_id", ((LookbookItem)lookbookList.get(position)).lookbookId);
                }else
                    return;
                break;
            case 2:
                // Photo results also pass photo_id, while lookbook results pass only lookbook_id.
                if(position!=photoList.size()){
                    intent.putExtra("lookbook_id", ((LookbookItem)photoList.get(position)).lookbookId);
                    intent.putExtra("photo_id", ((LookbookItem)photoList.get(position)).photoId);
                }else
                    return;

                break;
        }
        startActivity(intent);
    }

    /**
     * Runs the first search from initData: it always uses type 2 and the photo tab, and it sends
     * with postData where loadSearch uses requestData.
     */
    private void searchPhoto(String keyword){
        page = 1;
        // Every new search resets page to 1 and hides the footer, so paging restarts from the
        // first page.
        footerView.setVisibility(View.GONE);
        type = 2;
        params = new RequestParams();
        setupView(searchView);
        photoAdapter = new LookbookAdapter2(photoList, Search_lookbook_photo_Activity.this, 2);
        listView.setAdapter(photoAdapter);
        lookbookTab.setTextColor(getResources().getColor(R.color.textcolor2));
        photoTab.setTextColor(getResources().getColor(R.color.black));
        photoIndicator.setVisibility(View.VISIBLE);
        lookbookIndicator.setVisibility(View.INVISIBLE);
        params.put("type", 2);
        params.put("page", page);
        if (!StringUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
            Log.e("keyword", keyword);
            postData("search", params);
            // The progress image and refreshing label are set only when a request is sent;
            // onScrollStateChanged checks this image's visibility before allowing load-more.
            loadProgress.setVisibility(View.VISIBLE);
            loadText.setText(R.string.pull_to_refresh_footer_refreshing_label);
        }else{
            ToastUtils.show(this, "搜索关键字不能为空！");
        }
    }

    /**
     * Switches to tab mType (2 is photos, any other value lookbooks), rebuilds that tab's adapter
     * over its kept list, then requests page 1. The tab switch happens even when the keyword is
     * empty.
     */
    private void loadSearch(int mType, String keyword) {
        page = 1;
        footerView.setVisibility(View.GONE);
        type = mType;
        params = new RequestParams();
        setupView(searchView);

        if (mType == 2) {
            photoAdapter = new LookbookAdapter2(photoList, Search_lookbook_photo_Activity.this, 2);
            listView.setAdapter(photoAdapter);
            lookbookTab.setTextColor(getResources().getColor(R.color.textcolor2));
            photoTab.setTextColor(getResources().getColor(R.color.black));
            photoIndicator.setVisibility(View.VISIBLE);
            lookbookIndicator.setVisibility(View.INVISIBLE);
        } else {
            lookbookAdapter = new LookbookAdapter2(lookbookList, Search_lookbook_photo_Activity.this, 1);
            listView.setAdapter(lookbookAdapter);
            photoTab.setTextColor(getResources().getColor(R.color.textcolor2));
            lookbookTab.setTextColor(getResources().getColor(R.color.black));
            photoIndicator.setVisibility(View.INVISIBLE);
            lookbookIndicator.setVisibility(View.VISIBLE);
        }
        params.put("type", mType);
        params.put("page", page);
        if (!StringUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
            Log.e("keyword", keyword);
            requestData("search", params);
            loadProgress.setVisibility(View.VISIBLE);
            loadText.setText(R.string.pull_to_refresh_footer_refreshing_label);
        }else{
            ToastUtils.show(this, "搜索关键字不能为空！");
        }

    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount counts the footer even while it is GONE, so this fires when scrolling stops
        // with the last entry on screen.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            Log.e("onScrollStateChanged==>", scrollState + "滚动到底部");
            // Load-more here is gated by the progress image, not the footer, so once a search has
            // been sent, reaching the bottom posts it after 300 ms.
            if (loadProgress.getVisibility() == View.VISIBLE) {
                handler.postDelayed(new SearchPhotoLoadMoreRunnable(this), 300L);
            }

        }
    }


}
