/*
 * Collects popup options through setters that return this for chaining. showAtLocation inflates
 * the layout again on each call, applies background, alpha and texts, and wires the tap handler.
 * It then closes the previous popup and opens a new PopupWindow sized to its content. The window
 * field holds only the latest popup, and dismiss and dismissAfter act on that one.
 */
package popup;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A short-lived tip shown as a popup. The layout's TextViews get the texts in the order they
 * appear in the layout; a tap on the tip closes it and is passed to the click listener.
 */
public class TipPopup {
    private final Context context;
    private int layoutId;
    private int backgroundColor = Color.TRANSPARENT;
    private boolean outsideTouchable;
    private boolean focusable;
    /**
     * -1 means no animation style is set, so the window keeps its default animation.
     */
    private int animationStyle = -1;
    private float alpha = 1.0F;
    /**
     * The default is empty, so no TextView in the layout gets new text unless setTexts is called.
     */
    private CharSequence[] texts = new CharSequence[0];
    private View.OnClickListener clickListener;
    private PopupWindow window;

    public TipPopup(Context context) {
        this.context = context;
    }

    public TipPopup setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public TipPopup setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public TipPopup setOutsideTouchable(boolean touchable) {
        this.outsideTouchable = touchable;
        return this;
    }

    public TipPopup setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public TipPopup setAnimationStyle(int style) {
        this.animationStyle = style;
        return this;
    }

    public TipPopup setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public TipPopup setTexts(CharSequence... texts) {
        this.texts = texts;
        return this;
    }

    public TipPopup setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        view.setBackgroundColor(backgroundColor);
        view.setAlpha(alpha);
        // Texts are placed depth-first starting from the root. For example, with texts {"a", "b"},
        // a layout with a title TextView and a group of two TextViews gets "a" on the title and
        // "b" on the first inner one. The second inner one keeps its layout text.
        fillTexts(view, 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip closes before the listener runs. The listener receives the inflated root
                // view that was tapped.
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        // Closes any earlier popup before the field is overwritten. Without this, the earlier
        // popup would stay on screen with nothing left holding it.
        dismiss();
        window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(outsideTouchable);
        window.setFocusable(focusable);
        if (animationStyle != -1) {
            window.setAnimationStyle(animationStyle);
        }
        window.showAtLocation(parent, gravity, x, y);
    }

    /** Closes the tip after the given delay in milliseconds. */
    public void dismissAfter(long millis) {
        // Before any showAtLocation there is no window, and the call does nothing.
        if (window != null) {
            // The delay is posted on the current popup's view, but the runnable calls dismiss().
            // That closes whichever window is held when it runs, including one opened by a later
            // showAtLocation.
            window.getContentView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, millis);
        }
    }

    public void dismiss() {
        // Checking isShowing makes repeated calls, such as a tap followed by a dismissAfter timer,
        // do nothing after the first.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    // Returns the index of the next text to place.
    private int fillTexts(View view, int index) {
        if (view instanceof TextView) {
            // A TextView past the end of the array keeps its layout text, but it is still counted.
            if (index < texts.length) {
                ((TextView) view).setText(texts[index]);
            }
            // Button and EditText are TextView subclasses, so they also take a text and move the
            // index on.
            return index + 1;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                index = fillTexts(group.getChildAt(i), index);
            }
        }
        return index;
    }
}
