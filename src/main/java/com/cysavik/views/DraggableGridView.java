package com.cysavik.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid whose cells can be reordered: a long press picks a cell up, it follows the finger, and
 * releasing it over another cell reports onRearrange(from, to). The grid itself keeps the
 * adapter's order; the listener moves the data and sets a new adapter.
 */
public class DraggableGridView extends GridView {

    public interface OnRearrangeListener {
        void onRearrange(int oldIndex, int newIndex);
    }

    private OnRearrangeListener rearrangeListener;
    private int colCount = 1;
    private int rowCount;
    private int dragPosition = INVALID_POSITION;
    private View dragView;
    private float downX;
    private float downY;

    public DraggableGridView(Context context) {
        super(context);
        init();
    }

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** Makes a long press start a drag even when no long-click listener is set. */
    public void init() {
        setOnItemLongClickListener(null);
    }

    public void setColCount(int count) {
        colCount = count;
        setNumColumns(count);
    }

    /** Makes the grid tall enough for this many rows of square cells, so it never scrolls. */
    public void setRowCount(int count) {
        rowCount = count;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (rowCount > 0) {
            int cell = MeasureSpec.getSize(widthMeasureSpec) / colCount;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(cell * rowCount, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        rearrangeListener = listener;
    }

    /** The screen's listener is called first; then the pressed cell is picked up. */
    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemLongClick(parent, view, position, id);
                }
                dragPosition = position;
                dragView = view;
                view.setAlpha(0.7f);
                view.setTranslationZ(10f);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        return dragView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dragView.setTranslationX(ev.getX() - downX);
                dragView.setTranslationY(ev.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragView.setTranslationX(0);
                dragView.setTranslationY(0);
                dragView.setTranslationZ(0);
                dragView.setAlpha(1f);
                int from = dragPosition;
                int to = ev.getAction() == MotionEvent.ACTION_UP
                        ? pointToPosition((int) ev.getX(), (int) ev.getY()) : INVALID_POSITION;
                dragView = null;
                dragPosition = INVALID_POSITION;
                getParent().requestDisallowInterceptTouchEvent(false);
                // Ends the long press in the base class so it does not also report a click.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                if (to != INVALID_POSITION && to != from && rearrangeListener != null) {
                    rearrangeListener.onRearrange(from, to);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
