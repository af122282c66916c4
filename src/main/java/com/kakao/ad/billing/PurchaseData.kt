/*
 * Wraps raw purchase JSON. Unparsable text becomes an empty object, so getProductId returns an
 * empty string instead of throwing.
 */
package com.kakao.ad.billing

import org.json.JSONObject

internal class PurchaseData(private val rawJson: String) {
    private val json: JSONObject = try {
        JSONObject(rawJson)
    } catch (t: Throwable) {
        JSONObject()
    }

    fun getProductId(): String {
        return json.optString("productId")
    }

    override fun toString(): String {
        return "Purchase. Json: $rawJson"
    }

    /**
     * Equality and hashCode use only the raw text, so equivalent JSON with different formatting
     * compares unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PurchaseData) return false

        if (rawJson != other.rawJson) return false

        return true
    }

    override fun hashCode(): Int {
        return rawJson.hashCode()
    }

}
