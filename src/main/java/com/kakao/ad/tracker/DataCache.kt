/*
 * Keeps outgoing strings in an on-disk EventJournal and hands them to handleData one entry at a
 * time. Writes, reads, removals, aborts and trims all run in order on one executor thread. After
 * read() passes an entry to handleData, the consumer ends it with remove() or abort(). Each of
 * these is queued back on the same executor and followed by a trim check.
 */
package com.kakao.ad.tracker

import android.content.Context
import com.kakao.ad.core.AdCore
import com.kakao.ad.logging.core.Logger
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

internal class DataCache(context: Context,
                         private val handleData: (data: CacheReader) -> Unit) {
    private val diskCache = EventJournal(context.filesDir.toString() + "/kakaoad_cache")
    /**
     * Core size 0 with a maximum of 1 and an unbounded queue gives at most one thread, idling out
     * after 60 s, so tasks run one after another in submission order.
     */
    private val executor = ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, LinkedBlockingQueue())
    /**
     * Collapses repeated read() calls: three calls before the task runs yield a single read of one
     * entry.
     */
    private val readScheduled = AtomicBoolean(false)
    private val trimScheduled = AtomicBoolean(false)

    private fun scheduleTrim() {
        if (diskCache.shouldTrim() && trimScheduled.compareAndSet(false, true)) {
            executor.execute {
                // Cleared before trimming so that a write finishing during the trim can queue
                // another.
                trimScheduled.set(false)
                try {
                    diskCache.trimToLimits()
                } catch (e: IOException) {
                    Logger.instance.info("Failed to trim the cache", e)
                    AdCore.reporter().report(RuntimeException("Failed to trim the cache", e))
                }
            }
        }
    }

    fun write(getData: () -> String?) {
        // Taken on the caller's thread, so the entry is stamped with the call time rather than the
        // time the queued task runs; getData itself runs later on the executor.
        val currentTime = System.currentTimeMillis()
        executor.execute {
            val data = getData()
            if (data != null) {
                try {
                    diskCache.addEntry(currentTime, data)
                } catch (e: IOException) {
                    Logger.instance.verbose("Failed to write data", e)
                    AdCore.reporter().report(RuntimeException("Failed to write data", e))
                    // A failed write skips the trim check.
                    return@execute
                }
                scheduleTrim()
            }
        }
    }

    fun read() {
        if (readScheduled.compareAndSet(false, true)) {
            executor.execute {
                // Cleared before opening the entry, so a read() made from inside handleData queues
                // the next entry.
                readScheduled.set(false)
                val reader = diskCache.openNextEntry()
                if (reader != null) {
                    val cacheReader = CacheReader(reader)
                    // handleData runs on the executor thread; any remove() or abort() it calls
                    // waits in the queue until it returns.
                    handleData(cacheReader)
                }
            }
        }
    }

    inner class CacheReader(private val reader: EventJournal.Snapshot) {
        fun readData(): String = reader.data

        fun remove() {
            executor.execute {
                try {
                    reader.remove()
                } catch (e: IOException) {
                    Logger.instance.info("Failed to remove data", e)
                    AdCore.reporter().report(RuntimeException("Failed to remove data", e))
                    return@execute
                }
                scheduleTrim()
            }
        }

        fun abort() {
            executor.execute {
                try {
                    reader.close()
                } catch (e: IOException) {
                    Logger.instance.info("Failed to abort data", e)
                    AdCore.reporter().report(RuntimeException("Failed to abort data", e))
                    return@execute
                }
                scheduleTrim()
            }
        }
    }
}
