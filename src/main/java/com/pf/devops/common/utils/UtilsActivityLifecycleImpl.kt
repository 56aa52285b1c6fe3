/*
 * A singleton that init attaches to one Application. Android then calls its overrides, and each
 * override fans out through each() to every registered callback. onActivityStarted and
 * onActivityStopped also adjust startedCount. The status listener is called with true when the
 * count goes from 0 to 1, and with false when it goes from 1 to 0.
 */
package com.pf.devops.common.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import com.pf.devops.common.callback.DevActivityLifecycleCallbacks
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Counts the app's started activities to tell foreground from background, and passes each
 * lifecycle step to the registered callbacks before the foreground state changes.
 */
object UtilsActivityLifecycleImpl : Application.ActivityLifecycleCallbacks {
    /**
     * Copy-on-write, so a callback added during a dispatch does not disturb the loop, which
     * iterates over a snapshot.
     */
    private val callbacks = CopyOnWriteArrayList<DevActivityLifecycleCallbacks>()
    private var startedCount = 0
    private var statusListener: ((Boolean) -> Unit)? = null
    private var application: Application? = null

    @JvmStatic
    fun init(application: Application) {
        // Because the check is by identity, a repeat call with the same Application does nothing
        // and nothing is registered twice.
        if (this.application !== application) {
            this.application?.unregisterActivityLifecycleCallbacks(this)
            this.application = application
            // The activities started so far were another Application's.
            startedCount = 0
            application.registerActivityLifecycleCallbacks(this)
        }
    }

    @JvmStatic
    fun setAppStatusChangeListener(listener: (Boolean) -> Unit) {
        statusListener = listener
    }

    /**
     * When activity A opens activity B, B starts before A stops, so the count goes 1→2→1 and no
     * background change fires.
     */
    fun isAppForeground(): Boolean = startedCount > 0

    fun addActivityLifecycleCallbacks(callback: DevActivityLifecycleCallbacks) {
        callbacks.add(callback)
    }

    /**
     * For each callback, the step's own method runs first and then onLifecycleChanged with the
     * matching event. The pre and post steps pass null, so they skip onLifecycleChanged.
     */
    private fun each(event: Lifecycle.Event?, activity: Activity, step: (DevActivityLifecycleCallbacks) -> Unit) {
        for (callback in callbacks) {
            step(callback)
            if (event != null) {
                callback.onLifecycleChanged(activity, event)
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) =
        each(Lifecycle.Event.ON_CREATE, activity) { it.onActivityCreated(activity) }

    override fun onActivityPreStarted(activity: Activity) = each(null, activity) { it.onActivityPreStarted(activity) }

    override fun onActivityStarted(activity: Activity) {
        each(Lifecycle.Event.ON_START, activity) { it.onActivityStarted(activity) }
        // The callbacks run before the count changes, so during the first ON_START isAppForeground
        // still returns false.
        if (++startedCount == 1) {
            statusListener?.invoke(true)
        }
    }

    override fun onActivityResumed(activity: Activity) =
        each(Lifecycle.Event.ON_RESUME, activity) { it.onActivityResumed(activity) }

    override fun onActivityPostResumed(activity: Activity) = each(null, activity) { it.onActivityPostResumed(activity) }

    override fun onActivityPaused(activity: Activity) =
        each(Lifecycle.Event.ON_PAUSE, activity) { it.onActivityPaused(activity) }

    override fun onActivityStopped(activity: Activity) {
        each(Lifecycle.Event.ON_STOP, activity) { it.onActivityStopped(activity) }
        // Here too the callbacks run first, so during the last ON_STOP isAppForeground still
        // returns true.
        if (--startedCount == 0) {
            statusListener?.invoke(false)
        }
    }

    /**
     * Not forwarded to the callbacks.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) =
        each(Lifecycle.Event.ON_DESTROY, activity) { it.onActivityDestroyed(activity) }
}
