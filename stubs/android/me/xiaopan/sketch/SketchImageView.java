// Stand-in for the Sketch image library (served only as me.panpf.sketch, GIF part not served): an ImageView that shows an image URI through Glide, animated GIFs included when the options ask for it.
package me.xiaopan.sketch;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import me.xiaopan.sketch.request.DisplayOptions;

public class SketchImageView extends ImageView {
    private final DisplayOptions options = new DisplayOptions();

    public SketchImageView(Context context) {
        super(context);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayOptions getOptions() {
        return options;
    }

    public void displayURIImage(Uri uri) {
        if (options.isDecodeGifImage()) {
            Glide.with(this).load(uri).into(this);
        } else {
            Glide.with(this).asBitmap().load(uri).into(this);
        }
    }
}
