// Stand-in for the Weibo SDK (served build loads Arm-only native code): image part of a Weibo share (JPEG bytes).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject {
    public byte[] imageData;

    public void setImageData(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }

    /** Old-SDK name of setImageData. */
    public void setImageObject(Bitmap bitmap) {
        setImageData(bitmap);
    }
}
