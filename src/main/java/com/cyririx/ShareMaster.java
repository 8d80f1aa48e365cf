/*
 * Hosts the share screen: on first window focus it binds five image buttons, four of which save
 * the image from getShareBitmap into a cached photoUri when none exists and start a share intent
 * aimed at one app or at the system chooser, while the fifth saves a timestamped copy to the
 * gallery. Targeted intents come from shareViaSocialNetwork, which returns null unless the target
 * package is installed. A separate save path runs checkPermissionAndRun, then the
 * storage-permission callbacks, then InitTask, which writes a PNG off the main thread and requests
 * an interstitial when done. The static CURRENT_SHARE records the last button pressed so
 * onShareTaskFinished can pick its failure message.
 */
package com.cyririx;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyririx.helpers.AdsHelper;
import com.cyririx.helpers.AndroidFileIO;
import com.cyririx.helpers.FileIO;
import com.cyririx.helpers.SavePictureHelper;
import com.cyririx.helpers.SingleMediaScanner;
import com.cyririx.helpers.share.ShareManager;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareMaster extends Activity implements ShareManager.IShareTaskStatus {

    /**
     * Last share target chosen; being static, it is shared by every instance and survives activity
     * recreation within the process. It starts at -1, which matches no case, so
     * onShareTaskFinished shows no toast before any button is pressed.
     */
    public static int CURRENT_SHARE = -1;
    public static final int FACE = 0;
    public static final int TWITTER = 1;
    /**
     * CUSTOM selects the system chooser; shareViaSocialNetwork has no case for it and returns
     * null.
     */
    public static final int CUSTOM = 3;
    public static final int INSTAGRAM = 4;
    private ImageView facebookImageView;
    private ImageView twitterImageView;
    private ImageView saveGalleryImageView;
    private ImageView instagramImageView;
    private ImageView shareImageView;
    ProgressBar progressBar;
    /**
     * Guards onWindowFocusChanged so views are looked up and listeners attached once, on the first
     * focus change, and not again on later gains or losses of focus.
     */
    boolean firstInit = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(firstInit) {
            progressBar = findViewById(R.id.progressBar);
            firstInit = false;
            facebookImageView = findViewById(R.id.facebookImageView);
            facebookImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the intent is built so a later failure callback reports this
                    // target.
                    CURRENT_SHARE = FACE;
                    // The catch maps any NullPointerException in this block to the not-installed
                    // message, and shareStarted is then skipped.
                    try {
                        // The share file is saved once and reused by every later share button; a
                        // gallery save replaces it.
                        if(photoUri == null) {
                            photoUri = SavePictureHelper.INSTANCE.saveImage(ShareMaster.this, "share", getString(R.string.app_name), getShareBitmap(), true);
                        }
                        startActivity(shareViaSocialNetwork(FACE, photoUri, getPackageManager()));
                        // Reached only after startActivity returns, passing this activity, which
                        // implements ShareManager.IShareTaskStatus.
                        ShareManager.getInstance().shareStarted(ShareMaster.this);
                    } catch (NullPointerException e) {
                        Toast.makeText(ShareMaster.this, getString(R.string.fb_not_installed), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            twitterImageView = findViewById(R.id.twitterImageView);
            twitterImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the first button, with the TWITTER target and its own
                    // not-installed message.
                    CURRENT_SHARE = TWITTER;
                    try {
                        if(photoUri == null) {
                            photoUri = SavePictureHelper.INSTANCE.saveImage(ShareMaster.this, "share", getString(R.string.app_name), getShareBitmap(), true);
                        }
                        startActivity(shareViaSocialNetwork(TWITTER, photoUri, getPackageManager()));
                        ShareManager.getInstance().shareStarted(ShareMaster.this);
                    } catch (NullPointerException e) {
                        Toast.makeText(ShareMaster.this, getString(R.string.twitter_not_installed), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            instagramImageView = findViewById(R.id.instagramImageView);
            instagramImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow again, with the INSTAGRAM target and its own message.
                    CURRENT_SHARE = INSTAGRAM;
                    try {
                        if(photoUri == null) {
                            photoUri = SavePictureHelper.INSTANCE.saveImage(ShareMaster.this, "share", getString(R.string.app_name), getShareBitmap(), true);
                        }
                        startActivity(shareViaSocialNetwork(INSTAGRAM, photoUri, getPackageManager()));
                        ShareManager.getInstance().shareStarted(ShareMaster.this);
                    } catch (NullPointerException e) {
                        Toast.makeText(ShareMaster.this, getString(R.string.instagram_not_installed), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            saveGalleryImageView = findViewById(R.id.saveGalleryImageView);
            saveGalleryImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The pattern gives fourteen digits at one-second resolution, so two saves
                    // within the same second get the same name.
                    String filename = "Picture_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                    // Overwrites photoUri, so later share buttons send this gallery copy instead
                    // of saving a separate share file.
                    photoUri = SavePictureHelper.INSTANCE.saveImage(ShareMaster.this, filename, getString(R.string.app_name), getShareBitmap(), false);
                    Toast.makeText(ShareMaster.this, getString(R.string.ImageSavedToGalleryMessage), Toast.LENGTH_SHORT).show();
                }
            });
            shareImageView = findViewById(R.id.shareImageView);
            shareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CUSTOM has no not-installed message, so a failed chooser share gets no toast
                    // in onShareTaskFinished.
                    CURRENT_SHARE = CUSTOM;
                    if(photoUri == null) {
                        photoUri = SavePictureHelper.INSTANCE.saveImage(ShareMaster.this, "share", getString(R.string.app_name), getShareBitmap(), true);
                    }
                    // Unlike the other buttons there is no catch here, since
                    // shareListAllShareOptions never returns null.
                    startActivity(shareListAllShareOptions(photoUri));
                    ShareManager.getInstance().shareStarted(ShareMaster.this);
                }
            });
        }
    }

    /**
     * Builds an ACTION_SEND image intent pinned to one app's package, or returns null when that
     * app is missing or shareOption has no case, such as CUSTOM. Example: FACE with only the
     * fallback package installed yields an intent retargeted to that package.
     */
    public Intent shareViaSocialNetwork(int shareOption, Uri filePathUri, PackageManager packageManager){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, filePathUri);
        switch (shareOption){
            case FACE: {
                shareIntent.setPackage("com.facebook.katana");
                // The primary package is set first and kept only if installed; otherwise the
                // fallback package is tried before giving up.
                if (isPackageInstalled("com.facebook.katana",packageManager)) {
                    return shareIntent;
                }
                else{
                    if (isPackageInstalled("com.facebook.lite", packageManager)) {
                        shareIntent.setPackage("com.facebook.lite");
                        return shareIntent;
                    } else {
                        return null;
                    }
                }
            }
            case TWITTER: {
                shareIntent.setPackage("com.twitter.android");
                if (isPackageInstalled("com.twitter.android",packageManager)) {
                    return shareIntent;
                }
                else{
                    return null;
                }
            }
            case INSTAGRAM: {
                shareIntent.setPackage("com.instagram.android");
                if (isPackageInstalled("com.instagram.android",packageManager)) {
                    return shareIntent;
                }
                else{
                    return null;
                }
            }
        }
        return null;
    }
    /**
     * getPackageInfo with flags 0 asks only for basic info; it throws NameNotFoundException for an
     * unknown package, which becomes false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Content URI of the last saved image; null until the first share or gallery save, and shared
     * by all buttons.
     */
    protected Uri photoUri;

    /**
     * Generic image share wrapped in the system chooser with no title; the read grant lets the
     * picked app open photoUri.
     */
    public Intent shareListAllShareOptions(Uri photoUri){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/*");
        return Intent.createChooser(shareIntent, null);
    }
    /**
     * True while InitTask runs: set in onPreExecute and cleared in onPostExecute or onCancelled.
     */
    boolean taskExecute = false;
    /**
     * Inner, non-static task, so it reaches the activity's progressBar and getShareBitmap;
     * onPreExecute dereferences progressBar, so the task must start only after
     * onWindowFocusChanged has bound it.
     */
    public class InitTask extends AsyncTask<Void, Void, Boolean> {

        public InitTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            FileIO files = new AndroidFileIO(ShareMaster.this);
            try {
                // A millisecond timestamp keeps names distinct across successive saves.
                String filename = String.valueOf(System.currentTimeMillis()) + ".png";
                OutputStream outStream = files.writeFile(filename);
                // When there is no bitmap, the file is still created and closed empty, and the
                // task still reports success. A PNG that can't be written, as on a full disk,
                // reports failure.
                try {
                    if(getShareBitmap() != null) {
                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // output.
                        if (!getShareBitmap().compress(Bitmap.CompressFormat.PNG, 100, outStream)) {
                            return false;
                        }
                        outStream.flush();
                    }
                } finally {
                    // Closed in finally so the stream is released on the early return and on an
                    // IOException alike.
                    outStream.close();
                }
                // Hands the file to SingleMediaScanner only after the stream is closed, so the
                // scan sees all written bytes.
                new SingleMediaScanner(ShareMaster.this, files.returnFile(filename));
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            taskExecute = true;
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // A failed save shows no message; either way the progress bar is hidden and the
            // interstitial requested.
            if (success){
                Toast.makeText(ShareMaster.this, getString(R.string.ImageSavedToGalleryMessage),
                        Toast.LENGTH_SHORT).show();
            }
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            taskExecute = false;
            // AdsHelper.getInstance() can be null, in which case the interstitial is skipped.
            if (AdsHelper.getInstance() != null) {
                AdsHelper.getInstance().showInterstitialForAction(ShareMaster.this, "Back");
            }
        }
        /**
         * Repeats onPostExecute's cleanup without the success toast.
         */
        @Override
        protected void onCancelled() {
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            taskExecute = false;
            if (AdsHelper.getInstance() != null) {
                AdsHelper.getInstance().showInterstitialForAction(ShareMaster.this, "Back");
            }
        }
    }
    public void saveImageAs(){
        getShareBitmap();
        saveImage();
    }
    /**
     * Runs on the thread pool, so several saves can proceed in parallel instead of queuing on
     * AsyncTask's serial default executor.
     */
    public void saveImage(){
        new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Entry point for saving: with WRITE_EXTERNAL_STORAGE already granted it saves at once;
     * otherwise the answer arrives in onRequestPermissionsResult under code 102.
     */
    public void checkPermissionAndRun(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ShareMaster.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
        }
        else{
            saveImageAs();
        }
    }
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;
    /**
     * requestCode is not checked, and only the first result is read, which is the storage
     * permission since every request here asks for just that one. An empty grantResults, as when a
     * request is interrupted, does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImageAs();
            } else {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // Rationale true means prompts are still allowed, so the dialog offers to ask
                    // again; false after a denial means prompts are blocked, so only the settings
                    // screen can grant the permission.
                    if (ActivityCompat.shouldShowRequestPermissionRationale
                            (ShareMaster.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShareMaster.this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_storage_save));
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(ShareMaster.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        builder.show();
                    }
                    else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShareMaster.this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_storage_save_settings));
                        builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                // Started for a result under the same code so onActivityResult
                                // rechecks the permission on return.
                                startActivityForResult(intent,REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), null);
                        builder.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored and the permission itself is rechecked; if it is still denied
        // nothing happens.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                saveImageAs();
            }
        }
    }

    @Override
    public void onShareTaskFinished(boolean shareProcessStatus, String shareProcessMessage) {
        // Only a failed share shows a message, chosen by CURRENT_SHARE; CUSTOM and -1 match no
        // case and show none. The interstitial is requested on success and failure alike.
        if(!shareProcessStatus){
            switch (CURRENT_SHARE){
                case FACE:{
                    Toast.makeText(this, getString(R.string.fb_not_installed), Toast.LENGTH_SHORT).show();
                    break;
                }
                case TWITTER:{
                    Toast.makeText(this, getString(R.string.twitter_not_installed), Toast.LENGTH_SHORT).show();
                    break;
                }
                case INSTAGRAM:{
                    Toast.makeText(this, getString(R.string.instagram_not_installed), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().showInterstitialForAction(this, "Back");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Forwards every resume to ShareManager, including a return from the app that handled a
        // share.
        ShareManager.getInstance().onResume();
    }
    /**
     * A subclass can override this to supply the image; with this body the share buttons and
     * InitTask receive null.
     */
    protected Bitmap getShareBitmap(){
        return null;
    }
}
