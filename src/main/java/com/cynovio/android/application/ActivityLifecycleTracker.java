/*
 * An anonymous Application callback, registered by initialize, counts started activities and
 * forwards the created, started, resumed, paused, stopped and destroyed events to every callback
 * in a shared static set. Callbacks may be added before or after initialize. isForeground reads
 * the count under the same class lock that guards its updates.
 */
package com.cynovio.android.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Follows the application's activities: whether one is started (the app is in the foreground),
 * and hands each lifecycle event on to the registered callbacks.
 */
public final class ActivityLifecycleTracker {

    /**
     * Copy-on-write, so each dispatch iterates a snapshot and a callback may register while an
     * event is being forwarded; an equal callback is kept only once.
     */
    private static final Set<ActivityLifecycleCallbacks> callbacks = new CopyOnWriteArraySet<>();
    private static Application application;
    private static int startedCount;

    private ActivityLifecycleTracker() {
    }

    /**
     * Starts tracking the application of the given context; later calls for the same application do
     * nothing.
     */
    public static synchronized void initialize(Context context) {
        // Any context of the app works. A context whose application context is not an Application
        // is ignored, and a repeat call for the same Application returns at once so that events
        // are not forwarded twice.
        Context appContext = context.getApplicationContext();
        if (!(appContext instanceof Application) || appContext == application) {
            return;
        }
        application = (Application) appContext;
        // Counting restarts at zero for a new application and sees only starts that happen after
        // this call.
        startedCount = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityCreated(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                synchronized (ActivityLifecycleTracker.class) {
                    startedCount++;
                }
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                synchronized (ActivityLifecycleTracker.class) {
                    // Clamped so that a stop whose start came before initialize cannot make the
                    // count negative: one such stop at count 0 gives max(0, -1) = 0.
                    startedCount = Math.max(0, startedCount - 1);
                }
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityStopped(activity);
                }
            }

            // Not forwarded, because the SDK callback interface has no method for it.
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                for (ActivityLifecycleCallbacks callback : callbacks) {
                    callback.onActivityDestroyed(activity);
                }
            }
        });
    }

    /**
     * Works before initialize, but a callback receives only the events that come after it is
     * added.
     */
    public static void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        callbacks.add(callback);
    }

    /**
     * True while at least one activity is started.
     */
    public static synchronized boolean isForeground() {
        return startedCount > 0;
    }

    public interface ActivityLifecycleCallbacks {
        void onActivityCreated(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);
    }
}
