/*
 * Builds a fresh ADM client on each request, starts registration only when no id is stored yet,
 * and then reads the id again to deliver it.
 */
package com.cynovio.android.push.adm;

import android.content.Context;

import com.amazon.device.messaging.ADM;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.PushService;
import com.cynovio.android.push.RequestTokenCallback;
import com.cynovio.android.util.UiThreadHelper;

/**
 * Amazon Device Messaging: the token is the device's ADM registration id, registered first when
 * there is none.
 */
public class AdmPushService implements PushService {

    @Override
    public String getPushType() {
        return "ADM";
    }

    @Override
    public void requestToken(Context context, final RequestTokenCallback callback) {
        final ADM adm = new ADM(context);
        if (adm.getRegistrationId() == null) {
            adm.startRegister();
        }
        final String registrationId = adm.getRegistrationId();
        // The callback runs on the UI thread and always gets a success result, carrying whatever
        // id the second read returned.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onReceive(PushResult.newSuccess(), registrationId);
            }
        });
    }
}
