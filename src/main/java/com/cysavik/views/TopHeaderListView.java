/*
 * Keeps a header view that is not a child of the list. Its own onMeasure and onLayout size and
 * place it by hand, and dispatchDraw paints it after the rows, but only while headerVisible is
 * set. controlPinnedHeader asks the adapter for the header state at a position, lets the adapter
 * fill in the header, places the header, and sets or clears headerVisible. onLayout calls it for
 * the first visible position, and the list's scroll listener calls it as rows move.
 */
package com.cysavik.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that keeps a section header pinned at its top. The adapter says per position whether the
 * header is hidden (0), pinned at the top (1) or carried by the row that starts a section (2),
 * and fills the header in; the list's scroll listener passes the first visible position to
 * controlPinnedHeader.
 */
public class TopHeaderListView extends ListView {

    public interface TopHeaderAdapter {
        int getTopHeaderState(int position);

        void configureTopHeader(View header, int position, int alpha);
    }

    /**
     * The header is never added as a child, so the list's own measure and layout passes never
     * reach it.
     */
    private View header;
    private boolean headerVisible;
    private TopHeaderAdapter topHeaderAdapter;

    public TopHeaderListView(Context context) {
        super(context);
    }

    public TopHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopHeader(View view) {
        header = view;
        if (header != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that does not implement TopHeaderAdapter leaves this null.
        // controlPinnedHeader then returns early, and the header is never shown.
        topHeaderAdapter = adapter instanceof TopHeaderAdapter ? (TopHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (header != null) {
            // The header is measured with the list's own specs, so that getMeasuredHeight has a
            // value by the time onLayout and controlPinnedHeader use it.
            measureChild(header, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (header != null) {
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            // Rows may have moved after a layout pass, so the header state is worked out again for
            // the current first visible position.
            controlPinnedHeader(getFirstVisiblePosition());
        }
    }

    public void controlPinnedHeader(int position) {
        if (header == null || topHeaderAdapter == null) {
            return;
        }
        int height = header.getMeasuredHeight();
        // State 1 pins the header at the top. State 2 lets the first row push the header up. Any
        // other value hides it.
        switch (topHeaderAdapter.getTopHeaderState(position)) {
            case 1:
                // Both visible states pass alpha 255, which is fully opaque.
                topHeaderAdapter.configureTopHeader(header, position, 255);
                // The header is laid out again only when its top has moved, which avoids a layout
                // on every scroll call.
                if (header.getTop() != 0) {
                    header.layout(0, 0, header.getMeasuredWidth(), height);
                }
                headerVisible = true;
                break;
            case 2:
                View first = getChildAt(0);
                // In state 2 the header follows the first child's top while that top is above the
                // list. For example, a top of -12 places the header 12 px up. A positive top is
                // clamped to 0.
                int y = first != null ? Math.min(first.getTop(), 0) : 0;
                topHeaderAdapter.configureTopHeader(header, position, 255);
                if (header.getTop() != y) {
                    header.layout(0, y, header.getMeasuredWidth(), height + y);
                }
                headerVisible = true;
                break;
            default:
                headerVisible = false;
                break;
        }
        // Invalidates in every branch, including the hidden one, so that dispatchDraw stops
        // drawing a header that has just been hidden.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // The header is drawn after super has drawn the rows, so it sits above them.
            drawChild(canvas, header, getDrawingTime());
        }
    }
}
