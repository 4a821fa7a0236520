package com.moengage.geofence.internal.repository

import com.moengage.core.internal.exception.NetworkRequestDisabledException
import com.moengage.core.internal.global.GlobalState
import com.moengage.core.internal.model.ResultSuccess
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.currentMillis
import com.moengage.core.model.GeoLocation
import com.moengage.geofence.internal.FENCE_REQUEST_ID_SEPARATOR
import com.moengage.geofence.internal.model.CampaignData
import com.moengage.geofence.internal.model.GeoCampaign
import com.moengage.geofence.internal.model.GeofenceFetchRequest
import com.moengage.geofence.internal.model.GeofenceFetchResponse
import com.moengage.geofence.internal.model.GeofenceHitRequest
import com.moengage.geofence.internal.model.GeofenceIdentifiers
import com.moengage.geofence.internal.repository.local.LocalRepository
import com.moengage.geofence.internal.repository.remote.RemoteRepository

/**
 * The local and remote repositories of one SDK instance behind one object.
 */
internal class GeofenceRepository(
    private val remoteRepository: RemoteRepository,
    private val localRepository: LocalRepository,
    private val sdkInstance: SdkInstance
) : LocalRepository by localRepository, RemoteRepository by remoteRepository {

    /**
     * Both the SDK status and the storage and API flag must allow it; both fetch paths and the hit
     * call check this first.
     */
    fun canSync() = isSdkEnabled() && isStorageAndAPICallEnabled()

    /**
     * Throws when it cannot sync or the call fails, so the current fences stay.
     */
    fun fetchGeofence(location: GeoLocation): CampaignData {
        // Checked before any base request is built, so nothing is sent when disabled.
        if (!canSync()) throw NetworkRequestDisabledException("Account or SDK Disabled.")
        // Foreground state is read from GlobalState at call time; the two-argument overload takes
        // it from the caller instead.
        return fetchCampaigns(location, GlobalState.isForeground)
            ?: throw IllegalStateException("Geofence fetch failed")
    }

    /**
     * Unsuccessful, and no call made, when it cannot sync; unsuccessful when the call fails.
     */
    fun fetchGeofence(location: GeoLocation, isForeground: Boolean): GeofenceFetchResponse {
        if (!canSync()) return GeofenceFetchResponse(false)
        val campaignData = fetchCampaigns(location, isForeground) ?: return GeofenceFetchResponse(false)
        return GeofenceFetchResponse(true, campaignData.campaigns)
    }

    /**
     * The campaigns of a successful fetch, whose time is stored as the last sync; null on failure.
     */
    private fun fetchCampaigns(location: GeoLocation, isForeground: Boolean): CampaignData? {
        // This resolves by argument type to the delegated RemoteRepository call, not to this
        // class's overloads.
        val result = fetchGeofence(GeofenceFetchRequest(baseRequest(), location, isForeground))
        if (result !is ResultSuccess) return null
        // Stored only on success, so a failed fetch leaves the previous sync time in place.
        storeLastSyncTime(currentMillis())
        return result.data as CampaignData
    }

    fun storeFencesInfo(campaigns: List<GeoCampaign>) {
        // Only geoId and campaignId are kept; location, radius and the other fields are not
        // stored.
        storeFenceIdentifiers(campaigns.map { GeofenceIdentifiers(it.geoId, it.campaignId) })
    }

    /**
     * The request ids of the stored fences, as registered with Play services.
     */
    fun getStoredGeoIds(): List<String> {
        // Prefix is this instance's id, so only ids belonging to this instance are produced.
        return getFenceIdentifiers().map {
            "${sdkInstance.instanceMeta.instanceId}$FENCE_REQUEST_ID_SEPARATOR${it.geoId}"
        }
    }

    fun geofenceHit(geoId: String, transitionType: String, isForeground: Boolean) {
        // Throws rather than returning a failure; the result of the hit call is not returned to
        // the caller.
        if (!canSync()) throw NetworkRequestDisabledException("Account or SDK Disabled.")
        geofenceHit(GeofenceHitRequest(baseRequest(), geoId, transitionType, getPushId(), isForeground))
    }
}
