package sonar.systems.frameworks.Google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the purchase JSON that Google Play signed.
 */
public class Purchase {
    private final String sku;
    private final String token;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject purchase = new JSONObject(jsonPurchaseInfo);
        sku = purchase.getString("productId");
        token = purchase.getString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    /** Consuming the purchase needs it. */
    String getToken() {
        return token;
    }
}
