/*
 * Connects the ironSource ad mediation SDK to the Cocos2d-x JavaScript layer and logs ad events to
 * Firebase Analytics. SetActivity must be called before onCreate, which registers the rewarded,
 * interstitial and impression listeners, creates and attaches the banner, and starts SDK
 * initialization with this object as the initialization listener. onInitializationComplete then
 * preloads an interstitial and the banner. Callbacks that must reach the game evaluate script on
 * the GL thread through the JavaScript bridge. Banner retries and reloads triggered by readiness
 * checks use static counters, each capped at three and never reset, so the caps hold for the life
 * of the process.
 */
package sonar.systems.frameworks.IronSource;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import sonar.systems.framework.SonarFrameworkActivity;
import sonar.systems.frameworks.BaseClass.Framework;

public class IronSourceMediation extends Framework implements InitializationListener {

    /**
     * Seconds to wait before retrying a failed banner load; it is multiplied by 1000 at the
     * postDelayed call, giving 60000 ms.
     */
    public static final int DELAY_RETRY_LOAD_BANNER = 60;
    private final String TAG = "IronSource";
    private final String APP_KEY = "YOUR_IRONSOURCE_APP_KEY";

    private Activity activity;
    private FirebaseAnalytics mFirebaseAnalytics;
    private IronSourceBannerLayout mIronSourceBannerLayout;
    /**
     * Kept in a field so onDestroy can remove the same listener instance that initIronSource
     * added.
     */
    private ImpressionDataListener impressionDataListener;

    /**
     * Static, so one count is shared by every instance and survives activity recreation within the
     * process; only network-backed retries from retryLoadBanner add to it.
     */
    private static int bannerCount = 0;
    private static final int BANNER_MAX_ATTEMPTS = 3;
    /**
     * Counts loads started by AdsIsReady only; reloads after an interstitial closes or fails to
     * show leave it unchanged.
     */
    private static int interstitialCount = 0;
    private static final int INTERSTITIAL_MAX_ATTEMPTS = 3;

