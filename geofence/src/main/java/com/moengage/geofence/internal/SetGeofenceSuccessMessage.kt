package com.moengage.geofence.internal

import kotlin.jvm.functions.Function0

internal class SetGeofenceSuccessMessage(
    private val controller: GeofenceController
) : Function0<String> {
    /**
     * Lazy log message for a successful setGeofence() call.
     */
    override fun invoke() = "${controller.tag} setGeofence() : Fences set"
}
