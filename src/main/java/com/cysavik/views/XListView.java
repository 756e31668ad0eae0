package com.cysavik.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.huewu.pla.lib.internal.m;

/**
 * A list with a load-more footer: once enabled and listening, scrolling to the last row asks the
 * LoadMoreListener for the next page until pageLoaded() says the page arrived. Its only caller
 * is Retrieve_allActivity.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    private final TextView footer;
    private LoadMoreListener loadMoreListener;
    private boolean loadEnabled;
    private boolean loading;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
        footer.setText("加载更多");
    }

    /** Puts an empty header row (position 0) above the rows and the load-more footer under them. */
    public void addHeaderAndFooter() {
        addHeaderView(new View(getContext()), null, false);
        addFooterView(footer, null, false);
    }

    /** Shows or hides the footer (a View visibility). */
    public void setFooterVisibility(int visibility) {
        footer.setVisibility(visibility);
    }

    /** The first page is on its way: no more is asked for until pageLoaded() says it arrived. */
    public void pageRequested() {
        loading = true;
    }

    /** Enables loading more at the end of the list. */
    public void enableLoadMore() {
        loadEnabled = true;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Starts watching the scroll for the end of the list. */
    public void watchScrollEnd() {
        setOnScrollListener(this);
    }

    /** Reports taps on a row by its list position (headers and footer included). */
    public void setOnRowClickListener(final m listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.a(position);
            }
        });
    }

    /** The requested page has arrived: the footer is ready for the next one. */
    public void pageLoaded() {
        loading = false;
        footer.setText("加载更多");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (loadEnabled && !loading && loadMoreListener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            footer.setText("正在加载...");
            loadMoreListener.onLoadMore();
        }
    }
}
