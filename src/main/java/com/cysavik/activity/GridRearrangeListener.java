/*
 * Reads the tapped map from activity.items. Only cells with a non-null txt open the editor; other
 * cells are ignored.
 */
package com.cysavik.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zalnera.base.util.ObjectUtils;

import java.util.Map;

/**
 * A tap on a text cell of Edit_lookbookActivity's grid opens the text editor on that item.
 */
class GridRearrangeListener implements AdapterView.OnItemClickListener {
    private final Edit_lookbookActivity activity;

    GridRearrangeListener(Edit_lookbookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map item = (Map) activity.items.get(position);
        if (!ObjectUtils.isEquals(item.get("txt"), null)) {
            // txt_type must be present and numeric, or toString or Integer.valueOf throws. An item
            // with no id yet is passed an empty string as its id.
            activity.openTextEditor(Integer.valueOf(item.get("txt_type").toString()), true, position,
                    item.get("txt").toString(), ObjectUtils.isEquals(item.get("id"), null) ? "" : item.get("id").toString());
        }
    }
}
