/*
 * Wraps the text of a process's command-line file under /proc, read once when the object is built
 * by forPid.
 */
package com.cynovio.android.process;

import java.io.IOException;

class ProcCmdLine extends ProcFile {

    static public ProcCmdLine forPid(int pid) throws IOException {
        return new ProcCmdLine("/proc/" + pid + "/cmdline");
    }

    private ProcCmdLine(String filename) throws IOException {
        super(filename);
    }

    String getCommandLine() {
        String content = getContent();
        // Java's trim drops leading and trailing characters at or below a space, which includes
        // NUL bytes; inner characters are kept.
        return (content != null) ? content.trim() : null;
    }
}
