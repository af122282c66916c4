package com.kakao.ad.common

/**
 * Handle of a subscription; dispose() ends it and may be called more than once.
 */
interface Disposable {
    /**
     * Both implementations here make a second call a no-op.
     */
    fun dispose()

    fun isDisposed(): Boolean
}
