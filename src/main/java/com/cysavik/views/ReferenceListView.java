/*
 * Draws 27 labels, "#" then A to Z, in equal-height cells down the view and maps a touch to a cell
 * by the touch's Y as a fraction of the height. The touched index is the state that onTouchEvent
 * and onDraw share. A change of index reports that letter to the listener and redraws with that
 * label in black. Lifting or cancelling the touch resets the index to -1, so every label draws
 * grey again.
 */
package com.cysavik.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index beside a list: "#" and A to Z drawn top to bottom. Touching or sliding over a
 * letter reports it once each time the touched letter changes.
 */
public class ReferenceListView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no label is touched. Because it is never a valid index, onDraw highlights nothing.
     */
    private int touched = -1;

    public ReferenceListView(Context context) {
        super(context);
    }

    public ReferenceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label gets an equal slice of the height. For example, a view 540 px high gives 540
        // / 27 = 20 px per label.
        float cell = (float) getHeight() / LETTERS.length;
        // The text size is 80% of the smaller of cell height and view width, so a label fits its
        // cell in both directions. For example, a 20 px cell in a 30 px wide view gives min(16,
        // 24) = 16.
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touched ? Color.BLACK : Color.GRAY);
            // Centres each label horizontally by its own measured width, since "#" and "W" differ
            // in width.
            float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
            // Places the baseline 80% of the way down the label's own cell, leaving room below for
            // descenders.
            canvas.drawText(LETTERS[i], x, cell * i + cell * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales Y to a cell index and truncates. For example, y = 270 in a 540 px view gives 0.5
        // × 27 = 13.5, which becomes 13, the label "M". A finger dragged below the bottom gives 27
        // or more.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A letter is reported only when the index changes, so sliding within one cell
                // reports once. An index outside 0..26 leaves the previous highlight and reports
                // nothing.
                if (index != touched && index >= 0 && index < LETTERS.length) {
                    touched = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                // Returning true, above all for ACTION_DOWN, keeps the view receiving the rest of
                // the gesture's MOVE and UP events.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to -1 makes the next touch on the same letter count as a change, so it
                // is reported again.
                touched = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
