/*
 * Keeps one push instance per app key in a static registry, and gives each instance its own push
 * service, stored preferences and configuration. newInstance checks the push type and
 * configuration first, then builds and registers the instance; a default instance of the same key
 * blocks this. The token and user-tag calls each build a flow object with this instance and
 * execute it at once, so the flow reads the current user ID, tenant and configuration from here.
 * The latest token and agreement come from preferences keyed by the service's push type.
 */
package com.cynovio.android.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.flow.QueryTokenInfoFlow;
import com.cynovio.android.push.flow.RegisterTokenFlow;
import com.cynovio.android.push.flow.UnregisterTokenFlow;
import com.cynovio.android.push.flow.UserTagFlow;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.android.push.tag.UserTagCallback;
import com.cynovio.android.util.TextUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CynoVioPushInstance {

    private static final String TAG = CynoVioPushInstance.class.getSimpleName();
    /**
     * Keyed by app key. It is read or written only inside the synchronized static methods, so
     * access through them is serialized on the class lock.
     */
    private static final Map<String, CynoVioPushInstance> instances = new HashMap<>();

    public static synchronized CynoVioPushInstance newInstance(@NonNull String pushType, @NonNull CynoVioPushConfiguration configuration) {
        validatePushType(pushType);
        validateConfiguration(configuration);

        final String appKey = configuration.getAppKey();
        // A duplicate key for a non-default instance only logs a warning, and the new instance
        // below then overwrites that map entry.
        if (instances.containsKey(appKey)) {
            PushLog.w(TAG, "ToastPushInstance of the same AppKey already exists!");

            final CynoVioPushInstance instance = instances.get(appKey);
            // This check runs before anything is built, so a rejected call leaves the registered
            // default instance in place.
            if (instance != null && instance.isDefaultInstance()) {
                throw new IllegalStateException("Default ToastPushInstance cannot be reinitialized. Please use \"ToastPush#initialize\"");
            }
        }

        final CynoVioPushInstance instance = new CynoVioPushInstance(pushType, configuration);
        instances.put(appKey, instance);
        return instance;
    }

    public static synchronized boolean hasInstance(@NonNull String appKey) {
        return instances.containsKey(appKey);
    }

    @Nullable
    public static synchronized CynoVioPushInstance getInstance(@NonNull String appKey) {
        return instances.get(appKey);
    }

    private static void validateConfiguration(@NonNull CynoVioPushConfiguration configuration) {
        // If TextUtil.isEmpty finds the app key, the country or the language empty, the whole
        // configuration is invalid. It is logged and thrown before any instance is built.
        if (TextUtil.isEmpty(configuration.getAppKey())
                || TextUtil.isEmpty(configuration.getCountry())
                || TextUtil.isEmpty(configuration.getLanguage())) {
            PushLog.e(TAG, "Invalid configuration.");
            throw new IllegalStateException("Invalid configuration.");
        }
    }

    private static void validatePushType(@NonNull String pushType) {
        // Only the exact strings "FCM" and "ADM" pass. Case matters, so "fcm" throws.
        if (!(pushType.equals("FCM") || pushType.equals("ADM"))) {
            throw new IllegalStateException("Invalid push type.");
        }
    }

    /**
     * Changed only through the package-private setter, so an instance made by newInstance starts
     * as non-default.
     */
    private boolean defaultInstance;

    private final Context appContext;
    private final PushPreferences preferences;
    private final PushService service;
    private final CynoVioPushConfiguration configuration;

    private String userId;
    private CynoVioPushTenant tenant;

    private CynoVioPushInstance(@NonNull String pushType, @NonNull CynoVioPushConfiguration configuration) {
        final Context context = configuration.getContext();
        // Uses the application context so that an instance held by the static map does not keep an
        // Activity alive. It falls back to the given context when getApplicationContext returns
        // null.
        appContext = (context.getApplicationContext() != null ? context.getApplicationContext() : context);
        preferences = PushPreferences.getPreferences(appContext);
        // The service is made from the push type, and getPushType later asks the service for it
        // instead of keeping the string.
        service = PushServiceFactory.create(appContext, pushType);
        this.configuration = configuration;
    }

    public boolean isDefaultInstance() {
        return this.defaultInstance;
    }

    void setDefaultInstance(boolean isDefaultInstance) {
        this.defaultInstance = isDefaultInstance;
    }

    @NonNull
    public PushService getService() {
        return this.service;
    }

    @NonNull
    public String getPushType() {
        return service.getPushType();
    }

    @NonNull
    public CynoVioPushConfiguration getConfiguration() {
        return configuration;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    public void setUserId(@Nullable String userId) {
        this.userId = userId;
    }

    @Nullable
    public CynoVioPushTenant getTenant() {
        return tenant;
    }

    /**
     * Sets the field in memory and also saves the tenant to preferences. setUserId, by contrast,
     * changes memory only.
     */
    public void setTenant(@Nullable CynoVioPushTenant tenant) {
        this.tenant = tenant;
        this.preferences.putTenant(tenant);
    }

    @Nullable
    public String getLatestToken() {
        // Reads the token stored for this instance's push type, which can be null. unregisterToken
        // sets it to null after a successful unregister.
        return preferences.getToken(appContext, service.getPushType());
    }

    @Nullable
    public CynoVioPushAgreement getLatestAgreement() {
        return preferences.getAgreement(appContext, service.getPushType());
    }

    public void registerToken(@NonNull Context context, @NonNull CynoVioPushAgreement agreement, @NonNull RegisterTokenCallback callback) {
        final RegisterTokenFlow registerTokenFlow = new RegisterTokenFlow(context, this, agreement, callback);
        registerTokenFlow.execute();
    }

    public void queryTokenInfo(@NonNull Context context, @NonNull QueryTokenInfoCallback callback) {
        final QueryTokenInfoFlow queryFlow = new QueryTokenInfoFlow(context, this, callback);
        queryFlow.execute();
    }

    public void unregisterToken(@NonNull Context context, @NonNull UnregisterTokenCallback callback) {
        // Wraps the caller's callback so the stored token is cleared before the caller hears of a
        // success. On failure the stored token stays, and the result is passed on unchanged.
        final UnregisterTokenFlow unregisterTokenFlow = new UnregisterTokenFlow(context, this, new UnregisterTokenCallback() {
            @Override
            public void onUnregister(@NonNull PushResult pushResult, @Nullable String token) {
                if (pushResult.isSuccess()) {
                    // Unregister 성공했으므로 Preference에 저장된 Token 정보를 삭제.
                    preferences.putToken(context, getPushType(), null);
                }
                callback.onUnregister(pushResult, token);
            }
        });
        unregisterTokenFlow.execute();
    }

    public void getUserTag(@NonNull UserTagCallback callback) {
        // Tag calls use the stored application context, not a caller context. GET and REMOVE_ALL
        // pass null tags, while SET, ADD and REMOVE pass the caller's set as given, which may be
        // null.
        final UserTagFlow getUserTagFlow = new UserTagFlow(this.appContext, this, "GET", null, callback);
        getUserTagFlow.execute();
    }

    public void setUserTag(@Nullable Set<String> customTags, @NonNull UserTagCallback callback) {
        final UserTagFlow setUserTagFlow = new UserTagFlow(this.appContext, this, "SET", customTags, callback);
        setUserTagFlow.execute();
    }

    public void addUserTag(@Nullable Set<String> customTags, @NonNull UserTagCallback callback) {
        final UserTagFlow addUserTagFlow = new UserTagFlow(this.appContext, this, "ADD", customTags, callback);
        addUserTagFlow.execute();
    }

    public void removeUserTag(@Nullable Set<String> customTags, @NonNull UserTagCallback callback) {
        final UserTagFlow removeUserTagFlow = new UserTagFlow(this.appContext, this, "REMOVE", customTags, callback);
        removeUserTagFlow.execute();
    }

    public void removeAllUserTag(@NonNull UserTagCallback callback) {
        final UserTagFlow removeUserTagFlow = new UserTagFlow(this.appContext, this, "REMOVE_ALL", null, callback);
        removeUserTagFlow.execute();
    }

}
