/*
 * Keeps the geofence module's local state for one SDK instance. The last sync time and the
 * sync-enabled flag live in the preference store. The geoId-to-campaignId mapping is saved as one
 * JSON object string in the key-value store under "geo_list". The push token, SDK status,
 * storage/API permission and base request are delegated to core helpers. clearData deletes the
 * mapping and resets the sync time to 0, which is also the default read back when nothing was ever
 * stored.
 */
package com.moengage.geofence.internal.repository.local

import android.content.Context
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.utils.getBaseRequest
import com.moengage.geofence.internal.model.GeofenceIdentifiers
import org.json.JSONObject

internal class LocalRepositoryImpl(
    private val context: Context,
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance
) : LocalRepository {

    override fun storeLastSyncTime(lastSyncTime: Long) {
        dataAccessor.preference.putLong("last_geo_sync_time", lastSyncTime)
    }

    override fun getLastSyncTime(): Long {
        // A missing value reads as 0, the same value clearData writes, so "never synced" and
        // "cleared" look alike to callers.
        return dataAccessor.preference.getLong("last_geo_sync_time", 0)
    }

    /**
     * Each geoId becomes a JSON key with its campaignId as the value, and the whole mapping
     * replaces the previous one. A duplicate geoId keeps the last campaignId, and an empty list
     * stores "{}".
     */
    override fun storeFenceIdentifiers(identifiers: List<GeofenceIdentifiers>) {
        val jsonObject = JSONObject()

        for (identifier in identifiers) {
            jsonObject.put(identifier.geoId, identifier.campaignId)
        }
        dataAccessor.keyValueStore.put("geo_list", jsonObject.toString())
    }

    override fun getFenceIdentifiers(): List<GeofenceIdentifiers> {
        val entity = dataAccessor.keyValueStore.get("geo_list")
            ?: return emptyList()
        val jsonObj = JSONObject(entity.value)
        val list = ArrayList<GeofenceIdentifiers>()

        val iterator = jsonObj.keys()

        while (iterator.hasNext()) {
            val geoId = iterator.next()
            // For example, a stored {"g1":"c1"} yields a single GeofenceIdentifiers("g1", "c1").
            val campaignId = jsonObj.getString(geoId)
            val identifier = GeofenceIdentifiers(geoId, campaignId)
            list.add(identifier)
        }
        return list
    }

    override fun getPushId(): String {
        return CoreInternalHelper.getPushTokens(context, sdkInstance).fcmToken
    }

    override fun isSdkEnabled() = CoreInternalHelper.getSdkStatus(context, sdkInstance).isEnabled

    override fun baseRequest(): BaseRequest = getBaseRequest(context, sdkInstance)

    override fun storeIsGeofenceSyncEnabled(isGeofenceSyncEnabled: Boolean) {
        dataAccessor.preference.putBoolean("is_geo_sync_enabled", isGeofenceSyncEnabled)
    }

    override fun isGeofenceSyncEnabled(): Boolean {
        // Defaults to false, so sync counts as disabled until true has been stored.
        return dataAccessor.preference.getBoolean("is_geo_sync_enabled", false)
    }

    override fun isStorageAndAPICallEnabled() =
        CoreInternalHelper.isStorageAndAPICallEnabled(context, sdkInstance)

    override fun clearStoredFenceIdentifiers() {
        dataAccessor.keyValueStore.delete("geo_list")
    }

    override fun clearData() {
        clearStoredFenceIdentifiers()
        // Resetting to 0 makes the next getLastSyncTime read as if no sync had happened.
        storeLastSyncTime(0)
    }
}
