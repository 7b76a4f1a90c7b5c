/*
 * Checks that screen names and named JSON events reach analytics and that bad events are only
 * logged as errors. Also checks that the rate-app call shows a review online and records a failure
 * event offline.
 */
package sonar.systems.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsReviewTest extends GameTest {
    @Test
    public void screenNamesAndEventsAreRecorded() {
        launch();
        ShadowLog.clear();
        SonarFrameworkActivity.SetGAScreenName("Menu");
        SonarFrameworkActivity.SendGAEvent("{\"eventName\":\"level_start\",\"value\":\"3\"}");
        SonarFrameworkActivity.SendGAEvent("{\"eventName\":\"shop_open\",\"value\":\"3\"}");
        // The value is recorded as level=3 for level_start, while shop_open is recorded with no
        // value.
        assertEquals(List.of("screen Menu", "event level_start level=3", "event shop_open"), events());
    }

    @Test
    public void eventWithoutANameOrNotJsonIsLoggedAsAnErrorAndNotRecorded() {
        launch();
        ShadowLog.clear();
        SonarFrameworkActivity.SendGAEvent("{\"value\":\"3\"}");
        SonarFrameworkActivity.SendGAEvent("level_start");
        assertTrue(events().isEmpty());
        // One error is logged for the missing eventName and one for the text that is not JSON.
        assertEquals(2, logs("Error").size());
    }

    @Test
    public void rateAppLaunchesTheReviewOnlineAndRecordsAFailureOffline() {
        launch();
        ShadowLog.clear();
        SonarFrameworkActivity.showRateApp();
        idle();
        assertEquals(List.of("review card shown"), logs("ReviewManager"));
        assertEquals(List.of("event RATE_ME_SHOW"), events());

        ShadowLog.clear();
        // With no active network, the review manager is never reached.
        network(null);
        SonarFrameworkActivity.showRateApp();
        idle();
        assertTrue(logs("ReviewManager").isEmpty());
        assertEquals(List.of("event RATE_ME_FAIL"), events());
    }
}
