/*
 * Static entry point to push messaging, holding one current CynoVioPushInstance that every
 * operation forwards to. initialize validates the configuration, stores it in preferences and
 * creates the instance. The first call also registers a user-id change receiver and a notification
 * launch tracker. Before each forwarded call, syncUserId copies the core SDK's user id into the
 * instance and clears the registered flag if it changed. Calls made before initialize report a
 * not-initialized result through the callback on the UI thread. The receiver re-registers the
 * token when the user id changes after a successful registration.
 */
package com.cynovio.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.application.ActivityLifecycleTracker;
import com.cynovio.android.push.audit.PushAuditLogger;
import com.cynovio.android.push.fcm.NotificationLaunchTracker;
import com.cynovio.android.push.flow.RegisterTokenFlow;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.android.push.listener.OnReceiveMessageListener;
import com.cynovio.android.push.listener.PushListener;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.tag.UserTagCallback;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;

import java.util.Set;

public final class CynoVioPush {

    /**
     * Uses "FCM" as the push type.
     */
    @Deprecated
    public static synchronized void initialize(CynoVioPushConfiguration configuration) {
        initialize("FCM", configuration);
    }

    public static synchronized void initialize(String pushType, CynoVioPushConfiguration configuration) {
        // All four values are required. On failure the method only logs, so any previous instance
        // and stored preferences stay unchanged.
        if (TextUtil.isEmpty(configuration.getAppKey()) ||
                configuration.getServiceZone() == null ||
                TextUtil.isEmpty(configuration.getCountry()) ||
                TextUtil.isEmpty(configuration.getLanguage())) {
            PushLog.e(TAG, "Invalid configuration.");
            return;
        }

        Context context = configuration.getContext();
        // The application context is used when available, so the receiver registration and
        // preferences are not tied to the passed component.
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }

        // Preferences are overwritten on every successful call, including a re-initialize.
        PushPreferences prefs = PushPreferences.getPreferences(context);
        prefs.putAppKey(configuration.getAppKey());
        prefs.putServiceZone(configuration.getServiceZone());
        prefs.putCountry(configuration.getCountry());
        prefs.putLanguage(configuration.getLanguage());

        // The receiver and lifecycle callbacks are registered only on the first initialize. Later
        // calls just mark the previous instance as no longer the default before replacing it.
        if (instance == null) {
            IntentFilter filter = new IntentFilter("com.cynovio.core.USER_ID_CHANGED");
            LocalBroadcastManager.getInstance(context).registerReceiver(userIdReceiver, filter);
            ActivityLifecycleTracker.initialize(context);
            ActivityLifecycleTracker.registerActivityLifecycleCallbacks(launchTracker);
        } else {
            instance.setDefaultInstance(false);
        }

        instance = CynoVioPushInstance.newInstance(pushType, configuration);
        instance.setDefaultInstance(true);
        // A new instance starts with the core SDK's current user id, so a user change before this
        // call is still picked up.
        instance.setUserId(CynoVioSdk.getUserId());
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static void registerToken(Context context, RegisterTokenCallback callback) {
        registerToken(context, null, callback);
    }

