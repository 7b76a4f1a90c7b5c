/*
 * Runs Google Play in-app purchases through IabHelper and tells the Cocos2d-x JavaScript layer
 * when the ad-removal product has been bought. SetActivity reads the licence key from a string
 * resource; onCreate builds the helper with that key, starts setup and, if setup succeeds, queries
 * owned items. A purchase started by sendPurchase comes back through onActivityResult into the
 * helper; the purchase listener then consumes it, and the consume listener turns ads off for the
 * bubble.remove.ads SKU. Owned items found at startup go through the same consume listener, and
 * onDestroy disposes of the helper and sets it to null, which every listener checks first.
 */
package sonar.systems.frameworks.Google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import sonar.systems.frameworks.BaseClass.Framework;
import sonar.systems.frameworks.Google.util.IabHelper;
import sonar.systems.frameworks.Google.util.IabResult;
import sonar.systems.frameworks.Google.util.Inventory;
import sonar.systems.frameworks.Google.util.Purchase;

public class InAppPurchase extends Framework {
    /**
     * Request code for the purchase flow; the result comes back through onActivityResult, which
     * hands it to the helper.
     */
    private static final int RC_REQUEST = 10001;
    private IabHelper mHelper;
    private String google_iap_key = "";

    private Activity activity;

    @Override
    public void SetActivity(Activity activity) {
        this.activity = activity;
        google_iap_key = activity.getResources().getString(activity.getResources().getIdentifier("google_iap_key", "string", activity.getPackageName()));
    }

    //#region IAB
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // The helper is null after onDestroy, so results that arrive later are ignored.
            if (mHelper == null) return;

            if (result.isFailure()) {
                Toast.makeText(activity, "Purchase failed!", Toast.LENGTH_LONG).show();
                return;
            }
            Log.d("Bubble Friends", "Purchase successful.");
            // Every successful purchase is consumed at once, so each product is handled as
            // consumable and can be bought again; its effect is applied only after the consume
            // succeeds.
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (mHelper == null) return;

            if (result.isSuccess()) {
                try {
                    Log.d("Bubble Friends", "Purchase successful");
                    if (purchase == null) {
                        return;
                    }
                    if (mHelper != null) {
                        mHelper.flagEndAsync();
                    }
                    String productID = purchase.getSku();
                    // The SKU is compared ignoring case. Only this product has an effect:
                    // evalString runs the script in the Cocos2d-x engine to switch ads off, and
                    // any other SKU is consumed with no further effect.
                    if (productID.equalsIgnoreCase("bubble.remove.ads")) {
                        Cocos2dxJavascriptJavaBridge.evalString("AdsManager.getInstance().setUseAds(false);");
                    }
                } catch (Exception e) {
                    Log.e("Bubble Friends", "Fail to decode payload data", e);
                    Toast.makeText(activity, "Fail to decode payload data!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } else {
                Log.d("Bubble Friends", "IAP fail");
                Toast.makeText(activity, "IAP fail!", Toast.LENGTH_LONG).show();
            }
        }
    };

    // Listener that's called when we finish querying the owned items
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.d("Bubble Friends", "Failed to query inventory: " + result);
                Toast.makeText(activity, "Failed to query inventory!", Toast.LENGTH_LONG).show();
                return;
            }

            // At most one owned purchase is consumed per query: the loop returns after starting
            // the first consume, and the query only runs after setup in onCreate.
            List<String> allSkus = inventory.getAllOwnedSkus();
            for (String id : allSkus) {
                if (id == null || id == "") continue;
                Log.e("Id inventory", id);
                Purchase purchase = inventory.getPurchase(id);
                if (purchase != null) {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    return;
                }
            }
        }
    };

    @Override
    public void sendPurchase(String sku) {
        // Does nothing before onCreate, after onDestroy, or while the helper reports an operation
        // in progress, so a second request during a purchase is dropped.
        if (mHelper == null) return;
        try {
            if (mHelper.isAsyncInProgress()) return;

            Log.d("sendPurchase:", ">>>" + sku);
            // The package name is passed as the last argument of the purchase flow, next to the
            // SKU, the request code and the purchase listener.
            mHelper.launchPurchaseFlow(activity,
                    sku, RC_REQUEST,
                    mPurchaseFinishedListener, activity.getPackageName());

        } catch (IllegalStateException e) {
            Toast.makeText(activity, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
            //let's end it again!
            mHelper.flagEndAsync();
        }
    }
    //#endregion

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored while there is no helper; only results the helper does not handle
        // are passed on to Framework.
        if (mHelper != null) {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // Not handled by IABUtil.
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d("Bubble Friends", "onActivityResult handled by IABUtil.");
            }
        }
    }

    //#region lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("Bubble Friends", "Creating IAB helper.");
        // Uses the key read in SetActivity, so SetActivity must be called before onCreate.
        mHelper = new IabHelper(activity, google_iap_key);
        mHelper.enableDebugLogging(false);
        Log.d("Bubble Friends", "Starting setup.");
        // Setup finishes asynchronously, and this listener chains into the inventory query only
        // when setup succeeds and the helper still exists.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                try {
                    Log.d("Bubble Friends", "Setup finished.");

                    if (!result.isSuccess()) {
                        // Oh no, there was a problem.
                        Log.e("Bubble Friends", "Problem setting up in-app billing: " + result);
                        Toast.makeText(activity, "Problem setting up in-app billing!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d("Bubble Friends", "Setup successful. Querying inventory.");
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (Exception e) {
                    Log.e("Bubble Friends", "Setup IAP unsuccessful: " + e.getMessage());
                    Toast.makeText(activity, "Setup IAP unsuccessful!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Disposing of the helper and setting it to null makes any listeners still pending return
        // early.
        super.onDestroy();

        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * The remaining lifecycle methods only pass the call on to Framework.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    //#endregion
}
