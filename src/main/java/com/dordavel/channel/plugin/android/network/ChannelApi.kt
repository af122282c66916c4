/*
 * Sends requests to the chat service over HttpURLConnection and parses each reply as a JSON
 * object. The base address comes from the application's manifest meta-data. async runs the work on
 * a new thread and posts its result to the main thread.
 */
package com.dordavel.channel.plugin.android.network

import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.dordavel.channel.plugin.android.ChannelIO
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Calls to the chat service, whose address is the manifest setting ChannelIO.SERVICE_URL.
 */
object ChannelApi {

    private const val TAG = "ChannelApi"

    fun request(method: String, path: String, body: JSONObject? = null): JSONObject {
        // The meta-data is looked up again on every call; ChannelIO.initialize must already have
        // run.
        val application = ChannelIO.application
        val serviceUrl = application.packageManager
            .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
            .metaData.getString(ChannelIO.SERVICE_URL)
        // path is appended to the base address as is, so "/app/channel" needs the base without a
        // trailing slash.
        val connection = URL(serviceUrl + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            // Any status but 200, even another 2xx, throws IOException with method, path and
            // status.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("$method $path: HTTP ${connection.responseCode}")
            }
            return JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            // Runs on both return and throw.
            connection.disconnect()
        }
    }

    /** Runs work on a worker thread and hands its result to done on the main thread. */
    fun <T> async(work: () -> T, done: (T) -> Unit) {
        thread(name = TAG) {
            try {
                val result = work()
                // Only a successful result is posted; if work throws, the error is logged and done
                // is never called.
                Handler(Looper.getMainLooper()).post { done(result) }
            } catch (e: Exception) {
                Log.e(TAG, "chat service call failed", e)
            }
        }
    }
}

/**
 * Reads every element of the array as a JSONObject, in order; getJSONObject throws if one is not
 * an object.
 */
fun JSONArray.objects(): List<JSONObject> = List(length()) { getJSONObject(it) }
