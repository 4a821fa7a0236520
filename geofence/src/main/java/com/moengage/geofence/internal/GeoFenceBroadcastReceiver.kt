/*
 * Receives the geofence PendingIntent broadcast and hands the intent straight to
 * GeofenceJobIntentService, so the hit is processed in that service's onHandleWork, not in
 * onReceive.
 */
package com.moengage.geofence.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import com.moengage.core.LogLevel
import com.moengage.core.internal.logger.Logger

@Keep
internal class GeoFenceBroadcastReceiver : BroadcastReceiver() {

    private val tag = "${MODULE_TAG}GeoFenceBroadcastReceiver"

    override fun onReceive(context: Context, intent: Intent) {
        try {
            Logger.print { "$tag onReceive() : Geofence callback received." }
            GeofenceJobIntentService.enqueueWork(context, intent)
        } catch (t: Throwable) {
            Logger.print(LogLevel.ERROR, t) { "$tag onReceive() : " }
        }
    }
}
