package com.ElbeRel.VBRecorderScreenRecorder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ElbeRel.VBRecorderScreenRecorder.TouchBlur;

/**
 * Shows TouchBlur.photo over the view's background. A touch stroke clears that picture along its
 * path, so the background shows through there.
 */
public class Second extends View {

    public Paint mPaint;
    public Path mPath;
    /**
     * Draws into the picture this view shows; TouchBlur draws on it to flatten or reset strokes.
     */
    public static Canvas pcanvas;
    Bitmap bitmap;

    public Second(Context context) {
        super(context);
        init();
    }

    public Second(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(20);
        // CLEAR makes the stroke erase the picture instead of painting on it.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPath = new Path();
    }

    /**
     * Starts the picture over from TouchBlur.photo, scaled to the new size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        pcanvas = new Canvas(bitmap);
        pcanvas.drawBitmap(Bitmap.createScaledBitmap(TouchBlur.photo, w, h, false), 0, 0, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                break;
        }
        pcanvas.drawPath(mPath, mPaint);
        invalidate();
        return true;
    }
}
