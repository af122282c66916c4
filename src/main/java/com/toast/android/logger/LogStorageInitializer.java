package com.toast.android.logger;

import android.content.Context;

import java.io.File;

/**
 * Prepares a log storage: logs kept under the earlier location "files/toast/logger/&lt;tag&gt;" move
 * to "files/cynovio/logger/&lt;tag&gt;", where LogStorageManager keeps them.
 */
public final class LogStorageInitializer {

    private LogStorageInitializer() {
    }

    public static void initStorage(Context context, String nameTag) {
        File legacy = new File(context.getFilesDir(), "toast/logger/" + nameTag);
        File current = new File(context.getFilesDir(), "cynovio/logger/" + nameTag);
        // Moves only when the old directory exists and nothing is at the new path, so existing
        // logs there are never overwritten.
        if (legacy.isDirectory() && !current.exists()) {
            current.getParentFile().mkdirs();
            // On failure the logs stay at the old location.
            if (!legacy.renameTo(current)) {
                System.out.println("Failed to move log storage.");
            }
        }
    }
}
