// Stand-in for the core SDK's interface to the geofence module, which the module implements.
package com.moengage.core.internal.location

import android.content.Context
import com.moengage.core.internal.model.ModuleInfo
import com.moengage.core.internal.model.SdkInstance

interface GeofenceHandler {
    fun initialise(context: Context, sdkInstance: SdkInstance)

    fun onAppOpen(context: Context, sdkInstance: SdkInstance)

    fun removeGeoFences(context: Context, sdkInstance: SdkInstance)

    fun stopGeofenceMonitoring(context: Context, sdkInstance: SdkInstance)

    fun clearData(context: Context, sdkInstance: SdkInstance)

    fun getModuleInfo(): List<ModuleInfo>
}
