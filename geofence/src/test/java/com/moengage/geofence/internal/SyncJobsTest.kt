/*
 * Drives the sync paths of GeofenceHandlerImpl and MoEGeofenceHelper against the campaign server,
 * whose fences are g1 and g2 with campaigns c1 and c2. Each test builds its instances through the
 * host, runs the handler call and waits on the task handler. It then checks what the server got,
 * what the geofencing client holds and what the repository stored.
 */
package com.moengage.geofence.internal

import com.google.android.gms.location.Geofence
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.SdkStatus
import com.moengage.core.internal.notifier.Notifier
import com.moengage.geofence.MoEGeofenceHelper
import com.moengage.geofence.internal.model.GeofenceIdentifiers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Initialise, app-open sync, start and stop monitoring, remove fences, clear data.
 */
@RunWith(RobolectricTestRunner::class)
class SyncJobsTest {

    private val host = GeofenceHost()
    private val handler = GeofenceHandlerImpl()

    @After
    fun tearDown() = host.server.stop()

    /**
     * A new default instance with sync already stored as enabled, which app open requires.
     */
    private fun enabledInstance() = host.addInstance().also { host.repository(it).storeIsGeofenceSyncEnabled(true) }

    /**
     * Location is granted, then the app opens once, leaving both fences registered and stored.
     */
    private fun syncedInstance() = host.run { grantLocation(); enabledInstance().also { openApp(it) } }

    private fun openApp(sdkInstance: SdkInstance) {
        handler.onAppOpen(host.application, sdkInstance)
        host.awaitJobs(sdkInstance)
    }

    @Test
    fun initialiseRegistersOneObserverThatSyncsOnForeground() {
        host.grantLocation()
        val sdkInstance = enabledInstance()
        handler.initialise(host.application, sdkInstance)
        // Initialising twice still yields one fetch on foreground, so only one observer is added.
        handler.initialise(host.application, sdkInstance)

        Notifier.onAppForeground()
        host.awaitJobs(sdkInstance)

        assertEquals(1, host.fetchBodies().size)
        assertEquals(2, host.registeredIds().size)
    }

    @Test
    fun appOpenRegistersTheServersFencesAndStoresThem() {
        host.grantLocation(12.5, 77.25)
        val sdkInstance = enabledInstance()
        val id = sdkInstance.instanceMeta.instanceId

        openApp(sdkInstance)

        val body = host.fetchBodies().single()
        assertEquals(12.5, body.getDouble("lat"), 0.0)
        assertEquals(77.25, body.getDouble("lng"), 0.0)
        val fences = host.geofencingClient.geofences
        // Fences are registered in the server's order, each id prefixed with the instance id.
        assertEquals(listOf("${id}_g1", "${id}_g2"), fences.map { it.requestId })
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, fences[0].transitionTypes)
        assertEquals(200f, fences[0].radius)
        assertEquals(86400000L, fences[0].expirationDuration)
        assertEquals(Geofence.GEOFENCE_TRANSITION_DWELL, fences[1].transitionTypes)
        assertEquals(60000, fences[1].loiteringDelay)
        val repository = host.repository(sdkInstance)
        assertEquals(listOf(GeofenceIdentifiers("g1", "c1"), GeofenceIdentifiers("g2", "c2")), repository.getFenceIdentifiers())
        // Set only by a successful fetch.
        assertTrue(repository.getLastSyncTime() > 0)

        // A second open within SYNC_DELAY fetches nothing.
        openApp(sdkInstance)
        assertEquals(1, host.fetchBodies().size)
    }

    @Test
    fun appOpenSyncsNothingWithoutSyncEnabledOrWithTheSdkDisabled() {
        host.grantLocation()
        // This first instance never stores sync as enabled; the second is enabled, but its SDK
        // status is off.
        openApp(host.addInstance())
        val disabled = enabledInstance()
        disabled.sdkStatus = SdkStatus(false)
        openApp(disabled)

        assertTrue(host.fetchBodies().isEmpty())
        assertTrue(host.registeredIds().isEmpty())
    }

    @Test
    fun failedFetchLeavesTheFencesAsTheyWere() {
        val sdkInstance = syncedInstance()
        val fences = host.registeredIds()
        // A sync time of 0 makes a sync due again even though this process has already synced.
        host.repository(sdkInstance).storeLastSyncTime(0)
        host.server.stop()

        openApp(sdkInstance)

        assertEquals(fences, host.registeredIds())
        assertEquals(2, host.repository(sdkInstance).getFenceIdentifiers().size)
        // Still 0, because the sync time is written only when a fetch succeeds.
        assertEquals(0, host.repository(sdkInstance).getLastSyncTime())
    }

    @Test
    fun startMonitoringEnablesSyncAndRegistersFences() {
        host.grantLocation()
        val sdkInstance = host.addInstance()

        // Sync is not enabled beforehand; starting stores the flag and syncs. It waits twice,
        // because one wait covers only jobs queued before it.
        MoEGeofenceHelper.startGeofenceMonitoring(host.application)
        host.awaitJobs(sdkInstance)
        host.awaitJobs(sdkInstance)

        assertTrue(host.repository(sdkInstance).isGeofenceSyncEnabled())
        assertEquals(1, host.fetchBodies().size)
        assertEquals(2, host.registeredIds().size)
    }

    @Test
    fun startMonitoringWithoutPermissionStoresNothing() {
        val sdkInstance = host.addInstance()
        MoEGeofenceHelper.startGeofenceMonitoring(host.application)
        host.awaitJobs(sdkInstance)

        // Without location permission the flag is not stored and no fetch is made.
        assertFalse(host.repository(sdkInstance).isGeofenceSyncEnabled())
        assertTrue(host.fetchBodies().isEmpty())
    }

    @Test
    fun startMonitoringAnotherInstanceTurnsTheFirstOff() {
        host.grantLocation()
        val first = enabledInstance()
        // This later instance is the default, so MoEGeofenceHelper starts it and turns the earlier
        // one off.
        val second = host.addInstance()

        MoEGeofenceHelper.startGeofenceMonitoring(host.application)
        host.awaitJobs(second)
        host.awaitJobs(second)

        assertFalse(host.repository(first).isGeofenceSyncEnabled())
        assertTrue(host.repository(second).isGeofenceSyncEnabled())
    }

    @Test
    fun stopMonitoringTurnsSyncOff() {
        host.grantLocation()
        val sdkInstance = enabledInstance()

        // Stopping stores sync as off, so the app open after it fetches nothing.
        handler.stopGeofenceMonitoring(host.application, sdkInstance)
        host.awaitJobs(sdkInstance)
        openApp(sdkInstance)

        assertFalse(host.repository(sdkInstance).isGeofenceSyncEnabled())
        assertTrue(host.fetchBodies().isEmpty())
    }

    @Test
    fun removeGeoFencesRemovesTheStoredFences() {
        val sdkInstance = syncedInstance()

        // Unregisters the fences from the client but keeps their stored identifiers.
        handler.removeGeoFences(host.application, sdkInstance)

        assertTrue(host.registeredIds().isEmpty())
        assertEquals(2, host.repository(sdkInstance).getFenceIdentifiers().size)
    }

    @Test
    fun clearDataRemovesFencesAndIdentifiers() {
        val sdkInstance = syncedInstance()

        // Clears both the registered fences and the stored identifiers.
        handler.clearData(host.application, sdkInstance)

        assertTrue(host.registeredIds().isEmpty())
        assertTrue(host.repository(sdkInstance).getFenceIdentifiers().isEmpty())
    }
}
