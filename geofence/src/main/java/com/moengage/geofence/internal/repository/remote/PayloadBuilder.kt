/*
 * Each method writes one request as a flat JSON object. The tests read these same keys back from
 * the bodies the server received, such as lat, lng, geoId, push_id and isForeground.
 */
package com.moengage.geofence.internal.repository.remote

import com.moengage.geofence.internal.model.GeofenceFetchRequest
import com.moengage.geofence.internal.model.GeofenceHitRequest
import org.json.JSONObject

/**
 * Builds the JSON bodies of the geofence fetch and hit requests.
 */
internal class PayloadBuilder {

    /**
     * appId comes from the core's base request fields.
     */
    fun buildGeofenceSyncPayload(request: GeofenceFetchRequest): JSONObject {
        return JSONObject()
            .put("app_id", request.appId)
            .put("lat", request.location.latitude)
            .put("lng", request.location.longitude)
            .put("isForeground", request.isForeground)
    }

    /**
     * transitionType goes out as the transition's name string, such as enter.
     */
    fun buildGeofenceHitPayload(request: GeofenceHitRequest): JSONObject {
        return JSONObject()
            .put("app_id", request.appId)
            .put("geoId", request.geoId)
            .put("transitionType", request.transitionType)
            .put("push_id", request.pushId)
            .put("isForeground", request.isForeground)
    }
}
