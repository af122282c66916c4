/*
 * Persists push-client state on top of SecurePreferences: one shared store holds app-wide values
 * (app key, user id, service zone, tenant, country, language, device id), and a separate store per
 * push token type holds that type's token and agreement. The single instance is created lazily by
 * getPreferences, and its constructor migrates an older preferences layout for the FCM type before
 * any caller can read. Agreement and tenant are kept as JSON strings and parsed back on read, and
 * a parse failure is logged and yields null instead of throwing.
 */
package com.cynovio.android.push.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.CynoVioPushAgreement;
import com.cynovio.android.push.CynoVioPushTenant;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.util.SecurePreferences;
import com.cynovio.android.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//Preferences 는 push-client-token 정보와 각종 account 정보를 저장/불러오는 역할을 합니다.
public final class PushPreferences {
    private static final String TAG = PushPreferences.class.getSimpleName();

    private static final String PREFERENCES_NAME = "com.toast.PushCore.Preferences";
    private static final String DOT = ".";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user-id";
    private static final String KEY_APP_KEY = "app-key";
    private static final String KEY_SERVICE_ZONE = "service-zone";
    private static final String KEY_AGREEMENT = "agreement";
    private static final String KEY_TENANT = "tenant";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_DID = "did";

    private static final String KEY_ALLOW_NOTIFICATIONS = "allow-notifications";
    private static final String KEY_ALLOW_ADVERTISEMENTS = "allow-advertisements";
    private static final String KEY_ALLOW_NIGHT_ADVERTISEMENTS = "allow-night-advertisements";
    private static final String KEY_TENANT_ID = "tenant-id";
    private static final String KEY_TENANT_USER_ID = "tenant-user-id";

    /**
     * Created once, so the Context given to the first getPreferences call is the one used to open
     * the shared store.
     */
    private static PushPreferences instance;

    private SecurePreferences securePreferences;
    /**
     * Cache of per-type stores keyed by push token type, filled on demand so each type's store is
     * opened once per instance.
     */
    private Map<String, SecurePreferences> preferencesMap;

    /**
     * Synchronized so two concurrent first callers cannot build two instances; later calls ignore
     * their Context.
     */
    public static synchronized PushPreferences getPreferences(Context context) {
        if (instance == null) {
            instance = new PushPreferences(context);
        }
        return instance;
    }

    private PushPreferences(Context context) {
        securePreferences = new SecurePreferences(context, getPreferencesName());
        // Must be set before the migration call below, which reaches the per-type stores through
        // this map.
        preferencesMap = new HashMap<>();

        // 하위 버전에 대해 마이그레이션 처리
        migrateLegacyPreferences(context, "FCM");
    }

    /**
     * Appends a dot and the type to the base name, so type "FCM" gives the base name followed by
     * ".FCM" and different types never share keys.
     */
    private String buildPreferencesName(String pushTokenType) {
        return PREFERENCES_NAME + DOT + pushTokenType;
    }

    /**
     * The Context is used only when a type's store is first created; after that the cached store
     * is returned whatever Context is passed.
     */
    private SecurePreferences getSecurePreferences(Context context, String pushTokenType) {
        if (!preferencesMap.containsKey(pushTokenType)) {
            preferencesMap.put(pushTokenType, new SecurePreferences(context, buildPreferencesName(pushTokenType)));
        }
        return preferencesMap.get(pushTokenType);
    }

    public String getToken(Context context, String pushTokenType) {
        return getSecurePreferences(context, pushTokenType).getString(KEY_TOKEN, null);
    }

    /**
     * A null token removes the key instead of storing null, so getToken then returns its null
     * default.
     */
    public void putToken(Context context, String pushTokenType, String token) {
        SecurePreferences preferences = getSecurePreferences(context, pushTokenType);

        if (token == null) {
            preferences.remove(KEY_TOKEN);
        } else {
            preferences.putString(KEY_TOKEN, token);
        }
    }

