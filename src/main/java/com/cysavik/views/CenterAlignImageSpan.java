/*
 * An image span that centres its drawable vertically on the glyph extent of the text line, instead
 * of sitting it on the baseline.
 */
package com.cysavik.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenterAlignImageSpan extends ImageSpan {
    public CenterAlignImageSpan(Drawable drawable) {
        super(drawable);
    }

    public CenterAlignImageSpan(Bitmap bitmap)
    {
        super(bitmap);
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start, final int end, final float x, final int top, final int y, final int bottom,
                     final Paint paint) {

        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The text midpoint is y plus the mean of descent and ascent, and subtracting half the
        // drawable's bottom centres it. For example, y=100, ascent=-40, descent=10 and bottom 20
        // give (110+60)/2-10 = 75.
        int transY = (y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2;

        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

}
