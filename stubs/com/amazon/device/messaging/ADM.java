/*
 * Stand-in for Amazon Device Messaging's client (a vendor library, not served here): the device's
 * registration id is made here on startRegister and kept for the process. Only the members the
 * push SDK's ADM provider calls.
 */
package com.amazon.device.messaging;

import android.content.Context;

import java.util.UUID;

public class ADM {

    private static String registrationId;

    public ADM(Context context) {
    }

    public String getRegistrationId() {
        synchronized (ADM.class) {
            return registrationId;
        }
    }

    /**
     * Immediate here; real ADM registers asynchronously, via onRegistered.
     */
    public void startRegister() {
        synchronized (ADM.class) {
            if (registrationId == null) {
                registrationId = "amzn1.adm-registration.v3." + UUID.randomUUID();
            }
        }
    }
}
