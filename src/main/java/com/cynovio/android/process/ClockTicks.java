package com.cynovio.android.process;

import android.system.Os;
import android.system.OsConstants;

/**
 * Clock ticks per second, the unit of the times in /proc (USER_HZ).
 */
class ClockTicks {
    /**
     * The kernel's fixed value, used where sysconf cannot be asked.
     */
    private static final long USER_HZ = 100;

    static long getTicksPerSecond() {
        // Os.sysconf is absent before API 21 and may throw when it fails. A non-positive answer
        // also falls back to USER_HZ.
        try {
            long ticks = Os.sysconf(OsConstants._SC_CLK_TCK);
            if (ticks > 0) {
                return ticks;
            }
        } catch (Throwable ignored) {
        }
        return USER_HZ;
    }
}
