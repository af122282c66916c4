/*
 * Turns a Play purchase JSON into an InAppPurchase and hands it to a callback. The JSON comes
 * either as a string or from the "INAPP_PURCHASE_DATA" extra of an activity-result Intent. Both
 * entry points wrap it in PurchaseData and go through querySkuDetails. That method reads the
 * product id, joins BillingConnector and looks the id up under "inapp" first, then "subs". The
 * callback runs only when a lookup returns details, which buildPurchase converts; every early exit
 * just logs and reports nothing.
 */
package com.kakao.ad.billing

import android.content.Context
import android.content.Intent
import com.kakao.ad.common.json.InAppPurchase
import com.kakao.ad.common.json.Product
import com.kakao.ad.core.AdCore
import com.kakao.ad.logging.core.Logger
import java.util.Currency

/**
 * Query Google Play billing module
 */
internal object InAppPurchaseManager {
    /**
     * Returns the object itself, so InAppPurchaseManager.instance and InAppPurchaseManager name
     * the same singleton.
     */
    val instance get() = this

    /**
     * Query in-app purchase by the purchase data
     */
    internal fun queryPurchase(context: Context, purchaseData: String, callback: (InAppPurchase) -> Unit) {
        querySkuDetails(context, PurchaseData(purchaseData), callback)
    }

    /**
     * Query in-app purchase by onActivityResult callback data
     */
    internal fun queryFromResult(context: Context, resultData: Intent, callback: (InAppPurchase) -> Unit) {
        val purchaseData = resultData.getStringExtra("INAPP_PURCHASE_DATA")
        // A missing or empty extra ends the call with only a verbose log; the callback is not
        // invoked.
        if (purchaseData.isNullOrEmpty()) {
            Logger.verbose("Purchase data is empty")
            return
        }
        querySkuDetails(context, PurchaseData(purchaseData), callback)
    }

    private fun querySkuDetails(context: Context, purchaseData: PurchaseData, callback: (InAppPurchase) -> Unit) {
        val skuId = purchaseData.getProductId()
        // PurchaseData yields an empty id for unparsable JSON or a missing productId, so malformed
        // input stops here before any billing connection is made.
        if (skuId.isEmpty()) {
            Logger.verbose("Sku ID is empty :: $purchaseData")
            return
        }

        BillingConnector.join(context) {
            if (isSupported("inapp") == false) {
                Logger.error("In-app billing is not supported")
                return@join
            }

            // In-app products are looked up before subscriptions, and a match returns early, so
            // the callback fires at most once per query.
            findSku("inapp", skuId)?.let {
                callback(buildPurchase(it))
                return@join
            }

            // Subscription support is checked only after the in-app lookup found nothing.
            if (isSupported("subs") == false) {
                Logger.error("Subscription is not supported")
                return@join
            }

            findSku("subs", skuId)?.let {
                callback(buildPurchase(it))
            }
        }
    }

    /**
     * Example: price_amount_micros 1990000 becomes 1990000.0 / 1000000 = 1.99; converting to
     * Double before dividing keeps the fraction that Long division would drop.
     */
    private fun buildPurchase(skuDetails: SkuDetails): InAppPurchase {
        val purchase = InAppPurchase()
        purchase.total_quantity = 1
        // price is given in micro units
        purchase.total_price = skuDetails.getPriceAmountMicros().toDouble() / 1000000
        // An empty code leaves currency null without calling toCurrency, and an unrecognized code
        // also ends up null.
        purchase.currency = skuDetails.getPriceCurrencyCode().takeIf { it.isNotEmpty() }?.let { toCurrency(it) }
        purchase.products = arrayListOf(Product().apply {
            this.name = skuDetails.getTitle()
            this.quantity = 1
            // The `!!` holds because total_price was assigned above; the single product mirrors
            // the total with quantity 1.
            this.price = purchase.total_price!!
        })
        return purchase
    }

    /**
     * Currency.getInstance throws for codes it does not know. The failure is logged, reported to
     * AdCore's error tracker and returned as null, so building the purchase still completes.
     */
    private fun toCurrency(currencyCode: String): Currency? {
        return try {
            Currency.getInstance(currencyCode)
        } catch (e: Exception) {
            Logger.verbose("Failed to convert to the \"Currency\"", e)
            AdCore.getErrorTracker().trackError(RuntimeException("Failed to convert to the \"Currency\"", e))
            null
        }
    }

}
