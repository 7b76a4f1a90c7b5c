/*
 * Checks the ad behaviour the game's script sees by launching the host activity and calling its
 * static game functions. Tests read outcomes from views in the window, logs under given tags,
 * analytics events and scripts sent to the engine. They advance the main looper with idle or
 * idleFor to run posted and delayed work. IronSourceMediation's attempt counters are static, so
 * tests that count loads reset them first by reflection.
 */
package sonar.systems.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo;
import android.view.View;

import com.facebook.ads.AdView;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import sonar.systems.frameworks.Facebook.Facebook;
import sonar.systems.frameworks.IronSource.IronSourceMediation;

public class AdsTest extends GameTest {
    /**
     * Counts exact matches only, so a line with extra text doesn't count.
     */
    private static long count(List<String> lines, String line) {
        return lines.stream().filter(line::equals).count();
    }

    /**
     * Index 0 holds Facebook because onCreate lists it first.
     */
    private static Facebook facebook() {
        return (Facebook) SonarFrameworkActivity.frameworks.get(0);
    }

    /** The attempt counters live as long as the process; each test that counts starts them at 0. */
    private static void resetAttempts(String counter) throws ReflectiveOperationException {
        // Looked up by name and set with a null target, which works only for a static int field.
        java.lang.reflect.Field field = IronSourceMediation.class.getDeclaredField(counter);
        field.setAccessible(true);
        field.setInt(null, 0);
    }

    @Test
    public void bannersLoadHiddenAndFollowShowAndHide() {
        SonarFrameworkActivity activity = launch();
        View facebook = inWindow(activity, AdView.class).get(0);
        View ironSource = inWindow(activity, IronSourceBannerLayout.class).get(0);
        assertEquals(View.INVISIBLE, facebook.getVisibility());
        List<String> mediation = logs("IronSource");
        assertTrue(mediation.indexOf("ironSource SDK is initialized") < mediation.indexOf("onBannerAdLoaded"));
        assertTrue(events().contains("event IS_LOAD_OK id=Banner"));

        // One call moves both banners, since the activity forwards it to every framework.
        SonarFrameworkActivity.ShowBannerAd(0);
        assertEquals(View.VISIBLE, facebook.getVisibility());
        assertEquals(View.VISIBLE, ironSource.getVisibility());
        SonarFrameworkActivity.HideBannerAd(0);
        assertEquals(View.INVISIBLE, facebook.getVisibility());
        assertEquals(View.INVISIBLE, ironSource.getVisibility());
    }

    @Test
    public void interstitialShowsOnBothNetworksThenTheBannerReturnsAndTheNextOneLoads() {
        SonarFrameworkActivity activity = launch();
        assertTrue(SonarFrameworkActivity.AdsIsReady());
        ShadowLog.clear();

        SonarFrameworkActivity.ShowPreLoadedFullscreenAd();
        idle();
        assertTrue(logs("Bubble Friends").contains("interstitialAdFill ad dismissed."));
        assertEquals(View.VISIBLE, inWindow(activity, AdView.class).get(0).getVisibility());
        // After the dismissal, Facebook reports an interstitial ready again and the ironSource one
        // is ready too, so each network has loaded the next one.
        assertTrue(facebook().AdsIsReady());
        assertTrue(events().contains("event IS_SHOW_OK id=Interstitial"));
        assertTrue(events().stream().anyMatch(event -> event.matches(
                "event IS_IMPRESSION ab=A adNetwork=ironSource adUnit=interstitial auctionId=\\S+ country=\\w* "
                        + "lifetimeRevenue=0.0 placement=DefaultInterstitial revenue=0.0 segmentName=")));
        assertTrue(IronSource.isInterstitialReady());
        assertEquals(List.of("AdsManager.getInstance().onInterstitialClosed();AdsManager.getInstance().coolDownAds();"), scripts());
    }

    @Test
    public void withNothingLoadedShowsFailOrAreDroppedAndLoadsStartAgain() {
        // Offline from launch, so every first load fails with code 520.
        network(null);
        launch();
        assertTrue(events().contains("event IS_LOAD_NG code=520 id=Interstitial message=No internet connection"));
        assertTrue(events().contains("event IS_LOAD_NG code=520 id=Banner message=No internet connection"));
        assertFalse(SonarFrameworkActivity.AdsIsReady());
        assertFalse(SonarFrameworkActivity.VideoAdsIsReady());
        ShadowLog.clear();

        SonarFrameworkActivity.ShowPreLoadedFullscreenAd();
        SonarFrameworkActivity.ShowVideoAd();
        idle();
        assertFalse(logs("Bubble Friends").contains("interstitialAdFill ad displayed."));
        // Both shows fail with 509 and nothing is queued for later. One new interstitial load
        // follows and fails offline, and no video load is logged.
        assertEquals(List.of("event IS_SHOW_NG code=509 id=Interstitial message=No ads to show",
                "event IS_SHOW_NG code=509 id=RewardedVideo message=No ads to show",
                "event IS_LOAD_NG code=520 id=Interstitial message=No internet connection"), events());
        assertEquals(List.of("Locker.hide();"), scripts());
    }

