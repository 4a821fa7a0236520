// Stand-in for the core SDK's event tracking: records and logs each event, so the host can read them.
package com.moengage.core.analytics

import android.content.Context
import com.moengage.core.Properties
import com.moengage.core.internal.logger.Logger
import java.util.concurrent.CopyOnWriteArrayList

object MoEAnalyticsHelper {

    class TrackedEvent(val appId: String, val name: String, val properties: Properties)

    private val events = CopyOnWriteArrayList<TrackedEvent>()

    fun trackEvent(context: Context, eventName: String, properties: Properties, appId: String) {
        Logger.print { "MoEAnalyticsHelper trackEvent() : $appId $eventName $properties" }
        events.add(TrackedEvent(appId, eventName, properties))
    }

    /**
     * The events tracked for one app id, oldest first.
     */
    fun getTrackedEvents(appId: String): List<TrackedEvent> = events.filter { it.appId == appId }
}
