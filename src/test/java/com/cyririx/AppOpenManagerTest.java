/*
 * Brings the app to the foreground twice around CameraActivity and counts the ads logged under the
 * tag "Ads": one after the first start, two after the second.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {

    @Test
    public void eachForegroundShowsAnAppOpenAdOverTheActivityInFront() {
        // Starts ProcessLifecycleOwner, so its ON_START reaches AppOpenManager.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.cyririx.lifecycle-process");
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        assertEquals(List.of("App-open ad shown over CameraActivity"), adsShown());

        camera.pause().stop();
        // ProcessLifecycleOwner reports leaving the foreground only after a delay; a second of
        // looper time lets that happen, so the restart counts as a new foreground.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        camera.restart().start().resume();
        assertEquals(2, adsShown().size());
    }

    static List<String> adsShown() {
        List<String> shown = new ArrayList<>();
        // Each logged message under "Ads" stands for one ad shown.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            shown.add(item.msg);
        }
        return shown;
    }
}
