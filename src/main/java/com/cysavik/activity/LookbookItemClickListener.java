package com.cysavik.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cysavik.model.Lookbook;

/**
 * A tap on a lookbook of DFMyLookBookActivity opens it in DFEditLookbookActivity; its OK result
 * (request code 1) reloads the list.
 */
class LookbookItemClickListener implements AdapterView.OnItemClickListener {
    private final DFMyLookBookActivity activity;

    LookbookItemClickListener(DFMyLookBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Lookbook) {
            activity.startActivityForResult(new Intent(activity, DFEditLookbookActivity.class).putExtra("lookbook", (Lookbook) item), 1);
        }
    }
}
