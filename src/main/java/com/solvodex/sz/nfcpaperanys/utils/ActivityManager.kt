/*
 * Registered as lifecycle callbacks, it adds each activity on create and drops it on destroy, so
 * the list follows the live activities. Only the single companion instance exists.
 */
package com.solvodex.sz.nfcpaperanys.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the open activities, so that all of them can be finished at once.
 */
class ActivityManager private constructor() : Application.ActivityLifecycleCallbacks {
    /**
     * Kept in creation order. The callbacks arrive on the main thread, so finishAllActivity should
     * be called there as well.
     */
    private val activities = ArrayList<Activity>()

    fun finishAllActivity() {
        // The loop runs over a copy, so removals made through onActivityDestroyed cannot disturb
        // it.
        for (activity in ArrayList(activities)) {
            if (!activity.isFinishing) activity.finish()
        }
        // Emptied at once instead of waiting for each destroy callback.
        activities.clear()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val instance = ActivityManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
