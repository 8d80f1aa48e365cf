/*
 * Lets the user drag, pinch-zoom and twist-rotate an ImageView by editing the Matrix shared as
 * PhotoShowActivity.matrix. One finger down saves a copy of the matrix and enters DRAG. A second
 * finger records distance, midpoint and angle and enters ZOOM, and lifting any finger returns to
 * NONE. Each move restores the saved copy and applies the whole change since the gesture began, so
 * steps never compound.
 */
package com.cyririx.helpers;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyririx.PhotoShowActivity;

public class OnImageTouchListener implements View.OnTouchListener {

    private static final String TAG = "tagName";
    float[] lastEvent = null;

    float oldRotation = 0f;
    float newRot = 0f;


    Matrix matrix;

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    Matrix savedMatrix = new Matrix();

Point start = new Point();
PointF mid = new PointF();
float oldDist = 1f;

    /**
     * Stores a reference, so each change lands in PhotoShowActivity.matrix; that field must be set
     * before construction.
     */
    public OnImageTouchListener(){
            matrix =PhotoShowActivity.matrix;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (PhotoShowActivity.photoSaved) PhotoShowActivity.photoSaved=false;
        ImageView view = (ImageView) v;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set((int) event.getX(), (int) event.getY());
                mode = DRAG;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                savedMatrix.set(matrix);
                midPoint(mid, event);
                mode = ZOOM;

                // Only its null check is read later, as the sign that a two-finger gesture has
                // started.
                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                oldRotation = rotation(event);
                break;
            case MotionEvent.ACTION_UP:
            // After one of two fingers lifts, the remaining finger does not drag until a new
            // ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;

                lastEvent = null;
                break;
            case MotionEvent.ACTION_MOVE:

                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM && event.getPointerCount() == 2) {
                    float newDist = spacing(event);


                    matrix.set(savedMatrix);
                    // Spacings of 10 px or less are skipped to avoid scale jumps near zero. For
                    // example, oldDist 100 and newDist 150 give a scale of 1.5 about the starting
                    // midpoint.
                    if (newDist > 10f) {
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                    if (lastEvent != null) {
                        newRot = rotation(event);

                        float r = newRot - oldRotation;
                        // Rotates by the change in angle since the second finger touched, about
                        // the view's centre.
                        matrix.postRotate(r, view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);
                    }

                }
                break;
        }

        // The matrix is applied on every event, and returning true keeps the rest of the gesture
        // coming to this listener.
        view.setImageMatrix(matrix);
        return true;
    }


    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Gives the angle of the line between the two pointers in degrees from -180 to 180; for
     * example, dx 0 and dy 10 give 90.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
}
