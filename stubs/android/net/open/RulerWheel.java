// Stand-in for net.open widgets (renamed app widget, source not in the tree): a horizontal ruler of values; dragging it moves the value under the centre mark.
package net.open;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RulerWheel extends View {

    public interface OnWheelScrollListener {
        void onChanged(RulerWheel wheel, Object oldValue, Object newValue);

        void onScrollingStarted(RulerWheel wheel);

        void onScrollingFinished(RulerWheel wheel);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float spacing;
    private List<String> data = new ArrayList<>();
    private int dataModel;
    private int selected;
    private float offset;
    private float downX;
    private OnWheelScrollListener listener;

    public RulerWheel(Context context) {
        this(context, null);
    }

    public RulerWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        spacing = 10 * density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        this.data = data;
        selected = 0;
        invalidate();
    }

    /** Data model 1 (the one used): the values are the setData strings, a tick each, labelled every 10th. */
    public void setDataModel(int dataModel) {
        this.dataModel = dataModel;
        invalidate();
    }

    public void setSelectedValue(String value) {
        int index = data.indexOf(value);
        if (index >= 0) {
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    public void setScrollingListener(OnWheelScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onScrollingStarted(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += downX - event.getX();
                downX = event.getX();
                int steps = Math.round(offset / spacing);
                int index = Math.max(0, Math.min(data.size() - 1, selected + steps));
                if (index != selected) {
                    String old = data.get(selected);
                    offset -= (index - selected) * spacing;
                    selected = index;
                    if (listener != null) listener.onChanged(this, old, data.get(selected));
                }
                if ((selected == 0 && offset < 0) || (selected == data.size() - 1 && offset > 0)) offset = 0;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (listener != null) listener.onScrollingFinished(this);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getWidth() / 2f, height = getHeight();
        paint.setColor(0xFF999999);
        for (int i = 0; i < data.size(); i++) {
            float x = centre + (i - selected) * spacing - offset;
            if (x < -spacing || x > getWidth() + spacing) continue;
            boolean major = dataModel == 1 ? isTenth(data.get(i)) : i % 10 == 0;
            canvas.drawLine(x, 0, x, height * (major ? 0.45f : 0.25f), paint);
            if (major) canvas.drawText(data.get(i), x, height * 0.8f, paint);
        }
        paint.setColor(0xFFE63E6C);
        canvas.drawLine(centre, 0, centre, height * 0.55f, paint);
    }

    private static boolean isTenth(String value) {
        try {
            return Integer.parseInt(value) % 10 == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
