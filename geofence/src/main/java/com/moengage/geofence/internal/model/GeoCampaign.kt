package com.moengage.geofence.internal.model

import com.moengage.core.model.GeoLocation

/**
 * One fence from the server; -1 marks an unset expiry or loitering delay.
 */
internal data class GeoCampaign(
    val transitionType: Int,
    val location: GeoLocation,
    val radius: Float,
    val expiryDuration: Long,
    val loiteringDelay: Int,
    val responsiveness: Int,
    val geoId: String,
    val campaignId: String,
    val requestId: String
)
