/*
 * Holds one tracking message's parts as nullable fields and turns them into nested JSON, with each
 * part class writing its own object.
 */
package com.kakao.ad.common.json

import org.json.JSONObject

/**
 * The body of one event sent to the collector; unset parts are left out of the JSON.
 */
class Tracker {
    var track_id: String? = null
    var site: Site? = null
    var sdk: Sdk? = null
    var device: Device? = null
    var ad_id: String? = null
    var event_code: String? = null
    /**
     * The event's parameters go out under "params", as built by that event's own toJson.
     */
    var params: Event? = null
    var page: Page? = null

    /**
     * Each nested part is written by its own toJson. A null part gives a null value, which
     * JSONObject.put drops along with its key.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("track_id", track_id)
        .put("site", site?.toJson())
        .put("sdk", sdk?.toJson())
        .put("device", device?.toJson())
        .put("ad_id", ad_id)
        .put("event_code", event_code)
        .put("params", params?.toJson())
        .put("page", page?.toJson())
}

class Site {
    var identifier: String? = null
    var app_version: String? = null

    /**
     * A Site whose fields are both null still gives an empty object, so "site" appears as {}
     * rather than being left out.
     */
    fun toJson(): JSONObject = JSONObject().put("identifier", identifier).put("app_version", app_version)
}

class Sdk {
    var type: String? = null
    var version: String? = null

    fun toJson(): JSONObject = JSONObject().put("type", type).put("version", version)
}

class Device {
    var dnt: String? = null
    var carrier: String? = null
    var network: String? = null

    fun toJson(): JSONObject = JSONObject().put("dnt", dnt).put("carrier", carrier).put("network", network)
}

class Page {
    var ref_url: String? = null

    /**
     * A Page with no ref_url gives an empty object, not a missing one.
     */
    fun toJson(): JSONObject = JSONObject().put("ref_url", ref_url)
}
