/*
 * Stand-in for the Naver sign-in SDK (not served here): initialize() does nothing; no sign-in
 * happens. Only the members the project calls.
 */
package com.navercorp.nid;

import android.content.Context;

public final class NaverIdLoginSDK {

    public static final NaverIdLoginSDK INSTANCE = new NaverIdLoginSDK();

    private NaverIdLoginSDK() {
    }

    public void initialize(Context context, String clientId, String clientSecret, String clientName) {
    }
}
