// Stand-in for baoyz SwipeMenuListView (not served by any registry): a ListView whose rows slide left on a horizontal swipe to reveal their menu buttons.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A ListView whose adapter is wrapped so each row is a Row holding the app's view plus its menu
 * buttons. A down touch records the row under the finger and closes any other open row. A mostly
 * horizontal move past the touch slop becomes a swipe, and the list's own touch handling is
 * cancelled. On release, the row opens fully if more than half the menu shows, or closes
 * otherwise. In this stub the row jumps straight to that offset, while the library's
 * SwipeMenuLayout scrolls it there with an animation.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private final int touchSlop;
    private float downX, downY;
    private boolean swiping;
    private Row touchRow, openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            touchRow = child instanceof Row ? (Row) child : null;
            if (openRow != null && openRow != touchRow) {
                openRow.setOffset(0);
                openRow = null;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && (swiping || startsSwipe(ev))) {
            int base = touchRow == openRow ? touchRow.menuWidth() : 0;
            touchRow.setOffset(base + (int) (downX - ev.getX()));
            return true;
        }
        if (swiping && (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            boolean open = touchRow.offset > touchRow.menuWidth() / 2;
            touchRow.setOffset(open ? touchRow.menuWidth() : 0);
            openRow = open ? touchRow : null;
            swiping = false;
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean startsSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        if (!swiping && touchRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            swiping = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return swiping;
    }

    /** A list row: the adapter's view with the menu buttons laid out to its right. */
    private class Row extends ViewGroup {
        final SwipeMenu menu;
        final LinearLayout menuView;
        View content;
        int position;
        int offset;

        Row(Context context, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.items.size(); i++) {
                final SwipeMenuItem item = menu.items.get(i);
                final int index = i;
                TextView button = new TextView(getContext());
                button.setText(item.title);
                button.setTextSize(item.titleSize);
                button.setTextColor(item.titleColor);
                button.setGravity(android.view.Gravity.CENTER);
                if (item.background != 0) button.setBackground(ContextCompat.getDrawable(item.context, item.background));
                button.setOnClickListener(v -> {
                    if (menuItemClickListener == null || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
                        setOffset(0);
                        if (openRow == this) openRow = null;
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        void setContent(View view) {
            if (content != view) {
                if (content != null) removeView(content);
                content = view;
                addView(view, 0);
            }
        }

        int menuWidth() {
            return menuView.getMeasuredWidth();
        }

        void setOffset(int value) {
            offset = Math.max(0, Math.min(value, menuWidth()));
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            LayoutParams lp = content.getLayoutParams();
            int h = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
            content.measure(widthSpec, h >= 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY));
            setMeasuredDimension(MeasureSpec.getSize(widthSpec), content.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            content.layout(-offset, 0, w - offset, content.getMeasuredHeight());
            menuView.layout(w - offset, 0, w - offset + menuView.getMeasuredWidth(), content.getMeasuredHeight());
        }
    }

    /** Wraps the app's adapter so that each row view carries its menu. */
    private class MenuAdapter implements ListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : null;
            if (row == null) {
                SwipeMenu menu = new SwipeMenu(adapter.getItemViewType(position));
                if (menuCreator != null) menuCreator.create(menu);
                row = new Row(getContext(), menu);
            }
            row.setContent(adapter.getView(position, row.content, row));
            row.position = position;
            if (row != openRow) row.offset = 0;
            return row;
        }

        @Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
        @Override public int getCount() { return adapter.getCount(); }
        @Override public Object getItem(int position) { return adapter.getItem(position); }
        @Override public long getItemId(int position) { return adapter.getItemId(position); }
        @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
        @Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
        @Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
        @Override public boolean isEmpty() { return adapter.isEmpty(); }
    }
}
