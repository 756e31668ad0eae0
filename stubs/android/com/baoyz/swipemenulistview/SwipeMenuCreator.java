// Stand-in for baoyz SwipeMenuListView (not served by any registry): fills the menu of each row (once per row view).
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
