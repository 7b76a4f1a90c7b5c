/*
 * Shows Audience Network banner, interstitial and rewarded video ads for one Android activity.
 * SetActivity must run first: it stores the activity and reads the three placement ids from string
 * resources, which onCreate then uses to build each ad and start loading it. The banner is laid
 * over the whole window but hidden as soon as it loads, and is then toggled by ShowBannerAd and
 * HideBannerAd; dismissing an interstitial shows the banner again and preloads the next
 * interstitial. The rewarded video keeps its readiness in a flag set by its listener, calls the
 * native rewardVideoAd when a video completes, and reloads six seconds after it is closed, while
 * onDestroy releases all three ads.
 */
package sonar.systems.frameworks.Facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import sonar.systems.frameworks.BaseClass.Framework;

public class Facebook extends Framework {
    /**
     * These ids stay empty until SetActivity fills them from resources, so the init methods that
     * read them only work after that call.
     */
    private String banner_placement_id = "";
    private String interstitial_fill_placement_id = "";
    private String reward_video_placement_id = "";

    private Activity activity;

    private AdView adView;
    private InterstitialAd interstitialAdFill;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Set true only when the video listener reports a load, and set false on error, completion and
     * close; VideoAdsIsReady also clears it when the SDK says the ad is not loaded or has been
     * invalidated.
     */
    private boolean rewardedVideoAdIsReady = false;


    /**
     * Builds a banner 50 dp high, adds it to the window's root view so it sits over the game, and
     * starts loading it; needs the activity and the banner id from SetActivity.
     */
    private void initAdView() {
        adView = new AdView(activity, banner_placement_id, AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Bubble Friends", "Ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("Bubble Friends", "onAdLoaded");
                // A freshly loaded banner is hidden at once through the no-argument HideBannerAd
                // from Framework, so it only appears after a ShowBannerAd call.
                HideBannerAd();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        ((FrameLayout) activity.getWindow().getDecorView().getRootView()).addView(adView);
        adView.loadAd();
    }

    private void initInterstitialAd() {
        interstitialAdFill = new InterstitialAd(activity, interstitial_fill_placement_id);
        interstitialAdFill.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("Bubble Friends", "interstitialAdFill ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("Bubble Friends", "interstitialAdFill ad dismissed.");
                // Once the player closes a fullscreen ad, the banner comes back and the next
                // interstitial starts loading, so one can be ready for the next
                // ShowPreLoadedFullscreenAd.
                ShowBannerAd();
                PreLoadFullscreenAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Bubble Friends", "interstitialAdFill ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("Bubble Friends", "interstitialAdFill ad is loaded and ready to be displayed!");

            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.e("Bubble Friends", "interstitialAdFill ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e("Bubble Friends", "interstitialAdFill ad impression logged!");
            }
        });

        interstitialAdFill.loadAd();
    }

