package com.moengage.geofence.internal

import kotlin.jvm.functions.Function0

internal class OnStartMonitoringMessage(
    private val controller: GeofenceController
) : Function0<String> {
    /**
     * Lazy prefix for logs from onStartGeofenceMonitoring(); callers append nothing further.
     */
    override fun invoke() = "${controller.tag} onStartGeofenceMonitoring() : "
}
