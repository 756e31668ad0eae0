package com.zalnera.base.loadimage;

import android.content.Context;

/** Base of the image loaders; keeps the context they load for. */
public abstract class ImageWorker {
    protected Context mContext;

    protected ImageWorker(Context context) {
        mContext = context;
    }
}
