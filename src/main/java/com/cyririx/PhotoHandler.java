/*
 * Writes the JPEG bytes from the camera to photo.jpg in the app's private files, then starts
 * PhotoShowActivity with that file's Uri as the intent data. When the write fails, nothing is
 * started.
 */
package com.cyririx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the JPEG that the camera hands over in the app's own files and opens PhotoShowActivity
 * on it.
 */
public class PhotoHandler implements Camera.PictureCallback {

    private final Context context;
    private final Activity activity;

    public PhotoHandler(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // A fixed name, so each picture replaces the one before.
        File photo = new File(context.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(data);
        } catch (IOException e) {
            Log.e("PhotoHandler", "Could not keep the photo", e);
            return;
        }
        // PhotoShowActivity decodes the file from this Uri's path.
        activity.startActivity(new Intent(activity, PhotoShowActivity.class).setData(Uri.fromFile(photo)));
    }
}
