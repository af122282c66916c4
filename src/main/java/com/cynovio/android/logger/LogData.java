/*
 * Each non-null field value is turned into text with String.valueOf and copied into the entry's
 * own HashMap, so later changes to the caller's map do not reach the entry. Message and single
 * fields can be read, and toString shows everything.
 */
package com.cynovio.android.logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One log entry: its level, message, time and named fields (text values only, so that the entry
 * stays serializable).
 */
public class LogData implements Serializable {
    private static final long serialVersionUID = 4616263817203567711L;

    private final LogLevel level;
    private final String message;
    private final long time;
    private final HashMap<String, String> fields = new HashMap<>();

    public LogData(LogLevel level, String message, Map<String, ?> fields) {
        this.level = level;
        this.message = message;
        // Stamped at construction in milliseconds since the epoch, not when the entry is saved.
        this.time = System.currentTimeMillis();
        for (Map.Entry<String, ?> field : fields.entrySet()) {
            // Null values are skipped, so get returns null both for them and for unknown names.
            // For example, {count=3, id=null} keeps only count="3".
            if (field.getValue() != null) {
                this.fields.put(field.getKey(), String.valueOf(field.getValue()));
            }
        }
    }

    public String getMessage() {
        return message;
    }

    public String get(String field) {
        return fields.get(field);
    }

    @Override
    public String toString() {
        return "LogData{level=" + level + ", message='" + message + "', time=" + time + ", fields=" + fields + '}';
    }
}
