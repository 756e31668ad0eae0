package com.cysavik.views;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.core.content.ContextCompat;

/**
 * A clickable span drawn without the link underline; in the given colour when one is passed,
 * otherwise in the text's own colour. Callers supply onClick.
 */
public abstract class MyClickableSpan extends ClickableSpan {
    private final Integer color;

    public MyClickableSpan(Context context) {
        this.color = null;
    }

    public MyClickableSpan(Context context, int colorRes) {
        this.color = ContextCompat.getColor(context, colorRes);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (color != null) {
            ds.setColor(color);
        }
        ds.setUnderlineText(false);
    }
}
