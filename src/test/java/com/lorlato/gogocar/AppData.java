/*
 * Saves the app's SharedPreferences to a file after a run and writes them back before the next
 * run. save() reads every preferences file under the data directory into a map from file name to
 * key and value, then serializes it with ObjectOutputStream. restore() reads that map back and
 * puts each value in with the matching typed setter. A null path turns both off, and restore()
 * treats a missing file as a first run.
 */
package com.lorlato.gogocar;

import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** For the start command: keeps the app's preferences in a file between runs, as a device keeps them between starts. */
final class AppData {

    private AppData() {
    }

    @SuppressWarnings("unchecked")
    static void restore(String file) throws Exception {
        if (file == null || !new File(file).exists()) return;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The file holds a map from preferences name to that file's keys and values, as save()
            // writes it.
            for (Map.Entry<String, HashMap<String, Object>> prefs : ((HashMap<String, HashMap<String, Object>>) in.readObject()).entrySet()) {
                SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences(prefs.getKey(), 0).edit();
                for (Map.Entry<String, Object> e : prefs.getValue().entrySet()) {
                    Object v = e.getValue();
                    // Each type has its own setter; a value of any other type is skipped.
                    if (v instanceof String) editor.putString(e.getKey(), (String) v);
                    else if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
                    else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
                    else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
                    else if (v instanceof Float) editor.putFloat(e.getKey(), (Float) v);
                    else if (v instanceof Set) editor.putStringSet(e.getKey(), (Set<String>) v);
                }
                // commit() writes at once, so the values are stored before the app reads them.
                editor.commit();
            }
        }
    }

    static void save(String file) throws Exception {
        if (file == null) return;
        HashMap<String, HashMap<String, Object>> all = new HashMap<>();
        // list() gives null when there is no shared_prefs directory; then an empty map is saved.
        String[] names = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs").list();
        for (String name : names == null ? new String[0] : names) {
            // Removes ".xml" to get the name that getSharedPreferences expects.
            String prefs = name.replaceFirst("\\.xml$", "");
            HashMap<String, Object> values = new HashMap<>();
            for (Map.Entry<String, ?> e : RuntimeEnvironment.getApplication().getSharedPreferences(prefs, 0).getAll().entrySet()) {
                // Sets are copied into a HashSet, which ObjectOutputStream can serialize, whatever
                // Set type getAll() returns.
                values.put(e.getKey(), e.getValue() instanceof Set ? new HashSet<>((Set<?>) e.getValue()) : e.getValue());
            }
            all.put(prefs, values);
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(all);
        }
    }
}
