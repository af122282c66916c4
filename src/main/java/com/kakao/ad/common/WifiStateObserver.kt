/*
 * Tracks whether Wi-Fi is connected and pushes each change to subscribers, but listens for
 * connectivity broadcasts only while at least one subscriber exists and the app is in the
 * foreground. observe wraps a callback in a DisposableObserver, hands it the current value at
 * once, adds it and calls update. update subscribes once to foreground changes, registers or
 * unregisters the receiver to match, and recomputes the state through notifyObservers. When the
 * last observer disposes, its onDisposed hook removes it and update tears down the receiver and
 * the foreground subscription.
 */
package com.kakao.ad.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.kakao.ad.app.AppContext
import com.kakao.ad.app.NetworkUtil
import com.kakao.ad.core.AdCore
import java.util.concurrent.CopyOnWriteArrayList

internal class WifiStateObserver {
    private var subscription: Disposable? = null
    /**
     * Last value broadcast to observers; used so that only changes are emitted.
     */
    private var connected = false
    private var registered = false
    /**
     * Latest foreground flag from AppContext; decides whether the receiver should be registered.
     */
    private var active = false
    /**
     * True once the foreground subscription has been set up; reset when the last observer leaves
     * so the next subscriber sets it up again.
     */
    private var scheduled = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = notifyObservers()
    }

    /**
     * Iteration works on a snapshot, so an observer may dispose itself inside emit without
     * breaking the loop in notifyObservers.
     */
    private val observers = CopyOnWriteArrayList<DisposableObserver>()

    private fun registerReceiver() {
        // The flag keeps the receiver from being registered twice; Android throws on unregistering
        // a receiver that is not registered.
        if (!registered) {
            registered = true

            AppContext.instance.context.registerReceiver(
                receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        }
    }

    private fun unregisterReceiver() {
        if (registered) {
            registered = false

            try {
                AppContext.instance.context.unregisterReceiver(receiver)
            } catch (e: Exception) {
                AdCore.instance.handleError(RuntimeException("Failed to unregister Wi-Fi state receiver.", e))
            }
        }
    }

    private fun notifyObservers() {
        // While unregistered this is false whatever the real Wi-Fi state, so going to the
        // background reports disconnected to every observer.
        val connected = registered && NetworkUtil.instance.isWifiConnected()

        if (this.connected != connected) {
            this.connected = connected

            for (observer in observers) {
                observer.emit(connected)
            }
        }
    }

    private fun update() {
        if (observers.isEmpty()) {
            unregisterReceiver()

            subscription?.dispose()
            subscription = null
            scheduled = false
            active = false
        } else {
            if (!scheduled) {
                scheduled = true

                // Listen to foreground changes only while there is no live subscription
                val current = subscription
                if (current == null || current.isDisposed()) {
                    // Each foreground change stores the flag and reruns update, which registers or
                    // unregisters the receiver and re-emits.
                    subscription = AppContext.instance.observe { _, isForeground ->
                        active = isForeground

                        update()
                    }
                }
            }

            if (active) {
                registerReceiver()
            } else {
                unregisterReceiver()
            }

            notifyObservers()
        }
    }

    fun observe(onNext: (Disposable, Boolean) -> Unit): Disposable {
        val observer = DisposableObserver(onNext) {
            observers.remove(it)

            update()
        }

        // forceEmit skips the duplicate check, so a new subscriber always gets an initial value;
        // if the callback disposes right away, the observer is never added.
        observer.forceEmit(registered && connected)

        if (!observer.isDisposed()) {
            observers.add(observer)

            update()
        }

        return observer
    }

    private class DisposableObserver(
        private val downstream: (Disposable, Boolean) -> Unit,
        private val onDisposed: (DisposableObserver) -> Unit
    ) : Disposable {

        private var lastValue: Boolean = false
        private var disposed = false

        override fun dispose() {
            // Makes dispose idempotent so onDisposed and the following update run only once.
            if (disposed) return

            disposed = true

            onDisposed(this)
        }

        override fun isDisposed(): Boolean = disposed

        fun emit(value: Boolean) {
            if (disposed) return
            if (lastValue == value) return

            lastValue = value

            downstream(this, value)
        }

        fun forceEmit(value: Boolean) {
            lastValue = value

            downstream(this, value)
        }
    }
}
