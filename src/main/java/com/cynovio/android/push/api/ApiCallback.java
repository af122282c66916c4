package com.cynovio.android.push.api;

import com.cynovio.android.push.CynoVioPushException;

/**
 * Receives the answer of a push server call, on a background thread. A failure carries the
 * server's result code (40401: the token or user is not found).
 */
public interface ApiCallback<T> {
    void onSuccess(T result);

    /**
     * A call with no readable answer fails with code PushApiClient.NO_ANSWER (-1).
     */
    void onFailure(CynoVioPushException e);
}
