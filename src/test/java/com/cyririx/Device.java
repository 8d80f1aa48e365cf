package com.cyririx;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Plays what a device has and Robolectric leaves out: a back camera, mounted storage, a
 * SurfaceView holder with a live Surface, and a camera that hands over a real JPEG of its picture
 * size.
 */
public class Device {

    /** A back camera whose sensor is turned 90 degrees, as on most phones. */
    public static void backCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
    }

    /**
     * Mounted storage, with the public folders inside it as on a device. Each test has new
     * folders, so the roots that FileProvider keeps from the last test are dropped.
     */
    public static void mountStorage() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /** A live surface for the view, as the window gives it once it shows. */
    public static void showSurface(SurfaceView view) {
        LiveSurfaceView surface = Shadow.extract(view);
        surface.getFakeSurfaceHolder().emitSurfaceChanged(0, view.getWidth(), view.getHeight());
    }

    /** The surface gone, as when another screen covers the window. */
    public static void hideSurface(SurfaceView view) {
        for (SurfaceHolder.Callback callback : ((LiveSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(view.getHolder());
        }
    }

    /** The photo screen on a 200x100 photo of one colour, shown with window focus. */
    public static ActivityController<PhotoShowActivity> photoScreen(int color) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "test.png");
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, PhotoShowActivity.class).setData(Uri.fromFile(file));
        return Robolectric.buildActivity(PhotoShowActivity.class, intent).setup().windowFocusChanged(true);
    }

    @Implements(SurfaceView.class)
    public static class LiveSurfaceView extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            stopPreview();
            Camera.Size size = getParameters().getPictureSize();
            Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xFF3366CC);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}
