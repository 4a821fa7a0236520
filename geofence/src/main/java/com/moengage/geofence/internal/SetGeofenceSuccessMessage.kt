/*
 * Supplies, when invoked, the controller-tagged log line confirming fences were set.
 */
package com.moengage.geofence.internal

internal class SetGeofenceSuccessMessage(
    private val controller: GeofenceController
) : () -> String {
    override fun invoke() = "${controller.tag} setGeofence() : Fences set"
}
