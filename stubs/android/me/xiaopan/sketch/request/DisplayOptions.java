// Stand-in for the Sketch image library (served only as me.panpf.sketch, GIF part not served): display options of a SketchImageView.
package me.xiaopan.sketch.request;

public class DisplayOptions {
    private boolean decodeGifImage;

    public DisplayOptions setDecodeGifImage(boolean decodeGifImage) {
        this.decodeGifImage = decodeGifImage;
        return this;
    }

    public boolean isDecodeGifImage() {
        return decodeGifImage;
    }
}
