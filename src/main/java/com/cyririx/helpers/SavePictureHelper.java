package com.cyririx.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a bitmap as name.png and returns a content Uri that the receiving app can read.
 */
public class SavePictureHelper {

    public static final SavePictureHelper INSTANCE = new SavePictureHelper();

    /**
     * With share true the copy lies in the app's own files, replaced by the next one of the same
     * name and kept out of the gallery. Otherwise it lies in the public Pictures/folder and is
     * handed to the media scanner. Returns null when the file can't be written.
     */
    public Uri saveImage(Context context, String name, String folder, Bitmap bitmap, boolean share) {
        File dir = share ? new File(context.getFilesDir(), "share")
                : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            Log.e("SavePictureHelper", "Could not write " + file, e);
            return null;
        }
        if (!share) {
            new SingleMediaScanner(context, file);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
