/*
 * Robolectric tests of LogStorageManager and ObjectsFile, writing under the app's files directory.
 * Each test instance draws a random tag, so its files sit in their own directory and tests cannot
 * see each other's bundles. The tests check that small bundles merge into one file that is peeked
 * and deleted as one, and that async calls answer through callbacks in the order they were made.
 * They also check that large bundles get a file each with a cap of 100, that a corrupt file makes
 * peek throw, and how ObjectsFile appends versus rewrites.
 */
package com.cynovio.android.logger.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.cynovio.android.logger.LogBundle;
import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LogStorageManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LogStorageManager manager = LogStorageManager.getInstance();
    /**
     * JUnit creates a new instance for each test, so each test gets its own random tag.
     */
    private final String tag = "test-" + UUID.randomUUID();

    /**
     * Each bundle has a random id and one INFO entry whose "action" field is "TEST".
     */
    private static LogBundle bundle(String message) {
        return new LogBundle(UUID.randomUUID(), Collections.singletonList(
                new LogData(LogLevel.INFO, message, Collections.singletonMap("action", "TEST"))));
    }

    /**
     * The directory the manager writes this tag's files to; tests count and create files here
     * directly.
     */
    private File directory() {
        return new File(context.getFilesDir(), "cynovio/logger/" + tag);
    }

    @Test
    public void smallBundlesShareAFileThatIsPeekedAndDeletedAsOne() throws Exception {
        LogBundle first = bundle("one");
        // Two small saves in a row are expected to land in one file, whose bundle keeps the first
        // bundle's id.
        manager.save(context, tag, first);
        manager.save(context, tag, bundle("two"));

        // peek does not remove anything, so delete must be given the peeked bundle to clear the
        // file.
        LogBundle peeked = manager.peek(context, tag);
        assertEquals(first.getId(), peeked.getId());
        assertEquals("one", peeked.get(0).getMessage());
        assertEquals("two", peeked.get(1).getMessage());
        assertEquals("TEST", peeked.get(1).get("action"));

        assertTrue(manager.delete(context, tag, peeked));
        // After delete the directory still exists but holds no files, and a further peek answers
        // null.
        assertEquals(0, directory().list().length);
        assertNull(manager.peek(context, tag));
    }

    @Test
    public void asyncCallsAnswerThroughTheirCallbacks() throws Exception {
        // One queue collects all three callbacks' results, so the polls check their order as well
        // as their values.
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        LogBundle saved = bundle("async");
        // The save callback gets null on success, which is queued as "saved"; an exception is
        // queued as is.
        manager.saveAsync(context, tag, saved, e -> results.add(e == null ? "saved" : e));
        manager.peekAsync(context, tag, (bundle, e) -> results.add(bundle != null ? bundle : e));
        // deleteAsync reports a Boolean, expected to be true.
        manager.deleteAsync(context, tag, saved, results::add);

        // poll returns null after five seconds, which fails the assertion if a callback never
        // arrives.
        assertEquals("saved", results.poll(5, TimeUnit.SECONDS));
        assertEquals(saved.getId(), ((LogBundle) results.poll(5, TimeUnit.SECONDS)).getId());
        assertEquals(true, results.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void largeBundlesGetFilesOfTheirOwnAndAtMost100AreKept() throws Exception {
        // 20 × 1024 = 20480 characters per message, large enough that each save is expected to get
        // its own file.
        char[] large = new char[20 * 1024];
        Arrays.fill(large, 'x');
        // 101 saves against a limit of 100 files show that a file is dropped instead of the count
        // growing.
        for (int i = 0; i < 101; i++) {
            manager.save(context, tag, bundle(new String(large)));
        }
        assertEquals(100, directory().list().length);
    }

    @Test
    public void anUnreadableFileFailsThePeek() throws Exception {
        directory().mkdirs();
        // A file with the ".tlog" suffix but plain-text content is one that peek picks up and
        // cannot read.
        try (FileOutputStream out = new FileOutputStream(new File(directory(), UUID.randomUUID() + ".tlog"))) {
            out.write("not objects".getBytes("UTF-8"));
        }
        try {
            // peek must throw LogStorageException instead of returning null or skipping the file.
            manager.peek(context, tag);
            fail();
        } catch (LogStorageException expected) {
        }
    }

    @Test
    public void objectsFileAppendsToTheStreamAndRewritesIt() throws Exception {
        // A new ObjectsFile is built for each step, so every result comes from the file on disk,
        // not from object state.
        String path = new File(context.getFilesDir(), "objects").getPath();
        new ObjectsFile<String>(path).saveObjects(Arrays.asList("a", "b"), false);
        // With append set to true, "c" follows "a" and "b" in the same stream.
        new ObjectsFile<String>(path).saveObjects(Collections.singletonList("c"), true);
        assertEquals(Arrays.asList("a", "b", "c"), new ObjectsFile<String>(path).getObjects());

        // With append set to false, the file is rewritten and only "d" remains.
        new ObjectsFile<String>(path).saveObjects(Collections.singletonList("d"), false);
        assertEquals(Collections.singletonList("d"), new ObjectsFile<String>(path).getObjects());
    }
}
