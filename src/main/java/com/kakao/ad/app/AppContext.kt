/*
 * Exposes application-wide lookups (package name, manifest metadata, version name, permission
 * checks, receiver info and lifecycle observation), all read from the `context` and
 * `appLifecycleObserver` fields. `SdkInitializer` assigns both fields, so every method here must
 * run after it. Before that, reading either `lateinit` field throws
 * `UninitializedPropertyAccessException`.
 */
package com.kakao.ad.app

import android.content.ComponentName
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import com.kakao.ad.common.AppLifecycleObserver
import com.kakao.ad.common.Disposable

object AppContext {

    val instance get() = this

    lateinit var context: Context

    internal lateinit var appLifecycleObserver: AppLifecycleObserver

    fun getPackageName(): String = context.packageName

    fun getMetaData(): Bundle? = try {
        // The cached `applicationInfo` may carry no metadata bundle, so when it is null the code
        // asks `PackageManager` again with `GET_META_DATA`.
        context.applicationInfo.metaData
            ?: context.packageManager.getApplicationInfo(
                getPackageName(),
                PackageManager.GET_META_DATA
            ).metaData
    } catch (e: Exception) {
        // Any lookup failure, such as a missing package, yields null instead of propagating.
        null
    }

    fun getVersionName(): String? = try {
        context.packageManager.getPackageInfo(getPackageName(), 0).versionName
    } catch (e: Exception) {
        null
    }

    /**
     * `checkCallingOrSelfPermission` reports granted if either the calling process or this app
     * holds the permission.
     */
    fun hasPermission(permission: String): Boolean =
        context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun getReceiverInfo(receiverName: String, flags: Int): ActivityInfo? = try {
        context.packageManager.getReceiverInfo(
            ComponentName(getPackageName(), receiverName),
            flags
        )
    } catch (e: Exception) {
        null
    }

    fun observe(onNext: (Disposable, Boolean) -> Unit): Disposable =
        appLifecycleObserver.observe(onNext)
}
