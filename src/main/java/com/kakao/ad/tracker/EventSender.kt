/*
 * Delivers tracker events to an HTTP endpoint through a local DataCache. track serializes a
 * Tracker to JSON, writes it into the cache and asks the cache to read, and the cache hands stored
 * data back through handleEvent. handleEvent posts the data off the main thread. After a 2xx
 * response it removes the data from the cache; otherwise it aborts the read. In both cases it
 * notifies the RetryScheduler, which wraps the same cache through a DispatchQueueAdapter.
 */
package com.kakao.ad.tracker

import com.kakao.ad.app.AppContext
import com.kakao.ad.app.ThreadUtil
import com.kakao.ad.common.json.Tracker
import com.kakao.ad.core.AdCore
import com.kakao.ad.logging.core.Logger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import javax.net.ssl.HttpsURLConnection

internal class EventSender {
    private val userAgent = "${System.getProperty("http.agent")} KakaoAd/0.3.9"
    private val timeoutMillis = 5_000

    private val queue = DataCache(AppContext.instance.context, ::handleEvent)

    private val retryScheduler = RetryScheduler(DispatchQueueAdapter(queue))

    /**
     * 이벤트(tracker) 데이터를 전송한다.
     * @param tracker 전송하고자 하는 json data
     */
    fun track(tracker: Tracker) {
        // If serialization fails, the error is logged and reported, and the lambda yields null
        // instead of JSON.
        queue.write {
            try {
                tracker.toJson().toString()
            } catch (e: Exception) {
                Logger.instance.verbose("Failed to export to JSON", e)
                AdCore.getInstance().report(RuntimeException("Failed to export to JSON", e))
                null
            }
        }

        queue.read()
    }

    /**
     * @param cacheData 로컬에 적재되어있는 이벤트(tracker) 데이터들
     */
    private fun handleEvent(cacheData: DataCache.CacheReader) {
        ThreadUtil.instance.runOffMainThread {
            // trySend turns every failure into false, so exactly one of the two branches runs for
            // each read.
            if (trySend(cacheData.readData())) {                // Http전송
                // 전송 성공
                retryScheduler.scheduleRetry()
                cacheData.remove()
            } else {
                // 전송 실패
                retryScheduler.start()
                cacheData.abort()
            }
        }
    }

    /**
     * @param data 전송하고자 하는 json data
     * @return data 전송 성공 여부
     */
    private fun trySend(data: String): Boolean {
        // Non-2xx responses reach here as the IOException thrown by post and fall to the last
        // branch.
        return try {
            post(data)
            true
        } catch (e: UnknownHostException) {
            Logger.instance.info("Failed to send a event :: Unknown Host")
            false
        } catch (e: SocketTimeoutException) {
            Logger.instance.info("Failed to send a event :: Socket Timeout")
            false
        } catch (e: SocketException) {
            Logger.instance.verbose("Failed to send a event :: $e")
            false
        } catch (e: Exception) {
            Logger.instance.verbose("Failed to send a event", e)
            false
        }
    }

    /**
     * @param data 전송하고자 하는 json data
     */
    @Throws(IOException::class)
    private fun post(data: String) {
        // Uses the events URL from the app metadata when it is set, otherwise the fixed default.
        val url = URL(AppContext.instance.getMetaData()?.getString(AdCore.EVENTS_URL) ?: "https://tracking.example/events")
        val connection = url.openConnection() as HttpURLConnection

        if (connection is HttpsURLConnection) {
            connection.sslSocketFactory = TlsSocketFactory
        }


        connection.run {
            setRequestProperty("User-Agent", userAgent)
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connectTimeout = timeoutMillis
            readTimeout = timeoutMillis
            useCaches = false

            requestMethod = "POST"

            doOutput = true
            // Input stays on so the status code can be read; the response body itself is never read.
            doInput = true

            try {
                // The fixed length is the UTF-8 byte count, not the char count, so a Hangul
                // syllable adds three bytes.
                data.toByteArray(Charsets.UTF_8).let { byteArray ->
                    setFixedLengthStreamingMode(byteArray.size)

                    outputStream.use { it.write(byteArray) }

                    // Reading responseCode waits for the status line. Any code from 200 to 299
                    // passes, so 204 passes and 302 throws.
                    val responseCode = responseCode

                    if (200 > responseCode || 299 < responseCode) {
                        throw IOException("Invalid HTTP response [$responseCode, $responseMessage]")
                    }
                }
            } finally {
                // Runs whether the write, the status read or the check fails.
                disconnect()
            }
        }
    }
}
