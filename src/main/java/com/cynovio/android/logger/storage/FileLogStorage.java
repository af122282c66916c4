/*
 * Stores log bundles as serialized files in one directory, tracked by a queue ordered oldest first
 * by modification time. save appends small bundles to the newest file or writes a file named by
 * the bundle id, evicting the oldest file past the count limit. peek takes the oldest queued file
 * and rebuilds its bundle, skipping files already deleted.
 */
package com.cynovio.android.logger.storage;

import com.cynovio.android.logger.LogBundle;
import com.cynovio.android.logger.LogData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.UUID;

class FileLogStorage implements LogStorage {
    private static final int MAX_FILE_COUNT = 100;
    private static final long MAX_FILE_SIZE = 20 * 1024L; // 20 KB
    private static final String EXTENSION = ".tlog";

    private final LogFileQueue files;
    private final File directory;

    FileLogStorage(String path) {
        directory = new File(path);
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                System.out.println("Failed to create log storage directory.");
            }
        }
        // Name matching ignores letter case; the queue below re-sorts the name-sorted list by
        // modification time.
        LogFileList logFileList = new LogFileList(directory, new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(EXTENSION);
            }
        });
        files = new LogFileQueue(logFileList);
    }

    @Override
    public synchronized LogBundle peek() throws Exception {
        // Polling removes the file from the queue but not from disk, so a later peek moves on to
        // the next file.
        LogFile file = files.pollFirstFile();
        if(file == null || !file.exists()) {
            return files.isEmpty() ? null : peek();
        }

        String fileName = file.getName();
        // Strips the last extension, e.g. "<uuid>.tlog" becomes "<uuid>"; a name that is not a
        // UUID makes fromString throw and the file is skipped.
        String uuid = fileName.replaceFirst("[.][^.]+$", "");
        try {
            return new LogBundle(UUID.fromString(uuid), file.readObjects());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return files.isEmpty() ? null : peek();
    }

    @Override
    public synchronized void save(LogBundle bundle) throws Exception {
        String filePath = getFilePath(bundle.getId());
        LogFile file = new LogFile(filePath);
        // Define a file to store the logs.
        if (file.exists()) {
            // Save the log to an existing file.
        } else {
            LogFile lastFile = files.peekLastFile();
            // Each size is checked alone, so a 20000-byte file plus a 15000-byte bundle still
            // passes. Appended logs come back from peek under the existing file's UUID, not this
            // bundle's id.
            if (lastFile != null && lastFile.exists() && lastFile.length() < MAX_FILE_SIZE && estimateSize(bundle) < MAX_FILE_SIZE) {
                // Attach logs to an existing file.
                lastFile.writeObjects(bundle, true);
                // The appended file is already queued, so neither re-adding nor the count check is
                // needed.
                return;
            } else {
                // Create a new file and store the log.
                file.writeObjects(bundle, false);
            }
        }
        files.addLastFile(file);

        // Deletes the first file when the number of files exceeds the limit.
        if (files.size() > MAX_FILE_COUNT) {
            LogFile oldestFile = files.removeFirstFile();
            if (oldestFile.exists()) {
                if (!oldestFile.delete()) {
                    System.out.println("Failed to delete file.");
                }
            }
        }
    }

    @Override
    public synchronized boolean delete(LogBundle bundle) {
        LogFile file = new LogFile(getFilePath(bundle.getId()));
        // Only the disk file goes; its queue entry stays until peek finds it missing.
        return file.delete();
    }

    @Override
    public int size() {
        // Counts every entry in the directory, not just queued or extension-matched files.
        File[] files = directory.listFiles();
        if (files == null) {
            return 0;
        }
        return files.length;
    }

    private String getFilePath(UUID bundleId) {
        return directory.getAbsolutePath() + File.separator + bundleId + EXTENSION;
    }

    static long estimateSize(LogBundle bundle) {
        // If serialization fails the estimate stays at MAX_FILE_SIZE, which fails the strict
        // less-than test in save and forces a new file.
        long estimatedSize = MAX_FILE_SIZE; // 파일 사이즈가 최대 크기를 넘어서지 못하도록 최대크기로 초기화

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(bout);
            for (LogData log : bundle) {
                // Log Bundle 크기 확인
                out.writeObject(log);
            }
            byte[] bytes = bout.toByteArray();
            estimatedSize = bytes.length;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return estimatedSize;
    }
}
