package com.moengage.geofence.example

import com.google.android.gms.location.Geofence
import com.moengage.core.analytics.MoEAnalyticsHelper
import com.moengage.core.internal.model.PushTokens
import com.moengage.core.internal.notifier.Notifier
import com.moengage.geofence.MoEGeofenceHelper
import com.moengage.geofence.internal.GeoFenceBroadcastReceiver
import com.moengage.geofence.internal.GeofenceHandlerImpl
import com.moengage.geofence.internal.GeofenceHost
import com.moengage.geofence.internal.GeofenceJobIntentService
import com.moengage.geofence.listener.OnGeofenceHitListener
import com.moengage.geofence.model.GeofenceData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Plays the host and the app once through the module, and prints what happens. Not a test: the default
 * run leaves it out; the README gives its command.
 */
@RunWith(RobolectricTestRunner::class)
class GeofenceExample {

    @Test
    fun run() {
        // 1. The campaign server with this folder's fences, and a default core instance pointed at it.
        val host = GeofenceHost("/com/moengage/geofence/example/fences.json")
        // Registered as the default instance.
        val sdkInstance = host.addInstance()
        // The hit body's push_id is taken from this token through getPushId.
        sdkInstance.pushTokens = PushTokens("example-push-token")
        val app = host.application
        // 2. The location permissions, and the device's last location.
        val location = host.grantLocation(52.5201, 13.4049)

        // 3. The core initialises the module; the app listens and starts monitoring; the app comes to the
        // foreground (a sync within SYNC_DELAY of the start's fetches nothing).
        GeofenceHandlerImpl().initialise(app, sdkInstance)
        MoEGeofenceHelper.addListener(object : OnGeofenceHitListener {
            override fun geofenceHit(geofenceData: GeofenceData): Boolean {
                println("Listener got: $geofenceData")
                return false
            }
        })
        MoEGeofenceHelper.startGeofenceMonitoring(app)
        host.awaitJobs(sdkInstance)
        // The second wait covers any job that the first batch queued after its marker.
        host.awaitJobs(sdkInstance)
        Notifier.onAppForeground()
        host.awaitJobs(sdkInstance)
        println("Fences registered with the geofencing client:")
        host.geofencingClient.geofences.forEach { println("  $it") }
        println("Fetch body the server got: ${host.fetchBodies()}")

        // 4. The device sees it enter the first fence; Android hands the broadcast to the receiver
        // and the job service's work.
        val requestId = host.registeredIds().first()
        host.geofencingClient.sendTransition(requestId, Geofence.GEOFENCE_TRANSITION_ENTER, location)
        // The transition is read back as the last broadcast the app sent.
        val intent = shadowOf(app).broadcastIntents.last()
        GeoFenceBroadcastReceiver().onReceive(app, intent)
        // The same intent goes to the receiver and then to the service's work method.
        host.runService(GeofenceJobIntentService::class.java, "onHandleWork", intent)

        // 5. What the module did with the hit.
        MoEAnalyticsHelper.getTrackedEvents(sdkInstance.instanceMeta.instanceId).forEach {
            println("Tracked event: ${it.name} ${it.properties}")
        }
        println("Hit body the server got: ${host.hitBodies()}")
        // Stops the campaign server created by GeofenceHost.
        host.server.stop()
    }
}
