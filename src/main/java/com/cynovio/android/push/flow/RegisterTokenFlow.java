/*
 * Registers or refreshes this device's push token with the server and reports the resulting token
 * details to the caller. execute first resolves the user id and the previous token, switching to
 * the tenant's user and a tenant-suffixed token when a tenant is set. If the user id or agreement
 * is still unknown, it queries the server's record for the previous token to fill them in.
 * requestNewToken then gets a fresh token from the push provider, registers it, saves it locally,
 * and queries its details once more. The fields userId, tenantId, latestToken and agreement are
 * filled in step by step across these asynchronous callbacks, so their values depend on the order
 * in which the steps run.
 */
package com.cynovio.android.push.flow;

import android.content.Context;
import android.text.TextUtils;

import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.push.CynoVioPushAgreement;
import com.cynovio.android.push.CynoVioPushConfiguration;
import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.CynoVioPushInstance;
import com.cynovio.android.push.CynoVioPushTenant;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.QueryTokenInfoCallback;
import com.cynovio.android.push.RegisterTokenCallback;
import com.cynovio.android.push.RequestTokenCallback;
import com.cynovio.android.push.TokenInfo;
import com.cynovio.android.push.api.ApiCallback;
import com.cynovio.android.push.api.PushApiClient;
import com.cynovio.android.push.api.QueryTokenInfoRequest;
import com.cynovio.android.push.api.RegisterTokenRequest;
import com.cynovio.android.push.audit.PushAuditLogger;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.android.push.util.DeviceIdUtils;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.TimeZoneUtil;
import com.cynovio.android.util.UiThreadHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 푸시 토큰 등록 플로우를 처리한다.
 */
public final class RegisterTokenFlow implements Flow {
    private final Context context;
    private final CynoVioPushInstance instance;
    /**
     * Not final: when the caller passes null, it is later taken from the server's token record,
     * then the instance's latest agreement, then the default agreement, in that order.
     */
    private CynoVioPushAgreement agreement;
    private final RegisterTokenCallback callback;

    /**
     * These three are set by execute and read by later callbacks; latestToken holds the previous
     * token, already carrying the tenant marker when a tenant is set.
     */
    private String userId;
    private String tenantId;
    private String latestToken;


    public RegisterTokenFlow(Context context, CynoVioPushInstance instance, CynoVioPushAgreement agreement, RegisterTokenCallback callback) {
        this.context = context;
        this.instance = instance;
        this.agreement = agreement;
        this.callback = callback;
    }

    @Override
    public void execute() {
        userId = instance.getUserId();
        latestToken = instance.getLatestToken();

        final CynoVioPushTenant tenant = instance.getTenant();

        if (tenant != null) {
            tenantId = tenant.getId();
            // With a tenant, the tenant's user id replaces the instance's user id, even when the
            // tenant's is empty.
            userId = tenant.getUserId();

            // An empty previous token is left as is, so it still reads as never registered later
            // instead of becoming a bare marker like #tenant=t1.
            if (!TextUtils.isEmpty(latestToken)) {
                latestToken = latestToken + TENANT_SUFFIX + tenantId;
            }
        }

        if (TextUtil.isEmpty(userId) || agreement == null) {
            // 사용자 정보나 약관 정보가 없는 경우 토큰 정보를 조회한다.
            queryExistingTokenInfo();
        } else {
            // 사용자 정보가 있는 경우 신규 토큰 등록/갱신
            requestNewToken();
        }
    }

    /**
     * 기존 등록된 토큰 정보를 조회한다.
     */
    private void queryExistingTokenInfo() {
        queryTokenInfo(latestToken, new QueryTokenInfoCallback() {
                    @Override
                    public void onQuery(PushResult result, TokenInfo tokenInfo) {
                        // Code 105 means no earlier registration exists, which is not an error
                        // here: the flow goes on to register a new token with whatever it has.
                        if (result.isFailure() && result.getCode() != 105) {
                            notifyCallback(result, null);
                            return;
                        }

                        // Values the caller already supplied take precedence; only empty ones are
                        // taken from the server record.
                        if (tokenInfo != null) {
                            // 비어 있는 userId, agreement를 조회 결과로 채운다.
                            if (TextUtil.isEmpty(userId)) {
                                userId = tokenInfo.getUserId();
                            }
                            if (agreement == null) {
                                agreement = tokenInfo.getAgreement();
                            }
                        }

                        // 신규 토큰 등록
                        requestNewToken();
                    }
                }
        );
    }

