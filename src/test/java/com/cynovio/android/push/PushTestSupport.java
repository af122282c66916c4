/*
 * Gives the push tests a local push server and a fresh SDK state. reset uses reflection on private
 * static fields to return the SDK to a never-initialized state. It unregisters the user-id
 * receiver, nulls the push, preference and notification-helper singletons, and clears the instance
 * map and log storages. It also drops every listener type, clears the user id and deletes the
 * messaging token. Tests call reset, then startServer and initialize, and call reset again after
 * stopping the server.
 */
package com.cynovio.android.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.logger.storage.LogStorageManager;
import com.cynovio.android.push.api.PushApiClient;
import com.cynovio.android.push.internal.PushPreferences;
import com.cynovio.android.push.listener.PushListener;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.standin.PushServer;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorlato.gogocar.TestSettings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The push SDK's tests: a fresh SDK state before and after each test (its singletons outlive a Robolectric test,
 * and other tests must not find it initialized) and a stand-in server.
 */
public final class PushTestSupport {

    private PushTestSupport() {
    }

    public static PushServer startServer() throws Exception {
        PushServer server = new PushServer().start();
        // Stores the server's address under the API client's server-URL key, so the client's
        // requests go to this local server.
        TestSettings.set(PushApiClient.SERVER_URL_META_DATA_KEY, server.url());
        return server;
    }

    public static void reset() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Unregistering this receiver from LocalBroadcastManager keeps one left by an earlier test
        // from hearing later local broadcasts.
        BroadcastReceiver userIdReceiver = ReflectionHelpers.getStaticField(CynoVioPush.class, "userIdReceiver");
        LocalBroadcastManager.getInstance(context).unregisterReceiver(userIdReceiver);
        // Clearing both instance and registered lets the next initialize call start over.
        ReflectionHelpers.setStaticField(CynoVioPush.class, "instance", null);
        ReflectionHelpers.setStaticField(CynoVioPush.class, "registered", false);
        ReflectionHelpers.<Map<?, ?>>getStaticField(CynoVioPushInstance.class, "instances").clear();
        ReflectionHelpers.setStaticField(PushPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(Class.forName("com.cynovio.android.push.notification.NotificationHelper"), "instance", null);
        // Empties the log-storage map of the LogStorageManager singleton, so saved logs do not
        // carry over between tests.
        ReflectionHelpers.<Map<?, ?>>getField(LogStorageManager.getInstance(), "storages").clear();
        for (PushListener.Type type : PushListener.Type.values()) {
            PushListenerManager.getInstance().setListener(type, null);
        }
        CynoVioSdk.setUserId(context, null);
        FirebaseMessaging.getInstance().deleteToken();
    }

    public static void initialize(String appKey) {
        CynoVioPush.initialize(CynoVioPushConfiguration.newBuilder(RuntimeEnvironment.getApplication(), appKey)
                .setCountry("KR").setLanguage("ko").build());
    }

    /** Runs the main looper until the condition holds (background work posts its results there). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked only after an idle and a check of the condition, so a condition
        // that is already true still returns after the 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs everything posted to the main looper so far; background work delivers its
            // results there.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The 5 ms pause lets background threads progress before the next idle.
            Thread.sleep(5);
        }
    }
}
