/*
 * Adds only a public constructor that passes the context to ImageWorker.
 */
package com.zalnera.base.loadimage;

import android.content.Context;

public class ImageFetcher extends ImageWorker {

    public ImageFetcher(Context context) {
        super(context);
    }
}
