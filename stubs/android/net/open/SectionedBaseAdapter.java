// Stand-in for JimiSmith's PinnedHeaderListView (not on Central), under net.open: a list adapter of sections, each a header row followed by its item rows.
package net.open;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionedBaseAdapter extends BaseAdapter {

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        int count = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            count += getCountForSection(s) + 1;
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        int p = getPositionInSectionForPosition(position);
        return p < 0 ? null : getItem(getSectionForPosition(position), p);
    }

    @Override
    public final long getItemId(int position) {
        int p = getPositionInSectionForPosition(position);
        return p < 0 ? -1 : getItemId(getSectionForPosition(position), p);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int p = getPositionInSectionForPosition(position);
        return p < 0 ? getSectionHeaderView(section, convertView, parent) : getItemView(section, p, convertView, parent);
    }

    /**
     * Always two view types here: headers get type 1 and items get type 0. The library adds a
     * subclass's own header and item view types through extra hooks, which this stub does not
     * have.
     */
    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public final boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) < 0;
    }

    public final int getSectionForPosition(int position) {
        for (int s = 0; s < getSectionCount(); s++) {
            position -= getCountForSection(s) + 1;
            if (position < 0) return s;
        }
        return getSectionCount() - 1;
    }

    /** The item index inside its section, or -1 for the section header row. */
    public final int getPositionInSectionForPosition(int position) {
        for (int s = 0; s < getSectionCount(); s++) {
            int size = getCountForSection(s) + 1;
            if (position < size) return position - 1;
            position -= size;
        }
        return -1;
    }
}
