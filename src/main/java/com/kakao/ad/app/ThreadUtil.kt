/*
 * Routes blocks between the main thread and the shared `AsyncTask` thread pool. Choosing inline or
 * deferred execution depends on comparing the current thread with the main looper's thread.
 */
package com.kakao.ad.app

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

@Suppress("MemberVisibilityCanBePrivate")
object ThreadUtil {

    val instance get() = this

    private val executor: Executor = AsyncTask.THREAD_POOL_EXECUTOR

    private val mainThread = Looper.getMainLooper().thread

    private val mainHandler = Handler(Looper.getMainLooper())

    fun isMainThread(): Boolean = Thread.currentThread() == mainThread

    fun isNotMainThread(): Boolean = Thread.currentThread() != mainThread

    /**
     * Runs inline when already on a background thread and hops to the pool only from the main
     * thread.
     */
    fun runOffMainThread(block: () -> Unit) {
        if (isNotMainThread()) {
            block()
        } else {
            executor.execute { block() }
        }
    }

    /**
     * Off the main thread, the block is queued on the main looper and runs later, not before this
     * call returns.
     */
    fun runOnMainThread(block: () -> Unit) {
        if (isMainThread()) {
            block()
        } else {
            mainHandler.post { block() }
        }
    }

    /**
     * Always enqueues, even from a background thread.
     */
    fun executeInBackground(block: () -> Unit) {
        executor.execute { block() }
    }
}
