/*
 * Supplies a controller-tagged log line with the onStartGeofenceMonitoring() location, reading the
 * shared Ref only when invoked, so later assignments show.
 */
package com.moengage.geofence.internal

import com.moengage.core.model.GeoLocation
import kotlin.jvm.internal.Ref

internal class OnStartMonitoringLocationMessage(
    private val controller: GeofenceController,
    private val geoLocation: Ref.ObjectRef<GeoLocation>
) : () -> String {
    override fun invoke() = "${controller.tag} onStartGeofenceMonitoring() : Location: ${geoLocation.element}"
}
