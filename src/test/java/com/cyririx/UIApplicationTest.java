/*
 * Checks the screen size, scale and pixel fields that UIApplication fills at start, and that
 * getScreenSizeInInches also updates the static scale as the screen grows.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.cyririx.helpers.AdsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UIApplicationTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void startFillsScreenFieldsAndStartsAds() {
        // At 360 by 640 dp and xxhdpi, a density of 3 gives 1080 by 1920 pixels and a diagonal
        // near 2203 pixels, which at 480 dpi is about 4.59 inches.
        assertEquals(4.59, UIApplication.screenInches, 0.01);
        assertEquals(4.59, UIApplication.inches, 0.01);
        assertEquals(3.0f, UIApplication.scale, 0f);
        assertEquals(1080f, UIApplication.WIDTH, 0f);
        assertEquals(1920f, UIApplication.HEIGHT, 0f);
        assertNotNull(UIApplication.appOpenManager);
        assertNotNull(AdsHelper.getInstance());
    }

    @Test
    public void largerScreensGetBiggerScale() {
        Context context = RuntimeEnvironment.getApplication();
        RuntimeEnvironment.setQualifiers("w600dp-h960dp-mdpi");
        // At mdpi one dp is one pixel at 160 dpi. So 600 by 960 gives about 1132 pixels, or 7.08
        // inches, and 800 by 1280 gives about 1509 pixels, or 9.43 inches. Scale is read after
        // each call.
        assertEquals(7.08, UIApplication.getScreenSizeInInches(context), 0.01);
        assertEquals(1.5f, UIApplication.scale, 0f);
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-mdpi");
        assertEquals(9.43, UIApplication.getScreenSizeInInches(context), 0.01);
        assertEquals(2f, UIApplication.scale, 0f);
    }
}
