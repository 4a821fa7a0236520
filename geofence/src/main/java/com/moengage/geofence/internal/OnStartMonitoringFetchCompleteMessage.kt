package com.moengage.geofence.internal

import kotlin.jvm.functions.Function0

internal class OnStartMonitoringFetchCompleteMessage(
    private val controller: GeofenceController
) : Function0<String> {
    /**
     * Lazy log message emitted after the location fetch for monitoring finishes.
     */
    override fun invoke() = "${controller.tag} onStartGeofenceMonitoring() : Location fetch complete"
}
