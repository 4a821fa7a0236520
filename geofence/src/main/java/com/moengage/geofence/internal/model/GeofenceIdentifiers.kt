/*
 * Pairs a fence's id with its campaign id, the form in which fences are stored.
 */
package com.moengage.geofence.internal.model

internal data class GeofenceIdentifiers(val geoId: String, val campaignId: String)
