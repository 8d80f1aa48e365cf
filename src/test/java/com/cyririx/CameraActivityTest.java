/*
 * Drives CameraActivity on Robolectric with Device's live surface and JPEG-making camera. The
 * tests check size and rotation choices, the permission path and the shutter round trip to
 * PhotoShowActivity and back. Each test starts with a back camera whose sensor is at 90 and CAMERA
 * already granted, so setup makes the preview at once. showCamera then plays the window handing
 * over the surface, and only after that does the preview hold a camera.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.Surface;
import android.view.ViewGroup;

import com.cyririx.customComponents.CameraPreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.LiveSurfaceView.class, Device.JpegCamera.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    @Before
    public void setUp() {
        Device.backCamera();
        // With the grant in place, onCreate takes the makePreview branch; the permission test
        // denies it again first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static CameraPreview showCamera(ActivityController<CameraActivity> controller) {
        CameraPreview preview = controller.get().preview;
        // Emits surfaceChanged at the view's own width and height.
        Device.showSurface(preview);
        return preview;
    }

    @Test
    public void surfaceOpensCameraPicksSizesAndPreviews() {
        CameraPreview preview = showCamera(Robolectric.buildActivity(CameraActivity.class).setup());
        ShadowCamera camera = Shadow.extract(preview.camera);
        Camera.Parameters parameters = preview.camera.getParameters();
        assertTrue(camera.isPreviewing());
        assertTrue(CameraActivity.inPreview);
        // The 320x470 screen matches no preview size: the largest, and the smallest 4:3 photo not below it.
        assertEquals("640x480", parameters.get("preview-size"));
        assertEquals("640x480", parameters.get("picture-size"));
        // With the sensor at 90 and the display at rotation 0, the display orientation is 90.
        assertEquals(90, camera.getDisplayOrientation());
        // The JPEG rotation matches here, since the display is not turned.
        assertEquals("90", parameters.get("rotation"));
        // The 640x480 preview turned a quarter: 480 wide and 640 tall.
        assertEquals(480, preview.getLayoutParams().width);
        assertEquals(640, preview.getLayoutParams().height);
    }

    @Test
    public void cameraIsAskedForBeforeThePreviewIsMade() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Denied, so no preview exists until the permission result arrives.
        assertNull(activity.preview);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Uses the activity's own request code and a grant; another code or an empty array would
        // leave it without a preview.
        activity.onRequestPermissionsResult(CameraActivity.REQUEST_CAMERA_CODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // makePreview adds the preview at index 0, under the shutter.
        assertEquals(activity.preview, ((ViewGroup) activity.findViewById(R.id.cameraLayout)).getChildAt(0));
    }

    @Test
    public void shutterOpensThePhotoAndTheCameraComesBackForAnother() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        Camera first = showCamera(controller).camera;
        controller.get().findViewById(R.id.shutterButton).performClick();
        Intent photo = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PhotoShowActivity.class.getName(), photo.getComponent().getClassName());
        // JpegCamera hands over a JPEG at the 640x480 picture size, so a width of 640 shows that
        // the whole picture reached the file.
        assertEquals(640, BitmapFactory.decodeFile(photo.getData().getPath()).getWidth());

        // The photo screen covers the camera's surface, and leaving it gives the surface back.
        controller.pause().stop();
        // The covered window's surfaceDestroyed must release the first camera.
        Device.hideSurface(controller.get().preview);
        assertTrue(((ShadowCamera) Shadow.extract(first)).isReleased());
        controller.restart().start().resume();
        // A fresh Camera object is opened when the surface returns, and the second shutter press
        // reaches PhotoShowActivity too.
        Camera second = showCamera(controller).camera;
        assertNotSame(first, second);
        assertTrue(((ShadowCamera) Shadow.extract(second)).isPreviewing());
        controller.get().findViewById(R.id.shutterButton).performClick();
        assertEquals(PhotoShowActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void jpegIsTurnedByTheDisplayRotation() {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        CameraPreview preview = showCamera(Robolectric.buildActivity(CameraActivity.class).setup());
        // Sensor 90 with display rotation 270 is expected to give 90 − 270 + 360 = 180.
        assertEquals("180", preview.camera.getParameters().get("rotation"));
    }

    @Test
    public void frontParamsAndStartPreviewWorkOnTheConfiguredCamera() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraPreview preview = controller.get().preview;
        // Before any surface exists, startPreview leaves the camera null instead of opening one.
        preview.startPreview();
        assertNull(preview.camera);
        showCamera(controller);
        preview.camera.stopPreview();
        // The front parameters are applied to the open camera while it is stopped; the preview
        // then restarts and the picture size stays 640x480.
        preview.setFrontCameraParams();
        preview.startPreview();
        assertTrue(((ShadowCamera) Shadow.extract(preview.camera)).isPreviewing());
        assertEquals("640x480", preview.camera.getParameters().get("picture-size"));
    }

    @Test
    @Config(qualifiers = "w480dp-h640dp-mdpi")
    public void previewMatchingTheScreenWinsOverTheLargest() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraPreview preview = controller.get().preview;
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).addSupportedPreviewSize(1280, 720);
        camera.setParameters(parameters);
        // The test's own camera, with the extra size, takes the preview's place before the surface
        // shows, so the size choice runs over its list.
        preview.camera = camera;
        Device.showSurface(preview);
        assertEquals("640x480", preview.camera.getParameters().get("preview-size"));
    }
}
