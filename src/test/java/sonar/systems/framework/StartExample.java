/*
 * Calls the activity's static game functions in the order a game script might use them, with the
 * Play Store stub bound, and asserts nothing. Each call is followed by a printed marker, so the
 * stubs' log lines for that call appear just above it on the console. It ends with a timed wait
 * and one last question, whether a video ad is ready.
 */
package sonar.systems.framework;

import android.app.Application;

import com.android.vending.billing.PlayStoreBilling;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the host's part, as Android and the game's script would, and prints what each
 * game function returned. Run it with: mvn -B test -Dtest=StartExample
 */
public class StartExample extends GameTest {
    private static void print(String call, Object answer) {
        // idle() runs before printing, so work the call posted to the main looper gets its chance
        // to run and log ahead of the marker.
        idle();
        System.out.println(">>> " + call + (answer == null ? "" : " answered " + answer));
    }

    @Test
    public void start() {
        // Sends Log output, including every stub's log lines, to the console next to the markers.
        ShadowLog.stream = System.out;
        Application application = RuntimeEnvironment.getApplication();
        // The billing service must be bound before launch; without it, billing setup fails with a
        // toast (see InAppPurchaseTest).
        bindPlayStore(new PlayStoreBilling(application));
        launch();
        print("SonarFrameworkActivity started", null);

        SonarFrameworkActivity.SetGAScreenName("Menu");
        print("SetGAScreenName(\"Menu\")", null);
        SonarFrameworkActivity.SendGAEvent("{\"eventName\":\"level_start\",\"value\":\"3\"}");
        print("SendGAEvent(level_start)", null);
        print("isNetworkConnected()", SonarFrameworkActivity.isNetworkConnected());
        SonarFrameworkActivity.ShowBannerAd(0);
        print("ShowBannerAd(0)", null);
        SonarFrameworkActivity.HideBannerAd(0);
        print("HideBannerAd(0)", null);
        SonarFrameworkActivity.PreLoadFullscreenAd();
        print("PreLoadFullscreenAd()", null);
        print("AdsIsReady()", SonarFrameworkActivity.AdsIsReady());
        SonarFrameworkActivity.ShowPreLoadedFullscreenAd();
        print("ShowPreLoadedFullscreenAd()", null);
        SonarFrameworkActivity.PreLoadVideoAd();
        print("PreLoadVideoAd()", null);
        print("VideoAdsIsReady()", SonarFrameworkActivity.VideoAdsIsReady());
        SonarFrameworkActivity.ShowVideoAd();
        print("ShowVideoAd()", null);
        SonarFrameworkActivity.showRateApp();
        print("showRateApp()", null);
        // With the unpaid stub, this opens a purchase screen that nothing here completes.
        SonarFrameworkActivity.sendPurchase("bubble.remove.ads");
        print("sendPurchase(\"bubble.remove.ads\")", null);
        idleFor(7);
        print("after 7 s, VideoAdsIsReady()", SonarFrameworkActivity.VideoAdsIsReady());
    }
}
