package com.cynovio.android.push.tag;

import com.cynovio.android.push.PushResult;

import java.util.Set;

/**
 * Receives the result of a user tag call, with the user's tags after the call on success.
 */
public interface UserTagCallback {
    void onResult(PushResult result, Set<String> tags);
}