    public String getAppKey() {
        return securePreferences.getString(KEY_APP_KEY, null);
    }

    public void putAppKey(String appKey) {
        securePreferences.putString(KEY_APP_KEY, appKey);
    }

    public String getUserId() {
        return securePreferences.getString(KEY_USER_ID, null);
    }

    public void putUserId(String userId) {
        if (userId == null) {
            securePreferences.remove(KEY_USER_ID);
        } else {
            securePreferences.putString(KEY_USER_ID, userId);
        }
    }

    /**
     * Returns null both when nothing was stored and when an empty string was stored; otherwise
     * converts the stored enum name with ServiceZone.toServiceZone, passing REAL as the second
     * argument.
     */
    public ServiceZone getServiceZone() {
        String zone = securePreferences.getString(KEY_SERVICE_ZONE, null);

        if (TextUtils.isEmpty(zone)) {
            return null;
        }

        return ServiceZone.toServiceZone(zone, ServiceZone.REAL);
    }

    /**
     * Stores the constant's name, which getServiceZone converts back; zone must be non-null
     * because name() is called on it.
     */
    public void putServiceZone(ServiceZone zone) {
        securePreferences.putString(KEY_SERVICE_ZONE, zone.name());
    }

    /**
     * Reads from the token type's own store, so each push type keeps separate consent flags. All
     * three boolean keys must be present: a missing key or malformed JSON throws JSONException,
     * which is logged and ends in null, the same result as nothing stored.
     */
    public CynoVioPushAgreement getAgreement(Context context, String pushTokenType) {
        String agreement = getSecurePreferences(context, pushTokenType).getString(KEY_AGREEMENT, null);

        if (TextUtils.isEmpty(agreement)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(agreement);
            boolean allowNotifications = json.getBoolean(KEY_ALLOW_NOTIFICATIONS);
            boolean allowAdvertisements = json.getBoolean(KEY_ALLOW_ADVERTISEMENTS);
            boolean allowNightAdvertisements = json.getBoolean(KEY_ALLOW_NIGHT_ADVERTISEMENTS);
            return CynoVioPushAgreement.newBuilder(allowNotifications)
                    .setAllowAdvertisements(allowAdvertisements)
                    .setAllowNightAdvertisements(allowNightAdvertisements)
                    .build();
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to get agreements from preferences", e);
        }

        return null;
    }

    /**
     * Writes one JSON string such as
     * {"allow-notifications":true,"allow-advertisements":false,"allow-night-advertisements":false},
     * replacing the type's previous agreement; if building the JSON fails, nothing is written.
     */
    public void putAgreement(Context context, String pushTokenType, CynoVioPushAgreement agreement) {
        boolean allowNotifications = agreement.allowNotifications();
        boolean allowAdvertisements = agreement.allowAdvertisements();
        boolean allowNightAdvertisements = agreement.allowNightAdvertisements();
        JSONObject json;
        try {
            json = new JSONObject()
                    .put(KEY_ALLOW_NOTIFICATIONS, allowNotifications)
                    .put(KEY_ALLOW_ADVERTISEMENTS, allowAdvertisements)
                    .put(KEY_ALLOW_NIGHT_ADVERTISEMENTS, allowNightAdvertisements);
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to put agreements to preferences", e);
            return;
        }

        getSecurePreferences(context, pushTokenType).putString(KEY_AGREEMENT, json.toString());
    }

    /**
     * Kept in the shared store, not per type. The stored JSON needs both the id and user-id keys;
     * otherwise the exception is logged and null is returned.
     */
    public CynoVioPushTenant getTenant() {
        String tenant = securePreferences.getString(KEY_TENANT, null);

        if (TextUtils.isEmpty(tenant)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(tenant);
            String id = json.getString(KEY_TENANT_ID);
            String userId = json.getString(KEY_TENANT_USER_ID);
            return new CynoVioPushTenant.Builder(id).setUserId(userId).build();
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to get tenant from preferences", e);
        }

        return null;
    }

