/*
 * Resolves names inside one fixed folder, Pictures/app_name in public storage, and opens streams
 * to write them there.
 */
package com.cyririx.helpers;

import android.content.Context;
import android.os.Environment;

import com.cyririx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * FileIO over the public Pictures/app_name folder, which writeFile makes when it is missing.
 */
public class AndroidFileIO implements FileIO {

    private final File folder;

    public AndroidFileIO(Context context) {
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
    }

    @Override
    public OutputStream writeFile(String fileName) throws IOException {
        // The result is ignored; mkdirs also returns false when the folder already exists, and a
        // real failure shows up as FileOutputStream throwing.
        folder.mkdirs();
        return new FileOutputStream(returnFile(fileName));
    }

    @Override
    public File returnFile(String fileName) {
        // Only builds the path; nothing is created or checked.
        return new File(folder, fileName);
    }
}
