package com.kakao.ad.billing

import android.content.Context
import com.android.vending.billing.InAppBillingService
import com.kakao.ad.app.ThreadUtil

/**
 * Queries Google Play's in-app billing service; the block runs off the main thread, because the
 * service's calls block.
 */
internal class BillingConnector private constructor(private val service: InAppBillingService) {

    fun isSupported(type: String): Boolean? =
        service.isBillingSupported(type) == InAppBillingService.RESULT_OK

    fun findSku(type: String, skuId: String): SkuDetails? =
        service.getSkuDetails(type, skuId)?.let { SkuDetails(it) }

    companion object {
        fun join(context: Context, block: BillingConnector.() -> Unit) {
            // The connector is built on the worker thread and lives only for the block.
            ThreadUtil.runOffMainThread {
                BillingConnector(InAppBillingService.getInstance()).block()
            }
        }
    }
}