    /**
     * A null tenant clears the stored value; on a JSON error the previous value stays unchanged
     * because the write comes after the build.
     */
    public void putTenant(CynoVioPushTenant tenant) {
        if (tenant == null) {
            securePreferences.remove(KEY_TENANT);
            return;
        }

        try {
            JSONObject json = new JSONObject()
                    .put(KEY_TENANT_ID, tenant.getId())
                    .put(KEY_TENANT_USER_ID, tenant.getUserId());
            securePreferences.putString(KEY_TENANT, json.toString());
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to put tenant to preferences", e);
        }
    }

    public String getCountry() {
        return securePreferences.getString(KEY_COUNTRY, null);
    }

    public void putCountry(String country) {
        securePreferences.putString(KEY_COUNTRY, country);
    }

    public String getLanguage() {
        return securePreferences.getString(KEY_LANGUAGE, null);
    }

    public void putLanguage(String language) {
        securePreferences.putString(KEY_LANGUAGE, language);
    }

    public String getDeviceId() {
        return securePreferences.getString(KEY_DID, null);
    }

    public void putDeviceId(String deviceId) {
        securePreferences.putString(KEY_DID, deviceId);
    }

    /**
     * Runs from the constructor and copies a token, country, language and consent flags from the
     * older layout into the new stores, then clears the old per-user file. It returns early,
     * copying nothing, if the type already has a token, or if the old app key, old user id or old
     * token is missing or empty.
     */
    private void migrateLegacyPreferences(Context context, String pushTokenType) {
        String token = getToken(context, pushTokenType);

        if (!TextUtil.isEmpty(token)) {
            // 이미 마이그레이션이 완료된 상태
            return;
        }

        SharedPreferences appPreferences = context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE);
        String appKey = appPreferences.getString("appKey", null);
        String uid = appPreferences.getString("uid", null);

        if (TextUtil.isEmpty(appKey) || TextUtil.isEmpty(uid)) {
            // 마이그레이션 대상 정보가 없으므로 처리 불필요
            return;
        }

        // Joins the old prefix, app key and user id with dots, then appends "@" and the type, with
        // FCM mapped to GCM: app key "k" and uid "u" for FCM give the prefix followed by
        // ".k.u@GCM".
        String preferencesName = "toast.pushsdk" + DOT + appKey + DOT + uid + "@" + ("FCM".equals(pushTokenType) ? "GCM" : pushTokenType);
        SharedPreferences legacyPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        String fcmToken = legacyPreferences.getString("token", null);

        if (TextUtil.isEmpty(fcmToken)) {
            // 마이그레이션 대상 정보가 없으므로 처리 불필요
            return;
        }

        // Writing the token first means the early-return check above finds it on any later run.
        putToken(context, pushTokenType, fcmToken);

        // Country and language are copied only when present, so an existing value in the shared
        // store is not overwritten with null.
        String country = legacyPreferences.getString("country", null);
        if (country != null) {
            putCountry(country);
        }

        String language = legacyPreferences.getString("language", null);
        if (language != null) {
            putLanguage(language);
        }

        // Flags missing from the old file default to false, so an agreement is written whenever a
        // token was found.
        boolean allowNotifications = legacyPreferences.getBoolean("isNotificationAgreement", false);
        boolean allowAdvertisements = legacyPreferences.getBoolean("isAdAgreement", false);
        boolean allowNightAdvertisements = legacyPreferences.getBoolean("isNightAdAgreement", false);

        CynoVioPushAgreement agreement = CynoVioPushAgreement.newBuilder(allowNotifications)
                .setAllowAdvertisements(allowAdvertisements)
                .setAllowNightAdvertisements(allowNightAdvertisements)
                .build();
        putAgreement(context, pushTokenType, agreement);

        // Clears only the per-user file, leaving the app-level file with appKey and uid as it was;
        // apply() writes asynchronously.
        legacyPreferences.edit().clear().apply();
    }

    private String getPreferencesName() {
        return PREFERENCES_NAME;
    }
}
