/*
 * Supplies, when invoked, the controller-tagged log line saying onStartGeofenceMonitoring()'s
 * location fetch completed.
 */
package com.moengage.geofence.internal

internal class OnStartMonitoringFetchCompleteMessage(
    private val controller: GeofenceController
) : () -> String {
    override fun invoke() = "${controller.tag} onStartGeofenceMonitoring() : Location fetch complete"
}
