package com.moengage.geofence.internal.repository.remote

import com.moengage.core.internal.model.NetworkResult
import com.moengage.geofence.internal.model.GeofenceFetchRequest
import com.moengage.geofence.internal.model.GeofenceHitRequest

/**
 * The geofence calls to the server, each answered as a parsed NetworkResult.
 */
internal interface RemoteRepository {
    /**
     * In RemoteRepositoryImpl neither call throws; any failure, thrown or returned, comes back as
     * ResultFailure.
     */
    fun fetchGeofence(request: GeofenceFetchRequest): NetworkResult

    fun geofenceHit(request: GeofenceHitRequest): NetworkResult
}
