// Stand-in for the Sneaker library (not served by any registry): shows a custom view as a banner at the top of the activity for a few seconds.
package com.irozon.sneaker;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class Sneaker {
    private static final long DURATION = 3000;
    private final Activity activity;
    private final LinearLayout layout;

    private Sneaker(Activity activity) {
        this.activity = activity;
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setOnClickListener(v -> hide());
    }

    public static Sneaker with(Activity activity) {
        return new Sneaker(activity);
    }

    public ViewGroup getView() {
        return layout;
    }

    public Sneaker sneakCustom(View view) {
        layout.removeAllViews();
        layout.addView(view);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        layout.postDelayed(this::hide, DURATION);
        return this;
    }

    private void hide() {
        if (layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
    }
}
