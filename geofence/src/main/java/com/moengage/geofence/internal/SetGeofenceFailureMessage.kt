/*
 * Supplies a controller-tagged log line for failed fence setup with the exception's message,
 * printed as null if absent.
 */
package com.moengage.geofence.internal

internal class SetGeofenceFailureMessage(
    private val controller: GeofenceController,
    private val exception: Exception
) : () -> String {
    override fun invoke() =
        "${controller.tag} setGeofence() : Fences could not be set, message: ${exception.message}"
}
