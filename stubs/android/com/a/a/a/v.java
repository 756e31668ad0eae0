// Wrapper for an obfuscated library name: com.a.a.a.v = loopj RequestParams (a = put).
package com.a.a.a;

import com.loopj.android.http.RequestParams;

public class v extends RequestParams {
    public void a(String key, Object value) {
        put(key, value);
    }

    public void a(String key, java.io.File file) throws java.io.FileNotFoundException {
        put(key, file);
    }
}
