/*
 * Turns the network responses of the geofence calls into NetworkResult values. parseFetchResponse
 * first checks that the body's "result" equals "OK". It then converts each entry of the
 * "fencesInfo" array into a GeoCampaign through campaignFromJson, skips entries that come back
 * null, and wraps the rest in CampaignData. parseHitResponse only reports whether the hit body is
 * a valid "OK" response. A ResponseFailure input or any thrown exception becomes ResultFailure
 * with no payload.
 */
package com.moengage.geofence.internal.repository.remote

import androidx.annotation.VisibleForTesting
import com.google.android.gms.location.Geofence
import com.moengage.core.LogLevel
import com.moengage.core.internal.model.NetworkResult
import com.moengage.core.internal.model.ResultFailure
import com.moengage.core.internal.model.ResultSuccess
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.rest.NetworkResponse
import com.moengage.core.internal.rest.ResponseFailure
import com.moengage.core.internal.rest.ResponseSuccess
import com.moengage.core.model.GeoLocation
import com.moengage.geofence.internal.model.CampaignData
import com.moengage.geofence.internal.model.GeoCampaign
import org.json.JSONException
import org.json.JSONObject

internal class ResponseParser(private val sdkInstance: SdkInstance) {

    private val tag = "Geofence_5.0.1_ResponseParser"

    fun parseFetchResponse(response: NetworkResponse): NetworkResult {
        try {
            return when (response) {
                is ResponseSuccess -> {
                    // A blank body or a "result" other than "OK" fails the whole fetch. A missing
                    // "result" key throws JSONException, which the catch below also turns into
                    // ResultFailure.
                    if (!isValidAPIResponse(response.data)) return ResultFailure()

                    val responseObj = JSONObject(response.data)
                    // A missing "fencesInfo" array throws and yields ResultFailure, while an empty
                    // array yields success with no campaigns.
                    val objects = responseObj.getJSONArray("fencesInfo")

                    val campaigns = mutableListOf<GeoCampaign>()
                    for (i in 0 until objects.length()) {
                        val campaignJson = objects.getJSONObject(i)
                        val campaign = campaignFromJson(campaignJson)
                        // One bad entry does not fail the batch: three entries where one has an
                        // unknown transitionType give CampaignData with two campaigns.
                        if (campaign != null) campaigns.add(campaign)
                    }

                    ResultSuccess(CampaignData(campaigns))
                }
                is ResponseFailure -> ResultFailure()
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t, message = { "$tag parseFetchResponse() : " })
        }
        return ResultFailure()
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun campaignFromJson(campaignJson: JSONObject): GeoCampaign? {
        try {
            // transitionType, lat, lng, distance and geoId are required, and a missing one throws,
            // so null is returned. expiry and ldelay default to -1, responsiveness_time to 0 and
            // cid to an empty string. The last argument prefixes geoId with the instance id, so
            // instance "abc" and geoId "g1" give "abc_g1".
            return GeoCampaign(
                getTransitionTypeFromString(campaignJson.getString("transitionType")),
                GeoLocation(
                    campaignJson.getDouble("lat"),
                    campaignJson.getDouble("lng")
                ),
                campaignJson.getDouble("distance").toFloat(),
                campaignJson.optInt("expiry", -1).toLong(),
                campaignJson.optInt("ldelay", -1),
                campaignJson.optInt("responsiveness_time"),
                campaignJson.getString("geoId"),
                campaignJson.optString("cid"),
                "${sdkInstance.instanceMeta.instanceId}_${campaignJson.getString("geoId")}"
            ).takeIf {
                // A dwell fence without a loitering delay is dropped
                !(it.transitionType == Geofence.GEOFENCE_TRANSITION_DWELL && it.loiteringDelay == -1)
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t, message = { "$tag campaignFromJson() : " })
        }
        return null
    }

    @Throws(IllegalArgumentException::class)
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun getTransitionTypeFromString(transitionString: String): Int {
        return when (transitionString) {
            "enter" -> Geofence.GEOFENCE_TRANSITION_ENTER
            "exit" -> Geofence.GEOFENCE_TRANSITION_EXIT
            "dwell" -> Geofence.GEOFENCE_TRANSITION_DWELL
            else -> throw IllegalArgumentException("Not a valid transition type")
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    @Throws(JSONException::class)
    fun isValidAPIResponse(response: String?): Boolean {
        // Null or whitespace-only input returns false without parsing. Non-JSON text or a missing
        // "result" key throws JSONException to the caller.
        if (response.isNullOrBlank()) return false
        val jsonResponse = JSONObject(response)
        val result = jsonResponse.getString("result")
        // The comparison is exact and case-sensitive; "ok" counts as invalid.
        return "OK" == result
    }

    fun parseHitResponse(response: NetworkResponse): NetworkResult {
        return try {
            when (response) {
                is ResponseSuccess -> ResultSuccess(isValidAPIResponse(response.data))
                is ResponseFailure -> ResultFailure()
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t, message = { "$tag parseHitResponse() : " })
            return ResultFailure()
        }
    }
}
