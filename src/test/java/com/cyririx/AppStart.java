/*
 * Runs as a plain Java program or under JUnit. main hands the start test to JUnitCore and exits 1
 * if it fails. The test takes the launcher activity from the package's launch intent rather than
 * naming it, and sets it up with window focus. It answers any permission request with a grant and
 * gives each SurfaceView in the window a live surface. Then it draws the whole decor view into a
 * PNG. Device's shadows in the Config provide the camera and surface that Robolectric lacks.
 */
package com.cyririx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The README's start, not a test: launches the app on Robolectric as Android would, prints the
 * activity that shows and writes its screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.LiveSurfaceView.class, Device.JpegCamera.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        List<Failure> failures = JUnitCore.runClasses(AppStart.class).getFailures();
        for (Failure failure : failures) {
            // Without a runner report, the only sign of what failed is each trace printed to
            // stderr.
            System.err.println(failure.getTrace());
        }
        // Exit 0 only when no failure was recorded.
        System.exit(failures.isEmpty() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Starts ProcessLifecycleOwner so that process lifecycle observers see the app reach the
        // foreground.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.cyririx.lifecycle-process");
        // The camera has to exist before launch, because the launcher may open it during setup.
        Device.backCamera();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws if the launcher component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().windowFocusChanged(true).get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Null when the activity asked for nothing, for example because the permission was already
        // held.
        if (asked != null) {
            // Granting in the shadow app first makes later permission checks pass. Then the result
            // goes to the activity with every entry GRANTED, under its own request code.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] allowed = new int[asked.requestedPermissions.length];
            Arrays.fill(allowed, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, allowed);
        }
        View screen = activity.getWindow().getDecorView();
        // Layout and posted work finish before the walk, so the views have sizes to hand to their
        // surfaces.
        ShadowLooper.idleMainLooper();
        showSurfaces(screen);
        // Runs the work that the surface callbacks posted before the screen is drawn.
        ShadowLooper.idleMainLooper();

        System.out.println("Showing: " + activity.getClass().getSimpleName());
        // The bitmap takes the decor view's size as laid out in the steps above.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream does not create the
        // target folder.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    private static void showSurfaces(View view) {
        // Walks depth first; a SurfaceView's own children are not visited.
        if (view instanceof SurfaceView) {
            Device.showSurface((SurfaceView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
