/*
 * Shows a searchable, paged list of trend cookbooks. initViews restyles the platform SearchView
 * (text colour, an icon hint, the close button, and private widgets reached by reflection) and
 * finds the list views. initData then builds the adapter over an empty cookbooks list and adds a
 * hidden footer. Requests go out through requestTrendCookbook with the current keyword and page,
 * and onResult wraps each JSON reply in a Message for a SearchTrendHandler. Pull-to-refresh and
 * scroll-to-bottom post SearchTrendRefreshRunnable or SearchTrendLoadMoreRunnable on that same
 * handler after 300 ms, so replies and paging steps share one queue.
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
import com.cysavik.adapter.CookbookAdapter;
import com.cysavik.bean.CookbookBean;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.views.ActivityLifecycle;
import com.cysavik.views.OnHeaderRefreshListener;
import com.cysavik.views.PullToRefreshView;
import com.cysavik.views.TopHeaderListView;

import com.loopj.android.http.RequestParams;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索趋势
 */
public class Search_Trend_cookbookActivity extends BaseActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, OnHeaderRefreshListener, ActivityLifecycle {
    PullToRefreshView refreshView;
    TopHeaderListView headerListView;
    View footerView;
    ImageView loadProgress;
    ViewGroup.LayoutParams footerLayoutParams;
    /** 页码 */
    int page = 1;
    CookbookBean cookbookBean;
    /**
     * The same list object is passed to the adapter in initData, so its size also marks where the
     * footer row sits in the list view.
     */
    List cookbooks;
    CookbookAdapter adapter;
    private ListView listView;
    private LinearLayout footerLayout;
    private Message message;
    /**
     * Created when the activity is constructed and given this activity; every reply from onResult
     * and every delayed refresh or load-more step is queued on it.
     */
    private Handler handler = new SearchTrendHandler(this);

	/** 返回 */
	private ImageButton backButton;

    SearchView searchView;
    TextView searchText;
    /**
     * Current search text; requestTrendCookbook sends nothing while it is empty.
     */
    String keyword;

    /** 按当前关键字和页码请求趋势 */
    static void requestTrendCookbook(Search_Trend_cookbookActivity activity) {
        // A fresh RequestParams replaces any earlier one on each call, so keyword and page are the
        // only parameters sent; with an empty keyword no request goes out and a toast asks for a
        // keyword.
        activity.params = new RequestParams();
        if (!StringUtils.isEmpty(activity.keyword)) {
            activity.params.put("keyword", activity.keyword);
            activity.params.put("page", activity.page);
            activity.requestData("trend_cookbook", activity.params);
        } else {
            ToastUtils.show(activity, "搜索关键字不能为空！");
        }
    }

	@Override
	public final void onResult(String requestCode, String jsonResponse) {
		// Each reply gets a new Message: what is 1 for "trend_cookbook" and stays at its default 0
		// for any other request code, while the raw JSON travels as obj.
		message = new Message();
		if (requestCode.equals("trend_cookbook")) {
			message.what = 1;
		}
		message.obj = jsonResponse;
		handler.sendMessage(message);
	}

    @Override
    public final void initLayout() {
        setContentView(R.layout.activity_trend_cookbook);
    }

    @Override
    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);

        searchView = (SearchView) findViewById(R.id.search_cookbook);
        // The query text view has no public id, so its id is looked up by name in the framework
        // resources and the view is then found inside the SearchView.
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
        ImageSpan imageSpan = new ImageSpan(this, myBitmap);
        SpannableString spannableString = new SpannableString(
                "[drawable]");
        // The span covers characters 0 to 10, exactly the ten characters of "[drawable]", so the
        // whole placeholder is drawn as the icon bitmap.
        spannableString.setSpan(imageSpan, 0, 10,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        searchText.setText(" ");
        searchText.append(spannableString);
        searchText.append(" 搜索趋势");

        // 将前景内容设为hint，并将前景设为空

        searchText.setHint(searchText.getText());
        // The built text (space, icon span, label) was copied into the hint just before this, so
        // clearing it leaves the icon and label showing only while the box is empty.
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
            // Private SearchView fields are reached by reflection; if any lookup fails, the catch
            // prints the stack trace and the later steps in this block are skipped, leaving the
            // default search button and cursor.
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
            // mCursorDrawableRes is declared three superclasses above the query view's own class,
            // so this getSuperclass chain must match that depth or getDeclaredField throws into
            // the catch.
            Field fdDrawableRes = objQueryTextView.getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("mCursorDrawableRes");
            fdDrawableRes.setAccessible(true);
            fdDrawableRes.set(objQueryTextView, R.drawable.line);
        } catch (Exception e) {
            e.printStackTrace();
        }


        refreshView = (PullToRefreshView) findViewById(R.id.pl_cookbook);
        listView = (ListView) findViewById(R.id.lv_cookbook);
        headerListView = (TopHeaderListView) findViewById(R.id.tlv_cookbook);

    }

    @Override
    public final void initListeners() {
        searchView
                .setOnQueryTextListener(new SearchTrendQueryListener(this));

        listView.setOnTouchListener(new ListTouchListener(this));

    }

    @Override
    public final void initData() {
        // Expands the SearchView so the query box is open at once instead of showing only the
        // search icon.
        searchView.setIconified(false);
        // 创建一个CookbookAdapter，用来填充cookbooks到listView
        cookbooks = new ArrayList();
        adapter = new CookbookAdapter(cookbooks, this);
        listView.setAdapter(adapter);

        refreshView.startRefreshing();

        footerView = LayoutInflater.from(this).inflate(
                R.layout.refresh_footer, null);
        listView.addFooterView(footerView);

        // The footer stays attached to the list but hidden; onScrollStateChanged posts load-more
        // only once it is visible.
        footerView.setVisibility(View.GONE);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.ll_footer);
        footerLayoutParams = footerLayout.getLayoutParams();
        loadProgress = (ImageView) footerView
                .findViewById(R.id.pull_to_load_progress);
        setupView(loadProgress);
    }
    @Override
    public final void setListeners() {

        backButton.setOnClickListener(this);
        refreshView.enableHeaderRefresh();
        refreshView.enableFooterRefresh();
        refreshView.setActivityLifecycle(this);
        refreshView.setOnHeaderRefreshListener((OnHeaderRefreshListener) this);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    @Override
    public final void initWindow() {
    }

    @Override
    public final void onRefresh() {
        // Pull-down refresh waits 300 ms and runs through the same handler that receives replies.
        handler.postDelayed(new SearchTrendRefreshRunnable(this), 300L);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer is added after the data rows, so with 10 cookbooks it sits at position 10; a
        // tap there is ignored, and only a real row opens Trend_listActivity with the tapped entry
        // as a Serializable extra.
        if (position != cookbooks.size()) {
            intent = new Intent(Search_Trend_cookbookActivity.this, Trend_listActivity.class);
            intent.putExtra("cookbook", (Serializable) cookbooks.get(position));
            startActivity(intent);
        }


    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {


    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer. This test holds when scrolling stops with the last row,
        // footer included, on screen.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            Log.e("onScrollStateChanged==>", scrollState + "滚动到底部");
            if (footerView.getVisibility() == View.VISIBLE) {
                // Load-more waits 300 ms and runs only while the footer shows, so reaching the end
                // with the footer hidden fetches nothing.
                handler.postDelayed(new SearchTrendLoadMoreRunnable(this), 300L);
            }

        }
    }


}
