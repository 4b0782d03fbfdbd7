/*
 * Keeps one Matrix that two-finger gestures in pan mode change, and sets it on both this view and
 * MainActivity.ivDraw, so both layers stay aligned. Touches are always consumed but move nothing
 * outside pan mode. getCurrentZoom and getTransForm read the scale and the x and y translation
 * back out of the matrix.
 */
package tools.techno.dslrcamera.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import tools.techno.dslrcamera.activity.MainActivity;

/**
 * The erasable foreground. Its bitmap is drawn through one matrix, the identity until pan mode
 * zooms or moves it; the background ivDraw is drawn through the same matrix. In pan mode two
 * fingers pinch to zoom and drag to move.
 */
public class TouchImageView extends ImageView {
    private Matrix matrix = new Matrix();
    private boolean pan;
    private float lastDistance, lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setPan(boolean pan) {
        this.pan = pan;
    }

    public float getCurrentZoom() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public PointF getTransForm() {
        float[] values = new float[9];
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true, even when the event is ignored, keeps the rest of the gesture coming to
        // this view; a one-finger event leaves the last midpoint and spread as they were.
        if (!pan || event.getPointerCount() < 2) {
            return true;
        }
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        // The first two-finger event only records the midpoint and spread. Later moves translate
        // by the midpoint's shift and scale about the new midpoint. For example, fingers at x 100
        // and 200 (midpoint 150, spread 100) moving to 50 and 250 give scale 2 about x 150, so x
        // translation becomes -150. A spread of 0 is never divided by.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && lastDistance > 0) {
            matrix.postTranslate(x - lastX, y - lastY);
            matrix.postScale(distance / lastDistance, distance / lastDistance, x, y);
            setImageMatrix(matrix);
            MainActivity.ivDraw.setImageMatrix(matrix);
        }
        lastDistance = distance;
        lastX = x;
        lastY = y;
        return true;
    }
}
