/*
 * Keeps finished strokes in an off-screen bitmap made in onSizeChanged, and the stroke in progress
 * in mPath. onDraw paints the bitmap first and then the live path over it. A touch sequence starts
 * the path on down and smooths it with quadratic segments on move. On up it commits the path into
 * the bitmap with mPaint and clears it. mPaint is set from outside, and the same Paint serves both
 * the live path and the committed one.
 */
package never.slave.again.pdf.modify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent layer over the page that keeps what the finger draws with mPaint: its colour, width
 * and mask filter; a CLEAR xfermode erases.
 */
public class MyView extends View {
    public Paint mPaint;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private final Path mPath = new Path();
    private float mX;
    private float mY;

    public MyView(Context context, MainActivity activity) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change makes a new empty bitmap, so strokes already committed are dropped.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves through the previous point and ends at the midpoint between it and this
                // one. For example, from (100,150) to (200,150) the segment ends at (150,150),
                // which rounds the corners of the polyline.
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                // Commits the stroke with the paint as it is at this moment, so later changes of
                // colour, width or xfermode leave it as drawn.
                mCanvas.drawPath(mPath, mPaint);
                mPath.reset();
                break;
        }
        // Stored for every action, so the next move uses this event as its control point.
        mX = x;
        mY = y;
        invalidate();
        return true;
    }
}
