/*
 * Draws a background circle, a clockwise progress arc over it and a centred percentage, all with
 * one reused Paint whose style, stroke width, colour and text size are set again before each part.
 * setProgress keeps progress at 0 or above, and setMax keeps max at 1 or above. Drawing and
 * getProgress both cap progress at max, so the arc never passes a full ring. The style setters
 * only store a value and redraw, and the setters with other names forward to them.
 */
package com.cysavik.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max, with the percentage
 * written in the middle.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int roundColor = Color.LTGRAY;
    private int roundProgressColor = Color.GREEN;
    private int textColor = Color.GREEN;
    private float textSize = 40;
    private float roundWidth = 10;
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Insets the radius by half the stroke width so the stroke stays inside the view. For
        // example, a 200 × 200 view with width 10 gives 100 − 5 = 95.
        float radius = Math.min(cx, cy) - roundWidth / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(roundProgressColor);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Progress above max is drawn as full, but the stored value is kept.
        int shown = Math.min(progress, max);
        // The arc starts at -90 degrees, which is the top. For example, progress 30 of max 100
        // sweeps 360 × 30 / 100 = 108 degrees.
        canvas.drawArc(oval, -90, 360f * shown / max, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        // The percentage is truncated, not rounded. For example, 2 of 3 gives 66.6, shown as
        // "66%".
        String percent = (int) (100f * shown / max) + "%";
        // Centres the text horizontally by its measured width. The baseline is moved down by half
        // the text size, less half the descent, to place the text near the vertical centre.
        canvas.drawText(percent, cx - paint.measureText(percent) / 2, cy + textSize / 2 - paint.descent() / 2, paint);
    }

    public int getProgress() {
        return Math.min(progress, max);
    }

    /** A negative value becomes 0. Drawing and getProgress cap it at max. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, progress);
        // setProgress and setMax use postInvalidate, which may be called from a non-UI thread. The
        // style setters use invalidate, which must run on the UI thread.
        postInvalidate();
    }

    public void setMax(int max) {
        // A zero or negative max becomes 1, so the divisions in onDraw never divide by zero.
        this.max = max > 0 ? max : 1;
        postInvalidate();
    }

    public void setCricleColor(int color) {
        roundColor = color;
        invalidate();
    }

    public void setCricleProgressColor(int color) {
        roundProgressColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setTextSize(float size) {
        textSize = size;
        invalidate();
    }

    public void setRoundWidth(float width) {
        roundWidth = width;
        invalidate();
    }

    public void setRoundColor(int color) {
        setCricleColor(color);
    }

    public void setProgressColor(int color) {
        setCricleProgressColor(color);
    }

    public void setProgressTextColor(int color) {
        setTextColor(color);
    }

    /** Redraws with the colours and widths set so far. */
    public void applyStyle() {
        invalidate();
    }
}
