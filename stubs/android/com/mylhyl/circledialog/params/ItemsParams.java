// Stand-in for CircleDialog 2.x (not served by any registry): list settings; items is an array or a List of the rows shown (sizes in px, 0 = default).
package com.mylhyl.circledialog.params;

import android.widget.AdapterView;

public class ItemsParams {
    public Object items;
    public AdapterView.OnItemClickListener listener;
    public int textColor = 0xFF007AFF;
    public int textSize;
}
