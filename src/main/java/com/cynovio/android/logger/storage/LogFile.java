/*
 * Narrows ObjectsFile to LogData, exposing its cached read and its write-with-append under
 * package-private names.
 */
package com.cynovio.android.logger.storage;

import com.cynovio.android.logger.LogData;

import java.io.File;
import java.io.IOException;
import java.util.List;

class LogFile extends ObjectsFile<LogData> {
    private static final long serialVersionUID = 1405924571445849579L;

    LogFile(String path) {
        super(path);
    }

    LogFile(File file) {
        super(file.getAbsolutePath());
    }

    /**
     * Returns the list cached by ObjectsFile, so repeated reads do not touch the disk.
     */
    List<LogData> readObjects() throws IOException, ClassNotFoundException {
        return getObjects();
    }

    void writeObjects(List<LogData> objects, boolean append) throws IOException, ClassNotFoundException {
        saveObjects(objects, append);
    }
}
