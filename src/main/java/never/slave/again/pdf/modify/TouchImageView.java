/*
 * Multiplies the view's scale on both axes by each pinch step's factor, so a factor of 1.1 on a
 * scale of 2 gives 2.2. Touch events go only to the gesture detector.
 */
package never.slave.again.pdf.modify;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that also scales by pinch.
 */
public class TouchImageView extends ImageView {
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScaleX(getScaleX() * detector.getScaleFactor());
                setScaleY(getScaleY() * detector.getScaleFactor());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Always claims the event, so the detector sees the whole gesture. Super is never called,
        // so the ImageView's own touch handling is skipped.
        return true;
    }
}
