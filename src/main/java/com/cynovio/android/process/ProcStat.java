package com.cynovio.android.process;

import java.io.IOException;

/**
 * A process's /proc/&lt;pid&gt;/stat: its times, in clock ticks.
 */
class ProcStat extends ProcFile {

    private final String[] fields;

    static ProcStat forPid(int pid) throws IOException {
        return new ProcStat("/proc/" + pid + "/stat");
    }

    private ProcStat(String filename) throws IOException {
        super(filename);
        // The command name (field 2) is in parentheses and may hold spaces, so the fields are
        // split after its closing parenthesis: fields[0] is then field 3, the state.
        String content = getContent();
        // The +2 skips the closing parenthesis and the space after it.
        fields = content.substring(content.lastIndexOf(')') + 2).split(" ");
    }

    long getUserTime() {
        // A field of number n sits at index n - 3, so field 14 is at index 11.
        return Long.parseLong(fields[14 - 3]);
    }

    long getSystemTime() {
        return Long.parseLong(fields[15 - 3]);
    }

    /**
     * Time the process started after system boot.
     */
    long getStartTime() {
        // Field 22 is at index 19. The value is in ticks; divide by ClockTicks.getTicksPerSecond
        // for seconds.
        return Long.parseLong(fields[22 - 3]);
    }
}
