package com.cysavik.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a cell of Edit_lookbookActivity's grid is taken (no tap follows it); the grid
 * itself picks the cell up for moving.
 */
class GridItemListener implements AdapterView.OnItemLongClickListener {
    GridItemListener(Edit_lookbookActivity activity) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return true;
    }
}
