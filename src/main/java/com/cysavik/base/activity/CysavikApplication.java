package com.cysavik.base.activity;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;

/**
 * Application-wide state: screen metrics, the shared SDK clients (created by the home screen once
 * the user has accepted the agreement) and the app's picture folder.
 */
public class CysavikApplication extends Application {

    public static Context appContext;
    public static int screenWidth;
    public static int screenHeight;
    public static int screenDensityDpi;
    /** Side of the square lookbook covers: the screen width. */
    public static int coverSize;
    public static IWXAPI wxApi;
    public static IWBAPI weiboApi;
    public static AuthInfo weiboAuthInfo;
    /** Folder of saved pictures and offline lookbooks (picturesPath + lookbook_id + "/"); ends with "/". */
    public static String picturesPath;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensityDpi = metrics.densityDpi;
        coverSize = screenWidth;

        File pictures = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (pictures == null) {
            pictures = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        pictures.mkdirs();
        picturesPath = pictures.getAbsolutePath() + File.separator;

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
