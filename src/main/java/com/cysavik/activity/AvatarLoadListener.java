package com.cysavik.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The signed-in user's loaded avatar replaces the placeholder icon of OtherActivity's user menu
 * item.
 */
class AvatarLoadListener extends SimpleImageLoadingListener {
    private final OtherActivity activity;

    AvatarLoadListener(OtherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            activity.userItem2.getIconView().setImageBitmap(loadedImage);
        }
    }
}
