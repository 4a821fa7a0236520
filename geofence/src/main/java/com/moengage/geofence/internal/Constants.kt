/*
 * Shared constants for the geofence module: the throttle window between fence fetches in
 * milliseconds, the log-tag prefix, the job tags, the attribute and event names used when a fence
 * hit is tracked, and the three transition labels.
 */
package com.moengage.geofence.internal

/**
 * 15 * 60 * 1000 = 900000 ms; a fetch is skipped while the last sync time plus this value is still
 * in the future.
 */
internal const val SYNC_DELAY = 15 * 60 * 1000L

internal const val MODULE_TAG: String = "Geofence_5.0.1_"

internal const val TAG_GEOFENCE_FETCH: String = "GEOFENCE_FETCH"

internal const val EVENT_ATTRIBUTE_GEO_ID: String = "geo_id"

internal const val EVENT_ATTRIBUTE_CAMPAIGN_ID: String = "campaign_id"

internal const val EVENT_ATTRIBUTE_TRANSITION_TYPE: String = "transition_type"

internal const val EVENT_ATTRIBUTE_TRIGGER_LOCATION: String = "trigger_location"

internal const val EVENT_GEO_FENCE_HIT: String = "MOE_GEOFENCE_HIT"

/**
 * The fence id is recovered from a request id by taking everything after the first occurrence of
 * this separator.
 */
internal const val FENCE_REQUEST_ID_SEPARATOR: String = "_"

internal const val TRANSITION_EXIT: String = "exit"

internal const val TRANSITION_ENTER: String = "enter"

internal const val TRANSITION_DWELL: String = "dwell"

internal const val TAG_GEOFENCE_ENABLE = "GEOFENCE_ENABLE"
internal const val TAG_GEOFENCE_DISABLE = "GEOFENCE_DISABLE"
