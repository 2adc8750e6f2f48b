/*
 * A process-wide singleton holding a list of weak activity references.
 */
package registry

import android.app.Activity
import java.lang.ref.WeakReference

/** The live activities of the process, held weakly, each once. */
class ActivityRegistry private constructor() {
    private val activities = ArrayList<WeakReference<Activity>>()

    fun register(activity: Activity) {
        // Pruning cleared references and this same activity before adding keeps each activity in
        // the list once, and moves a re-registered one to the end.
        activities.removeAll { it.get() == null || it.get() === activity }
        activities.add(WeakReference(activity))
    }

    companion object {
        private val instance = ActivityRegistry()

        @JvmStatic
        fun getInstance() = instance
    }
}
