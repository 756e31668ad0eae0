// Stand-in for baoyz SwipeMenuListView (not served by any registry): the menu items of one row; the view type is the row's adapter view type.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();
    private final int viewType;

    SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public int getViewType() {
        return viewType;
    }
}
