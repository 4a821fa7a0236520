package com.moengage.geofence

import android.content.Context
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.geofence.internal.GeofenceInstanceProvider
import com.moengage.geofence.internal.GeofenceModuleManager
import com.moengage.geofence.listener.OnGeofenceHitListener

/**
 * The app's entry point to geofencing, on the core's default instance.
 */
object MoEGeofenceHelper {

    /**
     * Starts syncing fences for the default instance, and stops it for any other instance.
     */
    fun startGeofenceMonitoring(context: Context) {
        // Without a default instance the call is dropped silently, and no other instance can be
        // started from here.
        val sdkInstance = SdkInstanceManager.defaultInstance ?: return
        GeofenceModuleManager.getInstance().onStartGeofenceMonitoring(context, sdkInstance)
    }

    /**
     * [listener] gets each geofence hit first; returning true stops the module tracking it.
     */
    fun addListener(listener: OnGeofenceHitListener) {
        val sdkInstance = SdkInstanceManager.defaultInstance ?: return
        // The listeners are held in a set, so adding the same listener twice registers it once;
        // without a default instance the listener is dropped.
        GeofenceInstanceProvider.getCacheForInstance(sdkInstance).listeners.add(listener)
    }
}
