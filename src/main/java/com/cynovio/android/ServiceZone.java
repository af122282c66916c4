package com.cynovio.android;

/**
 * The service zone picks the push server. The address can be replaced with the manifest meta-data
 * "com.cynovio.sdk.push.serverUrl" (see PushApiClient).
 */
public enum ServiceZone {
    REAL("https://api-push.example");

    private final String serverUrl;

    ServiceZone(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Returns the zone of the given name, or the fallback when there is none.
     */
    public static ServiceZone toServiceZone(String name, ServiceZone fallback) {
        for (ServiceZone zone : values()) {
            // Matching ignores case, so "real" finds REAL. A null name matches no zone and gives
            // the fallback.
            if (zone.name().equalsIgnoreCase(name)) {
                return zone;
            }
        }
        return fallback;
    }
}
