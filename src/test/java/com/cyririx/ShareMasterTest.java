/*
 * Robolectric tests that drive a photo screen's share, gallery and save buttons, then check the
 * intents it starts, the files it writes, the toasts it shows and how many ads the ad helper
 * records. Each test begins in setUp, which prepares storage, makes background tasks run inline
 * and opens a screen whose photo is solid blue. Pausing and resuming the screen stands for the
 * user coming back from another app. The ad count read after that shows whether the screen
 * reported the return.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Native graphics mode makes bitmaps hold real pixels, so the shared copy can be decoded and its
 * colour compared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareMasterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both save paths write into this folder, and the tests count and name the files in it.
     */
    private final File pictures = new File(android.os.Environment.getExternalStorageDirectory(), "Pictures/Cyririx Camera");
    private ActivityController<PhotoShowActivity> screen;

    @Before
    public void setUp() throws Exception {
        Device.mountStorage();
        // Runs each AsyncTask's background work at once on the calling thread; results posted back
        // to the main looper still wait until that looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        screen = Device.photoScreen(Color.BLUE);
    }

    private void click(int id) {
        screen.get().findViewById(id).performClick();
    }

    /**
     * Registers a package with the shadow package manager so the screen finds that app installed;
     * any app not registered counts as missing.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void socialButtonsShareOneReadableCopyAndComingBackReportsItOnce() throws Exception {
        install("com.twitter.android");
        install("com.facebook.lite");
        click(R.id.twitterImageView);
        Intent sent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.twitter.android", sent.getPackage());
        Uri copy = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", copy.getScheme());
        // Reads the shared content back through the resolver and checks that its first pixel is
        // the photo's blue, which proves the copy is readable.
        assertEquals(Color.BLUE, BitmapFactory.decodeStream(app.getContentResolver().openInputStream(copy)).getPixel(0, 0));
        click(R.id.facebookImageView);
        sent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("com.facebook.lite", sent.getPackage());
        // The second app gets the very same Uri, so one copy serves both shares.
        assertEquals(copy, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Two pause and resume cycles after sharing must yield exactly one ad, so the return is
        // reported once and not on every resume.
        screen.pause().resume();
        screen.pause().resume();
        assertEquals(1, AppOpenManagerTest.adsShown().size());
    }

    @Test
    public void missingAppsToastAndReportNothing() {
        // Each row pairs a share button with the toast expected when its app is missing; this test
        // registers none of these packages.
        int[][] buttons = {{R.id.facebookImageView, R.string.fb_not_installed},
                {R.id.twitterImageView, R.string.twitter_not_installed},
                {R.id.instagramImageView, R.string.instagram_not_installed}};
        for (int[] button : buttons) {
            click(button[0]);
            assertEquals(app.getString(button[1]), ShadowToast.getTextOfLatestToast());
        }
        // No intent is started for a missing app, and the later resume adds no ad.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        screen.pause().resume();
        assertTrue(AppOpenManagerTest.adsShown().isEmpty());
    }

    @Test
    public void chooserShareIsReportedAndAFailedShareToasts() {
        click(R.id.shareImageView);
        Intent chooser = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, whose type is any image.
        assertEquals("image/*", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        screen.pause().resume();
        assertEquals(1, AppOpenManagerTest.adsShown().size());

        // Sets the static share target directly so the failed-finish callback picks the Facebook
        // message; the ad count then rises from one to two.
        ShareMaster.CURRENT_SHARE = ShareMaster.FACE;
        screen.get().onShareTaskFinished(false, null);
        assertEquals(app.getString(R.string.fb_not_installed), ShadowToast.getTextOfLatestToast());
        assertEquals(2, AppOpenManagerTest.adsShown().size());
    }

    @Test
    public void galleryButtonWritesAStampedPicture() {
        // Timestamps taken just before and after the click bracket the stamp in the file name;
        // fixed-width digit strings sort in the same order as the times they encode, so string
        // comparison is enough.
        String before = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        click(R.id.saveGalleryImageView);
        String after = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String[] names = pictures.list();
        assertEquals(1, names.length);
        // Strips the Picture_ prefix and the .png suffix to leave only the stamp.
        String stamp = names[0].substring("Picture_".length(), names[0].length() - ".png".length());
        assertTrue(stamp, stamp.compareTo(before) >= 0 && stamp.compareTo(after) <= 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(pictures, names[0]).getPath()));
        assertEquals(app.getString(R.string.ImageSavedToGalleryMessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAsPngShowsProgressWritesScansToastsAndShowsTheInterstitial() {
        // With the permission already granted, the save runs without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View progress = screen.get().findViewById(R.id.progressBar);
        screen.get().checkPermissionAndRun();
        // The progress bar shows while the task's result is pending and hides only once the main
        // looper runs that posted result.
        assertEquals(View.VISIBLE, progress.getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, progress.getVisibility());
        String[] names = pictures.list();
        // This path names its file with digits only, unlike the gallery button's Picture_ prefix.
        assertTrue(names[0].matches("\\d+\\.png"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(pictures, names[0]).getPath()));
        assertEquals(app.getString(R.string.ImageSavedToGalleryMessage), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppOpenManagerTest.adsShown().size());
    }

    /**
     * Feeds the screen a denied storage result. systemStillAsks sets whether the system would
     * still show a rationale, which picks between the ask-again dialog and the settings dialog,
     * and the dialog that was shown is returned.
     */
    private AlertDialog denyStorage(boolean systemStillAsks) {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, systemStillAsks);
        screen.get().onRequestPermissionsResult(ShareMaster.REQUEST_EXTERNAL_STORAGE_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void deniedStorageAsksAgainOrSendsToSettingsAndRechecksOnReturn() {
        screen.get().checkPermissionAndRun();
        // Without a grant, the screen requests the permission, and Robolectric records that
        // request as a started activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen.get()).getNextStartedActivity().getAction());
        assertEquals(app.getString(R.string.permission_storage_save), shadowOf(denyStorage(true)).getMessage());

        AlertDialog settings = denyStorage(false);
        assertEquals(app.getString(R.string.permission_storage_save_settings), shadowOf(settings).getMessage());
        // Clicking the positive button and then idling the looper lets the dialog's handler start
        // the settings screen.
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent toSettings = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, toSettings.getAction());
        // Granting first and then delivering the settings result makes the screen check again,
        // find the grant and save exactly one picture.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(screen.get()).receiveResult(toSettings, 0, null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, pictures.list().length);
    }
}
