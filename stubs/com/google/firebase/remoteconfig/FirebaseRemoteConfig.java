/*
 * Stand-in for Firebase Remote Config (not served here). fetchAndActivate() fetches the parameter
 * values over HTTP from the URL in the manifest meta-data "remote_config_url" (read at fetch time;
 * the app-settings server answers it with {"entries": {key: value}}); getString() returns an
 * activated value, or "" when there is none. Only the members the project calls.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static final Executor FETCH_EXECUTOR = Executors.newSingleThreadExecutor();

    private final Map<String, String> values = new ConcurrentHashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike Firebase, which throttles fetches by a minimum fetch interval and whose activation
     * replaces the whole active config, this stub fetches on every call and only merges entries
     * in, so a key the server stops sending keeps its last value.
     */
    public Task<Boolean> fetchAndActivate() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        return Tasks.call(FETCH_EXECUTOR, () -> {
            String url = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("remote_config_url");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Remote Config fetch failed: HTTP " + connection.getResponseCode());
                }
                String body;
                try (InputStream in = connection.getInputStream()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                JSONObject entries = new JSONObject(body).getJSONObject("entries");
                boolean changed = false;
                for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    String value = entries.getString(key);
                    changed |= !value.equals(values.put(key, value));
                }
                return changed;
            } finally {
                connection.disconnect();
            }
        });
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
