/*
 * A File holding a stream of Java-serialized objects, with an in-memory cache of everything read
 * or written through this instance. getObjects reads the file once and then serves the cache.
 * saveObjects writes, either appending or overwriting, and keeps the cache in step, loading the
 * old contents first when it appends to a file it has not yet read.
 */
package com.cynovio.android.logger.storage;

import com.cynovio.android.io.AppendingObjectOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ObjectsFile<T> extends File {
    private static final long serialVersionUID = -7992264512187863921L;
    /**
     * Null until the first read or save; getObjects returns this list itself, so callers share it
     * and can change it.
     */
    private List<T> mCachedObjects;

    public ObjectsFile(String path) {
        super(path);
    }

    public ObjectsFile(File file) {
        super(file.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private List<T> readObjects() throws IOException, ClassNotFoundException {
        List<T> objects = new ArrayList<>();
        FileInputStream fin = null;
        BufferedInputStream bfin = null;
        ObjectInputStream in = null;
        try {
            fin = new FileInputStream(this);
            bfin = new BufferedInputStream(fin);
            in = new ObjectInputStream(bfin);
            try {
                while (true) {
                    // The unchecked cast is not verified here; a wrong element type surfaces only
                    // when a caller uses the element.
                    T object = (T) in.readObject();
                    objects.add(object);
                }
            } catch (EOFException e) {
                // 파일 끝까지 읽었다.
            }
        } finally {
            if (in != null) {
                try {
                    // Closing the ObjectInputStream also closes the streams it wraps; the later
                    // closes cover a constructor that failed partway.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bfin != null) {
                try {
                    bfin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return objects;
    }

    public List<T> getObjects() throws IOException, ClassNotFoundException {
        if (mCachedObjects != null) {
            return mCachedObjects;
        }
        mCachedObjects = readObjects();
        return mCachedObjects;
    }

    private void writeObjects(List<T> objects, boolean append) throws IOException {
        FileOutputStream out = null;
        BufferedOutputStream bout = null;
        ObjectOutputStream obOut = null;
        try {
            // The appending stream is used only when the file exists and append is requested;
            // otherwise the file is truncated and a fresh stream is started.
            if (this.exists() && append) {
                // 파일에 추가 기록한다.
                out = new FileOutputStream(this, true);
                bout = new BufferedOutputStream(out);
                obOut = new AppendingObjectOutputStream(bout);
            } else {
                // 새로 기록한다.
                out = new FileOutputStream(this, false);
                bout = new BufferedOutputStream(out);
                obOut = new ObjectOutputStream(bout);
            }
            for (T object : objects) {
                obOut.writeObject(object);
            }
        } finally {
            if (obOut != null) {
                try {
                    obOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bout != null) {
                try {
                    bout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void saveObjects(List<T> objects, boolean append) throws IOException, ClassNotFoundException {
        if(mCachedObjects == null) {
            // Reading the old contents before appending keeps the cache equal to the whole file,
            // e.g. 3 stored plus 2 new gives 5 cached.
            if(this.exists() && append) {
                mCachedObjects = readObjects();
            } else {
                mCachedObjects = new ArrayList<>();
            }
        } else {
            // An overwrite discards the cached objects so only the new ones remain.
            if(!append) {
                mCachedObjects.clear();
            }
        }
        writeObjects(objects, append);
        mCachedObjects.addAll(objects);
    }
}
