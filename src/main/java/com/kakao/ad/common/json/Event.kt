/*
 * Event parameter types that each turn themselves into a JSON object. Install and launch carry no
 * fields, while a purchase carries totals, a currency and its product list.
 */
package com.kakao.ad.common.json

import org.json.JSONArray
import org.json.JSONObject
import java.util.Currency

/**
 * An event's own parameters; the class's simple name is sent as the event code.
 */
open class Event {
    open fun toJson(): JSONObject = JSONObject()
}

class AppInstall : Event()

class AppLaunch : Event()

class InAppPurchase : Event() {
    var total_quantity: Int? = null
    var total_price: Double? = null
    var currency: Currency? = null
    var products: List<Product>? = null

    /**
     * JSONObject.put with a null value removes the key, so unset fields are left out of the
     * object.
     */
    override fun toJson(): JSONObject = JSONObject()
        .put("total_quantity", total_quantity)
        .put("total_price", total_price)
        .put("currency", currency?.currencyCode)
        .put("products", products?.let { list -> JSONArray(list.map { it.toJson() }) })
}

class Product {
    var name: String? = null
    var quantity: Int? = null
    var price: Double? = null

    fun toJson(): JSONObject = JSONObject().put("name", name).put("quantity", quantity).put("price", price)
}
