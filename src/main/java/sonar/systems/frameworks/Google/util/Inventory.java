/*
 * Holds owned purchases keyed by SKU; only code in this package, such as IabHelper's inventory
 * query, can fill it, and it is read by SKU or as a list.
 */
package sonar.systems.frameworks.Google.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-app purchases owned, by SKU.
 */
public class Inventory {
    /**
     * Keeps insertion order, so getAllOwnedSkus lists SKUs as first added; a repeated SKU replaces
     * the purchase but keeps its place.
     */
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    public List<String> getAllOwnedSkus() {
        return new ArrayList<>(purchases.keySet());
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
