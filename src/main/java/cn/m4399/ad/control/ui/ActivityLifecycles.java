/*
 * register wraps a listener in application-wide lifecycle callbacks and stores them in a static
 * map keyed by the listener. unregister looks the wrapper up by the same listener, removes it and
 * detaches it from the activity's application. The map is the only link between the two calls, so
 * unregister needs the listener that was registered.
 */
package cn.m4399.ad.control.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells a listener when one activity resumes or pauses.
 */
public final class ActivityLifecycles {
    /**
     * One entry per listener, keyed by its equals and hashCode; unregister finds the wrapper only
     * through this map.
     */
    private static final Map<ActivityListener, Application.ActivityLifecycleCallbacks> sCallbacks = new HashMap<>();

    public interface ActivityListener {
        void onResumed();

        void onPaused();
    }

    public static void register(final Activity activity, final ActivityListener listener) {
        Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                // The callbacks hear every activity of the application; the identity check passes
                // on only the registered one.
                if (a == activity) listener.onResumed();
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) listener.onPaused();
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        };
        sCallbacks.put(listener, callbacks);
        activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    public static void unregister(Activity activity, ActivityListener listener) {
        Application.ActivityLifecycleCallbacks callbacks = sCallbacks.remove(listener);
        // An unknown listener, or a second unregister, finds no entry and does nothing.
        if (callbacks != null) activity.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
    }
}
