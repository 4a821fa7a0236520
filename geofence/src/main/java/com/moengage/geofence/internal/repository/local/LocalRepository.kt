/*
 * Implementations keep the last sync time, the stored fence identifiers and the sync-enabled flag
 * for one instance. GeofenceRepository delegates to it and derives request ids from the stored
 * identifiers. The sync time is stored only after a successful fetch, so a failed one leaves it as
 * it was.
 */
package com.moengage.geofence.internal.repository.local

import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.geofence.internal.model.GeofenceIdentifiers

/**
 * The module's stored state and what it reads from the core for this SDK instance.
 */
internal interface LocalRepository {
    fun storeLastSyncTime(lastSyncTime: Long)

    fun getLastSyncTime(): Long

    fun storeFenceIdentifiers(identifiers: List<GeofenceIdentifiers>)

    fun getFenceIdentifiers(): List<GeofenceIdentifiers>

    fun getPushId(): String

    fun isSdkEnabled(): Boolean

    fun baseRequest(): BaseRequest

    fun storeIsGeofenceSyncEnabled(isGeofenceSyncEnabled: Boolean)

    fun isGeofenceSyncEnabled(): Boolean

    fun isStorageAndAPICallEnabled(): Boolean

    fun clearStoredFenceIdentifiers()

    fun clearData()
}
