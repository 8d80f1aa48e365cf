/*
 * Shows a live camera preview in a SurfaceView and takes JPEG pictures. Surface callbacks drive
 * the camera's life: surfaceChanged opens the default camera when none is held, configures it
 * through setBackCameraParams and starts the preview, and surfaceDestroyed stops and releases it.
 * Configuration picks a preview size equal to the screen, or else the largest supported one, then
 * a picture size with the same aspect ratio. It then resizes this view to a centered portrait box.
 * The chosen preview size is kept in the static prevSize, which the photo-size search reads, so it
 * must be assigned before that search runs.
 */
package com.cyririx.customComponents;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.cyririx.CameraActivity;
import com.cyririx.PhotoHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** A basic Camera preview class */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Opened in surfaceChanged and set to null in surfaceDestroyed; the other methods use it
     * without a null check, so they need a live surface.
     */
    public Camera camera;
    private boolean cameraConfigured = false;
    /**
     * Set true only after surfaceChanged has configured and started the preview, and cleared by
     * takePicture, so at most one picture is taken per surface change.
     */
    private boolean safeToTakePicture = false;
    /**
     * Holds the widest-first picture sizes from the last getBestPictureSize call.
     */
    List<Camera.Size> sizesPic;
    SurfaceHolder surfHolder;
    Context context;
    Activity activity;
    /**
     * Static, so every instance shares it and the latest configuration overwrites it.
     */
    public static Camera.Size prevSize;

    public CameraPreview(Context context, Activity activity) {
        super(context);
        this.context=context;
        this.activity=activity;
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        surfHolder = getHolder();
        surfHolder.addCallback(this);
        // deprecated setting
        surfHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
         }


    /**
     * The camera is opened only in surfaceChanged and forgotten in surfaceDestroyed, so on each
     * creation this call fails and is just logged. surfaceChanged then opens the camera, attaches
     * the display and starts the preview.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("Preview class", "Surface created starting preview " );
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e){
            Log.d("Preview class", "Error setting camera preview: " + e.getMessage());
        }

    }


    /**
     * Releasing and clearing the camera lets the next surfaceChanged open a fresh one; an
     * unreleased camera cannot be opened again by Camera.open.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera!= null){
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void takePicture(){
        if (safeToTakePicture){
            // The shutter and raw callbacks are null; PhotoHandler is the JPEG callback that
            // receives the compressed image.
            camera.takePicture( null, null,
                    new PhotoHandler(context.getApplicationContext(),activity));
            safeToTakePicture=false;
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        Log.d("Preview class", "Surface changed setting parameters " );
        Log.d("Preview class", "width surface je " + String.valueOf(w)+ "height surface je " + String.valueOf(h));
        if (surfHolder.getSurface() == null){
            // preview surface does not exist
            return;
        }
        // Covers the camera released by surfaceDestroyed; Camera.open() with no id opens the first
        // back-facing camera.
        if (camera == null){
            camera = Camera.open();
            Log.d("Preview class", "Camera open " );
        }
        try {
            // The preview must be stopped before its size and parameters are changed.
            camera.stopPreview();
            Camera.Parameters parameters = camera.getParameters();
            // This largest-area size is only logged; setBackCameraParams picks its own preview
            // size.
            Camera.Size prewSize= getBestPreviewSize(w,h, parameters);
            Log.d("prew size ",prewSize.width + " " + prewSize.height);

            // The back-camera settings are applied whatever the current camera id is.
            setBackCameraParams();
            camera.startPreview();
            safeToTakePicture = true;
        } catch (Exception e){
            // On failure safeToTakePicture is not set here, so a fresh surface cannot take
            // pictures.
            e.printStackTrace();
        }
    }

    /**
     * Configures the camera like setBackCameraParams but sets no JPEG format, flash mode,
     * cameraConfigured or inPreview, and does not start the preview itself.
     */
    public void setFrontCameraParams() {
    try {
        camera.setPreviewDisplay(surfHolder);
    } catch (IOException e) {
        e.printStackTrace();
    }

    Camera.Parameters parameters = camera.getParameters();
    // Assigns the static prevSize, which calculateBestPhotoSize below matches photo ratios against.
    prevSize = calculateBestPrevSize(parameters);
    Collections.sort(parameters.getSupportedPictureSizes(), new Comparator<Camera.Size>() {


        @Override
        public int compare(Camera.Size para1, Camera.Size para2) {
            return para2.width - para1.width;
        }
    });
    parameters.setPreviewSize(prevSize.width, prevSize.height);
    Camera.Size photoSize= calculateBestPhotoSize(parameters,prevSize);
    parameters.setPictureSize(photoSize.width, photoSize.height);
    parameters.set("orientation", "portrait");
    // 90 degrees turns the preview upright on a portrait screen; setRotation below only sets the
    // orientation recorded for the saved JPEG.
    camera.setDisplayOrientation(90);
    int rotation=getRotationAngle(CameraActivity.currentCameraId);
    parameters.setRotation(rotation);

    camera.setParameters(parameters);

    RelativeLayout.LayoutParams params;
    // The view is sized in raw preview pixels with the shorter side as width, e.g. a 1920x1080
    // preview gives a box 1080 wide and 1920 tall.
    params = new RelativeLayout.LayoutParams(Math.min(parameters.getPreviewSize().height, parameters.getPreviewSize().width), Math.max(parameters.getPreviewSize().height, parameters.getPreviewSize().width));

    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    this.setLayoutParams(params);
    this.requestFocus();
}

    public void setBackCameraParams(){
        try {
            camera.setPreviewDisplay(surfHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int rotationCamera;
        Camera.Parameters parameters = camera.getParameters();
        rotationCamera = getRotationAngle(CameraActivity.currentCameraId);

        List<Camera.Size> photoSizes = parameters.getSupportedPictureSizes();
        Collections.sort(parameters.getSupportedPreviewSizes(), new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                            return rhs.width - lhs.width;
                                                            }
            });
        Collections.sort(photoSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return rhs.width - lhs.width;
                                                            }
            });

        // The preview size comes first because calculateBestPhotoSize reads the static prevSize
        // assigned here.
        prevSize= calculateBestPrevSize(parameters);
        Camera.Size bestPhotoSize= calculateBestPhotoSize(parameters,prevSize);
        parameters.setPreviewSize(prevSize.width, prevSize.height);
        parameters.setPictureSize(bestPhotoSize.width, bestPhotoSize.height);

            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.set("orientation", "portrait");
        // Flash is set to auto only for the back camera.
        if (CameraActivity.currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        }
        camera.setDisplayOrientation(90);
        parameters.setRotation(rotationCamera);

        // Lets startPreview restart this camera later.
        cameraConfigured = true;
        camera.setParameters(parameters);
        CameraActivity.inPreview=true;

        RelativeLayout.LayoutParams params;
            params = new RelativeLayout.LayoutParams(Math.min(parameters.getPreviewSize().height, parameters.getPreviewSize().width), Math.max(parameters.getPreviewSize().height, parameters.getPreviewSize().width));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        this.setLayoutParams(params);
        this.requestFocus();
    }

    /**
     * Restarts a configured camera, for example after a picture; does nothing before
     * setBackCameraParams has run or once surfaceDestroyed has cleared the camera.
     */
    public void startPreview() {
        if (cameraConfigured && camera != null) {
            camera.startPreview();
            CameraActivity.inPreview = true;
        }
    }

    /**
     * Subtracts the display rotation from the sensor orientation and adds 360 before the modulo,
     * keeping the result in 0..359. Example: sensor 90 with ROTATION_90 gives (90-90+360)%360 = 0,
     * and with ROTATION_0 gives 90. Both facing branches use the same formula.
     */
    int getRotationAngle(int cameraId) {

            Camera.CameraInfo info =
                    new Camera.CameraInfo();

           int  rotationCamera = 0;
        int degrees = 0;
        // An id other than the two facing constants leaves info.orientation at 0.
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            // back-facing
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
        } else if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // front-facing
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
        }

        // CameraActivity.display must be set before this is called.
        final int rotation = CameraActivity.display.getRotation();

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0; /* Natural orientation */
                break;
            case Surface.ROTATION_90:
                degrees = 90; /* Landscape left */
                break;
            case Surface.ROTATION_180:
                degrees = 180;/* Upside down */
                break;
            case Surface.ROTATION_270:
                degrees = 270;/* Landscape right */
                break;
        }

        if(cameraId==Camera.CameraInfo.CAMERA_FACING_BACK)
        rotationCamera = (info.orientation-degrees+360) %360;
        else
            rotationCamera = (info.orientation-degrees+360) %360;

            return rotationCamera;
    }

    /**
     * Returns the screen height hidden by system bars as real height minus usable height, e.g.
     * 1920 real and 1794 usable give 126. The result is 0 below API 17 or when nothing is hidden.
     */
    private int getSoftbuttonsbarHeight() {
        // getRealMetrics is only available with API 17 and +
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            ((Activity)getContext()).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        }
        return 0;
    }


    /**
     * Compares longer with longer side and shorter with shorter, so a 1920x1080 preview matches a
     * 1080x1920 screen in either orientation. The first such size wins. Otherwise the largest-area
     * size is used, because getBestPreviewSize ignores the view width and height passed to it.
     */
    private Camera.Size calculateBestPrevSize(Camera.Parameters parameters) {

            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            int screenHeight = displayMetrics.heightPixels; // screen resolution
            int screenWidth = displayMetrics.widthPixels;
            Camera.Size bestPreviewSize = null;

            for (Camera.Size current : parameters.getSupportedPreviewSizes()) {// select a good size for preview
                if (Math.max(current.height, current.width) == Math.max(screenHeight, screenWidth) &&
                        Math.min(current.height, current.width) == Math.min(screenHeight, screenWidth)) {

                    bestPreviewSize = current;
                    break;
                }
            }

            if (bestPreviewSize == null)
                bestPreviewSize = getBestPreviewSize(getWidth(), getHeight(), parameters);

            return bestPreviewSize;
    }

    /**
     * Returns the supported preview size with the largest area; width and height are not used.
     * Ties keep the earlier size because the test is strict, and an empty list makes get(0) throw.
     */
    private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size bestSize = sizes.get(0);
        int largestArea = sizes.get(0).width * sizes.get(0).height;
        for (int i = 1; i < sizes.size(); i++) {
            int area = sizes.get(i).width * sizes.get(i).height;
            if (area > largestArea) {
                bestSize = sizes.get(i);
                largestArea = area;
            }
        }
        return bestSize;
    }

    // Ratios are matched against the static prevSize; prewSize only bounds the minimum size.
    Camera.Size calculateBestPhotoSize(Camera.Parameters parameters, Camera.Size prewSize) {

            // Sorted widest first, so the first ratio match is the largest; smaller matches then
            // replace it while they are not below prewSize on both sides.
            List<Camera.Size> photoSizes = parameters.getSupportedPictureSizes();
            Collections.sort(photoSizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size lhs, Camera.Size rhs) {
                    return rhs.width - lhs.width;
                }
            });
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        Camera.Size bestPhotoSize = null;

        // Example with prevSize 1920x1080 and sizes 3840x2160, 1920x1080 and 1280x720, which all
        // match. 3840x2160 is taken first, and 1920x1080 replaces it because it is smaller and not
        // below the preview. 1280x720 is below on both sides and is skipped, so the result is
        // 1920x1080.
        for (Camera.Size current : photoSizes) {// select a good size for the photo

                // For a portrait preview the photo's height/width is matched against the preview's
                // width/height. Ratios are compared as exact floats, so nearly equal ratios do not
                // match.
                if (prevSize.width<prevSize.height){
            if ((float) current.height / current.width == (float) prevSize.width / prevSize.height) {//(match screen size)
                if (bestPhotoSize == null) {
                    bestPhotoSize = current;
                } else if (bestPhotoSize.height * bestPhotoSize.width > current.height * current.width && !isLessThanDisplaySize(current, prewSize)) {//(take the smaller size that is not below the preview size)
                    bestPhotoSize = current;
                }
            }//portrait
           }else  if ((float) current.width / current.height == (float) prevSize.width  /  prevSize.height ) {//(match screen size landscape)
                if (bestPhotoSize==null){
                    bestPhotoSize=current;
                } else  if  (bestPhotoSize.height * bestPhotoSize.width > current.height * current.width && !isLessThanDisplaySize(current,prewSize)){//(take the smaller size that is not below the preview size)
                    bestPhotoSize=current;
                }
            }// landscape
        }

        // With no ratio match, falls back to the widest picture size whose area fits within the
        // preview's area.
        if (bestPhotoSize == null)
            bestPhotoSize = getBestPictureSize(prevSize.width, prevSize.height, parameters);

        return bestPhotoSize;
    }
    /**
     * True only when both the longer and the shorter side are strictly below the preview's, so
     * 1280x720 is less than 1920x1080 but 1920x720 is not.
     */
    private boolean isLessThanDisplaySize(Camera.Size testSize,Camera.Size prevSize){
        return Math.max(testSize.width,testSize.height)<Math.max(prevSize.width,prevSize.height) && Math.min(testSize.width,testSize.height)<Math.min(prevSize.width,prevSize.height);
    }

    /**
     * Accepts a size only when both its width and height exceed the current pick and fit the
     * limits, so the result depends on list order. Example with limits 1280x720 and sizes 640x480,
     * 1280x720, 1920x1080: it takes 640x480, then 1280x720, and skips 1920x1080 as out of range.
     * Returns null when nothing fits or the list has at most one size.
     */
    Camera.Size optimalPreviewSize(int LARGEST_WIDTH, int LARGEST_HEIGHT, Camera.Parameters parameters) {
        int largestWidth=0;
        int largestHeight=0;
        Camera.Size preSize = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        int size = sizes.size();
        if (size > 1) {
            for (Camera.Size s : sizes) {
                Log.v("SNAPSHOT", "Checking " + s.width + " x " + s.height);
                if (s.width > largestWidth && s.width <= LARGEST_WIDTH) { // current width is larger than largest width
                    if (s.height > largestHeight && s.height <= LARGEST_HEIGHT) {
                        largestWidth = s.width;
                        largestHeight = s.height;
                        preSize = s;
                    }
                }
            }
            if (largestHeight != 0 && largestWidth != 0) {
                Log.v("SNAPSHOT", "Using " + largestWidth + " x " + largestHeight);
                preSize.height = largestHeight;
                preSize.width = largestWidth;
            }
        }
        return preSize; // if null, then put the default camera preferences
    }

    /**
     * Returns the first size, widest first, whose area is at most width*height. Each size is
     * tested one step late, so a match at the list's end comes from the final return. With no
     * match the narrowest size is returned, and an empty list gives null. Example with target
     * 1920x1080: 4000x3000 is too large, and 1920x1080 fits and is returned.
     */
    Camera.Size getBestPictureSize(int width, int height, Camera.Parameters parameters) {
        sizesPic = parameters.getSupportedPictureSizes();
        Collections.sort(sizesPic, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return rhs.width - lhs.width;
            }
        });
        Camera.Size preSize = null;
        for (Camera.Size s : sizesPic) {
            if (preSize != null) {
                if (preSize.width*preSize.height <= (width*height)) {
                    return preSize;
                }
            }
            preSize = s;
        }
        return preSize;
    }

    /**
     * Returns s when arr holds a size with the same width and height, else null. The loop stops on
     * the last index without testing it, and the check after the loop covers that element; an
     * empty list makes get(0) throw.
     */
    private Camera.Size checkMatchInArray(Camera.Size s, List<Camera.Size> arr){
        int alfa=0;
        for (alfa=0;alfa<arr.size()-1 && !(s.width==arr.get(alfa).width && s.height==arr.get(alfa).height);alfa++){
        }
        if (!(s.width==arr.get(alfa).width && s.height==arr.get(alfa).height))
            return null;
        else
            return s;

    }
}
