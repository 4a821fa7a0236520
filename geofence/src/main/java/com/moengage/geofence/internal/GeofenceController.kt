/*
 * Registers and refreshes Play Services geofences for one SDK instance and turns their transitions
 * into tracked events. onAppOpen and onStartGeofenceMonitoring check location permission and a
 * 15-minute throttle, then read the last known location and pass it to fetchAndUpdateFences. That
 * method runs on the task handler, fetches campaigns, sets isSynced, replaces the registered
 * fences through setGeofence, and then stores the fence info. Fence hits arrive in onGeofenceHit,
 * where registered listeners may claim the event before the default tracking runs.
 * syncFencesAndScheduleFetch reads the context that only getInstance sets, so getInstance must be
 * called first.
 */
package com.moengage.geofence.internal

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.moengage.core.LogLevel
import com.moengage.core.Properties
import com.moengage.core.analytics.MoEAnalyticsHelper
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.exception.NetworkRequestDisabledException
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.global.GlobalState
import com.moengage.core.internal.model.MoEJobParameters
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.Notifier
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.core.internal.utils.currentMillis
import com.moengage.core.model.GeoLocation
import com.moengage.geofence.internal.model.GeoCampaign
import com.moengage.geofence.internal.observers.GeofenceAppStateObserver
import com.moengage.geofence.model.GeofenceData

internal class GeofenceController(private val sdkInstance: SdkInstance) {

    val tag = "${MODULE_TAG}GeofenceController"

    /**
     * Set only after a fetch returns. While it is false, the time throttle in onAppOpen and
     * onStartGeofenceMonitoring is bypassed, so the first call in a process always goes on to the
     * location fetch when permission is granted.
     */
    var isSynced = false
    /**
     * Created once in initialise under the lock and registered with the Notifier. The null check
     * keeps repeated initialise calls from registering a second observer.
     */
    private var appStateObserver: GeofenceAppStateObserver? = null

    /**
     * Application context for the 1.2.1 entry points, handed in through [getInstance].
     */
    private lateinit var context: Context

