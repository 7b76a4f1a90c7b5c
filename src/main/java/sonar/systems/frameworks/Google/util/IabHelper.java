/*
 * Drives in-app billing version 3 through a bound billing service. startSetup binds the service
 * and reports whether billing is supported; after that, inventory queries, purchases and
 * consumption run one operation at a time. flagStartAsync guards each operation: it needs a bound
 * service and no other open operation. Query and consume make their service calls at once and post
 * only the listener. A purchase stays open from launchPurchaseFlow until handleActivityResult gets
 * its result, which the host must forward from onActivityResult. Purchase data counts only when
 * its signature checks against the app's public key.
 */
package sonar.systems.frameworks.Google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * In-app billing (API version 3) through Google Play's billing service. One async operation runs
 * at a time: starting another throws IllegalStateException. Listeners are called on the main
 * thread, after the operation's async state has ended, so a listener may start the next one.
 */
public class IabHelper {
    /**
     * Zero is the service's success code, and the other positive codes come from the service. The
     * negative codes are this helper's own, so they never collide with the service's codes.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ERROR_REMOTE = -1001;
    private static final int ERROR_BAD_RESPONSE = -1002;
    private static final int ERROR_VERIFICATION = -1003;
    private static final int ERROR_SEND_INTENT = -1004;
    private static final int ERROR_CANCELLED = -1005;
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context context;
    private final String base64PublicKey;
    /**
     * Listener calls are posted here, so they run on the main thread after the method that started
     * them has returned.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private IInAppBillingService service;
    private ServiceConnection connection;
    /** The async operation in progress, or null. */
    private String asyncOperation;
    /**
     * Kept so handleActivityResult can tell the purchase screen's result from other results the
     * activity receives.
     */
    private int purchaseRequestCode;
    /**
     * Non-null only while a purchase screen is open; handleActivityResult takes it and clears it.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // Binding and package lookups use the application context, so the helper keeps no
        // reference to the caller's activity.
        this.context = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /** Binds Google Play's billing service and tells the listener whether in-app billing is supported. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // asInterface answers null for a null binder, and that case is reported as billing
                // unavailable.
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable"));
                    return;
                }
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful" : "In-app billing not supported"));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(ERROR_REMOTE, "Remote exception during setup"));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When the bind can't start, no connection callback will come, so the failure is posted
        // instead. The connection is also cleared so that dispose won't unbind it.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            main.post(() -> listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable")));
        }
    }

    public void dispose() {
        // Because the connection is cleared, a second call unbinds nothing.
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = null;
        service = null;
        purchaseListener = null;
    }

    public boolean isAsyncInProgress() {
        return asyncOperation != null;
    }

    private void flagStartAsync(String operation) {
        // The service check comes first, so every operation throws before setup ends, or after
        // dispose or a disconnect, even when no operation is open.
        if (service == null) {
            throw new IllegalStateException("In-app billing is not set up: can't " + operation);
        }
        if (asyncOperation != null) {
            throw new IllegalStateException("Can't " + operation + " while " + asyncOperation + " is in progress");
        }
        asyncOperation = operation;
        if (debugLogging) {
            Log.d(TAG, "Started: " + operation);
        }
    }

    /**
     * Public: it ends whatever operation is open, including a purchase flow still waiting for
     * handleActivityResult, and clears nothing else.
     */
    public void flagEndAsync() {
        asyncOperation = null;
    }

    /** Ends the async state, then runs the listener call on the main thread. */
    private void finishAsync(Runnable callListener) {
        // The state ends inside the posted task, just before the listener runs. The helper
        // therefore stays busy until the listener runs, and the listener may start the next
        // operation.
        main.post(() -> {
            flagEndAsync();
            callListener.run();
        });
    }

