// Stand-in for the Audience Network ad service: an ad loads when the device has a connected network.
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {
    static final Handler main = new Handler(Looper.getMainLooper());

    public static void initialize(Context context) {
    }

    /** Reports the load later on the main thread: loaded when online, else an error. */
    static void load(Context context, Ad ad, AdListener listener, Runnable loaded) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        main.post(() -> {
            if (online) {
                loaded.run();
                listener.onAdLoaded(ad);
            } else {
                listener.onError(ad, new AdError("Network Error"));
            }
        });
    }
}
