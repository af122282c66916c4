/*
 * Stand-in for the Naver sign-in SDK (not served here): initialize() records the client it is given
 * and marks the SDK ready; no sign-in happens. Only the members the project calls.
 */
package com.navercorp.nid;

import android.content.Context;

public final class NaverIdLoginSDK {

    public static final NaverIdLoginSDK INSTANCE = new NaverIdLoginSDK();

    private String clientId;
    private String clientName;

    private NaverIdLoginSDK() {
    }

    public void initialize(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
        this.clientName = clientName;
    }

    public boolean isInitialized() {
        return clientId != null;
    }
}
