/*
 * Both methods follow one pattern: send the request, then parse the answer. Nothing is cached or
 * retried here, and a failed HTTP response becomes a ResultFailure through the parser, as
 * RulesTest shows for a 500.
 */
package com.moengage.geofence.internal.repository.remote

import com.moengage.core.internal.model.NetworkResult
import com.moengage.core.internal.model.SdkInstance
import com.moengage.geofence.internal.model.GeofenceFetchRequest
import com.moengage.geofence.internal.model.GeofenceHitRequest

/**
 * Sends each call through [ApiManager] and parses its response with [ResponseParser].
 */
internal class RemoteRepositoryImpl(
    sdkInstance: SdkInstance,
    private val apiManager: ApiManager
) : RemoteRepository {

    /**
     * Built once from the instance, whose id becomes the prefix of each parsed fence's request id.
     */
    private val responseParser = ResponseParser(sdkInstance)

    override fun fetchGeofence(request: GeofenceFetchRequest): NetworkResult {
        return responseParser.parseFetchResponse(apiManager.fetchGeofence(request))
    }

    override fun geofenceHit(request: GeofenceHitRequest): NetworkResult {
        return responseParser.parseHitResponse(apiManager.geofenceHit(request))
    }
}
