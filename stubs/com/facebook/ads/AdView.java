// Stand-in for an Audience Network banner: a plain grey strip.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View implements Ad {
    private AdListener listener;

    /**
     * placementId is ignored; a real banner loads that placement's ads.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setMinimumHeight(adSize.height);
        setBackgroundColor(Color.GRAY);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AudienceNetworkAds.load(getContext(), this, listener, () -> { });
    }

    public void destroy() {
        listener = null;
    }
}
