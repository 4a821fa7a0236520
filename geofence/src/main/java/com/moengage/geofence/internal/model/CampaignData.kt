/*
 * Wraps the list of fences that a successful fetch parses out of the server's answer.
 */
package com.moengage.geofence.internal.model

internal data class CampaignData(val campaigns: List<GeoCampaign>)
