package com.cyririx.helpers;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Keeps one interstitial loaded. The app makes the one helper at start, with init.
 */
public class AdsHelper {

    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    private static AdsHelper instance;
    private final Context context;
    private InterstitialAd interstitialAd;

    private AdsHelper(Context context) {
        this.context = context;
        loadInterstitial();
    }

    public static void init(Context context) {
        instance = new AdsHelper(context);
    }

    public static AdsHelper getInstance() {
        return instance;
    }

    private void loadInterstitial() {
        InterstitialAd.load(context, AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }

    /**
     * Shows the loaded interstitial over the activity, after the named action, then loads the next.
     */
    public void showInterstitialForAction(Activity activity, String action) {
        if (interstitialAd != null) {
            InterstitialAd ad = interstitialAd;
            interstitialAd = null;
            ad.show(activity);
            loadInterstitial();
        }
    }
}
