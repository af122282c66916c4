/*
 * Reads a whole file into memory when the object is built and keeps that text for its lifetime.
 * Subclasses only pick the path. getContent returns the stored text and never reads the file
 * again.
 */
package com.cynovio.android.process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

class ProcFile extends File {

    private final String mContent;

    ProcFile(String fileName) throws IOException {
        super(fileName);

        // The read happens eagerly, so a missing or unreadable file makes the constructor throw
        // IOException and no object is created.
        mContent = readFile(fileName);
    }

    public String getContent() {
        return mContent;
    }

    private String readFile(String file) throws IOException {
        BufferedReader reader = null;
        try {
            StringBuilder output = new StringBuilder();
            reader = new BufferedReader(new FileReader(file));

            String line = reader.readLine();
            // A newline is written only before the second and later lines, so "a\nb\n" becomes
            // "a\nb" and an empty file yields "".
            String prefix = "";
            while (line != null) {
                output.append(prefix);
                prefix = "\n";
                output.append(line);
                line = reader.readLine();
            }
            return output.toString();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
