// Stand-in for JimiSmith's PinnedHeaderListView (not on Central), under net.open: a ListView over a SectionedBaseAdapter that keeps the current section's header pinned at the top.
package net.open;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /** Row clicks split into section-header clicks and item clicks (section, position in section). */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
            ListAdapter adapter = (ListAdapter) parent.getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            int position = rawPosition - ((ListView) parent).getHeaderViewsCount();
            if (!(adapter instanceof SectionedBaseAdapter) || position < 0 || position >= adapter.getCount()) {
                return;
            }
            SectionedBaseAdapter sections = (SectionedBaseAdapter) adapter;
            int section = sections.getSectionForPosition(position);
            int inSection = sections.getPositionInSectionForPosition(position);
            if (inSection < 0) {
                onSectionClick(parent, view, section, id);
            } else {
                onItemClick(parent, view, section, inSection, id);
            }
        }

        public abstract void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> parent, View view, int section, long id);
    }

    private SectionedBaseAdapter sections;
    private OnScrollListener scrollListener;
    private View pinned;
    private int pinnedSection = -1;
    private float pinnedOffset;

    public PinnedHeaderListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        sections = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        pinned = null;
        pinnedSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) scrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        int first = firstVisibleItem - getHeaderViewsCount();
        if (sections == null || first < 0 || first >= sections.getCount() || getChildCount() == 0) {
            pinned = null;
            return;
        }
        int section = sections.getSectionForPosition(first);
        if (section != pinnedSection || pinned == null) {
            pinned = sections.getSectionHeaderView(section, null, this);
            pinnedSection = section;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinned.layout(0, 0, width, pinned.getMeasuredHeight());
        pinnedOffset = 0;
        // The next section's header pushes the pinned one up as it arrives.
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (position < sections.getCount() && sections.isSectionHeader(position)) {
                float top = getChildAt(i).getTop();
                if (top < pinned.getMeasuredHeight()) pinnedOffset = top - pinned.getMeasuredHeight();
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinned != null && sections != null && getFirstVisiblePosition() >= getHeaderViewsCount()) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), pinnedOffset);
            pinned.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