    @Test
    public void adsIsReadyStartsALoadOnlyWhenOnlineAndAtMostThreeTimes() throws Exception {
        resetAttempts("interstitialCount");
        // Keeps the connected network so it can be restored after the offline launch.
        NetworkInfo connected = network(null);
        launch();
        assertFalse(SonarFrameworkActivity.AdsIsReady());
        network(connected);
        ShadowLog.clear();

        for (int i = 0; i < 5; i++) {
            // Each call still answers false because the loads it starts finish only when the
            // looper runs.
            assertFalse(SonarFrameworkActivity.AdsIsReady());
        }
        idle();
        // Five online calls give three successful loads. The cap is therefore three, and the
        // offline call at launch did not use up one of them.
        assertEquals(3, count(events(), "event IS_LOAD_OK id=Interstitial"));
    }

    @Test
    public void rewardedVideoPlaysOnBothNetworksAndFacebookLoadsTheNextSixSecondsAfterTheClose() {
        launch();
        assertTrue(facebook().VideoAdsIsReady());
        assertTrue(IronSource.isRewardedVideoAvailable());

        SonarFrameworkActivity.ShowVideoAd();
        idle();
        // Locker.hide(); reaches the script before the reward callback with true.
        assertEquals(List.of("Locker.hide();", "AdsManager.getInstance().onRewardedClosed(true);"), scripts());
        assertEquals(List.of("rewardVideoAd"), logs("NativeGame"));
        assertTrue(events().contains("event IS_SHOW_OK id=RewardedVideo"));
        assertTrue(logs("Bubble Friends").contains("Rewarded video ad closed!"));
        assertFalse(facebook().VideoAdsIsReady());
        // Five seconds after the close no video is loaded; one more second makes six, and
        // Facebook's next video is then ready.
        idleFor(5);
        assertFalse(facebook().VideoAdsIsReady());
        idleFor(1);
        assertTrue(facebook().VideoAdsIsReady());
    }

    @Test
    public void ironSourceVideoClosedBeforeItsRewardIsNotRewarded() throws Exception {
        launch();
        // Reaches the listener the SDK stored, so the test can send the open and close callbacks
        // itself.
        java.lang.reflect.Field field = IronSource.class.getDeclaredField("rewardedVideoListener");
        field.setAccessible(true);
        RewardedVideoListener listener = (RewardedVideoListener) field.get(null);
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdClosed();
        idle();
        // Closing with no reward callback in between reports false.
        assertEquals(List.of("AdsManager.getInstance().onRewardedClosed(false);"), scripts());
    }

    @Test
    public void failedBannerLoadIsRetriedAMinuteLaterAndOnlyOnlineRetriesCount() throws Exception {
        resetAttempts("bannerCount");
        NetworkInfo connected = network(null);
        launch();
        String failed = "event IS_LOAD_NG code=520 id=Banner message=No internet connection";
        assertEquals(1, count(events(), failed));
        // At 59 seconds there is still one failure; the 60th second brings the retry, which fails
        // again offline.
        idleFor(59);
        assertEquals(1, count(events(), failed));
        idleFor(1);
        assertEquals(2, count(events(), failed));

        network(connected);
        IronSourceMediation mediation = (IronSourceMediation) SonarFrameworkActivity.frameworks.get(4);
        // Four online retries give three loads, so the two offline failures did not count against
        // the cap of three.
        for (int i = 0; i < 4; i++) {
            mediation.retryLoadBanner();
            idle();
        }
        assertEquals(3, count(events(), "event IS_LOAD_OK id=Banner"));
    }

    @Test
    public void isNetworkConnectedNeedsAConnectedActiveNetwork() {
        launch();
        assertTrue(SonarFrameworkActivity.isNetworkConnected());
        // A network that is active but disconnected answers false, as does having no active
        // network.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 1, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(SonarFrameworkActivity.isNetworkConnected());
        network(null);
        assertFalse(SonarFrameworkActivity.isNetworkConnected());
    }

    @Test
    public void destroyingEndsFacebookAdsAndTheIronSourceBanner() {
        SonarFrameworkActivity activity = launch();
        assertTrue(facebook().AdsIsReady());
        SonarFrameworkActivity.ShowVideoAd();
        idle();
        controller.pause().stop().destroy();
        assertFalse(facebook().AdsIsReady());
        assertFalse(facebook().VideoAdsIsReady());
        // The ironSource banner view is removed from the window.
        assertTrue(inWindow(activity, IronSourceBannerLayout.class).isEmpty());
        // Runs past the six seconds after the video close, so work delayed from before the destroy
        // now runs with the activity destroyed; any exception it throws fails the test.
        idleFor(6);
    }
}
