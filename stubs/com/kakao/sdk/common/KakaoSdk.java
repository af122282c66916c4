/*
 * Stand-in for the Kakao SDK's entry point (the Kakao SDK is not served here): init() keeps the
 * native app key that the share stand-ins put into the KakaoTalk intent and the sharer URL.
 * Only the members the project calls.
 */
package com.kakao.sdk.common;

import android.content.Context;

public final class KakaoSdk {

    private static String appKey;

    private KakaoSdk() {
    }

    public static void init(Context context, String appKey) {
        KakaoSdk.appKey = appKey;
    }

    public static String getAppKey() {
        if (appKey == null) {
            throw new IllegalStateException("KakaoSdk is not initialized");
        }
        return appKey;
    }
}
