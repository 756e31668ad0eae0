// Stand-in for PinterestLikeAdapterView (not served by any registry): item-click callback of the multi-column list, under the name the code uses.
package com.huewu.pla.lib.internal;

public interface m {
    void a(int position);
}
