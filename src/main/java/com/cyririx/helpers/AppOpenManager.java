/*
 * Loads one app-open ad at construction and keeps it until the app comes to the foreground, then
 * shows it over the last started activity and loads the next. Activity callbacks track that
 * activity, and the process lifecycle supplies the foreground signal. Both are registered in the
 * constructor, so each instance must live as long as the application.
 */
package com.cyririx.helpers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows an app-open ad over the activity in front each time the app comes to the foreground.
 * ON_START reaches onStart through AppOpenManager_LifecycleAdapter.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/9257395921";
    private final Application application;
    private AppOpenAd appOpenAd;
    private Activity currentActivity;

    public AppOpenManager(Application application) {
        this.application = application;
        // Registered first, so activity starts are tracked from here on.
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // The first ad starts loading at once; until it arrives, a foreground shows nothing.
        fetchAd();
    }

    private void fetchAd() {
        AppOpenAd.load(application, AD_UNIT_ID, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Both are needed: with no ad loaded, or no activity started, this foreground passes with
        // no ad and none is held back for later.
        if (appOpenAd != null && currentActivity != null) {
            AppOpenAd ad = appOpenAd;
            // Cleared before show, so one loaded ad is shown at most once.
            appOpenAd = null;
            ad.show(currentActivity);
            fetchAd();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The most recently started activity is the one in front.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when it is the tracked one; destroying an older activity must not drop the
        // newer one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
