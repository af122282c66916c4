/*
 * Checks two parts of the ad tracker on their own, with no server: how Logger writes to the
 * Android log, and how DataCache handles an expired entry it finds in its journal file.
 * Robolectric's ShadowLog records log lines by tag, which the first two tests read. The cache test
 * writes a journal file by hand before building the cache.
 */
package com.kakao.ad

import android.util.Log
import com.kakao.ad.logging.core.Logger
import com.kakao.ad.tracker.DataCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdTrackerPartsTest {
    @Test
    fun logLineReachesAdCoreWithItsStackTrace() {
        // With a throwable, the AdCore tag is expected to get the message, a newline, the
        // exception's toString and its stack frames.
        Logger.warn("Failed to send a event", IOException("connection reset"))

        val lines = ShadowLog.getLogsForTag("KakaoAdCore").map { it.msg }
        assertTrue(lines.toString(), lines.any {
            it.startsWith("Failed to send a event\njava.io.IOException: connection reset") && "at " in it
        })
    }

    @Test
    fun eachLoggerMethodWritesAtItsOwnLevel() {
        Logger.error("e"); Logger.warn("w"); Logger.info("i"); Logger.debug("d"); Logger.verbose("v")

        // Keyed by message; the five messages differ, so a wrong or missing level makes the map
        // unequal.
        val levels = ShadowLog.getLogsForTag("KakaoAdTracker").associate { it.msg to it.type }
        assertEquals(mapOf("e" to Log.ERROR, "w" to Log.WARN, "i" to Log.INFO, "d" to Log.DEBUG, "v" to Log.VERBOSE), levels)
    }

    @Test
    fun expiredEventIsDroppedFromTheCacheAndNeverRead() {
        val app = RuntimeEnvironment.getApplication()
        val journal = File(app.filesDir, "kakaoad_cache/event_journal")
        journal.parentFile!!.mkdirs()
        // 25 hours before now; the test expects an entry this old to count as expired.
        val dayAndAnHourAgo = System.currentTimeMillis() - 25 * 3600_000L
        // A journal as the cache reads it: a header line, a blank line, then one line per entry of
        // time, data and state.
        journal.writeText("com.kakao.ad.signature.v1\n\n$dayAndAnHourAgo stale ADDED\n")
        val handed = LinkedBlockingQueue<String>()
        // The callback takes the data of each entry it is handed, then removes that entry.
        val cache = DataCache(app) { handed.add(it.readData()); it.remove() }

        cache.write { "fresh" }
        val deadline = System.currentTimeMillis() + 5_000
        // Polls for up to 5 s until the stale entry is marked REMOVED, so read() runs only after
        // the cleanup.
        while (!journal.readText().contains("stale REMOVED") && System.currentTimeMillis() < deadline) Thread.sleep(10)
        cache.read()

        // Only "fresh" is handed over; the stale entry is never read.
        assertEquals("fresh", handed.poll(5, TimeUnit.SECONDS))
    }
}
