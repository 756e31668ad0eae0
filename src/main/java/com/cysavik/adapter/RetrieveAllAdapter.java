package com.cysavik.adapter;

import android.content.Context;

import java.util.List;

/**
 * Rows of the old retrieval list (Retrieve_allActivity): photos with their brand, as
 * LookbookAdapter2 shows them.
 */
public class RetrieveAllAdapter extends LookbookAdapter2 {
    public RetrieveAllAdapter(List items, Context context) {
        super(items, context, 1);
    }
}
