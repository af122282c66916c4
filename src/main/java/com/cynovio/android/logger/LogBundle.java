package com.cynovio.android.logger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Log entries stored, read back and deleted together under one id.
 */
public class LogBundle extends ArrayList<LogData> {
    private static final long serialVersionUID = -2853214519478532375L;

    /**
     * The id is not one of the list's elements, and ArrayList's equals and hashCode ignore it.
     */
    private final UUID id;

    public LogBundle(UUID id, List<LogData> logs) {
        super(logs);
        this.id = id;
    }

    public UUID getId() {
        return id;
    }
}
