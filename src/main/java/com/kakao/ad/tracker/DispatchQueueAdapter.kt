package com.kakao.ad.tracker

/**
 * The retry action of RetryScheduler: reads the cache again, so the next cached event is sent.
 */
internal class DispatchQueueAdapter(private val queue: DataCache) : () -> Unit {
    /**
     * Each call triggers one read of the cache.
     */
    override fun invoke() = queue.read()
}
