// Stand-in for the IronSource ad service: an ad loads when the device has a connected network,
// and every callback comes later on the main thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class IronSource {
    public static final String TAG = "IronSourceSDK";

    public enum AD_UNIT {INTERSTITIAL, REWARDED_VIDEO, BANNER}

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final List<ImpressionDataListener> impressionDataListeners = new ArrayList<>();
    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static Context context;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListeners.add(listener);
    }

    public static void removeImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListeners.remove(listener);
    }

    public static String getAdvertiserId(Context context) {
        // Gives the device's Android ID, where IronSource answers the advertising ID.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void setUserId(String userId) {
        // Only logs the ID, where IronSource keeps it as the user's ID.
        Log.i(TAG, "user " + userId);
    }

    /** The stand-in reads the network state at each load, whatever this asks. */
    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /** Starts a session with nothing loaded; rewarded videos become available after init when online. */
    public static void init(Activity activity, String appKey, InitializationListener listener, AD_UNIT... adUnits) {
        context = activity.getApplicationContext();
        interstitialReady = false;
        rewardedVideoAvailable = false;
        main.post(() -> {
            listener.onInitializationComplete();
            // When no ad units are passed, no rewarded video ever loads here, unlike IronSource,
            // which initializes every ad unit when none is named.
            if (Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO)) {
                loadRewardedVideo();
            }
        });
    }

    private static boolean online() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private static IronSourceError noConnection() {
        return new IronSourceError(520, "No internet connection");
    }

    private static void loadRewardedVideo() {
        rewardedVideoAvailable = online();
        rewardedVideoListener.onRewardedVideoAvailabilityChanged(rewardedVideoAvailable);
    }

    private static void reportImpression(String adUnit, String placement) {
        // Every impression reports ironSource as the network and zero revenue, where IronSource
        // reports the network that served the ad and its revenue.
        ImpressionData data = new ImpressionData(UUID.randomUUID().toString(), adUnit, "ironSource",
                Locale.getDefault().getCountry(), placement, 0.0, "A", "", 0.0);
        for (ImpressionDataListener listener : impressionDataListeners) {
            listener.onImpressionSuccess(data);
        }
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        boolean online = online();
        main.post(() -> {
            BannerListener listener = banner.getBannerListener();
            if (banner.isDestroyed() || listener == null) {
                return;
            }
            if (online) {
                listener.onBannerAdLoaded();
            } else {
                listener.onBannerAdLoadFailed(noConnection());
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroy();
    }

    public static void loadInterstitial() {
        boolean online = online();
        main.post(() -> {
            if (online) {
                interstitialReady = true;
                interstitialListener.onInterstitialAdReady();
            } else {
                interstitialListener.onInterstitialAdLoadFailed(noConnection());
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /** Shows a ready interstitial through to its close and unloads it; fails when none is ready. */
    public static void showInterstitial() {
        boolean ready = interstitialReady;
        interstitialReady = false;
        main.post(() -> {
            if (!ready) {
                interstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
                return;
            }
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdShowSucceeded();
            reportImpression("interstitial", "DefaultInterstitial");
            interstitialListener.onInterstitialAdClosed();
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    /** Plays an available video through to its close, then loads the next; fails when none is available. */
    public static void showRewardedVideo() {
        boolean available = rewardedVideoAvailable;
        rewardedVideoAvailable = false;
        main.post(() -> {
            if (!available) {
                rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
                return;
            }
            rewardedVideoListener.onRewardedVideoAdOpened();
            rewardedVideoListener.onRewardedVideoAdStarted();
            reportImpression("rewarded_video", "DefaultRewardedVideo");
            rewardedVideoListener.onRewardedVideoAdEnded();
            rewardedVideoListener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo"));
            rewardedVideoListener.onRewardedVideoAdClosed();
            loadRewardedVideo();
        });
    }

    public static void onResume(Activity activity) {
        // onResume and onPause only write a log line for tests to read, where IronSource uses
        // these calls to pass the activity's resume and pause on to its ad networks.
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }
}
