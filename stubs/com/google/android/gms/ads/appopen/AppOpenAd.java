// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: every load hands back
// an ad at once, and showing one only logs over which activity it would stand.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;

public class AppOpenAd {
    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        callback.onAdLoaded(new AppOpenAd());
    }

    public void show(Activity activity) {
        Log.i("Ads", "App-open ad shown over " + activity.getClass().getSimpleName());
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
