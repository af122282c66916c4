/*
 * Turns activity lifecycle callbacks into an app-level foreground signal by counting started and
 * resumed activities. Subscribers get true when the first activity starts, and false once no
 * activity is started and the resumed state has ended. When the resumed count drops to zero, the
 * resumed state does not end at once: a delayed check on the main-looper handler ends it, and a
 * resume during the wait cancels that check, so moving between activities emits nothing.
 * Subscriptions drop repeated values and remove themselves from the list when disposed.
 */
package com.kakao.ad.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Delay in milliseconds between the last activity pausing and the resumed and started states being
 * ended; a resume within it cancels the check.
 */
private const val STOP_CHECK_WAIT = 700L

internal class AppLifecycleObserver private constructor(application: Application) {
    companion object Factory {
        /**
         * Each call builds a separate instance that registers its own lifecycle callbacks.
         */
        fun create(context: Context): AppLifecycleObserver {
            val app = context.applicationContext as Application
            return AppLifecycleObserver(app)
        }
    }

    /**
     * Wraps one observe callback; lastValue starts false, so a plain emit(false) before any true
     * is dropped.
     */
    private class Subscription(
            private val downstream: (Disposable, Boolean) -> Unit,
            private val onDisposed: (Subscription) -> Unit
    ) : Disposable {
        private var disposed = false
        private var lastValue = false

        override fun dispose() {
            if (disposed) {
                return
            }
            disposed = true
            onDisposed(this)
        }

        override fun isDisposed(): Boolean = disposed

        // emits only when the value changed since the last emission
        fun emit(value: Boolean) {
            if (!disposed && lastValue != value) {
                lastValue = value
                downstream(this, value)
            }
        }

        /**
         * Skips both the disposed check and the change check, and records the value so the next
         * emit fires only when it differs.
         */
        fun forceEmit(value: Boolean) {
            lastValue = value
            downstream(this, value)
        }
    }

    private var startedCount = 0
    private var resumedCount = 0
    private var startedNotified = false
    private var resumedNotified = false
    /**
     * Copy-on-write lists let a callback dispose its subscription, which removes it, while forEach
     * is still iterating.
     */
    private val startedObservers =
            CopyOnWriteArrayList<Subscription>()
    private val resumedObservers =
            CopyOnWriteArrayList<Subscription>()
    /**
     * Counts and flags are plain fields, read and written from the lifecycle callbacks and from
     * stopCheck, which this main-looper handler runs.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val stopCheck = object : Runnable {
        override fun run() {
            // Resumed must end first: it clears resumedNotified, which notifyStartedEnded requires
            // before it emits false.
            notifyResumedEnded()
            notifyStartedEnded()
        }
    }

    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) = onPaused()

            override fun onActivityResumed(activity: Activity) = onResumed()

            override fun onActivityStarted(activity: Activity) = onStarted()

            override fun onActivityDestroyed(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityStopped(activity: Activity) = onStopped()

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        })
    }

    private fun onPaused() {
        resumedCount -= 1
        if (0 == resumedCount) {
            // Example: A pauses (resumed 1 to 0, check posted), B starts and resumes (0 to 1,
            // resumedNotified still true, check removed), A stops (started 2 to 1): nothing is
            // emitted.
            handler.postDelayed(stopCheck, STOP_CHECK_WAIT)
        }
    }

    private fun onResumed() {
        resumedCount += 1
        if (1 == resumedCount) {
            if (!resumedNotified) {
                resumedNotified = true
                resumedObservers.forEach { it.emit(true) }
            } else {
                handler.removeCallbacks(stopCheck)
            }
        }
    }

    private fun onStarted() {
        startedCount += 1
        if (1 == startedCount && !startedNotified) {
            startedNotified = true
            startedObservers.forEach { it.emit(true) }
        }
    }

    private fun onStopped() {
        startedCount -= 1
        // On backgrounding this count reaches zero while resumedNotified is still true, so nothing
        // is emitted here and stopCheck sends the false 700 ms after the pause.
        notifyStartedEnded()
    }

    private fun notifyResumedEnded() {
        if (0 == resumedCount) {
            resumedNotified = false
            resumedObservers.forEach { it.emit(false) }
        }
    }

    private fun notifyStartedEnded() {
        if (0 == startedCount && !resumedNotified) {
            startedNotified = false
            startedObservers.forEach { it.emit(false) }
        }
    }

    fun observe(onNext: (Disposable, Boolean) -> Unit): Disposable {
        val subscription = Subscription(onNext) { sub ->
            startedObservers.remove(sub)
        }
        // The current started state is delivered synchronously before the subscription is listed;
        // if onNext disposes inside that call, it is never added.
        subscription.forceEmit(startedNotified)
        if (!subscription.isDisposed()) {
            startedObservers.add(subscription)
        }
        return subscription
    }
}
