// Stand-in for Audience Network's settings.
package com.facebook.ads;

import android.util.Log;

public class AdSettings {
    /** The stand-in serves the same ads to every device, so it only notes the test device. */
    public static void addTestDevice(String deviceIdHash) {
        Log.i("AdSettings", "test device " + deviceIdHash);
    }
}
