/*
 * Runs the README push example under Robolectric and prints each answer instead of asserting on
 * it. The first test resets SDK state and starts a local push server. It then chains token
 * registration, tag setting, tag reading and token unregistration, each started inside the
 * previous callback, and pumps the main looper until the last callback sets a flag. The second
 * test saves two log bundles under one key, peeks at one and deletes it, then lists the processes
 * that report a command line.
 */
package com.cynovio.android.push;

import android.content.Context;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.logger.LogBundle;
import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.storage.LogStorageManager;
import com.cynovio.android.process.ProcessList;
import com.cynovio.standin.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * The README's push SDK example, printing each answer: mvn -B test -Dtest=PushSdkExample
 * (not one of the tests that mvn test runs by itself).
 */
@RunWith(RobolectricTestRunner.class)
public class PushSdkExample {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by the innermost unregister callback; await checks it between runs of the main
     * looper.
     */
    private boolean done;

    @Test
    public void tokenAndTags() throws Exception {
        // Clears singletons left by earlier tests so the registerToken call below meets an SDK
        // that was never initialized.
        PushTestSupport.reset();
        PushServer server = PushTestSupport.startServer();

        // Made before initialize, so the printed code and message show the SDK's answer to a call
        // on an uninitialized SDK.
        CynoVioPush.registerToken(context, (result, tokenInfo) ->
                System.out.println("registerToken before initialize: " + result.getCode() + " " + result.getMessage()));

        CynoVioPush.initialize(CynoVioPushConfiguration.newBuilder(context, "my-app-key").build());
        CynoVioSdk.setUserId(context, "user-1");
        // Nesting fixes the order: tags are set only after registration answers, and unregistering
        // runs last.
        CynoVioPush.registerToken(context, CynoVioPushAgreement.newBuilder(true).build(), (result, tokenInfo) -> {
            System.out.println("registerToken: " + result.getCode() + " " + tokenInfo);
            CynoVioPush.setUserTag(new HashSet<>(Arrays.asList("vip", "news")), (setResult, tags) -> {
                System.out.println("setUserTag: " + setResult.getCode() + " " + tags);
                CynoVioPush.getUserTag((getResult, userTags) -> {
                    System.out.println("getUserTag: " + getResult.getCode() + " " + userTags);
                    CynoVioPush.unregisterToken(context, (unregisterResult, token) -> {
                        System.out.println("unregisterToken: " + unregisterResult.getCode() + " " + token);
                        done = true;
                    });
                });
            });
        });

        // Without this wait the test would end before any callback ran; it fails after 10 seconds
        // if done never turns true.
        PushTestSupport.await(() -> done);
        server.stop();
        // Reset again so later tests do not find the SDK initialized or the user id set.
        PushTestSupport.reset();
    }

    @Test
    public void logStorageAndProcesses() throws Exception {
        LogStorageManager storage = LogStorageManager.getInstance();
        // Both bundles get random ids and go under the same key, "example".
        storage.save(context, "example", new LogBundle(UUID.randomUUID(), Collections.singletonList(
                new LogData(LogLevel.INFO, "first", Collections.singletonMap("screen", "main")))));
        storage.save(context, "example", new LogBundle(UUID.randomUUID(), Collections.singletonList(
                new LogData(LogLevel.ERROR, "second", Collections.singletonMap("screen", "pay")))));

        // The bundle peek returns is the one handed to delete, and the next line shows what peek
        // gives after the delete.
        LogBundle bundle = storage.peek(context, "example");
        System.out.println("peek: " + bundle.getId() + " " + bundle);
        System.out.println("delete: " + storage.delete(context, "example", bundle));
        System.out.println("peek after delete: " + storage.peek(context, "example"));

        List<ProcessList.ProcessInfo> processes = ProcessList.listProcesses(context);
        System.out.println(processes.size() + " processes; those with a command line:");
        for (ProcessList.ProcessInfo process : processes) {
            // Entries with an empty command line are skipped here but are still included in the
            // count printed above.
            if (process.getCommandLine().isEmpty()) {
                continue;
            }
            // NUL characters in the command line are printed as spaces so the line stays readable.
            System.out.println("process " + process.getPid() + " [" + process.getCommandLine().replace('\0', ' ')
                    + "] user " + process.getUserTime() + " ms, system " + process.getSystemTime()
                    + " ms, started " + process.getStartTime() + " ms after boot");
        }
    }
}
