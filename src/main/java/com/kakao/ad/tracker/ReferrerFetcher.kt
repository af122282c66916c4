/*
 * Reads the install referrer string through the Play Install Referrer library and passes it to a
 * callback. Each fetch call builds a new client on the application context and starts a
 * connection. The setup callback reads the referrer on OK and passes null when the feature is not
 * supported. For any other code it never calls the block, and it ends the connection whatever the
 * outcome.
 */
package com.kakao.ad.tracker

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.kakao.ad.app.AppContext
import com.kakao.ad.core.AdCore
import com.kakao.ad.logging.core.Logger

internal class ReferrerFetcher private constructor(context: Context) {
    private val client = InstallReferrerClient.newBuilder(context.applicationContext).build()

    private fun fetchReferrer(block: (String?) -> Unit) {
        Logger.instance.debug("Connect install referrer service.")

        client.startConnection(object: InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                Logger.instance.debug("Install referrer service connection setup is finished. responseCode = $responseCode")

                when(responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        Logger.instance.error("Install referrer service is connected.")

                        try {
                            // The block receives the referrer only if the client reports ready; if
                            // reading it throws, the error is reported and the block is not
                            // called.
                            if (client.isReady) {
                                client.installReferrer.run {
                                    val referrer = installReferrer
                                    Logger.instance.error("Install referrer = $referrer")
                                    block.invoke(referrer)
                                }
                            }
                        } catch (e: Exception) {
                            AdCore.getInstance().report(RuntimeException("Failed to get install referrer.", e))
                        }
                    }

                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                        Logger.instance.info("Install referrer service is unavailable.")
                    }

                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                        Logger.instance.info("Install referrer API is not supported.")
                        // This is the only case that calls the block with null;
                        // SERVICE_UNAVAILABLE and other codes leave it uncalled.
                        block.invoke(null)
                    }

                    else -> {
                        Logger.instance.info("Failed to connect install referrer service.")
                    }
                }

                Logger.instance.debug("Disconnect install referrer service.")
                try {
                    // The connection is closed as soon as setup is handled, and any error while
                    // closing is dropped.
                    client.endConnection()
                } catch (e: Exception) {
                    // ignore
                }
            }

            override fun onInstallReferrerServiceDisconnected() {
                // A disconnect is only logged; it does not call the block or reconnect.
                Logger.instance.info("Install referrer service is disconnected.")
            }
        })
    }

    companion object {
        fun fetch(block: (String?) -> Unit) {
            ReferrerFetcher(AppContext.instance.context).fetchReferrer(block)
        }
    }
}
