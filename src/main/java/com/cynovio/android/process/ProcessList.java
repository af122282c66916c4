/*
 * Lists running processes by scanning /proc for numeric directory names, then adds CPU and start
 * times to each entry. scanProcProcesses builds ProcessInfo entries that carry a pid and command
 * line. listProcesses then reads each pid's stat data and converts clock ticks to milliseconds.
 * The times are written straight into the ProcessInfo fields.
 */
package com.cynovio.android.process;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProcessList {
    static public List<ProcessInfo> listProcesses(Context context) {
        List<ProcessInfo> infoList = readProcesses(context);
        // An empty scan returns null rather than an empty list, so callers must check for null.
        if (infoList != null && !infoList.isEmpty()) {
            for (ProcessInfo info : infoList) {
                try {
                    ProcStat stat = ProcStat.forPid(info.getPid());
                    info.userTime = ticksToMillis(stat.getUserTime());
                    info.systemTime = ticksToMillis(stat.getSystemTime());
                    info.startTime = ticksToMillis(stat.getStartTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return infoList;
        }

        return null;
    }

    static private long ticksToMillis(long ticks) {
        // Multiplying before dividing keeps precision. For example, 250 ticks at 100 ticks per
        // second gives 250000 / 100 = 2500 ms.
        return ticks * 1000 / ClockTicks.getTicksPerSecond();
    }

    static private List<ProcessInfo> readProcesses(Context context) {
        return scanProcProcesses();
    }

    static private List<ProcessInfo> scanProcProcesses() {
        File file = new File("/proc");
        File[] processDir = file.listFiles();

        List<ProcessInfo> infoList = new ArrayList<>();
        for (File dir : processDir) {
            // Plain files under /proc are skipped before any parse is attempted.
            if (!dir.isDirectory()) {
                continue;
            }

            // Non-numeric directory names are not processes and are skipped.
            try {
                // Names such as "self" throw NumberFormatException here, and the catch below drops
                // them.
                int pid = Integer.parseInt(dir.getName());
                // If the command-line file can't be read, the IOException skips this pid, so only
                // readable processes are listed.
                ProcCmdLine procCmdLine = ProcCmdLine.forPid(pid);
                ProcessInfo processInfo = new ProcessInfo(pid);
                processInfo.commandLine = procCmdLine.getCommandLine();

                infoList.add(processInfo);
            } catch (Exception ignored) {
            }
        }

        return infoList;
    }

    /**
     * Holds the values for one process. The enclosing class sets the time fields directly after
     * construction, and each time is 0 until it is set.
     */
    public static class ProcessInfo {
        private final int pid;
        private String commandLine;
        private long userTime;
        private long systemTime;
        private long startTime;

        ProcessInfo(int pid) {
            this.pid = pid;
        }

        public int getPid() {
            return pid;
        }

        public String getCommandLine() {
            return commandLine;
        }

        public long getUserTime() {
            return userTime;
        }

        public long getSystemTime() {
            return systemTime;
        }

        public long getStartTime() {
            return startTime;
        }
    }
}