    @SuppressLint("MissingPermission")
    fun setGeofence(context: Context, campaigns: List<GeoCampaign>) {
        try {
            // An empty list returns before removeGeofence, so the previously registered fences
            // stay in place when a fetch yields no campaigns.
            if (campaigns.isEmpty()) {
                return
            }
            // Fences are built before the old ones are removed. If building throws, the catch
            // below runs and the existing fences stay registered.
            val geofenceList = fencesFromCampaign(campaigns)
            // Old fences are removed by the ids the repository stored last time. This works
            // because fetchAndUpdateFences calls storeFencesInfo only after this method.
            removeGeofence(context)
            val intent = Intent(context, GeoFenceBroadcastReceiver::class.java)

            // From Android 12 (API level S) a PendingIntent must declare its mutability.
            // FLAG_MUTABLE lets Play Services add the geofencing event extras when it fires the
            // intent. With request code 0 and FLAG_UPDATE_CURRENT, every call refers to the same
            // PendingIntent.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }

            val geoPending = PendingIntent.getBroadcast(context, 0, intent, flags)
            val builder = GeofencingRequest.Builder()
            // These initial triggers make a device that is already inside a fence, or dwelling in
            // it, fire right after registration instead of waiting for a new crossing.
            builder.addGeofences(geofenceList).setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL or GeofencingRequest.INITIAL_TRIGGER_ENTER)
            // Registration completes asynchronously. A failure is only logged at WARN level and is
            // not retried here.
            LocationServices.getGeofencingClient(context).addGeofences(builder.build(), geoPending)
                .addOnSuccessListener {
                    sdkInstance.logger.log { "$tag setGeofence() : Fences set" }
                }
                .addOnFailureListener {
                    sdkInstance.logger.log(LogLevel.WARN) { "$tag setGeofence() : Fences could not be set, message: ${it.message}" }
                }
        } catch (t: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag setGeofence() : " }
        }
    }

    /**
     * Removal goes only by the ids the repository has stored, and it returns early when none are
     * stored. There is no try block here, so errors reach the caller's catch, or the caller itself
     * when it has none.
     */
    fun removeGeofence(context: Context) {
        val existingFenceIds = GeofenceInstanceProvider
            .getRepositoryForInstance(context, sdkInstance)
            .getStoredGeoIds()

        if (existingFenceIds.isEmpty()) return

        LocationServices.getGeofencingClient(context).removeGeofences(existingFenceIds)
    }

    /**
     * Maps each campaign to one circular fence keyed by its requestId. A loiteringDelay or
     * responsiveness of -1 leaves that setting unset. Example: a campaign with loiteringDelay -1
     * and responsiveness 30000 gets only the 30000 ms responsiveness added to its region, id,
     * transitions and expiry.
     */
    private fun fencesFromCampaign(campaigns: List<GeoCampaign>): List<Geofence> {
        val geofences = ArrayList<Geofence>(campaigns.size)
        for (campaign in campaigns) {
            val builder = Geofence.Builder()
            builder.setCircularRegion(
                campaign.location.latitude,
                campaign.location.longitude,
                campaign.radius
            )
                .setRequestId(campaign.requestId).setTransitionTypes(campaign.transitionType)
            builder.setExpirationDuration(campaign.expiryDuration)
            if (campaign.loiteringDelay != -1) {
                builder.setLoiteringDelay(campaign.loiteringDelay)
            }
            if (campaign.responsiveness != -1) {
                builder.setNotificationResponsiveness(campaign.responsiveness)
            }
            geofences.add(builder.build())
        }
        return geofences
    }

    @SuppressLint("MissingPermission")
    fun onAppOpen(context: Context) {
        sdkInstance.logger.log { "$tag onAppOpen() : " }

        val evaluator = Evaluator()
        // Without location permission nothing is fetched, and the currently registered fences are
        // left as they are.
        if (!evaluator.hasPermissionForSettingFences(context)) {
            return
        }

        val repository = GeofenceInstanceProvider.getRepositoryForInstance(context, sdkInstance)
        // Throttle: if the last sync was 10 minutes ago, last sync + 15 min is still later than
        // now, so the call returns. At 16 minutes the fetch proceeds. The throttle applies only
        // once isSynced is true.
        if (isSynced && repository.getLastSyncTime() + SYNC_DELAY > currentMillis()) {
            return
        }

        val locationClient = LocationServices.getFusedLocationProviderClient(context)
        // A null result means no cached fix, and then (0.0, 0.0) is sent to the fetch instead of
        // skipping it. If the task itself failed, reading it.result throws, and the catch below
        // logs it.
        locationClient.lastLocation.addOnCompleteListener {
            try {
                sdkInstance.logger.log { "$tag onAppOpen() : Location fetch complete" }
                var location = GeoLocation(0.0, 0.0)
                if (it.result != null) {
                    location = GeoLocation(it.result.latitude, it.result.longitude)
                }
                sdkInstance.logger.log { "$tag onAppOpen() : Location: $location" }

                fetchAndUpdateFences(context, location)
            } catch (e: Throwable) {
                sdkInstance.logger.log(LogLevel.ERROR, e) { "$tag onAppOpen() : " }
            }
        }
    }

    fun onGeofenceHit(context: Context, intent: Intent) {
        try {
            sdkInstance.logger.log { "$tag onGeofenceHit() : " }
            var isProcessed = false
            val geofenceData = GeofenceData(CoreUtils.accountMetaForInstance(sdkInstance), intent)
            val cache = GeofenceInstanceProvider.getCacheForInstance(sdkInstance)
            for (listener in cache.listeners) {
                try {
                    // Every listener is called, even after one returns true. Any true result marks
                    // the hit as handled and skips the default tracking. A listener that throws is
                    // logged and counts as not handled.
                    isProcessed = isProcessed or listener.geofenceHit(geofenceData)
                } catch (t: Throwable) {
                    sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag onGeofenceHit() : " }
                }
            }
            if (isProcessed) return

            // Each of these three steps returns silently when the intent has no geofencing event,
            // has no triggering fences, or carries a transition other than enter, exit or dwell.
            val event = GeofencingEvent.fromIntent(intent) ?: return
            val fences = event.triggeringGeofences ?: return
            val transitionType = getTransitionString(event.geofenceTransition) ?: return
            val fenceIdentifiers = GeofenceInstanceProvider.getRepositoryForInstance(context, sdkInstance).getFenceIdentifiers()
            for (geofence in fences) {
                sdkInstance.logger.log { "$tag onGeofenceHit() : Processing fence: $geofence" }

                // Example: request id "abc_12" gives fence id "12", and "abc_1_2" gives "1_2". An
                // id with no separator stays whole, because indexOf returns -1 and substring(0) is
                // used.
                val fenceId = geofence.requestId.substring(geofence.requestId.indexOf(FENCE_REQUEST_ID_SEPARATOR) + 1)
                // The fence must match exactly one stored identifier. With zero or several matches
                // the whole method returns, so the remaining fences of this event are not handled.
                val identifiers = fenceIdentifiers.singleOrNull { it.geoId == fenceId } ?: return

                // The event is tracked before the repository records the hit. The foreground flag
                // is read from GlobalState when the hit is processed, not when the transition
                // happened.
                trackGeofenceEvent(context, identifiers.campaignId, transitionType, event.triggeringLocation, fenceId)
                GeofenceInstanceProvider.getRepositoryForInstance(context, sdkInstance)
                    .geofenceHit(fenceId, transitionType, isForeground = GlobalState.isForeground)
            }
        } catch (t: Throwable) {
            // A disabled account or SDK is logged without a stack trace. Every other failure is
            // logged with one.
            if (t is NetworkRequestDisabledException) {
                sdkInstance.logger.log(LogLevel.ERROR) { "$tag onGeofenceHit() : Account or SDK Disabled." }
            } else {
                sdkInstance.logger.log(LogLevel.ERROR, t) { "$tag onGeofenceHit() : " }
            }
        }
    }

    /**
     * Runs as a background Job tagged TAG_GEOFENCE_FETCH. If fetchGeofence throws, isSynced and
     * the registered fences stay unchanged. storeFencesInfo runs last, so the removeGeofence call
     * inside setGeofence still sees the previous ids.
     */
    private fun fetchAndUpdateFences(context: Context, lastLocation: GeoLocation) {
        sdkInstance.taskHandler.execute(
            Job(tag = TAG_GEOFENCE_FETCH, isBackground = true) {
                try {
                    val repository = GeofenceInstanceProvider.getRepositoryForInstance(context, sdkInstance)
                    val response = repository.fetchGeofence(lastLocation)
                    val campaigns = response.campaigns
                    sdkInstance.logger.log { "$tag fetchAndUpdateFences() : Campaigns: $campaigns" }

                    isSynced = true
                    GeofenceModuleManager.getInstance().onFencesSynced(context)

                    setGeofence(context, campaigns)

                    repository.storeFencesInfo(campaigns)
                } catch (e: Throwable) {
                    if (e is NetworkRequestDisabledException) {
                        sdkInstance.logger.log(LogLevel.ERROR) { "$tag fetchAndUpdateFences() : Account or SDK Disabled." }
                    } else {
                        sdkInstance.logger.log(LogLevel.ERROR, e) { "$tag fetchAndUpdateFences() : " }
                    }
                }
            }
        )
    }

    /**
     * Any other transition code maps to null, and onGeofenceHit then drops the event.
     */
    private fun getTransitionString(geoFenceTransition: Int): String? {
        return when (geoFenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> TRANSITION_ENTER
            Geofence.GEOFENCE_TRANSITION_EXIT -> TRANSITION_EXIT
            Geofence.GEOFENCE_TRANSITION_DWELL -> TRANSITION_DWELL
            else -> null
        }
    }

    /**
     * The trigger location may be null when the event has none. The event is marked
     * non-interactive and tracked under this instance's id.
     */
    private fun trackGeofenceEvent(context: Context, campaignId: String, transitionType: String, location: Location?, fenceId: String) {
        val properties = Properties()
            .addAttribute(EVENT_ATTRIBUTE_CAMPAIGN_ID, campaignId)
            .addAttribute(EVENT_ATTRIBUTE_TRANSITION_TYPE, transitionType)
            .addAttribute(EVENT_ATTRIBUTE_TRIGGER_LOCATION, location)
            .addAttribute(EVENT_ATTRIBUTE_GEO_ID, fenceId).setNonInteractive()
        MoEAnalyticsHelper.trackEvent(context, EVENT_GEO_FENCE_HIT, properties, sdkInstance.instanceMeta.instanceId)
    }

    /**
     * Uses the same permission check, throttle and location-to-fetch path as onAppOpen. The only
     * extra step is a log line when permission is missing.
     */
    @SuppressLint("MissingPermission")
    fun onStartGeofenceMonitoring(context: Context) {
        sdkInstance.logger.log { "$tag onStartGeofenceMonitoring() : " }

        val evaluator = Evaluator()
        if (!evaluator.hasPermissionForSettingFences(context)) {
            sdkInstance.logger.log { "$tag onStartGeofenceMonitoring() : Location permission missing" }
            return
        }

        val repository = GeofenceInstanceProvider.getRepositoryForInstance(context, sdkInstance)
        if (isSynced && repository.getLastSyncTime() + SYNC_DELAY > currentMillis()) {
            return
        }

        val locationClient = LocationServices.getFusedLocationProviderClient(context)
        locationClient.lastLocation.addOnCompleteListener {
            try {
                sdkInstance.logger.log { "$tag onStartGeofenceMonitoring() : Location fetch complete" }
                var location = GeoLocation(0.0, 0.0)
                if (it.result != null) {
                    location = GeoLocation(it.result.latitude, it.result.longitude)
                }
                sdkInstance.logger.log { "$tag onStartGeofenceMonitoring() : Location: $location" }

                fetchAndUpdateFences(context, location)
            } catch (e: Throwable) {
                sdkInstance.logger.log(LogLevel.ERROR, e) { "$tag onStartGeofenceMonitoring() : " }
            }
        }
    }

    fun clearData(context: Context) {
        try {
            sdkInstance.logger.log { "$tag clearData() : " }
            // Stored fences are unregistered before their ids are cleared. In the reverse order,
            // removeGeofence would find no ids to remove.
            removeGeofence(context)
            GeofenceInstanceProvider.getRepositoryForInstance(context, sdkInstance).clearStoredFenceIdentifiers()
        } catch (e: Throwable) {
            sdkInstance.logger.log(LogLevel.ERROR, e) { "$tag clearData() : " }
        }
    }

    fun initialise(context: Context) {
        // Locking on the controller means concurrent initialise calls create and register at most
        // one observer.
        synchronized(this) {
            sdkInstance.logger.log { "$tag initialise() : Initialising Controller for instance" }
            if (appStateObserver == null) {
                appStateObserver = GeofenceAppStateObserver(context, sdkInstance)
                appStateObserver?.let { Notifier.addAppStateObserver(sdkInstance, it) }
            }
        }
    }

    /**
     * The 1.2.1 sync: with the permission, the last location is fetched and [GeofenceFetchTask]
     * runs on the task handler; a scheduled job passes its [jobParameters], and without the
     * permission that job is completed here.
     */
    @SuppressLint("MissingPermission")
    @JvmOverloads
    fun syncFencesAndScheduleFetch(jobParameters: MoEJobParameters? = null) {
        sdkInstance.logger.log { "$tag syncFencesAndScheduleFetch() : " }
        // This reads the lateinit context. Calling this method before getInstance has set it
        // throws UninitializedPropertyAccessException.
        if (!Evaluator().hasPermissionForSettingFences(context)) {
            // A scheduled caller is told its job is complete even though no fetch runs.
            jobParameters?.let { it.jobCompleteListener.jobComplete(it) }
            return
        }

        // Unlike onAppOpen, there is no isSynced or time check here. A null location result is
        // sent as (0.0, 0.0).
        LocationServices.getFusedLocationProviderClient(context).lastLocation.addOnCompleteListener {
            var location = GeoLocation(0.0, 0.0)
            if (it.result != null) {
                location = GeoLocation(it.result.latitude, it.result.longitude)
            }
            sdkInstance.taskHandler.execute(Job(TAG_GEOFENCE_FETCH, true) {
                GeofenceFetchTask(context, location, jobParameters).execute()
            })
        }
    }

    companion object {
        /**
         * The controller of the core's default instance, to which the 1.2.1 singletons map.
         */
        @JvmStatic
        fun getInstance(context: Context): GeofenceController {
            // Throws IllegalStateException with "No default instance" when the core has no default
            // instance. Each call overwrites context with the application context, never the
            // activity or service that was passed in.
            val sdkInstance = checkNotNull(SdkInstanceManager.defaultInstance) { "No default instance" }
            return GeofenceInstanceProvider.getControllerForInstance(sdkInstance).also {
                it.context = context.applicationContext
            }
        }
    }
}
