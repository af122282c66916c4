/*
 * Contract for a bundle store: fetch one stored bundle, save, delete, count.
 */
package com.cynovio.android.logger.storage;

import com.cynovio.android.logger.LogBundle;

public interface LogStorage {
    LogBundle peek() throws Exception;

    void save(LogBundle bundle) throws Exception;

    boolean delete(LogBundle bundle);

    int size();
}
