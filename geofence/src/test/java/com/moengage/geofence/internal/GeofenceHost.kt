/*
 * Sets up what a module test needs around the code under test: a campaign server serving fences
 * from a resource, core instances pointed at it, granted permissions and a device location.
 * Helpers then read back what the server received and what the geofencing client registered.
 * awaitJobs lets a test wait for the module's background jobs before it asserts.
 */
package com.moengage.geofence.internal

import android.Manifest
import android.app.Application
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import campaignserver.CampaignServer
import com.google.android.gms.location.LocationServices
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.global.GlobalState
import com.moengage.core.internal.model.InstanceMeta
import com.moengage.core.internal.model.SdkInstance
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Plays the hosts for a test: the campaign server, the core's instances and the device.
 */
internal class GeofenceHost(fencesResource: String = "/fences.json") {
    val application: Application = RuntimeEnvironment.getApplication()
    /**
     * Fails with a null pointer exception when the resource is not on the test classpath.
     */
    val server = CampaignServer(Paths.get(javaClass.getResource(fencesResource)!!.toURI()))
    val geofencingClient = LocationServices.getGeofencingClient(application)

    /**
     * Clears instances left by an earlier test and starts in the background, so fetch bodies carry
     * isForeground false unless a test sets it.
     */
    init {
        SdkInstanceManager.removeAllInstances()
        GlobalState.isForeground = false
    }

    /**
     * A new instance with an id of its own, pointed at the campaign server.
     */
    fun addInstance(isDefault: Boolean = true): SdkInstance {
        // The counter lives in the companion object, so ids keep rising across hosts in one run:
        // app1, app2 and so on.
        val sdkInstance = SdkInstance(InstanceMeta("app${++instanceCount}"), server.baseUrl)
        SdkInstanceManager.addInstance(sdkInstance, isDefault)
        return sdkInstance
    }

    fun grantLocation(latitude: Double = 12.97, longitude: Double = 77.59): Location {
        // Both permissions are granted because, from API 29, Evaluator also needs background
        // location.
        shadowOf(application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
        val locationManager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        }
        // Becomes the provider's last known location in the shadow LocationManager.
        shadowOf(locationManager).simulateLocation(location)
        return location
    }

    fun repository(sdkInstance: SdkInstance) =
        GeofenceInstanceProvider.getRepositoryForInstance(application, sdkInstance)

    /**
     * Waits until the instance's task handler has run every job queued before this call.
     */
    fun awaitJobs(sdkInstance: SdkInstance) {
        val done = CountDownLatch(1)
        // The marker covers only jobs queued before it, so work that a running job queues later
        // needs another call; this is why some tests call this twice.
        sdkInstance.taskHandler.execute(Job("TEST_MARKER", true) { done.countDown() })
        check(done.await(10, TimeUnit.SECONDS)) { "Task handler did not finish" }
    }

    /**
     * Plays Android's part: a new [serviceClass] is handed [intent] in its protected work method.
     */
    fun runService(serviceClass: Class<out Service>, method: String, intent: Intent) {
        val service = Robolectric.buildService(serviceClass, intent).create().get()
        // Reflection reaches the protected method, and getDeclaredMethod finds only methods
        // declared on serviceClass itself.
        serviceClass.getDeclaredMethod(method, Intent::class.java).apply { isAccessible = true }.invoke(service, intent)
    }

    fun fetchBodies() = server.getRequestBodies(CampaignServer.FETCH_PATH).map { JSONObject(it) }

    fun hitBodies() = server.getRequestBodies(CampaignServer.HIT_PATH).map { JSONObject(it) }

    /**
     * Ids have the form instanceId_geoId, as the tests build them.
     */
    fun registeredIds() = geofencingClient.geofences.map { it.requestId }

    companion object {
        private var instanceCount = 0
    }
}
