/*
 * Robolectric test that ProcessList.listProcesses finds the JVM running the test by its pid. That
 * entry must report a command line containing "java" and a positive sum of user and system time.
 * Its start time must fall between zero and the uptime read from /proc/uptime, so the test needs
 * that file to exist.
 */
package com.cynovio.android.process;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProcessListTest {

    @Test
    public void listsThisProcessWithItsCommandLineAndTimes() throws Exception {
        List<ProcessList.ProcessInfo> processes = ProcessList.listProcesses(RuntimeEnvironment.getApplication());

        assertNotNull(processes);
        ProcessList.ProcessInfo self = null;
        for (ProcessList.ProcessInfo info : processes) {
            // ProcessHandle supplies the test JVM's own pid to match against the list; the loop
            // keeps the last match.
            if (info.getPid() == ProcessHandle.current().pid()) {
                self = info;
            }
        }
        assertNotNull(self);
        assertTrue(self.getCommandLine(), self.getCommandLine().contains("java"));
        // Only the sum must be positive, since one of the two times may still be zero.
        assertTrue(self.getUserTime() + self.getSystemTime() > 0);
        // The first field of /proc/uptime is seconds since boot as a decimal; "1234.56" becomes
        // 1234560 ms, the bound the start time must not exceed.
        long uptimeMs = (long) (Double.parseDouble(new String(Files.readAllBytes(Paths.get("/proc/uptime"))).split(" ")[0]) * 1000);
        assertTrue(self.getStartTime() > 0 && self.getStartTime() <= uptimeMs);
    }
}
