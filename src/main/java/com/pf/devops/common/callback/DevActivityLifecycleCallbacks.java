/*
 * Base class with an empty method for each activity lifecycle step, plus onLifecycleChanged, which
 * gets the step as a Lifecycle event; a subclass overrides only the steps it needs and the rest do
 * nothing.
 */
package com.pf.devops.common.callback;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;

/**
 * Activity lifecycle steps that UtilsActivityLifecycleImpl passes on; override the ones needed.
 */
public class DevActivityLifecycleCallbacks {
    public void onActivityCreated(Activity activity) {
    }

    public void onActivityPreStarted(Activity activity) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPostResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onLifecycleChanged(Activity activity, Lifecycle.Event event) {
    }
}
