/*
 * Launches the activity once and checks four things: it builds its frameworks in a fixed order, it
 * puts one Audience Network banner and one IronSource banner in its window, it passes screen names
 * on to analytics, and it forwards resume and pause to IronSource.
 */
package sonar.systems.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.ads.AdView;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import java.util.List;

import org.junit.Test;

import sonar.systems.frameworks.Facebook.Facebook;
import sonar.systems.frameworks.FirebaseAnalyticsAPI.FirebaseAnalyticsAPI;
import sonar.systems.frameworks.Google.InAppPurchase;
import sonar.systems.frameworks.Google.InAppReview;
import sonar.systems.frameworks.IronSource.IronSourceMediation;

public class SonarFrameworkActivityTest extends GameTest {
    @Test
    public void launchingCreatesAndStartsEveryFrameworkAndForwardsTheLifecycle() {
        SonarFrameworkActivity activity = launch();

        // Each framework is mapped to its class, so the comparison checks the order of creation
        // and not just which frameworks exist.
        List<Class<?>> created = SonarFrameworkActivity.frameworks.stream().<Class<?>>map(Object::getClass).toList();
        assertEquals(List.of(Facebook.class, FirebaseAnalyticsAPI.class, InAppPurchase.class, InAppReview.class,
                IronSourceMediation.class), created);
        assertEquals(1, inWindow(activity, AdView.class).size());
        assertEquals(1, inWindow(activity, IronSourceBannerLayout.class).size());
        SonarFrameworkActivity.SetGAScreenName("Menu");
        // The FirebaseAnalytics stub logs setCurrentScreen as "screen NAME", which is the line
        // looked for here.
        assertTrue(events().contains("screen Menu"));

        // Launching alone must have resumed IronSource; the pause is only expected after
        // controller.pause().
        assertTrue(logs(IronSource.TAG).contains("onResume"));
        controller.pause();
        assertTrue(logs(IronSource.TAG).contains("onPause"));
    }
}
