/*
 * Asks the push server for the stored details of this device's latest token and hands the outcome
 * to the caller's callback on the UI thread. execute checks that a token exists, appends the
 * tenant marker when a tenant is set, and issues the query. Both the success and failure paths end
 * in notifyCallback, and failures are also written to the audit log.
 */
package com.cynovio.android.push.flow;

import android.content.Context;
import android.text.TextUtils;

import com.cynovio.android.push.CynoVioPushConfiguration;
import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.CynoVioPushInstance;
import com.cynovio.android.push.CynoVioPushTenant;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.QueryTokenInfoCallback;
import com.cynovio.android.push.TokenInfo;
import com.cynovio.android.push.api.ApiCallback;
import com.cynovio.android.push.api.PushApiClient;
import com.cynovio.android.push.api.QueryTokenInfoRequest;
import com.cynovio.android.push.audit.PushAuditLogger;
import com.cynovio.android.util.UiThreadHelper;

/**
 * 푸시 토큰 정보 조회 플로우를 처리한다.
 */
public final class QueryTokenInfoFlow implements Flow {
    private final Context context;
    private final CynoVioPushInstance instance;
    private final QueryTokenInfoCallback callback;


    public QueryTokenInfoFlow(Context context, CynoVioPushInstance instance, QueryTokenInfoCallback callback) {
        this.context = context;
        this.instance = instance;
        this.callback = callback;
    }

    @Override
    public void execute() {
        final CynoVioPushConfiguration configuration = instance.getConfiguration();
        final String pushType = instance.getPushType();

        // With no token ever stored, the caller gets code 105 at once and no request is made.
        if (TextUtils.isEmpty(instance.getLatestToken())) {
            notifyCallback(new PushResult(105, "Token has never been registered."), null);
            return;
        }

        final CynoVioPushTenant tenant = instance.getTenant();
        String token;

        // Tenant-scoped tokens are keyed on the server by the raw token plus the tenant marker,
        // e.g. token abc with tenant t1 becomes abc#tenant=t1.
        if (tenant != null) {
            token = instance.getLatestToken() + TENANT_SUFFIX + tenant.getId();
        } else {
            token = instance.getLatestToken();
        }
        final QueryTokenInfoRequest request = new QueryTokenInfoRequest(token, pushType);
        final PushApiClient api = new PushApiClient(context, configuration.getServiceZone());
        final String tokenValue = token;
        api.queryTokenInfo(configuration.getAppKey(), request, new ApiCallback<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo result) {
                notifyCallback(PushResult.newSuccess(), result);
            }

            @Override
            public void onFailure(CynoVioPushException e) {
                // Server code 40401 is reported as 105, the same code as a never-registered token;
                // every other failure becomes 104.
                int resultCode = e.getCode() == 40401 ? 105 : 104;
                auditError(instance.getUserId(), tokenValue, "Failed to get tokeninfo.");
                PushResult result = new PushResult(resultCode, e.getMessage(), e);
                notifyCallback(result, null);
            }
        });
    }

    private void notifyCallback(final PushResult result, final TokenInfo tokenInfo) {
        // Posting to the UI thread lets callers touch views from onQuery, whatever thread the API
        // client answered on.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onQuery(result, tokenInfo);
            }
        });
    }

    private void auditError(String userId, String token, String errorMessage) {
        PushAuditLogger.traceError(context, "QUERY", errorMessage, instance.getPushType(), userId, token, null, null);
    }

}
