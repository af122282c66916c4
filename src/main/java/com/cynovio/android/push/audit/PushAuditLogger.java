/*
 * Every trace method funnels into log. log merges caller data with the action, push type, user id,
 * token and an optional stack trace into one LogData, wraps it in a new LogBundle with a random
 * id, and hands it to LogStorageManager to save asynchronously. Nothing is returned, and a storage
 * error reaches only the push log.
 */
package com.cynovio.android.push.audit;

import android.content.Context;

import com.cynovio.android.logger.LogBundle;
import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.storage.LogStorageManager;
import com.cynovio.android.push.PushLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the push SDK's audit trail (token refreshes and failures) in the log storage under the
 * name tag {@link #NAME_TAG}, one bundle per entry.
 */
public final class PushAuditLogger {
    public static final String NAME_TAG = "push-audit";

    private static final String TAG = "PushAuditLogger";

    private PushAuditLogger() {
    }

    public static void traceError(Context context, String action, String message,
                                  Map<String, Object> additionalData, Throwable t) {
        // Passes null push type, user id and token, which LogData then leaves out of the stored
        // fields.
        log(context, LogLevel.ERROR, action, message, null, null, null, additionalData, t);
    }

    public static void traceError(Context context, String action, String message, String pushType,
                                  String userId, String token, Map<String, Object> additionalData, Throwable t) {
        log(context, LogLevel.ERROR, action, message, pushType, userId, token, additionalData, t);
    }

    public static void traceWithOldToken(Context context, String action, String message, String pushType,
                                         String userId, String token, String oldToken) {
        // A null oldToken is dropped by LogData, so the entry is stored without that field.
        log(context, LogLevel.INFO, action, message, pushType, userId, token,
                Collections.<String, Object>singletonMap("oldToken", oldToken), null);
    }

    public static void log(Context context, LogLevel level, String action, String message, String pushType,
                           String userId, String token, Map<String, Object> additionalData, Throwable t) {
        Map<String, Object> fields = new HashMap<>();
        if (additionalData != null) {
            fields.putAll(additionalData);
        }
        // The fixed keys are put after additionalData, so an extra entry named action, pushType,
        // userId or token is overwritten. A null here replaces that value too, and LogData then
        // drops the key.
        fields.put("action", action);
        fields.put("pushType", pushType);
        fields.put("userId", userId);
        fields.put("token", token);
        if (t != null) {
            StringWriter trace = new StringWriter();
            // The whole stack trace, causes included, is stored as text under error.
            t.printStackTrace(new PrintWriter(trace));
            fields.put("error", trace.toString());
        }
        // One entry per bundle, so each audit record is stored, read back and deleted on its own.
        LogBundle bundle = new LogBundle(UUID.randomUUID(),
                Collections.singletonList(new LogData(level, message, fields)));
        LogStorageManager.getInstance().saveAsync(context, NAME_TAG, bundle, new LogStorageManager.ExceptionCallback() {
            @Override
            public void onError(Exception e) {
                // Logs only when an exception is actually present.
                if (e != null) {
                    PushLog.e(TAG, "Failed to save an audit log.", e);
                }
            }
        });
    }
}
