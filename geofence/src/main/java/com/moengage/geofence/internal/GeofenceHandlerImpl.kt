/*
 * Implements the core's GeofenceHandler hooks by routing each one into this module. App open and
 * stop-monitoring go through GeofenceModuleManager. Removal, data clearing and initialisation go
 * straight to the instance's GeofenceController obtained from GeofenceInstanceProvider.
 */
package com.moengage.geofence.internal

import android.content.Context

import androidx.annotation.Keep

import com.moengage.core.internal.location.GeofenceHandler
import com.moengage.core.internal.model.ModuleInfo
import com.moengage.core.internal.model.SdkInstance

@Keep
internal class GeofenceHandlerImpl : GeofenceHandler {
    override fun onAppOpen(context: Context, sdkInstance: SdkInstance) {
        GeofenceModuleManager.getInstance().onAppOpen(context, sdkInstance)
    }

    override fun removeGeoFences(context: Context, sdkInstance: SdkInstance) {
        // removeGeofence has no try block, so errors from the repository or Play Services reach
        // the core caller.
        GeofenceInstanceProvider.getControllerForInstance(sdkInstance).removeGeofence(context)
    }

    override fun stopGeofenceMonitoring(context: Context, sdkInstance: SdkInstance) {
        GeofenceModuleManager.getInstance().onStopGeofenceMonitoring(context, sdkInstance)
    }

    override fun clearData(context: Context, sdkInstance: SdkInstance) {
        // clearData catches and logs its own errors, so nothing propagates from here.
        GeofenceInstanceProvider.getControllerForInstance(sdkInstance).clearData(context)
    }

    override fun getModuleInfo(): List<ModuleInfo> {
        // Reports the module name and version to the core SDK.
        // Reported version must match the one embedded in the module's log tags.
        return listOf(ModuleInfo("geofence", "5.0.1"))
    }

    override fun initialise(context: Context, sdkInstance: SdkInstance) {
        // Registers the app-state observer once per controller; repeat calls change nothing.
        GeofenceInstanceProvider
            .getControllerForInstance(sdkInstance)
            .initialise(context)
    }
}