    private static int responseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        // No bundle, or a bundle without RESPONSE_CODE, counts as success. The value is read as a
        // Number, so an Integer or a Long code both work; a code of 7 answers 7.
        return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
    }

    /**
     * The service calls run at once on the calling thread; only the listener call is posted.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        flagStartAsync("query inventory");
        Inventory inventory = new Inventory();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory read");
        try {
            String continuationToken = null;
            // Pages through the owned items. Each answer may carry a continuation token, which is
            // passed to the next call until a page comes back without one.
            do {
                Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
                int response = responseCode(owned);
                // An error on any page stops the loop, but purchases from earlier pages stay in
                // the inventory handed to the listener.
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(response, "Error querying owned items");
                    break;
                }
                List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // A purchase whose signature fails is skipped without changing the result, so the
                // listener still hears success.
                for (int i = 0; i < data.size(); i++) {
                    if (verify(data.get(i), signatures.get(i))) {
                        inventory.addPurchase(new Purchase(data.get(i)));
                    }
                }
                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuationToken != null);
        } catch (RemoteException e) {
            result = new IabResult(ERROR_REMOTE, "Remote exception while querying owned items");
        } catch (JSONException e) {
            result = new IabResult(ERROR_BAD_RESPONSE, "Owned item data is not JSON");
        }
        // Copied to an effectively final local so the lambda can capture it.
        IabResult queried = result;
        finishAsync(() -> listener.onQueryInventoryFinished(queried, inventory));
    }

    /**
     * Asks the billing service for the buy intent and starts it for result under requestCode;
     * handleActivityResult takes its answer.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        flagStartAsync("launch purchase flow");
        IabResult failure;
        try {
            Bundle buyIntent = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = responseCode(buyIntent);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
                // Stored before the screen starts, since its result comes back through
                // handleActivityResult.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // Returns without finishAsync, so the operation stays open until
                // handleActivityResult takes the result.
                return;
            }
            failure = new IabResult(response, "Unable to buy " + sku);
        } catch (RemoteException e) {
            failure = new IabResult(ERROR_REMOTE, "Remote exception while starting the purchase flow");
        } catch (IntentSender.SendIntentException e) {
            // Only this path has already stored the listener, so it is cleared here; otherwise a
            // later activity result could still reach it.
            purchaseListener = null;
            failure = new IabResult(ERROR_SEND_INTENT, "Failed to send the buy intent");
        }
        IabResult launchFailure = failure;
        finishAsync(() -> listener.onIabPurchaseFinished(launchFailure, null));
    }

    /**
     * Takes the purchase screen's answer. Answers false when the result is not the open purchase
     * flow's; else tells its listener of the purchase, or of the failure.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, and results that arrive with no purchase open, are left
        // to the caller.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener is taken and the state ended before the listener is called. The call then
        // happens synchronously on the caller's thread, so the listener may start another
        // operation.
        purchaseListener = null;
        flagEndAsync();
        // A missing intent reads as response 0 with no data; under RESULT_OK it then fails the
        // signature check below.
        int response = responseCode(data == null ? null : data.getExtras());
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(ERROR_CANCELLED, "Purchase cancelled"), null);
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
                    ? ERROR_BAD_RESPONSE : response, "Purchase failed, result code " + resultCode), null);
        } else if (!verify(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(ERROR_VERIFICATION, "Purchase signature refused"), null);
        } else {
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful"),
                        new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(ERROR_BAD_RESPONSE, "Purchase data is not JSON"), null);
            }
        }
        return true;
    }

    /** Consumes the purchase by its token. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        flagStartAsync("consume");
        IabResult result;
        try {
            // The service's code is reported as is, and the listener gets the same purchase back
            // either way.
            int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
            result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ")
                    + purchase.getSku());
        } catch (RemoteException e) {
            result = new IabResult(ERROR_REMOTE, "Remote exception while consuming " + purchase.getSku());
        }
        IabResult consumed = result;
        finishAsync(() -> listener.onConsumeFinished(purchase, consumed));
    }

    /** Checks Google Play's SHA1withRSA signature of the data against the app's X.509 public key. */
    private boolean verify(String signedData, String signature) {
        // Missing data or a missing signature fails before the key is read.
        if (signedData == null || signature == null) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            // The key is decoded and the verifier built on every call; nothing is cached.
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Signature refused: " + e);
            return false;
        }
    }
}
