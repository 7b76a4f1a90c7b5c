/*
 * Tests the in-app purchase framework against the Play Store billing stub: setup, the purchase
 * screen, results coming back through onActivityResult, and purchases handed straight to its
 * purchase-finished listener. The remove-ads SKU must be consumed before the game script is told
 * to turn ads off. A refused consume, a failed or cancelled purchase, and another SKU all leave
 * the script list unchanged. Callbacks that land after the activity is destroyed must not show a
 * toast.
 */
package sonar.systems.frameworks.Google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStoreBilling;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import sonar.systems.framework.GameTest;
import sonar.systems.framework.SonarFrameworkActivity;
import sonar.systems.frameworks.Google.util.IabResult;
import sonar.systems.frameworks.Google.util.Purchase;

public class InAppPurchaseTest extends GameTest {
    /**
     * Purchase JSON shaped like the billing service's; consume is given its purchaseToken, and its
     * productId is the SKU that turns ads off.
     */
    private static final String REMOVE_ADS = "{\"productId\":\"bubble.remove.ads\",\"purchaseToken\":\"token-1\"}";
    /**
     * Response 0 is RESULT_OK in the billing stub, so the listener sees a successful purchase.
     */
    private static final IabResult PURCHASED = new IabResult(0, "Purchase successful");

    /** The Play Store's billing, but one that owns what it sold, so that consuming succeeds. */
    private static class OwningPlayStore extends PlayStoreBilling {
        OwningPlayStore() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Every token is consumed; the base stub answers RESULT_ITEM_NOT_OWNED instead.
            return RESULT_OK;
        }
    }

    /**
     * The service is bound before launch so that setup finds it, and idle() lets setup's posted
     * work finish. Index 2 is the InAppPurchase framework, third in the order
     * SonarFrameworkActivityTest checks.
     */
    private InAppPurchase launchWith(PlayStoreBilling billing) {
        bindPlayStore(billing);
        launch();
        idle();
        return (InAppPurchase) SonarFrameworkActivity.frameworks.get(2);
    }

    @Test
    public void purchaseScreenStartsAndARefusedOrCancelledPurchaseFails() {
        launchWith(new PlayStoreBilling(RuntimeEnvironment.getApplication()));
        ShadowActivity activity = shadowOf(controller.get());
        SonarFrameworkActivity.sendPurchase("bubble.remove.ads");
        ShadowActivity.IntentSenderRequest purchaseScreen = activity.getLastIntentSenderRequest();
        assertEquals(10001, purchaseScreen.requestCode);
        // While one purchase screen is still waiting for its result, a second purchase starts
        // nothing, so the last request is the same object.
        SonarFrameworkActivity.sendPurchase("bubble.remove.ads");
        assertSame(purchaseScreen, activity.getLastIntentSenderRequest());

        // A result for another request code is ignored and shows no toast.
        activity.callOnActivityResult(10002, Activity.RESULT_OK, new Intent());
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.callOnActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", REMOVE_ADS).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk"));
        assertEquals("Purchase failed!", ShadowToast.getTextOfLatestToast());

        // Clears the earlier toast, so the cancelled case below is judged on its own.
        ShadowToast.reset();
        SonarFrameworkActivity.sendPurchase("bubble.remove.ads");
        // Once a result has come back, a new purchase opens a new screen.
        assertNotSame(purchaseScreen, activity.getLastIntentSenderRequest());
        // A cancelled result with no data intent also ends in the failure toast.
        activity.callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertEquals("Purchase failed!", ShadowToast.getTextOfLatestToast());
        idle();
        // None of the failures above sent a script to the game.
        assertTrue(scripts().isEmpty());
    }

    @Test
    public void consumedRemoveAdsTurnsAdsOffAndAnotherSkuLeavesTheScriptAlone() throws Exception {
        InAppPurchase purchases = launchWith(new OwningPlayStore());
        // The purchase screen is skipped by calling the listener directly, as if a purchase had
        // just completed.
        purchases.mPurchaseFinishedListener.onIabPurchaseFinished(PURCHASED, new Purchase(REMOVE_ADS));
        idle();
        // OwningPlayStore accepts the consume, and the game then gets exactly this one script.
        assertEquals(List.of("AdsManager.getInstance().setUseAds(false);"), scripts());

        purchases.mPurchaseFinishedListener.onIabPurchaseFinished(PURCHASED,
                new Purchase("{\"productId\":\"bubble.coins\",\"purchaseToken\":\"token-2\"}"));
        idle();
        // A different SKU adds no second script and shows no toast.
        assertEquals(1, scripts().size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consumeThatThePlayStoreRefusesToastsIapFail() throws Exception {
        InAppPurchase purchases = launchWith(new PlayStoreBilling(RuntimeEnvironment.getApplication()));
        // The base stub refuses the consume with RESULT_ITEM_NOT_OWNED, which leads to the "IAP
        // fail!" toast and no script.
        purchases.mPurchaseFinishedListener.onIabPurchaseFinished(PURCHASED, new Purchase(REMOVE_ADS));
        idle();
        assertEquals("IAP fail!", ShadowToast.getTextOfLatestToast());
        assertTrue(scripts().isEmpty());
    }

    @Test
    public void setupNeedsABillingServiceAndThenReadsTheInventory() {
        // No billing service is bound in this first launch, so setup fails with a toast.
        launch();
        idle();
        assertEquals("Problem setting up in-app billing!", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // With a service bound, setup logs under the game's tag and then queries the inventory,
        // which the stub answers with no purchases.
        launchWith(new PlayStoreBilling(RuntimeEnvironment.getApplication()));
        assertTrue(logs("Bubble Friends").contains("Setup successful. Querying inventory."));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callbacksArrivingAfterDestroyAreDropped() throws Exception {
        InAppPurchase purchases = launchWith(new PlayStoreBilling(RuntimeEnvironment.getApplication()));
        purchases.mPurchaseFinishedListener.onIabPurchaseFinished(PURCHASED, new Purchase(REMOVE_ADS));
        // The listener's posted work is not idled through before the activity is torn down, so it
        // runs afterward and must not show a toast.
        controller.pause().stop().destroy();
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
