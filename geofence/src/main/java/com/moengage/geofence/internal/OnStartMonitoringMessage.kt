/*
 * Supplies, when invoked, the controller-tagged log prefix for onStartGeofenceMonitoring().
 */
package com.moengage.geofence.internal

internal class OnStartMonitoringMessage(
    private val controller: GeofenceController
) : () -> String {
    override fun invoke() = "${controller.tag} onStartGeofenceMonitoring() : "
}
