package com.cysavik.activity;

import com.cysavik.util.AppConfig;
import com.draletia.base.db.DataStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Saves Edit_lookbookActivity's items in their grid order (photo_sort from 1): stored rows are
 * updated, items merged in from the server are stored under the local lookbook. It runs beside the
 * screen, which closes its own store after each call, so it opens the table through a store of its own.
 */
class SaveOnPauseRunnable implements Runnable {
    private final Edit_lookbookActivity activity;

    SaveOnPauseRunnable(Edit_lookbookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.items == null) {
            return;
        }
        List items = new ArrayList(activity.items);
        DataStore itemStore = new DataStore(activity, AppConfig.itemTable);
        for (int i = 0; i < items.size(); i++) {
            Map item = (Map) items.get(i);
            item.put("photo_sort", i + 1);
            if (item.get("_id") != null) {
                itemStore.update(item, "_id");
            } else {
                item.put("lookbook_id", activity.lookbookId);
                itemStore.insert(item);
                List stored = itemStore.query(item, "lookbook_id", "id", null, true);
                if (stored != null && stored.size() > 0) {
                    item.put("_id", ((Map) stored.get(0)).get("_id"));
                }
            }
        }
    }
}