    @Override
    public void SetActivity(Activity mActivity) {
        this.activity = mActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIronSource(APP_KEY);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * The listeners are registered and the banner layout created before IronSource.init, so
     * mIronSourceBannerLayout is already assigned when onInitializationComplete calls
     * PreLoadBanner.
     */
    private void initIronSource(final String appKey) {
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            /** Set by onRewardedVideoAdRewarded, for the video opened last. */
            private boolean rewarded;

            /**
             * Invoked when the RewardedVideo ad view has opened.
             */
            @Override
            public void onRewardedVideoAdOpened() {
                Log.e(TAG, "onRewardedVideoAdOpened");
                // Cleared on each open, so a reward from an earlier video cannot carry into this
                // video's close report.
                rewarded = false;
            }

            /*
             * Invoked when the RewardedVideo ad view is about to be closed.
             */
            @Override
            public void onRewardedVideoAdClosed() {
                Log.e(TAG, "onRewardedVideoAdClosed");

                Bundle bundle = new Bundle();
                bundle.putString("id", "RewardedVideo");
                // IS_SHOW_OK is logged on close rather than on open, for both rewarded and
                // interstitial ads; the id parameter tells the two apart.
                mFirebaseAnalytics.logEvent("IS_SHOW_OK", bundle);

                // Copied into a final local before posting, because the GL-thread runnable runs
                // later and a following open could reset the field in between.
                final boolean wasRewarded = rewarded;
                ((SonarFrameworkActivity) activity).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The script receives true only when the video was rewarded before the
                        // close, and script-side reward handling rests on this call.
                        Cocos2dxJavascriptJavaBridge.evalString("AdsManager.getInstance().onRewardedClosed(" + wasRewarded + ");");
                    }
                });
            }

            /**
             * Invoked when there is a change in the ad availability status.
             *
             * @param available - true when rewarded videos are available, false otherwise.
             */
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                Log.e(TAG, "onRewardedVideoAvailabilityChanged " + available);
            }

            /**
             * Invoked when the user starts to view the video.
             */
            @Override
            public void onRewardedVideoAdStarted() {
                Log.e(TAG, "onRewardedVideoAdStarted");

            }

            /**
             * Invoked when the user finishes the video.
             */
            @Override
            public void onRewardedVideoAdEnded() {
                Log.e(TAG, "onRewardedVideoAdEnded");

                ((SonarFrameworkActivity) activity).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the script-side Locker once playback ends; the show-failure path
                        // below hides it as well.
                        Cocos2dxJavascriptJavaBridge.evalString("Locker.hide();");
                    }
                });

            }

            /**
             * Invoked when the user is rewarded.
             */
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                Log.e(TAG, "onRewardedVideoAdRewarded " + placement);
                rewarded = true;
            }

            /**
             * Invoked when RewardedVideo call to show a rewarded video has failed
             * IronSourceError contains the reason for the failure.
             */
            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                // On a failed show the close callback does not run in this code path, so the
                // Locker is hidden here and the failure is logged as IS_SHOW_NG with its code and
                // message.
                Log.e(TAG, "onRewardedVideoAdShowFailed " + error.toString());

                ((SonarFrameworkActivity) activity).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("Locker.hide();");
                    }
                });

                Bundle bundle = new Bundle();
                bundle.putString("id", "RewardedVideo");
                bundle.putString("code", String.valueOf(error.getErrorCode()));
                bundle.putString("message", error.getErrorMessage());
                mFirebaseAnalytics.logEvent("IS_SHOW_NG", bundle);
            }

            /*
             * Invoked when the video ad was clicked.
             */
            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                Log.e(TAG, "onRewardedVideoAdClicked " + placement);
            }
        });

        IronSource.setInterstitialListener(new InterstitialListener() {
            /**
             * Invoked when Interstitial Ad is ready to be shown after load function was called.
             */
            @Override
            public void onInterstitialAdReady() {
                Log.e(TAG, "onInterstitialAdReady");

                Bundle bundle = new Bundle();
                bundle.putString("id", "Interstitial");
                mFirebaseAnalytics.logEvent("IS_LOAD_OK", bundle);
            }

            /**
             * Invoked when Interstitial ad failed to load after calling the load function.
             */
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                Log.e(TAG, "onInterstitialAdLoadFailed " + error.toString());

                Bundle bundle = new Bundle();
                bundle.putString("id", "Interstitial");
                bundle.putString("code", String.valueOf(error.getErrorCode()));
                bundle.putString("message", error.getErrorMessage());
                // No reload is started here; further interstitial loads come from AdsIsReady, a
                // close or a show failure.
                mFirebaseAnalytics.logEvent("IS_LOAD_NG", bundle);
            }

            /*
             * Invoked when the Interstitial ad is opened.
             */
            @Override
            public void onInterstitialAdOpened() {
                Log.e(TAG, "onInterstitialAdOpened");
            }

            /*
             * Invoked when the Interstitial ad closed and the user goes back to the application screen.
             */
            @Override
            public void onInterstitialAdClosed() {
                Log.e(TAG, "onInterstitialAdClosed");

                Bundle bundle = new Bundle();
                bundle.putString("id", "Interstitial");
                mFirebaseAnalytics.logEvent("IS_SHOW_OK", bundle);

                // The next interstitial starts loading as soon as one closes, so a later
                // AdsIsReady call can find one ready.
                PreLoadFullscreenAd();

                ((SonarFrameworkActivity) activity).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both script calls go in one evalString so they run in this order in a
                        // single GL-thread task.
                        Cocos2dxJavascriptJavaBridge.evalString("AdsManager.getInstance().onInterstitialClosed();" +
                                "AdsManager.getInstance().coolDownAds();");
                    }
                });
            }

            /**
             * Invoked after the showInterstitial() function has been called
             * and the ad was shown.
             */
            @Override
            public void onInterstitialAdShowSucceeded() {
                Log.e(TAG, "onInterstitialAdShowSucceeded");
            }

            /**
             * Invoked when the Interstitial ad failed to show.
             * IronSourceError contains the reason for the failure.
             */
            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                Log.e(TAG, "onInterstitialAdShowFailed " + error.toString());

                Bundle bundle = new Bundle();
                bundle.putString("id", "Interstitial");
                bundle.putString("code", String.valueOf(error.getErrorCode()));
                bundle.putString("message", error.getErrorMessage());
                mFirebaseAnalytics.logEvent("IS_SHOW_NG", bundle);

                // A failed show also starts a fresh load, without counting against
                // interstitialCount.
                PreLoadFullscreenAd();
            }

            /**
             * Invoked when the Interstitial Ad Unit has been clicked.
             */
            @Override
            public void onInterstitialAdClicked() {
                Log.e(TAG, "onInterstitialAdClicked");
            }
        });

        IronSource.addImpressionDataListener(impressionDataListener = new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                // Null impression data is skipped, so no IS_IMPRESSION event is logged for it.
                if (impressionData != null) {
                    Log.e(TAG, "Impression Data: " + impressionData.toString());
                    Bundle bundle = new Bundle();
                    bundle.putString("auctionId", impressionData.getAuctionId());
                    bundle.putString("adUnit", impressionData.getAdUnit());
                    bundle.putString("adNetwork", impressionData.getAdNetwork());
                    bundle.putString("country", impressionData.getCountry());
                    bundle.putString("placement", impressionData.getPlacement());
                    // Revenue values are stored as doubles, while the other impression fields are
                    // stored as strings.
                    bundle.putDouble("revenue", impressionData.getRevenue());
                    bundle.putString("ab", impressionData.getAb());
                    bundle.putString("segmentName", impressionData.getSegmentName());
                    bundle.putDouble("lifetimeRevenue", impressionData.getLifetimeRevenue());
                    mFirebaseAnalytics.logEvent("IS_IMPRESSION", bundle);
                }
            }
        });

        // The advertiser id read from the SDK is set as the ironSource user id.
        String id = IronSource.getAdvertiserId(activity);
        IronSource.setUserId(id);

        IronSource.shouldTrackNetworkState(activity, true);

        createBanner();

        IronSource.init(activity, appKey, this,
                IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER);
    }

    private void createBanner() {
        // The layout is created on the calling thread so the field is set at once; adding it to
        // the view tree and attaching its listener are posted to the UI thread, where view changes
        // must happen.
        mIronSourceBannerLayout = IronSource.createBanner(activity, ISBannerSize.BANNER);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The banner is added straight to the window's root view so it overlays the game
                // content.
                FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView().getRootView();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rootView.addView(mIronSourceBannerLayout);
                mIronSourceBannerLayout.setLayoutParams(params);
                // params is the same object passed to setLayoutParams above, so this bottom-centre
                // gravity applies to the banner.
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

                if (mIronSourceBannerLayout != null) {
                    mIronSourceBannerLayout.setBannerListener(new BannerListener() {
                        @Override
                        public void onBannerAdLoaded() {
                            Log.e(TAG, "onBannerAdLoaded");

                            Bundle bundle = new Bundle();
                            bundle.putString("id", "Banner");
                            mFirebaseAnalytics.logEvent("IS_LOAD_OK", bundle);
                        }

                        @Override
                        public void onBannerAdLoadFailed(IronSourceError error) {
                            // Each load failure logs IS_LOAD_NG and schedules another
                            // retryLoadBanner call, so failures form a chain that only the attempt
                            // cap in retryLoadBanner ends.
                            Log.e(TAG, "onBannerAdLoadFailed: " + error.toString());

                            Bundle bundle = new Bundle();
                            bundle.putString("id", "Banner");
                            bundle.putString("code", String.valueOf(error.getErrorCode()));
                            bundle.putString("message", error.getErrorMessage());
                            mFirebaseAnalytics.logEvent("IS_LOAD_NG", bundle);

                            // Retry loading the banner after a delay.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs DELAY_RETRY_LOAD_BANNER seconds after a failed load,
                                    // and retryLoadBanner decides whether another load is issued.
                                    retryLoadBanner();
                                }
                            }, DELAY_RETRY_LOAD_BANNER * 1000);
                        }

                        @Override
                        public void onBannerAdClicked() {

                            Log.e(TAG, "onBannerAdClicked");

                        }

                        @Override
                        public void onBannerAdScreenPresented() {

                            Log.e(TAG, "onBannerAdScreenPresented");

                        }

                        @Override
                        public void onBannerAdScreenDismissed() {

                            Log.e(TAG, "onBannerAdScreenDismissed");

                        }

                        @Override
                        public void onBannerAdLeftApplication() {

                            Log.e(TAG, "onBannerAdLeftApplication");

                        }
                    });
                } else {
                    Log.e(TAG, "mIronSourceBannerLayout is null");
                }
            }
        });
    }

    /**
     * Loads again only while bannerCount is below BANNER_MAX_ATTEMPTS (3). An attempt is counted
     * only when a network is connected, so offline retries still call loadBanner without using up
     * the cap. With a network, the initial load plus three counted retries can fail, and the retry
     * after that issues no load, ending the chain.
     */
    public void retryLoadBanner() {
        if (bannerCount < BANNER_MAX_ATTEMPTS) {
            if (isNetworkConnected()) {
                bannerCount++;
            }
            IronSource.loadBanner(mIronSourceBannerLayout);
        }
    }

    /**
     * The initial banner load, called from onInitializationComplete; it leaves bannerCount
     * unchanged.
     */
    public void PreLoadBanner() {
        if (mIronSourceBannerLayout != null) {
            IronSource.loadBanner(mIronSourceBannerLayout);
        } else {
            Log.e(TAG, "IronSource.createBanner returned null");
        }
    }

    @Override
    public void onInitializationComplete() {
        Log.e(TAG, "ironSource SDK is initialized");

        // Both preloads wait for this callback, so no ad is loaded before the SDK reports that it
        // is ready.
        PreLoadFullscreenAd();
        PreLoadBanner();
    }

    @Override
    public void ShowBannerAd(final int position) {
        // position only goes to the base class; here the banner is simply made visible on the UI
        // thread.
        super.ShowBannerAd(position);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIronSourceBannerLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void HideBannerAd(final int position) {
        super.HideBannerAd(position);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE hides the banner but keeps its space in the layout, unlike GONE.
                mIronSourceBannerLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public boolean AdsIsReady() {
        // While fewer than three loads have been started here, an unready interstitial with a
        // connected network triggers another load and counts it. For example, the first three
        // unready checks each start a load, and from the fourth on the method only reports
        // readiness.
        if (interstitialCount < INTERSTITIAL_MAX_ATTEMPTS && !IronSource.isInterstitialReady() && isNetworkConnected()) {
            PreLoadFullscreenAd();
            interstitialCount++;
        }
        // The load just started is not awaited, so it cannot make this call return true; readiness
        // is read fresh from the SDK.
        return IronSource.isInterstitialReady();
    }

    @Override
    public void PreLoadFullscreenAd() {
        IronSource.loadInterstitial();
    }

    @Override
    public void ShowPreLoadedFullscreenAd() {
        // The outcome arrives through the interstitial listener, where both a close and a show
        // failure start the next preload.
        IronSource.showInterstitial();
    }

    @Override
    public boolean VideoAdsIsReady() {
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void ShowVideoAd() {
        // Whether a reward was earned reaches the script through the rewarded listener's close
        // callback, not through this method.
        IronSource.showRewardedVideo();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The SDK is told about resume and pause so it follows the activity's lifecycle.
        IronSource.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        IronSource.onPause(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the impression listener kept in the field and destroys the banner only if one
        // was created.
        IronSource.removeImpressionDataListener(impressionDataListener);
        if (mIronSourceBannerLayout != null)
            IronSource.destroyBanner(mIronSourceBannerLayout);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which reads as not
        // connected; otherwise the same call is made again to check isConnected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
}
