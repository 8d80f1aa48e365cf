package com.cyririx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyririx.helpers.OnImageTouchListener;

/**
 * The share screen for the photo that PhotoHandler kept, which the user places with the fingers.
 */
public class PhotoShowActivity extends ShareMaster {

    /** The one matrix that OnImageTouchListener edits, new for each photo. */
    public static Matrix matrix;
    public static boolean photoSaved;
    private ImageView photoImageView;
    private Bitmap photo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_show);
        matrix = new Matrix();
        photoSaved = false;
        photo = BitmapFactory.decodeFile(getIntent().getData().getPath());
        photoImageView = findViewById(R.id.photoImageView);
        photoImageView.setImageBitmap(photo);
        photoImageView.setImageMatrix(matrix);
        photoImageView.setOnTouchListener(new OnImageTouchListener());
        findViewById(R.id.saveImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoSaved = true;
                checkPermissionAndRun();
            }
        });
    }

    /**
     * The photo drawn through matrix into a bitmap of the image view's size, as the user sees it.
     */
    @Override
    protected Bitmap getShareBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(photoImageView.getWidth(), photoImageView.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawBitmap(photo, matrix, null);
        return bitmap;
    }
}
