/*
 * Drives a hit the way the device does. syncFences registers the server's fences for a new default
 * instance, and each transition is broadcast, passed to the receiver, and its job work is run
 * directly. The tests then check the tracked event, the hit body the server got, and how a
 * listener's return value decides whether the module tracks the hit.
 */
package com.moengage.geofence.internal

import android.app.job.JobScheduler
import android.content.Intent
import android.location.Location
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.moengage.core.analytics.MoEAnalyticsHelper
import com.moengage.core.internal.global.GlobalState
import com.moengage.core.internal.model.PushTokens
import com.moengage.core.internal.model.SdkInstance
import com.moengage.geofence.MoEGeofenceHelper
import com.moengage.geofence.listener.OnGeofenceHitListener
import com.moengage.geofence.model.GeofenceData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A geofence hit from the device, and the app's hit listener.
 */
@RunWith(RobolectricTestRunner::class)
class HitJobsTest {

    /**
     * JUnit builds a new test object for each test, so each test gets a fresh host with no
     * instances left over.
     */
    private val host = GeofenceHost()
    private val location = Location("gps").apply { latitude = 12.97; longitude = 77.59 }
    /**
     * Set in syncFences, which each test must call before enter.
     */
    private lateinit var sdkInstance: SdkInstance

    @After
    fun tearDown() = host.server.stop()

    private fun syncFences() {
        host.grantLocation()
        sdkInstance = host.addInstance()
        sdkInstance.pushTokens = PushTokens("token1")
        // Sync is stored as enabled first, because app open fetches nothing without it.
        host.repository(sdkInstance).storeIsGeofenceSyncEnabled(true)
        GeofenceHandlerImpl().onAppOpen(host.application, sdkInstance)
        host.awaitJobs(sdkInstance)
    }

    /**
     * The device's broadcast goes to the receiver, and the test plays JobScheduler by running the work.
     */
    private fun deliver(send: () -> Unit): Intent {
        send()
        // The broadcast the client just sent is the last one recorded for the application.
        val intent = shadowOf(host.application).broadcastIntents.last()
        GeoFenceBroadcastReceiver().onReceive(host.application, intent)
        host.runService(GeofenceJobIntentService::class.java, "onHandleWork", intent)
        return intent
    }

    private fun enter(geoId: String, transition: Int = Geofence.GEOFENCE_TRANSITION_ENTER) = deliver {
        // Builds the same request id the module registers, instanceId_geoId.
        host.geofencingClient.sendTransition("${sdkInstance.instanceMeta.instanceId}_$geoId", transition, location)
    }

    private fun trackedEvents() = MoEAnalyticsHelper.getTrackedEvents(sdkInstance.instanceMeta.instanceId)

    @Test
    fun hitIsTrackedAndSentToTheServer() {
        syncFences()
        // Set after the sync, so only the hit body reports the app in the foreground.
        GlobalState.isForeground = true

        enter("g1")

        val scheduler = host.application.getSystemService(JobScheduler::class.java)
        // Delivery leaves a job with id 0 pending with JobScheduler.
        assertNotNull(shadowOf(scheduler).getPendingJob(0))
        val event = trackedEvents().single()
        assertEquals(EVENT_GEO_FENCE_HIT, event.name)
        assertFalse(event.properties.isInteractive)
        // The event carries fence g1's campaign c1, the transition as a name, and the Location
        // object itself as trigger_location.
        assertEquals(
            mapOf("campaign_id" to "c1", "transition_type" to "enter", "trigger_location" to location, "geo_id" to "g1"),
            event.properties.attributes
        )
        val body = host.hitBodies().single()
        assertEquals("g1", body.getString("geoId"))
        assertEquals("enter", body.getString("transitionType"))
        assertEquals("token1", body.getString("push_id"))
        assertTrue(body.getBoolean("isForeground"))
    }

    @Test
    fun errorsUnknownFencesAndOtherTransitionsTrackNothing() {
        syncFences()
        deliver { host.geofencingClient.sendError(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE) }
        // A transition other than enter, so nothing is tracked for g1.
        enter("g1", transition = 8)
        // Forgets the stored identifiers while the fences stay registered with the client, so the
        // g2 hit is one the module no longer knows.
        host.repository(sdkInstance).clearStoredFenceIdentifiers()
        enter("g2")

        assertTrue(trackedEvents().isEmpty())
        assertTrue(host.hitBodies().isEmpty())
    }

    @Test
    fun listenerGetsTheHitAndStopsTrackingWhenItHandlesIt() {
        syncFences()
        val received = mutableListOf<GeofenceData>()
        var handles = false
        MoEGeofenceHelper.addListener(object : OnGeofenceHitListener {
            // Records every hit and returns handles as it is at call time.
            override fun geofenceHit(geofenceData: GeofenceData) = handles.also { received.add(geofenceData) }
        })

        val firstIntent = enter("g1")
        handles = true
        // The second hit returns true, so the listener still gets it but the module neither tracks
        // nor sends it.
        enter("g2")

        // The listener sees the very intent that was broadcast, with the instance id as its app
        // id.
        assertSame(firstIntent, received[0].intent)
        assertEquals(sdkInstance.instanceMeta.instanceId, received[0].accountMeta.appId)
        assertEquals(2, received.size)
        assertEquals(listOf("g1"), trackedEvents().map { it.properties.attributes["geo_id"] })
        assertEquals(1, host.hitBodies().size)
    }
}
