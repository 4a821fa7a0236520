package com.moengage.geofence.internal.observers

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.AppStateObserver
import com.moengage.geofence.internal.GeofenceModuleManager

/**
 * Runs the app-open sync each time the app comes to the foreground.
 */
internal class GeofenceAppStateObserver(
    private val context: Context,
    private val sdkInstance: SdkInstance
) : AppStateObserver {
    override fun onAppForeground() {
        // Passes the context and instance captured at construction; the manager is looked up again
        // on every foreground event.
        GeofenceModuleManager.getInstance().onAppOpen(context, sdkInstance)
    }
}
