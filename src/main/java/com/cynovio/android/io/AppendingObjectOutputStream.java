package com.cynovio.android.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * An ObjectOutputStream that writes no stream header, for appending objects to a file that already
 * holds an object stream: the stream is read back with one ObjectInputStream.
 */
public class AppendingObjectOutputStream extends ObjectOutputStream {

    /**
     * Use only on a file that already begins with a stream header, or ObjectInputStream cannot
     * read it.
     */
    public AppendingObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }

    @Override
    protected void writeStreamHeader() throws IOException {
        // A reset marker instead of the header, so that back references start anew.
        reset();
    }
}
