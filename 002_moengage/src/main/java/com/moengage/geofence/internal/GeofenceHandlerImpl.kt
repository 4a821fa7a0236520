package com.moengage.geofence.internal

import android.content.Context
import androidx.annotation.Keep
import com.moengage.core.internal.location.GeofenceHandler
import com.moengage.core.internal.model.ModuleInfo
import com.moengage.core.internal.model.SdkInstance

/**
 * @suppress
 */
@Keep
class GeofenceHandlerImpl : GeofenceHandler {
    /**
     * Delegates through the module manager rather than a per-instance controller.
     */
    override fun onAppOpen(context: Context, sdkInstance: SdkInstance) {
        GeofenceModuleManager.getInstance().onAppOpen(context, sdkInstance)
    }

    override fun removeGeoFences(context: Context, sdkInstance: SdkInstance) {
        // Creates the controller for this instance on first use, even when only removing fences.
        GeofenceInstanceProvider.getControllerForInstance(sdkInstance).removeGeofence(context)
    }

    override fun stopGeofenceMonitoring(context: Context, sdkInstance: SdkInstance) {
        GeofenceModuleManager.getInstance().onStopGeofenceMonitoring(context, sdkInstance)
    }

    override fun clearData(context: Context, sdkInstance: SdkInstance) {
        GeofenceInstanceProvider.getControllerForInstance(sdkInstance).clearData(context)
    }

    override fun getModuleInfo(): List<ModuleInfo> {
        // Reported version must match the one embedded in the module's log tags.
        return listOf(ModuleInfo("geofence", "4.3.0"))
    }
}
