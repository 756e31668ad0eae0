/*
 * Rotates a view about a vertical axis through the given pivot over 400 ms, pushing it back in
 * depth mid-turn so it flips like a card. The Camera is created in initialize, which must run
 * before applyTransformation uses it.
 */
package app.calendar;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    private final float pivotX;
    private final float pivotY;
    private final boolean reverse;
    private Camera camera;

    public FlipAnimation(float pivotX, float pivotY, boolean reverse) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.reverse = reverse;
        setDuration(400);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation tx) {
        float fromDegress = 0;
        float toDegress = 0;
        if (reverse) {
            fromDegress = 0;
            toDegress = 180;
        } else {
            fromDegress = 360;
            toDegress = 180;
        }

        // Past halfway, 180 is subtracted so the view never shows mirrored: reverse at t=0.75
        // gives 135 then -45. Both directions reach 0 at t=1.
        float deltaDegress = (toDegress - fromDegress) * interpolatedTime + fromDegress;
        if (interpolatedTime > 0.5f) {
            deltaDegress = deltaDegress - 180;
        }
        // Depth is 0 at both ends and peaks at 155 when t=0.5.
        float deltaZ = 2 * 155 * (0.5f - Math.abs(interpolatedTime - 0.5f));
        Matrix matrix = tx.getMatrix();
        camera.save();
        camera.translate(0.0f, 0.0f, deltaZ);
        camera.rotateY(deltaDegress);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the pivot to the origin and back makes the rotation turn about the pivot rather
        // than the view's top-left corner.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }
}
