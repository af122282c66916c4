/*
 * Answers connectivity questions: the active network's info and type, whether it is Wi-Fi, and the
 * mobile operator code. It also hands out a shared Wi-Fi state observer. Every query first checks
 * the permission it needs and returns null or false when that permission is missing or the system
 * call throws. So callers never see a permission exception, only an absent value.
 */
package com.kakao.ad.app

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.kakao.ad.common.Disposable
import com.kakao.ad.common.WifiStateObserver

object NetworkUtil {

    val instance get() = this

    @SuppressLint("MissingPermission")
    fun getNetworkInfo(): NetworkInfo? = if (isStateAccessible) {
        try {
            AppContext.context
                .getSystemService(Context.CONNECTIVITY_SERVICE)
                .let { it as ConnectivityManager }
                .activeNetworkInfo
        } catch (e: Exception) {
            null
        }
    } else {
        null
    }

    @SuppressLint("MissingPermission")
    fun getNetworkType(): Int? = getNetworkInfo()?.takeIf { it.isConnected }?.type

    @SuppressLint("MissingPermission")
    fun getNetworkOperator(): String? = if (hasPhoneStatePermission()) {
        try {
            AppContext.context
                .getSystemService(Context.TELEPHONY_SERVICE)
                .let { it as TelephonyManager }
                .networkOperator
        } catch (e: Exception) {
            null
        }
    } else {
        null
    }

    fun hasPhoneStatePermission(): Boolean =
        AppContext.hasPermission("android.permission.READ_PHONE_STATE")

    /**
     * For example, a connected mobile network gives `TYPE_MOBILE`, so the result is false, and no
     * network info also falls through to false.
     */
    fun isWifiConnected(): Boolean = getNetworkInfo()
        ?.takeIf { it.isConnected }
        ?.type
        ?.let { it == ConnectivityManager.TYPE_WIFI }
        ?: false

    @SuppressLint("MissingPermission")
    fun observeWifiState(onNext: (Disposable, Boolean) -> Unit): Disposable =
        wifiStateObserver.observe(onNext)

    /**
     * Evaluated once on first access, so a permission granted later in the process is not seen.
     */
    val isStateAccessible: Boolean by lazy {
        AppContext.hasPermission("android.permission.ACCESS_NETWORK_STATE")
    }

    /**
     * A single observer is built on the first `observeWifiState` call and shared by all later
     * subscribers.
     */
    internal val wifiStateObserver: WifiStateObserver by lazy { WifiStateObserver() }
}
