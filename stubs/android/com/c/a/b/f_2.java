// Wrapper for an obfuscated library name: com.c.a.b.f_2 = Universal-Image-Loader ImageLoader (a() = getInstance, a(url, view, ...) = displayImage).
package com.c.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class f_2 {
    private static final f_2 instance = new f_2();

    public static f_2 a() {
        return instance;
    }

    public void a(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view);
    }

    public void a(String url, ImageView view, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, view, options);
    }

    public void a(String url, ImageView view, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, view, listener);
    }
}
