/*
 * Turns sampled curve slopes into a displacement of one point. Callers first set rotation, scale
 * and translation from splines or oscillators at an elapsed position, and these fields are shared
 * state that transformPoint then reads. A setter leaves a field untouched when its source is null,
 * so reset clears earlier samples before a new round of setter calls. pathAngle is written only by
 * setRotationFromKeys and keeps its value across reset.
 */
package app.motion;

import androidx.constraintlayout.motion.utils.ViewSpline;
import androidx.constraintlayout.motion.utils.ViewOscillator;

public class MotionOffset {

    /**
     * Each of these holds a slope (getSlope) sampled at the last elapsed value, not an absolute
     * position.
     */
    float rotationZ;
    float scaleX;
    float scaleY;

    /**
     * Angle in degrees, taken from the oscillator's value rather than its slope; it tilts the
     * rotation offset in transformPoint.
     */
    float pathAngle;

    float translationY;
    float translationX;


    /**
     * Reads the point from point[0] and point[1], adds translation, scale and rotation offsets,
     * and writes the result back into the same array.
     */
    public void transformPoint(float deltaX, float deltaY, int width,
                                int height, float[] point) {
        float px = point[0];
        float py = point[1];
        // Maps a 0..1 position to -1..1, so 0.5 means the centre and gives no scale or rotation
        // offset; with deltaX 1, scaleX 2 and translationX 3, px grows by 3 + 2*1 = 5.
        deltaX = 2 * (deltaX - 0.5f);
        deltaY = 2 * (deltaY - 0.5f);

        // apply offset
        px += translationX;
        py += translationY;

        // scale
        px += scaleX * deltaX;
        py += scaleY * deltaY;


        double sincos = (float) Math.toRadians(pathAngle);
        float rotation = (float) Math.toRadians(this.rotationZ);
        // With pathAngle 0, sin is 0 and cos is 1, so px gains -height*deltaY*rotation and py
        // gains width*deltaX*rotation, a perpendicular swing that grows with the view's size.
        double offSinAngle = -width * deltaX * Math.sin(sincos) - height * deltaY
                * Math.cos(sincos);
        double offCosAngle = width * deltaX * Math.cos(sincos) - height
                * deltaY * Math.sin(sincos);
        px += (float) offSinAngle * rotation;
        py += rotation * (float) offCosAngle;
        point[0] = px;
        point[1] = py;
    }


    /**
     * Clears the slopes that setters may skip, so a component whose source is null contributes
     * zero instead of an old value.
     */
    public void reset() {
        rotationZ = 0;
        translationY=0;
        translationX=0;
        scaleX=0;
        scaleY=0;
    }

    public void setRotationFromSplines(ViewSpline rotation, float elapsed)
    {
        if (rotation != null) {
            rotationZ = rotation.getSlope(elapsed);
        }
    }
    /**
     * Unlike the spline version, this also sets pathAngle from the oscillator's value at the same
     * elapsed position.
     */
    public void setRotationFromKeys(ViewOscillator rotation, float elapsed)
    {
        if (rotation != null) {
            rotationZ = rotation.getSlope(elapsed);
            pathAngle = rotation.get(elapsed);
        }
    }

    public void setScaleFromSplines(ViewSpline scaleX, ViewSpline scaleY, float elapsed)
    {
        // Returning early when both are null leaves both scale fields as they were.
        if (scaleX == null&& scaleY == null) {
            return;
        }
        if (scaleX != null) {
            this.scaleX = scaleX.getSlope(elapsed);
        }
        if (scaleY != null) {
            this.scaleY = scaleY.getSlope(elapsed);
        }
    }
    public void setScaleFromKeys(ViewOscillator scaleX, ViewOscillator scaleY, float elapsed)
    {
        if (scaleX != null) {
            this.scaleX = scaleX.getSlope(elapsed);
        }
        if (scaleY != null) {
            this.scaleY = scaleY.getSlope(elapsed);
        }
    }

    public void setTranslationFromSplines(    ViewSpline translationX, ViewSpline translationY, float elapsed)
    {
        if (translationX != null) {
            this.translationX = translationX.getSlope(elapsed);
        }
        if (translationY != null) {
            this.translationY = translationY.getSlope(elapsed);
        }
    }
    public void setTranslationFromKeys(    ViewOscillator translationX, ViewOscillator translationY, float elapsed)
    {
        if (translationX != null) {
            this.translationX = translationX.getSlope(elapsed);
        }
        if (translationY != null) {
            this.translationY = translationY.getSlope(elapsed);
        }
    }



}
