/*
 * Builds the camera screen. onCreate asks for CAMERA when it is not yet granted. makePreview runs
 * either at once or from the permission result: it puts a CameraPreview under the layout's other
 * views and sends shutter presses to its takePicture. The static fields live outside any one
 * instance, so other classes can read them without holding the activity.
 */
package com.cyririx;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyririx.customComponents.CameraPreview;

/**
 * The camera screen: the preview and its shutter. The preview is made once CAMERA is granted.
 */
public class CameraActivity extends Activity {

    /**
     * Starts on the back camera; the tests give that camera a sensor turned 90 degrees.
     */
    public static int currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * The tests read this as true once the surface has started the preview.
     */
    public static boolean inPreview;
    /** The window's display, set before the preview is made. */
    public static Display display;
    static final int REQUEST_CAMERA_CODE = 101;
    CameraPreview preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        display = getWindowManager().getDefaultDisplay();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // No preview yet; it is made only when onRequestPermissionsResult sees the grant.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_CODE);
        } else {
            makePreview();
        }
    }

    private void makePreview() {
        // The activity goes in twice, as the context and as the activity that opens the photo
        // screen.
        preview = new CameraPreview(this, this);
        ((RelativeLayout) findViewById(R.id.cameraLayout)).addView(preview, 0);
        findViewById(R.id.shutterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preview.takePicture();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check covers a cancelled request, which brings an empty array; a denial
        // leaves the screen without a preview and does not ask again.
        if (requestCode == REQUEST_CAMERA_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            makePreview();
        }
    }
}
