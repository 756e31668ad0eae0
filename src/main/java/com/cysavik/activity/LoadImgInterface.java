package com.cysavik.activity;

import android.content.Context;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The page's "loadimg" object in Grab_lookbook_Activity: load() hands it every img src joined by
 * "$|$"; the addresses are kept and the large ones picked off the main thread.
 */
class LoadImgInterface {
    private final Grab_lookbook_Activity activity;
    private final Context context;

    LoadImgInterface(Grab_lookbook_Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @JavascriptInterface
    public void allimages(String urls) {
        activity.imgs = new ArrayList<String>(Arrays.asList(urls.split("\\$\\|\\$")));
        new Thread(new GrabLookbookRunnable(activity)).start();
    }
}
