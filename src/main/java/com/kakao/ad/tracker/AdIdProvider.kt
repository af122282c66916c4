/*
 * Supplies the advertising ID and the limit-ad-tracking flag, keeping both in PrefStore with the
 * time of the last lookup. If that time is more than 300000 ms old, or lies in the future, a
 * lookup runs in the background. Its result is written on the main thread, which then releases a
 * latch. A single waiter thread waits on that latch for up to five seconds and posts the callback
 * to the main thread with whatever PrefStore holds by then. Otherwise the callback runs at once on
 * the caller's thread with the stored values.
 */
package com.kakao.ad.tracker

import android.content.Context
import android.os.RemoteException
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.kakao.ad.app.PrefStore
import com.kakao.ad.app.ThreadUtil
import com.kakao.ad.core.AdCore
import com.kakao.ad.logging.core.Logger
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Milliseconds (five minutes) a stored lookup is reused before another is made.
 */
private const val TRACKING_CHECK_INTERVAL = 300000L

internal object AdIdProvider {
    val instance get() = this

    /**
     * Waits for one lookup at a time, so callbacks come back in the order of the calls, as do the
     * events built in them.
     */
    private val waiter = ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, LinkedBlockingQueue())

    private fun getCachedTime(): Long = PrefStore.instance.getLong("kakao_ad_tracker_cached_time", 0)
    /**
     * Defaults to true when no lookup has ever stored a value.
     */
    private fun isLimited(): Boolean = PrefStore.instance.getBoolean("kakao_ad_tracker_limited", true)

    /**
     * These failures are only logged; any other error that is not a missing Play services case is
     * also sent to the reporter.
     */
    private fun isTransientError(e: Throwable): Boolean =
            e is IOException || e is RemoteException || e is TimeoutException

    private fun setCachedTime(time: Long) {
        PrefStore.instance.putLong("kakao_ad_tracker_cached_time", time)
    }

    private fun getAdId(): String? = PrefStore.instance.getString("kakao_ad_tracker_adid", null)
    private fun setAdId(adId: String?) = PrefStore.instance.putString("kakao_ad_tracker_adid", adId)
    private fun setLimited(limited: Boolean) {
        PrefStore.instance.putBoolean("kakao_ad_tracker_limited", limited)
    }

    fun fetchAdId(context: Context, callback: (adId: String?, isLimited: Boolean) -> Unit) {
        val timePassed = System.currentTimeMillis() - getCachedTime()
        // A stored time of 0 (never looked up) gives a huge gap, and a negative gap from a clock
        // set back also forces a lookup.
        if (0 > timePassed || TRACKING_CHECK_INTERVAL < timePassed) {
            // try to get the advertising id
            val latch = CountDownLatch(1)
            ThreadUtil.instance.executeInBackground {
                var result: AdvertisingIdClient.Info?
                try {
                    // look the class up first so a missing Play services library ends up here
                    Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    result = AdvertisingIdClient.getAdvertisingIdInfo(context)
                } catch (cnfe: ClassNotFoundException) {
                    result = null
                    Logger.instance.verbose("Failed to get advertising id: Could not find Google Play services API class.")
                } catch (t: Throwable) {
                    result = null
                    if (isPlayServicesUnavailable(t)) {
                        Logger.instance.verbose("Failed to get advertising id: Google Play services is not available.")
                    } else {
                        Logger.instance.verbose("Failed to get advertising id: $t")
                        if (!isTransientError(t)) {
                            AdCore.reporter().report(RuntimeException("Failed to get advertising id", t))
                        }
                    }
                }

                val finalResult = result
                ThreadUtil.instance.runOnMainThread {
                    // The time is stored even on failure, so a failed lookup is not retried for
                    // five minutes and the earlier ID and flag stay in place.
                    setCachedTime(System.currentTimeMillis())
                    if (finalResult != null) {
                        setAdId(finalResult.id)
                        setLimited(finalResult.isLimitAdTrackingEnabled)
                    }
                    latch.countDown()
                }
            }

            waiter.execute {
                // this won't block the calling thread
                latch.await(5, TimeUnit.SECONDS)
                ThreadUtil.instance.runOnMainThread {
                    // Reads back from PrefStore instead of the lookup result, so a failed lookup
                    // still yields any earlier stored ID.
                    callback.invoke(getAdId(), isLimited())
                }
            }
        } else {
            // return the cached result
            callback.invoke(getAdId(), isLimited())
        }
    }

    /**
     * When the exception class cannot be loaded this returns false, and the error is then logged,
     * and reported unless transient, like any other.
     */
    private fun isPlayServicesUnavailable(t: Throwable): Boolean =
            try {
                // the exception class may be missing when Play services is not bundled
                Class.forName("com.google.android.gms.common.GooglePlayServicesNotAvailableException")
                t is GooglePlayServicesNotAvailableException
            } catch (ignored: Throwable) {
                false
            }
}
