package com.kakao.ad.core

import android.content.Context
import android.content.Intent
import android.util.Log
import com.kakao.ad.tracker.AdTracker

/**
 * Keeps the app key, starts the AdTracker for it, and is the one sink of the SDK's error reports and
 * log lines, written to Logcat under its own tag. It must not log through Logger: Logger's writers
 * fetch this instance while Logger is being built, and every Logger line comes back here.
 */
class AdCore private constructor() {

    private lateinit var appKey: String

    private var tracker: AdTracker? = null

    fun initialize(context: Context, appKey: String) {
        // Only the key is stored; start must come after this, because appKey is lateinit and
        // throws if read first.
        this.appKey = appKey
    }

    /**
     * The new AdTracker tracks install and launch on the app's first foreground.
     */
    fun start() {
        // Each call builds a new tracker and replaces the previous reference.
        tracker = AdTracker(appKey)
    }

    /**
     * Before start, both purchase calls do nothing, as tracker is still null.
     */
    fun handlePurchaseResult(resultData: Intent) { tracker?.handlePurchaseResult(resultData) }

    fun handlePurchaseData(resultData: String) { tracker?.handlePurchaseData(resultData) }

    fun report(t: Throwable) {
        Log.e(TAG, "Error reported", t)
    }

    /**
     * Every error path ends in report, so all errors are logged alike.
     */
    fun handleError(t: Throwable) = report(t)

    fun trackError(t: Throwable) = report(t)

    fun log(message: String) {
        Log.d(TAG, message)
    }

    companion object {
        private const val TAG = "KakaoAdCore"

        /** Manifest meta-data: the address of the event collector. */
        const val EVENTS_URL = "com.kakao.ad.EVENTS_URL"

        @JvmField
        val instance = AdCore()

        @JvmStatic
        fun getInstance() = instance

        fun reporter() = instance

        fun getErrorTracker() = instance
    }
}
