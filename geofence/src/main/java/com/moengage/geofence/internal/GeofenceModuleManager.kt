/*
 * Routes geofence lifecycle events to one SDK instance, the first one whose repository reports
 * geofence sync enabled. App opens and geofence hits are forwarded to that instance's controller
 * only when its repository also allows syncing. Start and stop requests run as jobs on the
 * caller's task handler and rewrite the stored sync-enabled flag. Start also clears the flag of
 * the instance found enabled before setting its own, so later scans find the new instance. The
 * shared state is that per-instance stored flag plus a lazily created singleton.
 */
package com.moengage.geofence.internal

import android.content.Context
import android.content.Intent
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent
import com.moengage.core.LogLevel
import com.moengage.core.exceptions.PermissionMissingError
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.debugger.validate
import com.moengage.core.internal.executor.Job
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance

internal class GeofenceModuleManager {

    private val tag = "Geofence_4.3.0_GeofenceManager"

    fun onAppOpen(context: Context, sdkInstance: SdkInstance) {
        // App opens from any instance other than the geofence-enabled one are ignored, as is every
        // app open when no instance has sync enabled.
        val geofenceEnabledInstance = getGeofenceInstance(context) ?: return
        if (geofenceEnabledInstance.instanceMeta.instanceId != sdkInstance.instanceMeta.instanceId) {
            return
        }
        // After the id check, sdkInstance and the enabled instance share an instance id, so this
        // repository belongs to the enabled instance.
        val repository = GeofenceInstanceProvider.getRepositoryForInstance(context, sdkInstance)
        if (!repository.canSync()) return
        GeofenceInstanceProvider.getControllerForInstance(geofenceEnabledInstance).onAppOpen(context)
    }

    fun onGeofenceHit(context: Context, intent: Intent) {
        try {
            // A null event, such as from an intent that carries no geofencing data, ends the call
            // silently.
            val geofencingEvent: GeofencingEvent = GeofencingEvent.fromIntent(intent) ?: return
            if (geofencingEvent.hasError()) {
                Logger.print {
                    "$tag onGeofenceHit() : Received geofence transition intent with error: ${
                        GeofenceStatusCodes.getStatusCodeString(geofencingEvent.errorCode)
                    }"
                }
                return
            }
            // A null list of triggering fences ends the call silently.
            val triggeredFences = geofencingEvent.triggeringGeofences ?: return

            //@todo handle the case if multiple fences are present in triggeredFences instead of zeroth index
            val fenceId = triggeredFences[0].requestId
            // The instance id is the text before the first separator, so "abc", the separator,
            // then "f1" gives "abc". A request id without the separator makes indexOf return -1,
            // substring throws, and the catch below logs it.
            val instanceId = fenceId.substring(0, fenceId.indexOf(FENCE_REQUEST_ID_SEPARATOR))
            if (instanceId.isBlank()) return

            // The hit goes to the currently enabled instance, found by the same scan that
            // onAppOpen uses.
            val geofenceEnabledInstance = getGeofenceInstance(context) ?: return
            val repository = GeofenceInstanceProvider.getRepositoryForInstance(context, geofenceEnabledInstance)
            if (!repository.canSync()) return

            GeofenceInstanceProvider.getControllerForInstance(geofenceEnabledInstance)
                .onGeofenceHit(context, intent)
        } catch (t: Throwable) {
            Logger.print(LogLevel.ERROR, t) { "$tag onGeofenceHit() : " }
        }
    }

    /**
     * Start syncing the geofences. Stops syncing from other instance if any.
     */
    fun onStartGeofenceMonitoring(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.taskHandler.execute(Job(TAG_GEOFENCE_ENABLE, true, {
            try {
                // Permission failures are raised through validate, and anything thrown, including
                // that error, reaches the catch below and is only logged.
                validate(PermissionMissingError("Location permission missing for monitoring geofence")) {
                    Evaluator().hasPermissionForSettingFences(context)
                }

                val geofenceEnabledInstance = getGeofenceInstance(context)
                if (geofenceEnabledInstance != null) {
                    // geofence already enabled for same instance
                    if (geofenceEnabledInstance.instanceMeta.instanceId == sdkInstance.instanceMeta.instanceId) return@Job
                    // disable the instance fences for other instance.
                    val otherRepository =
                        GeofenceInstanceProvider.getRepositoryForInstance(context, geofenceEnabledInstance)
                    // The other instance is cleared before this one is set, because
                    // getGeofenceInstance returns the first enabled instance it meets.
                    otherRepository.storeIsGeofenceSyncEnabled(false)
                }
                val repository = GeofenceInstanceProvider.getRepositoryForInstance(context, sdkInstance)
                repository.storeIsGeofenceSyncEnabled(true)
                // The controller starts only after the flag is stored.
                GeofenceInstanceProvider.getControllerForInstance(sdkInstance).onStartGeofenceMonitoring(context)
            } catch (t: Throwable) {
                Logger.print(LogLevel.ERROR, t) { "$tag onStartGeofencingMonitoring()" }
            }
        }))
    }

    /**
     * Disable geofence monitoring for the instance.
     */
    fun onStopGeofenceMonitoring(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.taskHandler.execute(Job(TAG_GEOFENCE_DISABLE, true, {
            try {
                sdkInstance.logger.log { "$tag onStopGeofenceMonitoring() : " }
                val repository = GeofenceInstanceProvider.getRepositoryForInstance(context, sdkInstance)
                // Only the flag is cleared here; the controller is not called.
                repository.storeIsGeofenceSyncEnabled(false)
            } catch (t: Throwable) {
                Logger.print(LogLevel.ERROR, t) { "$tag onStopGeofenceMonitoring() : " }
            }
        }))
    }

    /**
     * Return the first instance enabled for sync.
     */
    private fun getGeofenceInstance(context: Context): SdkInstance? {
        // This locks the same class object as getInstance.
        synchronized(GeofenceModuleManager::class.java) {
            SdkInstanceManager.getAllInstances().values.forEach {
                val repository = GeofenceInstanceProvider.getRepositoryForInstance(context, it)
                // The first enabled instance in the map's iteration order wins.
                if (repository.isGeofenceSyncEnabled()) return it
            }
            return null
        }
    }

    fun onFencesSynced(context: Context) {
        // removeGeofence runs on every instance's controller, whatever its sync flag.
        SdkInstanceManager.getAllInstances().values.forEach {
            val controller = GeofenceInstanceProvider.getControllerForInstance(it)
            controller.removeGeofence(context)
        }
    }

    companion object {
        private var instance: GeofenceModuleManager? = null

        fun getInstance(): GeofenceModuleManager {
            // Double-checked creation: the lock is taken only while no manager exists, and the
            // second check stops two threads from each creating one.
            return instance ?: synchronized(GeofenceModuleManager::class.java) {
                instance ?: GeofenceModuleManager().also { instance = it }
            }
        }
    }
}
