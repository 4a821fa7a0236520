/*
 * Processes geofence callbacks in a queued job. enqueueWork queues the received intent, and
 * onHandleWork later passes it with the application context to
 * GeofenceModuleManager.onGeofenceHit. Failures at either step are logged and swallowed.
 */
package com.moengage.geofence.internal

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep
import androidx.core.app.JobIntentService

import com.moengage.core.LogLevel
import com.moengage.core.internal.logger.Logger

/**
 * A job intent service responsible for processing geofence callbacks.
 */
@Keep
internal class GeofenceJobIntentService : JobIntentService() {

    /**
     * JobIntentService runs this on its background worker thread, so listener calls and repository
     * writes happen off the main thread.
     */
    override fun onHandleWork(intent: Intent) {
        try {
            GeofenceModuleManager.getInstance().onGeofenceHit(applicationContext, intent)
        } catch (e: Throwable) {
            Logger.print(LogLevel.ERROR, e) { "$TAG onHandleWork() : " }
        }
    }

    companion object {
        private const val TAG = "${MODULE_TAG}GeofenceJobIntentService"

        /**
         * Enqueues work for the geofence service.
         */
        internal fun enqueueWork(context: Context, intent: Intent?) {
            try {
                // A null intent is dropped without logging.
                if (intent == null) {
                    return
                }
                // JobIntentService expects the same job id for every enqueue of a given service
                // class, so this 0 stays fixed.
                JobIntentService.enqueueWork(
                    context, GeofenceJobIntentService::class.java,
                    0, intent
                )
            } catch (t: Throwable) {
                Logger.print(LogLevel.ERROR, t) { "$TAG enqueueWork() : " }
            }
        }
    }
}
