/*
 * Sends the two geofence POST calls: fetching fences from v1/geoFences and reporting a fence hit
 * to v1/geoFenceHit. Each call appends its path to the instance's base URI. It then builds a
 * request with the caller's network data encryption key and the interceptor handlers, adds a JSON
 * body from PayloadBuilder, and runs it through RestClient. Any throwable from building or
 * executing is logged and replaced by ResponseFailure(-100, ""). Callers therefore always get a
 * NetworkResponse, never an exception, and ResponseParser's parse methods accept that type.
 */
package com.moengage.geofence.internal.repository.remote

import com.moengage.core.LogLevel
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.NetworkResponse
import com.moengage.core.internal.rest.RequestType
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.rest.RestClient
import com.moengage.core.internal.rest.interceptor.InterceptorRequestHandler
import com.moengage.core.internal.utils.getBaseRequestBuilder
import com.moengage.core.internal.utils.getBaseUriBuilder
import com.moengage.geofence.internal.model.GeofenceFetchRequest
import com.moengage.geofence.internal.model.GeofenceHitRequest

internal class ApiManager(
    private val sdkInstance: SdkInstance,
    private val interceptorRequestHandlers: Map<String, InterceptorRequestHandler>
) {

    private val tag = "Geofence_5.0.1_ApiManager"

    fun fetchGeofence(request: GeofenceFetchRequest): NetworkResponse {
        try {
            val baseUrl =
                getBaseUriBuilder(sdkInstance)
                    .appendEncodedPath("v1/geoFences")
            val uri = baseUrl.build()

            val requestBuilder =
                getBaseRequestBuilder(
                    uri,
                    RequestType.POST,
                    sdkInstance,
                    request.networkDataEncryptionKey,
                    interceptorRequestHandlers
                )
                    .addBody(PayloadBuilder().buildGeofenceSyncPayload(request))

            val baseRequest = requestBuilder.build()
            val restClient = RestClient(baseRequest, sdkInstance)
            return restClient.executeRequest()
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t, message = { "$tag fetchGeofence() : " })
        }
        // Reached only when the try block threw, because a successful path returns from inside it.
        return ResponseFailure(-100, "")
    }

    fun geofenceHit(request: GeofenceHitRequest): NetworkResponse {
        try {
            val baseUrl =
                getBaseUriBuilder(sdkInstance)
                    .appendEncodedPath("v1/geoFenceHit")

            val uri = baseUrl.build()

            val baseRequestBuilder =
                getBaseRequestBuilder(
                    uri,
                    RequestType.POST,
                    sdkInstance,
                    request.networkDataEncryptionKey,
                    interceptorRequestHandlers
                )
                    .addBody(PayloadBuilder().buildGeofenceHitPayload(request))
                    .configureConnectionCaching(request.shouldCloseConnectionAfterRequest)
            return RestClient(baseRequestBuilder.build(), sdkInstance).executeRequest()
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t, message = { "$tag geofenceHit() : " })
        }
        // Same fallback as fetchGeofence when anything in the try block throws.
        return ResponseFailure(-100, "")
    }
}
