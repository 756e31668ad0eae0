// Stand-in for net.open widgets (renamed third-party/app widgets, not served): the served in.srain.cube GridViewWithHeaderAndFooter under the name the code uses.
package net.open;

import android.content.Context;
import android.util.AttributeSet;

public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {
    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