    /**
     * 신규 토큰을 요청하여 등록한다.
     */
    private void requestNewToken() {
        instance.getService().requestToken(context, new RequestTokenCallback() {

            @Override
            public void onReceive(PushResult result, String token) {
                if (result.isFailure()) {
                    auditError("GET_TOKEN", token, "Failed to get a token with a push provider", result.getMessage());
                    notifyCallback(result, null);
                    return;
                }

                // A success result with an empty token is still rejected and reported as 101.
                if (TextUtil.isEmpty(token)) {
                    auditError("GET_TOKEN", token, "Failed to get a token with a push provider", result.getMessage());
                    notifyCallback(new PushResult(101, "Token is null or empty"), null);
                    return;
                }

                final String deviceId = DeviceIdUtils.getDeviceId(context);
                String tokenWithTenantId = token;

                // 테넌트 구분자 추가
                if (tenantId != null) {
                    tokenWithTenantId = token + TENANT_SUFFIX + tenantId;
                }

                // With no user id from the caller, the tenant or the server record, the device id
                // stands in as the user id.
                if (TextUtil.isEmpty(userId)) {
                    userId = deviceId;
                }

                if (agreement == null) {
                    agreement = instance.getLatestAgreement();
                    if (agreement == null) {
                        agreement = CynoVioPushAgreement.defaultAgreement();
                    }
                }

                final CynoVioPushConfiguration configuration = instance.getConfiguration();

                final String pushType = instance.getService().getPushType();
                final RegisterTokenRequest.Builder builder = RegisterTokenRequest.newBuilder(tokenWithTenantId)
                        .setAgreement(agreement)
                        .setCountry(configuration.getCountry())
                        .setLanguage(configuration.getLanguage())
                        .setDeviceId(deviceId)
                        .setPushType(pushType)
                        .setTimeZone(TimeZoneUtil.getId())
                        .setUserId(userId);

                // oldToken is sent only when a previous token exists and differs from the new one,
                // with both carrying the same tenant marker, e.g. previous abc#tenant=t1 and new
                // xyz#tenant=t1; an unchanged token is registered again without it.
                if (!TextUtil.isEmpty(latestToken)) {
                    // 기존 토큰과 신규 토큰이 다른 경우 갱신
                    if (!tokenWithTenantId.equals(latestToken)) {
                        auditTrace("REGISTER", tokenWithTenantId, latestToken, "Refresh a token");
                        builder.setOldToken(latestToken);
                    }
                }
                // 토큰 등록/갱신 요청
                final PushApiClient api = new PushApiClient(context, configuration.getServiceZone());
                api.registerToken(configuration.getAppKey(), builder.build(), new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String latestToken) {
                        final PushPreferences preferences = PushPreferences.getPreferences(context);
                        preferences.putToken(context, pushType, token);

                        // 토큰 정보 조회
                        queryTokenInfo(latestToken, new QueryTokenInfoCallback() {
                            @Override
                            public void onQuery(PushResult result, TokenInfo tokenInfo) {
                                notifyCallback(result, tokenInfo);
                            }
                        });
                    }

                    @Override
                    public void onFailure(CynoVioPushException e) {
                        PushResult pushResult = new PushResult(104, e.getMessage(), e);
                        // A registration failure is reported as 104, with no audit entry.
                        notifyCallback(pushResult, null);
                    }
                });
            }
        });
    }

    private void queryTokenInfo(String token, final QueryTokenInfoCallback callback) {
        // 토큰이 등록되어 있지 않은 경우
        if (TextUtils.isEmpty(token)) {
            callback.onQuery(new PushResult(105, "Token has never been registered."), null);
            return;
        }

        final String pushType = instance.getPushType();
        final CynoVioPushConfiguration configuration = instance.getConfiguration();

        final QueryTokenInfoRequest request = new QueryTokenInfoRequest(token, pushType);
        final PushApiClient api = new PushApiClient(context, configuration.getServiceZone());
        api.queryTokenInfo(configuration.getAppKey(), request, new ApiCallback<TokenInfo>() {

            @Override
            public void onSuccess(TokenInfo result) {
                callback.onQuery(PushResult.newSuccess(), result);
            }

            @Override
            public void onFailure(CynoVioPushException e) {
                // Same mapping as the standalone query flow: 40401 becomes 105, anything else 104.
                int resultCode = e.getCode() == 40401 ? 105 : 104;
                PushResult result = new PushResult(resultCode, e.getMessage(), e);
                callback.onQuery(result, null);
            }
        });
    }

    private void notifyCallback(final PushResult result, final TokenInfo tokenInfo) {
        // Every outcome of the flow, success or failure, reaches onRegister through here, on the
        // UI thread.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(result, tokenInfo);
            }
        });
    }

    private void auditTrace(String action, String token, String oldToken, String message) {
        PushAuditLogger.traceWithOldToken(context, action, message, instance.getPushType(), userId, token, oldToken);
    }

    private void auditError(String action, String token, String message, String detailMessage) {
        // The provider's own message goes in as detailMessage, so the audit entry keeps both the
        // generic and the specific reason.
        final Map<String, Object> additionalData = new HashMap<String, Object>();

        additionalData.put("detailMessage", detailMessage);

        PushAuditLogger.log(context, LogLevel.ERROR, action, message, instance.getPushType(), userId, token, additionalData, null);
    }

}
