/*
 * Carries the device location and foreground flag of a fence fetch on top of the core's common
 * request fields.
 */
package com.moengage.geofence.internal.model

import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.model.GeoLocation

internal class GeofenceFetchRequest(
    baseRequest: BaseRequest,
    val location: GeoLocation,
    val isForeground: Boolean
) : BaseRequest(baseRequest)
