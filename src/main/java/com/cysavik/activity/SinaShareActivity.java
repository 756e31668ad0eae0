/*
 * Builds a Weibo multi-message from intent extras, hands it to the shared Weibo API on
 * CysavikApplication, and reports the outcome through the WbShareCallback methods. onCreate reads
 * the extras and then shares in one of three ways: at once with text only for obj_type "coupon";
 * after ImageLoader fails or completes for a non-empty image_url; or at once with the bundled
 * default image when there is no URL. buildMultiMessage reads the fields set in onCreate and the
 * imageBitmap set by the load listener, so shareToWeibo has to run after both are final. The
 * result comes back through onActivityResult into doResultIntent with this activity as callback,
 * and each of onComplete, onError and onCancel shows a toast and finishes.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.common.CommonUtils;

import com.cysavik.base.activity.CysavikApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * 通过微博 SDK 分享到微博。
 */
public class SinaShareActivity extends AppCompatActivity implements WbShareCallback {
    /**
     * Share inputs copied from the intent extras in onCreate; the empty-string defaults are
     * overwritten there with whatever getStringExtra returns.
     */
    private String title = "";
    private String desc = "";
    private String url = "";
    private String imageUrl = "";
    private String objId = "";
    private String objType = "";
    /**
     * Set only by a completed load that returned a non-null bitmap; otherwise it stays null and
     * buildImageObject falls back to the default drawable.
     */
    private Bitmap imageBitmap = null;

    private WeiboMultiMessage buildMultiMessage() {
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();

        // 分享文本消息数据
        TextObject textObject = buildTextObject(title+desc+url);
        weiboMultiMessage.textObject = textObject;

        // Coupons are shared as text only; every other type also carries an image.
        if (!objType.equals("coupon")) {
            // 分享图片消息数据
            ImageObject imageObject = buildImageObject();
            weiboMultiMessage.imageObject = imageObject;
        }

        return weiboMultiMessage;
    }

    /**
     * Uses the bitmap loaded from image_url when there is one, else the decoded
     * R.drawable.default_image, so a non-coupon message always has image data.
     */
    private ImageObject buildImageObject() {
        ImageObject imageObject = new ImageObject();
        Bitmap defaultBm = BitmapFactory.decodeResource(getResources(), R.drawable.default_image);
        if (imageBitmap == null) {
            imageObject.setImageData(defaultBm);
        } else {
            imageObject.setImageData(imageBitmap);
        }
        return imageObject;
    }

    private TextObject buildTextObject(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }


    private void shareToWeibo() {
        // ####################发送请求######################
        WeiboMultiMessage weiboMessage = buildMultiMessage(); // 1. 初始化微博的分享消息
        try {
            // Any exception from shareMessage is caught and ignored here, so in that case none of
            // the callbacks below run.
            CysavikApplication.weiboApi.shareMessage(this, weiboMessage, false);
        } catch (Exception e){
            
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns on SDK logging on the application-wide weiboApi instance.
        CysavikApplication.weiboApi.setLoggerEnable(true);

        title = getIntent().getStringExtra("title");
        desc = getIntent().getStringExtra("desc");
        url = getIntent().getStringExtra("url");
        imageUrl = getIntent().getStringExtra("image_url");
        objId = getIntent().getStringExtra("obj_id");
        objType = getIntent().getStringExtra("obj_type");

        // Coupons skip image loading entirely, matching the text-only message built for them.
        if (objType.equals("coupon")) {
            shareToWeibo();
            return;
        }

        if (!StringUtils.isEmpty(imageUrl)) {
            // Loading is asynchronous; shareToWeibo is called only from the failure and completion
            // callbacks, so the message is built after imageBitmap has its final value. A
            // cancelled load shares nothing.
            ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // 图片加载失败时使用默认图片分享
                    shareToWeibo();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A null bitmap leaves imageBitmap null, so the default image is shared.
                    if (loadedImage != null) {
                        imageBitmap = loadedImage;
                    }

                    shareToWeibo();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            // 没有图片地址时使用默认图片分享
            shareToWeibo();
        }

    }

    // NOTE: 请务必重写这个方法，否则分享回调都不会执行
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing this activity to doResultIntent is how onComplete, onError or onCancel below get
        // called.
        super.onActivityResult(requestCode, resultCode, data);
        // 从微博客户端分享完成回调到第三方
        CysavikApplication.weiboApi.doResultIntent(data, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onComplete() {
        ToastUtils.show(this, R.string.weibosdk_demo_toast_share_success);
        // Records the successful share under the key "weibo" with the objType and objId taken from
        // the extras.
        CommonUtils.shareToPlatform("weibo", objType, objId, this);
        finish();
    }

    @Override
    public void onError(UiError error) {
        ToastUtils.show(this, R.string.weibosdk_demo_toast_share_failed);
        finish();
    }

    @Override
    public void onCancel() {
        ToastUtils.show(this, R.string.weibosdk_demo_toast_share_canceled);
        finish();
    }
}
