package app.calendar;

import com.cysavik.R;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Holder for static option factories. It is abstract so it is not instantiated directly.
 */
public abstract class ImageOptions {
    /**
     * 创建一个圆角加载配置
     * @param radius 圆角半径（单位像素）
     * @return DisplayImageOptions
     */
    public static DisplayImageOptions createRoundedOptions(int radius) {
        // Memory caching is off, so each display decodes again from the disk cache. RGB_565 uses 2
        // bytes per pixel instead of 4, so a 1000×1000 bitmap takes about 2 MB instead of 4 MB.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.import_pic) // 加载中默认图
                .showImageForEmptyUri(R.drawable.import_pic) // 空地址时默认图
                .showImageOnFail(R.drawable.import_pic) // 加载失败默认图
                .cacheInMemory(false) //不缓存在内存中
                .cacheOnDisk(true) // 缓存在磁盘
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 按整数倍缩小采样
                .bitmapConfig(Bitmap.Config.RGB_565) // 降低内存占用
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 按 2 的幂缩小采样
                .displayer(new RoundedBitmapDisplayer(radius)) // 设置圆角
                .resetViewBeforeLoading(true) // 加载前重置 ImageView
                .build();
    }

    /**
     * 创建带圆角与空隙的加载配置
     * @param defaultDrawableId 默认占位图资源 ID
     * @param radius 圆角半径（0 表示不圆角）
     * @param margin 空隙（单位像素）
     * @return DisplayImageOptions
     */
    public static DisplayImageOptions createOptions(int defaultDrawableId, int radius,int margin) {
        // Unlike createRoundedOptions, no loading placeholder is set, and resetViewBeforeLoading
        // leaves the view empty while loading.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultDrawableId) // 空地址时默认图
                .showImageOnFail(defaultDrawableId) // 加载失败默认图
                .cacheInMemory(false) //不缓存在内存中
                .cacheOnDisk(true) // 缓存在磁盘
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 按整数倍缩小采样
                .bitmapConfig(Bitmap.Config.RGB_565) // 降低内存占用
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 按 2 的幂缩小采样
                .displayer(new RoundedBitmapDisplayer(radius, margin)) // 设置圆角与空隙
                .resetViewBeforeLoading(true) // 加载前重置 ImageView
                .build();
    }

}
