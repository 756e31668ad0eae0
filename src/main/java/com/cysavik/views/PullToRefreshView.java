/*
 * Turns vertical drags on a wrapped child into refresh and load-more gestures by moving one value,
 * the header bar's top margin. At rest that margin is minus the bar height. A header pull raises
 * it toward and past zero, while a footer pull lowers it further, so the whole column slides up
 * and reveals the footer. onInterceptTouchEvent takes the gesture once canPull allows it,
 * onTouchEvent tracks the finger and decides on release, and the refreshing flag blocks new pulls
 * until a complete method resets the margin.
 */
package com.cysavik.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps one scrollable child (a list, grid or scroll view, as declared in the layout). Pulling
 * down at the child's top shows a header bar and pulling up at its end shows a footer bar; pulled
 * beyond the bar's height and released, the bar stays open and the refresh listeners are called
 * until the screen calls onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    private final TextView headerView;
    private final TextView footerView;
    /**
     * 60dp in pixels. Both bars are this tall, and a pull must go past this distance to trigger a
     * refresh.
     */
    private final int barHeight;
    private final int touchSlop;
    private View content;
    private float startY;
    /** 1 while the header is pulled, -1 while the footer is pulled, 0 otherwise. */
    private int pullDirection;
    private boolean refreshing;
    private boolean headerEnabled = true;
    private boolean footerEnabled = true;
    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;
    private com.cysavik.views.OnHeaderRefreshListener headerRefreshListener;
    private OnLoadMoreListener loadMoreListener;
    private ActivityLifecycle activityLifecycle;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = newBar(context, "下拉刷新");
        footerView = newBar(context, "上拉加载更多");
    }

    private TextView newBar(Context context, String text) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setText(text);
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child must be read before the header is inserted at index 0; afterwards
        // getChildAt(0) would return the header.
        content = getChildAt(0);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        // A negative margin of one bar height places the header just above the visible area.
        headerParams.topMargin = -barHeight;
        addView(headerView, 0, headerParams);
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
    }

    private void setHeaderMargin(int margin) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = margin;
        headerView.setLayoutParams(params);
    }

    private int getHeaderMargin() {
        return ((LayoutParams) headerView.getLayoutParams()).topMargin;
    }

    /**
     * Allows a pull only when not refreshing, past the touch slop, and with the child already at
     * the matching edge. A downward drag needs the child unable to scroll further up; an upward
     * drag needs it unable to scroll further down.
     */
    private boolean canPull(float dy) {
        if (refreshing || content == null || Math.abs(dy) <= touchSlop) {
            return false;
        }
        if (dy > 0) {
            return headerEnabled && !content.canScrollVertically(-1);
        }
        return footerEnabled && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = e.getRawY();
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getRawY() - startY;
                if (canPull(dy)) {
                    pullDirection = dy > 0 ? 1 : -1;
                    // Resets the origin to where the pull began, so the bar starts from its
                    // resting place instead of jumping by the slop distance.
                    startY = e.getRawY();
                    // Returning true takes the rest of the gesture from the child, which receives
                    // a cancel, and routes it to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float y = e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                // No pull has started yet, for example after a down event the child ignored, so
                // the same canPull test decides whether one begins.
                if (pullDirection == 0) {
                    if (canPull(y - startY)) {
                        pullDirection = y > startY ? 1 : -1;
                        startY = y;
                    }
                    return true;
                }
                // The bar follows the finger at half its speed.
                int distance = (int) Math.max(0, (y - startY) * pullDirection / 2);
                // distance is clamped at zero, so moving back past the start keeps the bar hidden.
                // With a 120px bar, a 300px drag down gives distance 150 and margin 30, and the
                // text switches because 150 exceeds 120.
                if (pullDirection > 0) {
                    setHeaderMargin(distance - barHeight);
                    headerView.setText(distance > barHeight ? "松开刷新" : "下拉刷新");
                } else {
                    // A footer pull pushes the margin below minus one bar height, shifting the
                    // column up. With a 120px bar, distance 150 gives -270.
                    setHeaderMargin(-barHeight - distance);
                    footerView.setText(distance > barHeight ? "松开加载" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A margin above 0, or below minus two bar heights, both mean the bar was pulled
                // past its full height.
                if (pullDirection > 0 && getHeaderMargin() > 0) {
                    headerRefreshing();
                } else if (pullDirection < 0 && getHeaderMargin() < -2 * barHeight) {
                    footerRefreshing();
                } else if (!refreshing) {
                    setHeaderMargin(-barHeight);
                }
                pullDirection = 0;
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }

    /** Opens the header bar and calls the header listeners and the owning screen's reload hook. */
    public void headerRefreshing() {
        refreshing = true;
        setHeaderMargin(0);
        headerView.setText("正在刷新...");
        if (headerListener != null) {
            headerListener.onHeaderRefresh(this);
        }
        // Every callback that is set fires, in this order, so a screen registered through more
        // than one is called more than once.
        if (headerRefreshListener != null) {
            headerRefreshListener.onHeaderRefresh();
        }
        if (activityLifecycle != null) {
            activityLifecycle.resetAvatar();
        }
    }

    /** Opens the footer bar and calls the footer listeners. */
    public void footerRefreshing() {
        refreshing = true;
        // Minus two bar heights shifts the column up by exactly one bar, leaving the footer fully
        // shown. The load-more listener below receives the wrapped child, not this view.
        setHeaderMargin(-2 * barHeight);
        footerView.setText("正在加载...");
        if (footerListener != null) {
            footerListener.onFooterRefresh(this);
        }
        if (loadMoreListener != null) {
            loadMoreListener.onScrollEnd(content);
        }
    }

    public void startRefreshing() {
        headerRefreshing();
    }

    /**
     * Resets refreshing and the shared margin, so this also closes an open footer; only the header
     * text is restored.
     */
    public void onHeaderRefreshComplete() {
        refreshing = false;
        setHeaderMargin(-barHeight);
        headerView.setText("下拉刷新");
    }

    public void onFooterRefreshComplete() {
        refreshing = false;
        setHeaderMargin(-barHeight);
        footerView.setText("上拉加载更多");
    }

    /** Closes any open bar. */
    public void init() {
        onHeaderRefreshComplete();
        onFooterRefreshComplete();
    }

    public void enableHeaderRefresh() {
        headerEnabled = true;
    }

    public void enableFooterRefresh() {
        footerEnabled = true;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnHeaderRefreshListener(com.cysavik.views.OnHeaderRefreshListener listener) {
        headerRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setActivityLifecycle(ActivityLifecycle lifecycle) {
        activityLifecycle = lifecycle;
    }
}
