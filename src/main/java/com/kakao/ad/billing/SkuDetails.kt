/*
 * Holds SKU details JSON and reads the price in micros, the currency code and the title from it.
 * Parse failures yield an empty object, so the getters return 0 or an empty string rather than
 * throwing.
 */
package com.kakao.ad.billing

import org.json.JSONObject

internal class SkuDetails(private val rawJson: String) {
    private val json: JSONObject = try {
        JSONObject(rawJson)
    } catch (t: Throwable) {
        JSONObject()
    }

    private val rewardToken: String = json.optString("rewardToken")

    /**
     * optLong returns 0 when the key is missing or not numeric, which buildPurchase turns into a
     * price of 0.0.
     */
    fun getPriceAmountMicros(): Long {
        return json.optLong("price_amount_micros")
    }

    fun getPriceCurrencyCode() : String {
        return json.optString("price_currency_code")
    }

    fun getTitle(): String {
        return json.optString("title")
    }

    override fun toString(): String {
        return "SkuDetails: $rawJson"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SkuDetails) return false

        if (rawJson != other.rawJson) return false

        return true
    }

    override fun hashCode(): Int {
        return rawJson.hashCode()
    }

}