    private void initRewardVideoAd() {
        rewardedVideoAd = new RewardedVideoAd(activity, reward_video_placement_id);
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Bubble Friends", "Rewarded video ad failed to load: " + adError.getErrorMessage());
                rewardedVideoAdIsReady = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("Bubble Friends", "Rewarded video ad is loaded and ready to be displayed!");
                rewardedVideoAdIsReady = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("Bubble Friends", "Rewarded video ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("Bubble Friends", "Rewarded video ad impression logged!");
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.d("Bubble Friends", "Rewarded video completed!");
                // The flag drops before the reward call because a watched video cannot be shown
                // again; only a new successful load sets it back to true.
                rewardedVideoAdIsReady = false;
                // The game's native side grants the reward.
                rewardVideoAd();
            }

            @Override
            public void onRewardedVideoClosed() {
                Log.d("Bubble Friends", "Rewarded video ad closed!");
                rewardedVideoAdIsReady = false;
                // The Handler posts the reload 6000 ms (six seconds) after the close, and it goes
                // through PreLoadVideoAd, which switches to the UI thread and checks for a
                // destroyed ad.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Reload the next video after a delay
                        PreLoadVideoAd();
                    }
                };
                handler.postDelayed(runnable, 6000);
            }
        });

        rewardedVideoAd.loadAd();
    }

    /**
     * View changes must happen on the UI thread, so setVisibility is posted through runOnUiThread;
     * INVISIBLE keeps the banner's space in the layout, and align is only passed on to the base
     * class.
     */
    @Override
    public void HideBannerAd(int align) {
        super.HideBannerAd(align);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Mirrors HideBannerAd: align goes to the base class and the banner is made visible on the UI
     * thread.
     */
    @Override
    public void ShowBannerAd(int align) {
        super.ShowBannerAd(align);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void PreLoadVideoAd() {
        // Loads nothing after onDestroy, because rewardedVideoAd is null then; the reload that a
        // close schedules can still fire then.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //PreLoad Ad
                if (rewardedVideoAd != null) {
                    rewardedVideoAd.loadAd();
                }
            }
        });
    }

    /**
     * Reloads the same interstitial object on the UI thread; the dismissal listener calls this
     * after every shown ad.
     */
    @Override
    public void PreLoadFullscreenAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // PreLoad Ad
                interstitialAdFill.loadAd();
            }
        });
    }


    /**
     * Shows the interstitial only if it has finished loading; otherwise the call does nothing and
     * starts no load.
     */
    @Override
    public void ShowPreLoadedFullscreenAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitialAdFill.isAdLoaded()) {
                    interstitialAdFill.show();
                }
            }
        });
    }

    /**
     * Returns false before onCreate, after onDestroy (when the field is null) and while the
     * interstitial is still loading.
     */
    @Override
    public boolean AdsIsReady() {
        return interstitialAdFill != null && interstitialAdFill.isAdLoaded();
    }

    /**
     * Readiness needs all three checks: for example, a video that loaded and was later invalidated
     * still has the flag true, but the second check clears it, so this returns false until the
     * video loads again.
     */
    @Override
    public boolean VideoAdsIsReady() {
        if (rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded()) {
            rewardedVideoAdIsReady = false;
        }
        if (rewardedVideoAd != null && rewardedVideoAd.isAdInvalidated()) {
            rewardedVideoAdIsReady = false;
        }
        return rewardedVideoAdIsReady;
    }

    @Override
    public void ShowVideoAd() {
        // The same load and invalidation checks are repeated on the UI thread, and a show that
        // fails them is skipped without any callback to the caller.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Check if rewardedVideoAd has been loaded successfully
                if (rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded()) {
                    return;
                }
                // Do not show the ad if it is already expired or invalidated
                if (rewardedVideoAd.isAdInvalidated()) {
                    return;
                }
                rewardedVideoAd.show();
            }
        });
    }

    //#region lifecycle
    @Override
    public void SetActivity(Activity activity) {
        this.activity = activity;
        // getIdentifier looks the string up by name at runtime; if no such resource exists it
        // returns 0, and getString then throws Resources.NotFoundException.
        banner_placement_id = activity.getResources().getString(activity.getResources().getIdentifier("facebook_banner_placement_id", "string", activity.getPackageName()));
        interstitial_fill_placement_id = activity.getResources().getString(activity.getResources().getIdentifier("facebook_interstitial_fill_placement_id", "string", activity.getPackageName()));
        reward_video_placement_id = activity.getResources().getString(activity.getResources().getIdentifier("facebook_reward_video_placement_id", "string", activity.getPackageName()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The SDK is initialised before the three ads are created, and each init call starts a
        // load straight away.
        AudienceNetworkAds.initialize(activity.getApplicationContext());
        initAdView();
        initInterstitialAd();
        initRewardVideoAd();
        // Test Ads

        AdSettings.addTestDevice("c9f96a91-5baf-4b72-90ac-d68c171ae2f3");
    }

    @Override
    public void onDestroy() {
        // The interstitial and the video are set to null after they are destroyed, so AdsIsReady,
        // VideoAdsIsReady, ShowVideoAd and PreLoadVideoAd treat them as gone.
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAdFill != null) {
            interstitialAdFill.destroy();
            interstitialAdFill = null;
        }
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        super.onDestroy();
    }


    /**
     * These overrides are left empty: this framework does nothing for activity results, sharing,
     * sign-in, back presses beyond the base class, or the other lifecycle events.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void Share(String title, String message, String url, String imageUrl, String gameName) {
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void FacebookSignIn() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    //endregion
    public static native void rewardVideoAd();
}
