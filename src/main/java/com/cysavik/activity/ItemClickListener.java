/*
 * Reads the tapped map from activity.photos. Only cells whose txt is non-null open editTxt; all
 * others are ignored.
 */
package com.cysavik.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zalnera.base.util.ObjectUtils;

import java.util.Map;

/**
 * A tap on a text cell of DFEditLookbookActivity's grid opens the text editor on that item.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    private final DFEditLookbookActivity activity;

    ItemClickListener(DFEditLookbookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> item = activity.photos.get(position);
        if (!ObjectUtils.isEquals(item.get("txt"), null)) {
            // txt_type must be present and numeric, or the conversion throws. A missing id is
            // passed on as an empty string.
            activity.editTxt(Integer.valueOf(item.get("txt_type").toString()), position, item.get("txt").toString(),
                    ObjectUtils.isEquals(item.get("id"), null) ? "" : item.get("id").toString());
        }
    }
}
