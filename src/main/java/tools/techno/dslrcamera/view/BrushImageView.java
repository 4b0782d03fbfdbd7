/*
 * Draws an anti-aliased ring from public fields that MainActivity writes. Nothing here calls
 * invalidate, so a change shows only once the view is redrawn.
 */
package tools.techno.dslrcamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import tools.techno.dslrcamera.R;

/**
 * The brush circle over the picture. MainActivity sets the finger at (centerx, centery), the
 * offset and the radius width; the circle is drawn at the drawing point, offset pixels above the
 * finger.
 */
public class BrushImageView extends View {
    public float centerx, centery, offset, width;
    private Paint paint = new Paint();

    public BrushImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.brush));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With offset 80, a finger at y 200 puts the ring's centre at y 120.
        canvas.drawCircle(centerx, centery - offset, width, paint);
    }
}
