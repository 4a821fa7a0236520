package com.moengage.geofence.internal

import kotlin.jvm.functions.Function0

internal class OnAppOpenMessage(
    private val controller: GeofenceController
) : Function0<String> {
    /**
     * Builds the log prefix lazily, so the controller tag is read only when the logger actually
     * prints.
     */
    override fun invoke() = "${controller.tag} onAppOpen() : "
}