    public static synchronized void registerToken(Context context, CynoVioPushAgreement agreement,
                                                  RegisterTokenCallback callback) {
        // The callback is invoked asynchronously on the UI thread even on this early path, so
        // callers see the same threading as a real result.
        if (instance == null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PushResult result = PushResult.newNotInitialize();
                    callback.onRegister(result, null);
                }
            });

            return;
        }

        // Done before forwarding so the instance registers under the SDK's current user. A changed
        // id also clears registered until the new registration succeeds.
        syncUserId(CynoVioSdk.getUserId());

        instance.registerToken(context, agreement, new RegisterTokenCallback() {
            @Override
            public void onRegister(PushResult result, TokenInfo tokenInfo) {
                if (result.isSuccess() && tokenInfo != null) {
                    registered = true;

                    // The token's user id is stored unless a tenant is set and the token contains
                    // the tenant's id. For example, with tenant id "t1" and token "abc-t1",
                    // nothing is stored.
                    if (instance.getTenant() == null || !tokenInfo.getToken().contains(instance.getTenant().getId())) {
                        PushPreferences.getPreferences(context).putUserId(tokenInfo.getUserId());
                    }
                }
                // The caller's callback runs for every result, success or failure, after the flag
                // and preference updates.
                callback.onRegister(result, tokenInfo);
            }
        });
    }

    public static synchronized void queryTokenInfo(Context context, QueryTokenInfoCallback callback) {
        if (instance == null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PushResult result = PushResult.newNotInitialize();
                    callback.onQuery(result, null);
                }
            });

            return;
        }

        syncUserId(CynoVioSdk.getUserId());

        instance.queryTokenInfo(context, callback);
    }

    public static synchronized void unregisterToken(Context context,
                                                    UnregisterTokenCallback callback) {
        if (instance == null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PushResult result = PushResult.newNotInitialize();
                    callback.onUnregister(result, null);
                }
            });

            return;
        }

        syncUserId(CynoVioSdk.getUserId());

        instance.unregisterToken(context, new UnregisterTokenCallback() {
            @Override
            public void onUnregister(PushResult result, String taggedToken) {
                // The stored user id is cleared only on success with a non-null token, a tenant
                // set, and a token that does not contain the tenant id. With no tenant set, it is
                // kept.
                if (result.isSuccess() && taggedToken != null &&
                        instance.getTenant() != null &&
                        !taggedToken.contains(instance.getTenant().getId())) {
                    PushPreferences.getPreferences(context).putUserId(null);
                }
                // The flag is cleared whatever the result, so a later user-id change never
                // triggers re-registration until registerToken succeeds again.
                registered = false;

                callback.onUnregister(result, taggedToken);
            }
        });
    }

    public static synchronized void setTenant(CynoVioPushTenant tenant) {
        // There is no callback here, so the not-initialized case is only logged.
        if (instance == null) {
            PushLog.e(TAG, PushResult.newNotInitialize().getMessage());
            return;
        }

        instance.setTenant(tenant);
    }

    public static void getUserTag(final UserTagCallback callback) {
        // The tag operations share the same guard: report a not-initialized result on the UI
        // thread, otherwise sync the user id and then forward.
        if (instance == null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(PushResult.newNotInitialize(), null);
                }
            });

            return;
        }

        syncUserId(CynoVioSdk.getUserId());

        instance.getUserTag(callback);
    }

    public static void setUserTag(Set<String> userTagSet, final UserTagCallback callback) {
        if (instance == null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(PushResult.newNotInitialize(), null);
                }
            });

            return;
        }

        syncUserId(CynoVioSdk.getUserId());

        instance.setUserTag(userTagSet, callback);
    }

    public static void addUserTag(Set<String> userTagSet, final UserTagCallback callback) {
        if (instance == null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(PushResult.newNotInitialize(), null);
                }
            });

            return;
        }

        syncUserId(CynoVioSdk.getUserId());

        instance.addUserTag(userTagSet, callback);
    }

    public static void removeUserTag(Set<String> userTagSet, final UserTagCallback callback) {
        if (instance == null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(PushResult.newNotInitialize(), null);
                }
            });

            return;
        }

        syncUserId(CynoVioSdk.getUserId());

        instance.removeUserTag(userTagSet, callback);
    }

    public static void removeAllTags(final UserTagCallback callback) {
        if (instance == null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(PushResult.newNotInitialize(), null);
                }
            });

            return;
        }

        syncUserId(CynoVioSdk.getUserId());

        instance.removeAllUserTag(callback);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        // The listener is stored in the listener manager, independent of initialization, so it can
        // be set before initialize.
        PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_MESSAGE, listener);
    }

    /**
     * Callers must have checked that instance is non-null. TextUtils.equals treats two nulls as
     * equal, so a null-to-null call changes nothing.
     */
    private static void syncUserId(String userId) {
        if (!TextUtils.equals(userId, instance.getUserId())) {
            instance.setUserId(userId);
            registered = false;
        }
    }

    private static CynoVioPushInstance instance;
    /**
     * True only after a successful registerToken for the current user id. syncUserId and
     * unregisterToken clear it.
     */
    private static boolean registered;
    /**
     * Added to the activity lifecycle callbacks once, on the first initialize.
     */
    private static final NotificationLaunchTracker launchTracker = new NotificationLaunchTracker();

    private static final String TAG = "CynoVioPush";
    private static final BroadcastReceiver userIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The id is read before taking the class lock. Everything after it runs under the same
            // lock as the public synchronized methods.
            final String userId = CynoVioSdk.getUserId();

            synchronized (CynoVioPush.class) {
                if (instance == null) {
                    return;
                }

                instance.setUserId(userId);
                PushLog.i(TAG, "User id has been changed : " + userId);

                // Re-registration is skipped when no token is registered yet or the user logged
                // out (empty id). The instance still takes the new id first.
                if (!registered || TextUtils.isEmpty(userId)) {
                    return;
                }

                // Instances with a tenant are never re-registered here.
                if (instance.getTenant() != null) {
                    return;
                }

                // Registers the token again so that it carries the new user id.
                new RegisterTokenFlow(context, instance, null, new RegisterTokenCallback() {
                    @Override
                    public void onRegister(PushResult result, TokenInfo tokenInfo) {
                        // Only a successful re-registration saves the new id. A failure is sent to
                        // the audit log, and registered keeps its value.
                        if (result.isSuccess()) {
                            PushPreferences.getPreferences(context).putUserId(userId);
                        } else {
                            PushAuditLogger.traceError(context, "REGISTER",
                                    "Failed  to update token by changed user id event",
                                    null, result.getCause());
                        }
                    }
                }).execute();
            }
        }
    };
}
