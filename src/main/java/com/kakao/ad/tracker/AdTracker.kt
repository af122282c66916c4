/*
 * Builds tracking payloads for app events and hands them to an EventSender. On the first
 * foreground callback it sends an install event (once, guarded by a stored flag) and a launch
 * event, and fetches the install referrer until that fetch has reported back once. track looks up
 * the ad ID asynchronously and, in its callback, fills a Tracker with site, SDK, device, event and
 * referrer data. Purchase results from billing are turned into events through the same path, and
 * install and referrer flags persist in PrefStore as "Y" or null.
 */
package com.kakao.ad.tracker

import android.content.Intent
import android.net.ConnectivityManager
import com.kakao.ad.app.AppContext
import com.kakao.ad.app.NetworkUtil
import com.kakao.ad.app.PrefStore
import com.kakao.ad.billing.InAppPurchaseManager
import com.kakao.ad.common.json.AppInstall
import com.kakao.ad.common.json.AppLaunch
import com.kakao.ad.common.json.Device
import com.kakao.ad.common.json.Event
import com.kakao.ad.common.json.Page
import com.kakao.ad.common.json.Sdk
import com.kakao.ad.common.json.Site
import com.kakao.ad.common.json.Tracker

internal class AdTracker(private val trackId: String) {
    private val version: String = "0.3.9"
    private val type: String = "AA"

    private val packageName = AppContext.instance.getPackageName()
    /**
     * A null or blank version name becomes "UNKNOWN".
     */
    private val appVersion = (AppContext.instance.getVersionName() ?: "").ifBlank { "UNKNOWN" }

    private val context
        get() = AppContext.instance.context

    private val queue = EventSender()

    init {
        AppContext.instance.observe { s, isForeground ->
            if (!isForeground) return@observe

            // Disposing on the first foreground callback means install and launch events fire at
            // most once per AdTracker instance.
            s.dispose()

            if (!isInstalled) {
                setInstalled(true)

                forwardEvent(AppInstall())
            }

            forwardEvent(AppLaunch())

            // The checked flag is set only inside the fetch callback, so it stays unset until that
            // callback runs.
            if (!isReferrerChecked) {
                ReferrerFetcher.fetch {
                    installReferrer = it
                    setReferrerChecked(true)
                }
            }
        }
    }

    private fun forwardEvent(event: Event) = track(event)

    fun track(event: Event) {
        // The payload is built only after the ad ID lookup calls back, so events are queued in
        // callback order.
        AdIdProvider.instance.fetchAdId(context) { adId, isLimitAdTrackingEnabled ->
            val tracker = Tracker().apply {
                this.track_id = trackId

                this.site = Site().also {
                    it.identifier = this@AdTracker.packageName
                    it.app_version = this@AdTracker.appVersion
                }

                this.sdk = Sdk().also {
                    it.type = this@AdTracker.type
                    it.version = this@AdTracker.version
                }

                this.device = Device().also {
                    // Here this.ad_id targets the Tracker from apply, not the Device; with limited
                    // ad tracking the ID is dropped and dnt is "Y".
                    if (isLimitAdTrackingEnabled) {
                        this.ad_id = null

                        it.dnt = "Y"
                    } else {
                        this.ad_id = adId ?: "00000000-0000-0000-0000-000000000000"

                        it.dnt = "N"
                    }

                    // A blank operator name counts as missing and is reported as "UNKNOWN".
                    val networkOperator = NetworkUtil.instance.getNetworkOperator()?.takeIf { it.isNotBlank() }

                    it.carrier = networkOperator ?: "UNKNOWN"
                    // Every mobile connection is labelled "3G"; a null type means no active
                    // network.
                    it.network = when (NetworkUtil.instance.getNetworkType()) {
                        null -> "OFFLINE"
                        ConnectivityManager.TYPE_WIFI -> "WIFI"
                        ConnectivityManager.TYPE_MOBILE -> "3G"
                        else -> "UNKNOWN"
                    }
                }

                // The event's simple class name is the code, e.g. an AppLaunch event gives
                // "AppLaunch".
                this.event_code = event::class.java.simpleName
                this.params = event

                // The referrer is read from prefs on each call, so events sent before the fetch
                // stores it carry no page.
                installReferrer?.takeIf { it.isNotBlank() }?.let {
                    this.page = Page().apply {
                        this.ref_url = it
                    }
                }
            }

            queue.track(tracker)
        }
    }

    fun handlePurchaseResult(resultData: Intent) {
        InAppPurchaseManager.instance.queryFromResult(context, resultData) {
            forwardEvent(it)
        }
    }

    fun handlePurchaseData(resultData: String) {
        InAppPurchaseManager.instance.queryPurchase(context, resultData) {
            forwardEvent(it)
        }
    }

    companion object InstallState {

        fun setInstalled(value: Boolean) {
            // false stores null, which isInstalled reads as not installed.
            PrefStore.instance.putString("kakao-ad-tracker-installed", if (value) "Y" else null)
        }

        val isInstalled: Boolean
            get() = PrefStore.instance.getString("kakao-ad-tracker-installed", null) == "Y"

        val isReferrerChecked: Boolean
            get() = PrefStore.instance.getString("kakao-ad-tracker-install-referrer-checked", null) == "Y"

        var installReferrer: String?
            get() = PrefStore.instance.getString("kakao-ad-tracker-install-referrer", null)
            set(value) {
                PrefStore.instance.putString("kakao-ad-tracker-install-referrer", value)
            }

        fun setReferrerChecked(value: Boolean) {
            PrefStore.instance.putString("kakao-ad-tracker-install-referrer-checked", if (value) "Y" else null)
        }
    }
}
