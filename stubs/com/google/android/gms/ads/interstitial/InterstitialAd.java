// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: every load hands back
// an ad at once, and showing one only logs over which activity it would stand.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.onAdLoaded(new InterstitialAd());
    }

    public void show(Activity activity) {
        Log.i("Ads", "Interstitial shown over " + activity.getClass().getSimpleName());
    }
}
