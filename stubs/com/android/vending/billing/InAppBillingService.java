/*
 * Stand-in for Google Play's in-app billing service (the Play Store's, not reachable here): a store
 * where this device has bought nothing. It supports in-app products and subscriptions and knows a
 * product only when a test's own call adds one. Only the members the project calls.
 */
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class InAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    private static final InAppBillingService INSTANCE = new InAppBillingService();

    /** SKU details JSON by "type/productId". */
    private final Map<String, String> products = new ConcurrentHashMap<>();

    public static InAppBillingService getInstance() {
        return INSTANCE;
    }

    public int isBillingSupported(String type) {
        return "inapp".equals(type) || "subs".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /** The product's SKU details as JSON, or null when the store does not sell it under that type. */
    public String getSkuDetails(String type, String productId) {
        return products.get(type + "/" + productId);
    }

    /** For tests: puts a product on sale. */
    public void addProduct(String type, String productId, String title, long priceAmountMicros, String currencyCode) {
        try {
            products.put(type + "/" + productId, new JSONObject()
                    .put("productId", productId)
                    .put("type", type)
                    .put("title", title)
                    .put("price_amount_micros", priceAmountMicros)
                    .put("price_currency_code", currencyCode)
                    .toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
