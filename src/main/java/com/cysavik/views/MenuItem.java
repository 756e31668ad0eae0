/*
 * Builds a side-menu row entirely in code. The constructor lays out an icon, a title, a small dot
 * and a count badge in a horizontal row, and the dot and badge start hidden until the screen calls
 * setDotVisibility or setCountVisibility. Sizes are given in dp and converted through dp, and each
 * indicator gets its own red rounded background from redOval.
 */
package com.cysavik.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the side menu: icon, title, a red dot for news and a red count badge.
 */
public class MenuItem extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private final View dotView;
    private final TextView countView;

    public MenuItem(Context context) {
        this(context, null);
    }

    public MenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The same 12dp padding is reused as the gap between the icon and the title.
        int pad = dp(12);
        setPadding(pad, pad, pad, pad);
        setClickable(true);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(dp(24), dp(24)));
        titleView = new TextView(context);
        titleView.setPadding(pad, 0, dp(4), 0);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        dotView = new View(context);
        dotView.setBackground(redOval());
        dotView.setVisibility(GONE);
        addView(dotView, new LayoutParams(dp(8), dp(8)));
        countView = new TextView(context);
        countView.setTextColor(Color.WHITE);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        countView.setGravity(Gravity.CENTER);
        // A minimum width equal to the 18dp height keeps a one-digit badge from being narrower
        // than it is tall.
        countView.setMinWidth(dp(18));
        countView.setPadding(dp(4), 0, dp(4), 0);
        countView.setBackground(redOval());
        countView.setVisibility(GONE);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(18)));
    }

    /**
     * Converts dp to pixels by the screen density and truncates. At density 1.5, dp(9) is 13.5 and
     * becomes 13.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Returns a new drawable on each call, so the dot and badge do not share one instance. The 9dp
     * radius is half the badge's 18dp height, which rounds its ends fully.
     */
    private GradientDrawable redOval() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.RED);
        shape.setCornerRadius(dp(9));
        return shape;
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setIconResource(int resId) {
        setIcon(resId);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDotVisibility(int visibility) {
        dotView.setVisibility(visibility);
    }

    /**
     * The text is set even when the badge is being hidden. Because count goes through
     * String.valueOf, a null count shows the text null.
     */
    public void setCountVisibility(int visibility, Object count) {
        countView.setText(String.valueOf(count));
        countView.setVisibility(visibility);
    }

    public void setBadgeVisibility(int visibility, Object count) {
        setCountVisibility(visibility, count);
    }
}
