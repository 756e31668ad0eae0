/*
 * When the image loader finishes, a non-null bitmap is passed through BitmapUtils.processBitmap
 * with 100 and placed in the activity's avatarView.
 */
package com.cysavik.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.cysavik.util.BitmapUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows the loaded avatar in User_reviseActivity rounded, like a newly cropped one.
 */
class AvatarLoadCallback extends SimpleImageLoadingListener {
    private final User_reviseActivity activity;

    AvatarLoadCallback(User_reviseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            // The activity's own avatarView is set, not the view argument from the loader, and a
            // null bitmap leaves it as it was.
            activity.avatarView.setImageBitmap(BitmapUtils.processBitmap(loadedImage, 100));
        }
    }
}
