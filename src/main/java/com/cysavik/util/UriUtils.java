package com.cysavik.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import app.calendar.PathUtils;

/**
 * Turns a picked image's content URI into a file URI for the crop screen; a URI with no file
 * behind it is returned as it is.
 */
public class UriUtils {

    public static Uri convertUri(Context context, Uri uri) {
        String path = PathUtils.getPath(context, uri);
        return path == null ? uri : Uri.fromFile(new File(path));
    }
}
