/*
 * Builds a read-only list of LogFile entries from one directory listing, optionally filtered,
 * sorted by file name.
 */
package com.cynovio.android.logger.storage;

import java.io.File;
import java.io.FilenameFilter;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class LogFileList extends AbstractList<LogFile> {

    /**
     * Filled once by the constructor; AbstractList without set or add makes the list unmodifiable
     * from outside.
     */
    private final List<LogFile> files = new ArrayList<>();

    LogFileList(String path) {
        this(new File(path));
    }

    private LogFileList(File directory) {
        this(directory, null);
    }

    LogFileList(String path, FilenameFilter filter) {
        this(new File(path), filter);
    }

    LogFileList(File directory, FilenameFilter filter) {
        loadFiles(directory, filter);
        sortFiles();
    }

    @Override
    public int size() {
        return files.size();
    }

    @Override
    public LogFile get(int index) {
        return getFile(index);
    }

    public LogFile getFile(int index) {
        return files.get(index);
    }

    private void loadFiles(File directory, FilenameFilter filter) {
        // A missing, non-directory or unreadable path leaves the list empty instead of failing.
        if (directory.exists() && directory.isDirectory() && directory.canRead()) {
            File[] listFiles;
            if (filter != null) {
                listFiles = directory.listFiles(filter);
            } else {
                listFiles = directory.listFiles();
            }
            for (File file : listFiles) {
                files.add(new LogFile(file));
            }
        }
    }

    private void sortFiles() {
        if (this.isEmpty()) {
            return;
        }
        // Name order, not time order: UUID-named files sort by their text, so a name starting with
        // "0" comes before one starting with "f" regardless of when each was written.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lfile, File rfile) {
                return lfile.getName().compareTo(rfile.getName());
            }
        });
    }
}
