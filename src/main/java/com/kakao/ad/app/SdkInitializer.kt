/*
 * Performs one-time SDK setup. It stores the application context and lifecycle observer in
 * `AppContext`, then initializes and starts `AdCore`.
 */
package com.kakao.ad.app

import android.content.Context
import com.kakao.ad.common.AppLifecycleObserver
import com.kakao.ad.core.AdCore
import java.util.concurrent.atomic.AtomicBoolean

object SdkInitializer {

    private val initialized = AtomicBoolean(false)

    fun initialize(context: Context) {
        // prevents re-initialization
        if (!initialized.compareAndSet(false, true)) {
            return
        }

        // AppContext
        AppContext.context = context.applicationContext

        // AppContext: AppLifecycleObserver
        AppContext.appLifecycleObserver = AppLifecycleObserver.create(context)

        // AdCore
        AdCore.getInstance()
            .apply { initialize(context, "YOUR_APP_KEY") }
            .apply { start() }
    }
}
