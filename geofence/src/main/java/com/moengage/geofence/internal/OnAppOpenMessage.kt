/*
 * Supplies, when invoked, the controller-tagged log prefix for onAppOpen().
 */
package com.moengage.geofence.internal

internal class OnAppOpenMessage(
    private val controller: GeofenceController
) : () -> String {
    override fun invoke() = "${controller.tag} onAppOpen() : "
}
