/*
 * Runs a retry callback after failures, either right away or five seconds after Wi-Fi connects.
 * start sets the scheduled flag and posts checkRunnable, which subscribes to Wi-Fi state on the
 * main looper; scheduleRetry clears the flag, posts the check that drops the subscription, and
 * posts an immediate retry. The AtomicBoolean lets either be called from any thread.
 */
package com.kakao.ad.tracker

import android.os.Handler
import android.os.Looper
import com.kakao.ad.app.NetworkUtil
import com.kakao.ad.common.Disposable
import java.util.concurrent.atomic.AtomicBoolean

internal class RetryScheduler(private val onRetry: () -> Unit) {
    private val handler = Handler(Looper.getMainLooper())

    private var subscription: Disposable? = null
    private var connected = false

    private val scheduled = AtomicBoolean(false)

    private val retryRunnable = Runnable {
        this.onRetry()
    }

    private val checkRunnable = Runnable r@{
        // When scheduling has been cleared, the Wi-Fi subscription is dropped instead of kept.
        if (!scheduled.get()) {
            subscription?.dispose()
            subscription = null
            return@r
        }

        if (subscription != null) return@r

        // Reset so the first connected report counts as a change and arms a retry.
        connected = false

        // Retry five seconds after Wi-Fi becomes connected
        subscription = NetworkUtil.instance.observeWifiState { _, connected ->
            if (this.connected == connected) {
                return@observeWifiState
            }

            this.connected = connected

            if (connected) {
                // Removing first keeps a single pending retry, so repeated connects restart the
                // five-second delay.
                handler.removeCallbacks(retryRunnable)
                handler.postDelayed(retryRunnable, 5000)
            } else {
                handler.removeCallbacks(retryRunnable)
            }
        }
    }

    fun start() {
        if (scheduled.compareAndSet(false, true)) {
            handler.post(checkRunnable)
        }
    }

    fun scheduleRetry() {
        if (scheduled.compareAndSet(true, false)) {
            handler.post(checkRunnable)
        }

        handler.post(retryRunnable)
    }
}
