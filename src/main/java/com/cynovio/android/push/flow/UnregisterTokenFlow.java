/*
 * Asks the push server to delete this device's latest token and reports the outcome to the
 * caller's callback on the UI thread. execute builds the token key the same way the query flow
 * does, adding the tenant marker when a tenant is set, and sends the delete request. Failures are
 * also written to the audit log along with their exception.
 */
package com.cynovio.android.push.flow;

import android.content.Context;
import android.text.TextUtils;

import com.cynovio.android.push.CynoVioPushConfiguration;
import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.CynoVioPushInstance;
import com.cynovio.android.push.CynoVioPushTenant;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.UnregisterTokenCallback;
import com.cynovio.android.push.api.ApiCallback;
import com.cynovio.android.push.api.PushApiClient;
import com.cynovio.android.push.api.UnregisterTokenRequest;
import com.cynovio.android.push.audit.PushAuditLogger;
import com.cynovio.android.util.UiThreadHelper;

/**
 * 푸시 토큰 삭제 플로우를 처리한다.
 */
public final class UnregisterTokenFlow implements Flow {
    private final Context context;
    private final CynoVioPushInstance instance;
    private final UnregisterTokenCallback callback;

    public UnregisterTokenFlow(Context context, CynoVioPushInstance instance, UnregisterTokenCallback callback) {
        this.context = context;
        this.instance = instance;
        this.callback = callback;
    }

    @Override
    public void execute() {
        final CynoVioPushConfiguration configuration = instance.getConfiguration();

        // With no stored token there is nothing to delete, so the caller gets code 0 and a null
        // token without any request.
        if (TextUtils.isEmpty(instance.getLatestToken())) {
            notifyCallback(new PushResult(0, "Already a token has been unregistered."), null);
            return;
        }

        final CynoVioPushTenant tenant = instance.getTenant();
        String token;

        // The server knows tenant tokens by their suffixed form, so the key must match how the
        // token was registered, e.g. abc#tenant=t1.
        if (tenant != null) {
            token = instance.getLatestToken() + Flow.TENANT_SUFFIX + tenant.getId();
        } else {
            token = instance.getLatestToken();
        }

        final UnregisterTokenRequest request = new UnregisterTokenRequest(instance.getPushType(), token);
        final PushApiClient api = new PushApiClient(context, configuration.getServiceZone());

        final String tokenValue = token;
        api.unregisterToken(configuration.getAppKey(), request, new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The string the server returns is passed through to onUnregister as the token.
                notifyCallback(PushResult.newSuccess(), result);
            }

            @Override
            public void onFailure(CynoVioPushException e) {
                // Every server failure maps to 104 here; unlike the query flows, 40401 gets no
                // special code.
                PushResult result = new PushResult(104, e.getMessage(), e);

                auditError("UNREGISTER", instance.getUserId(), tokenValue, "Failed to unregister token.", e);

                notifyCallback(result, null);
            }
        });
    }

    private void notifyCallback(final PushResult result, final String token) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onUnregister(result, token);
            }
        });
    }

    private void auditError(String action, String userId, String token, String errorMessage, Throwable t) {
        PushAuditLogger.traceError(context, action, errorMessage, instance.getPushType(), userId, token, null, t);
    }

}
