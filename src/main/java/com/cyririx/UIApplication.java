/*
 * Sets up process-wide state at application start: measures the screen into static fields other
 * code can read, initializes the Mobile Ads SDK, then creates the app-open ad manager and
 * initializes AdsHelper.
 */
package com.cyririx;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.cyririx.helpers.AdsHelper;
import com.cyririx.helpers.AppOpenManager;

public class UIApplication extends MultiDexApplication {

    /**
     * Diagonal from the resources' display metrics; stays 0 until getScreenSizeInInches runs in
     * onCreate.
     */
    public static double inches = 0;
    public static double screenInches;
    public static float WIDTH;
    public static float HEIGHT;
    public static float scale;
    public static AppOpenManager appOpenManager;
    @Override
    public void onCreate() {
        super.onCreate();
        screenInches = getScreenSizeInInches(this.getApplicationContext());
        MobileAds.initialize(this);
        appOpenManager = new AppOpenManager(this);
        AdsHelper.init(this);
    }
    /**
     * Returns the diagonal computed from the default display's metrics, and as side effects sets
     * inches, scale, WIDTH and HEIGHT. Example: 1080x1920 at 480 dpi gives sides of 2.25 and 4
     * inches, so sqrt(5.0625 + 16) is about 4.59.
     */
    public static double getScreenSizeInInches(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        double dens = dm.densityDpi;
        double wi = width / dens;
        double hi = height / dens;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);

        DisplayMetrics dm2 = context.getResources().getDisplayMetrics();
        double widthSquared = dm2.widthPixels * dm2.widthPixels;
        double heightSquared = dm2.heightPixels * dm2.heightPixels;
        inches = Math.sqrt(widthSquared + heightSquared) / dm2.densityDpi;

        // Larger screens get a bigger UI scale
        scale = dm2.density;
        // Example: density 3.0 on a 4.59-inch screen stays 3.0, while a 10-inch tablet at density
        // 2.0 gets scale 4.0.
        if(inches > 9) {
            scale *= 2;
        }
        else if(inches > 6){
            scale *= 1.5;
        }

        Display display = wm.getDefaultDisplay();

        WIDTH = display.getWidth();
        HEIGHT =display.getHeight();

        return Math.sqrt(x + y);
    }
}
