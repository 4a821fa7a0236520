/*
 * Carries one hit's fence id, transition name, push id and foreground flag on top of the core's
 * common request fields.
 */
package com.moengage.geofence.internal.model

import com.moengage.core.internal.model.network.BaseRequest

internal class GeofenceHitRequest(
    baseRequest: BaseRequest,
    val geoId: String,
    val transitionType: String,
    val pushId: String,
    val isForeground: Boolean
) : BaseRequest(baseRequest)
