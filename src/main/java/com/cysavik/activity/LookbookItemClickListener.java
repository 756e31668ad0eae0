package com.cysavik.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cysavik.model.Lookbook;

import java.util.Map;

/**
 * A tap on a lookbook of DFMyLookBookActivity opens it, with its local id, in DFEditLookbookActivity; its OK result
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
            // the editor updates the lookbook's local row (l_id): the one DFMyLookBookActivity stored for it
            Map<String, Object> key = activity.buildUserParams();
            key.put("lookbook_id", ((Lookbook) item).lookbook_id);
            ((Lookbook) item)._id = String.valueOf(activity.lookbookDb.SearchAll(key, "user_id", "lookbook_id", null, false, "").get(0).get("_id"));
            activity.startActivityForResult(new Intent(activity, DFEditLookbookActivity.class).putExtra("lookbook", (Lookbook) item), 1);
        }
    }
}
