package com.cysavik.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a cell of DFEditLookbookActivity's grid is taken (no tap follows it); the grid
 * itself picks the cell up for moving.
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    ItemLongClickListener(DFEditLookbookActivity activity) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return true;
    }
}
