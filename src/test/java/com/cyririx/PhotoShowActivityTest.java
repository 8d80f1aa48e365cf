/*
 * Feeds hand-built MotionEvents to PhotoShowActivity's photo view and reads the shared
 * PhotoShowActivity.matrix back, to check drag, pinch and turn and that saving writes the photo as
 * placed. Device.photoScreen supplies a 200x100 photo of one colour. map sends a photo point
 * through the matrix into view coordinates.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoShowActivityTest {

    /**
     * xy holds one x, y pair per pointer, and the pointers get ids 0, 1 and so on. The remaining
     * obtain fields are no meta state or buttons, precision 1, and 0 for device, edge flags,
     * source and flags.
     */
    private static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static PointF map(float x, float y) {
        float[] point = {x, y};
        PhotoShowActivity.matrix.mapPoints(point);
        // Rounding lets the asserts compare whole pixels in spite of float error.
        return new PointF(Math.round(point[0]), Math.round(point[1]));
    }

    @Test
    public void dragPlacesThePhotoAndTheSavedPictureShowsIt() throws Exception {
        PhotoShowActivity activity = Device.photoScreen(Color.RED).get();
        View photo = activity.findViewById(R.id.photoImageView);
        // Set to true first, so that the drag can be seen clearing it.
        PhotoShowActivity.photoSaved = true;
        touch(photo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(photo, MotionEvent.ACTION_MOVE, 60, 40);
        touch(photo, MotionEvent.ACTION_UP, 60, 40);
        assertFalse(PhotoShowActivity.photoSaved);
        // The finger moved from (10, 10) to (60, 40), by (50, 30), so the photo's top-left corner
        // lands at (50, 30).
        assertEquals(new PointF(50, 30), map(0, 0));

        Device.mountStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AsyncTask work runs inline, so the save is done by the time the click and the idle
        // return.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.findViewById(R.id.saveImageView).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PhotoShowActivity.photoSaved);
        // The path comes from the media scanner, which the public save hands its file to.
        Bitmap saved = BitmapFactory.decodeFile(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        // The saved picture has the view's size, because getShareBitmap draws into a bitmap that
        // size.
        assertEquals(photo.getWidth(), saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(50, 30));
        // (249, 129) is the photo's last pixel moved: 50 + 199 and 30 + 99.
        assertEquals(Color.RED, saved.getPixel(249, 129));
        // Nothing is drawn one pixel left of and above the moved corner, so that pixel is
        // transparent 0.
        assertEquals(0, saved.getPixel(49, 29));
    }

    @Test
    public void twoFingersZoomAboutTheirMidpointAndTurnAboutTheCentre() throws Exception {
        View photo = Device.photoScreen(Color.RED).get().findViewById(R.id.photoImageView);
        touch(photo, MotionEvent.ACTION_DOWN, 100, 200);
        // The index bits mark pointer 1 as the one going down, while pointer 0 stays where it is.
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 300, 200);
        touch(photo, MotionEvent.ACTION_MOVE, 50, 200, 350, 200);
        // 200 px apart, then 300: 1.5 times about (200, 200), which stays put.
        assertEquals(new PointF(200, 200), map(200, 200));
        // 200 + 1.5 × (0 − 200) = −100 on each axis.
        assertEquals(new PointF(-100, -100), map(0, 0));

        // A quarter turn of the fingers turns the photo a quarter about the view's centre.
        touch(photo, MotionEvent.ACTION_MOVE, 200, 100, 200, 300);
        // The halving is done in int before widening to float, so odd sizes round down.
        float cx = photo.getMeasuredWidth() / 2, cy = photo.getMeasuredHeight() / 2;
        assertEquals(new PointF(cx, cy), map(cx, cy));
        // With y pointing down, a quarter turn sends a point 10 right of the centre to 10 below
        // it. The length stays 10 because the fingers are again 200 apart, their starting
        // distance.
        assertEquals(new PointF(cx, cy + 10), map(cx + 10, cy));

        // Lifting a finger ends the gesture: the finger left does not drag.
        touch(photo, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 100, 200, 300);
        PointF before = map(0, 0);
        // The remaining finger moves by (50, 50), and the photo's origin is expected not to move.
        touch(photo, MotionEvent.ACTION_MOVE, 250, 150);
        assertEquals(before, map(0, 0));
    }
}
