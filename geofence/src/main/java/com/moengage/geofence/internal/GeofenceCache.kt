package com.moengage.geofence.internal

import com.moengage.geofence.listener.OnGeofenceHitListener
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Per-instance in-memory state: the app's hit listeners.
 */
internal class GeofenceCache {
    /**
     * Copy-on-write, so a listener added during a hit does not disturb the iteration already
     * running.
     */
    val listeners: MutableSet<OnGeofenceHitListener> = CopyOnWriteArraySet()
}
