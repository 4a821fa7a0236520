package com.moengage.geofence.internal

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import androidx.core.app.JobIntentService
import com.moengage.core.internal.logger.Logger

@Keep
class GeofenceJobIntentService : JobIntentService() {

    /**
     * Any Throwable is logged and swallowed so one bad geofence intent does not crash the service.
     */
    override fun onHandleWork(intent: Intent) {
        try {
            GeofenceModuleManager.getInstance().onGeofenceHit(applicationContext, intent)
        } catch (t: Throwable) {
            Logger.print(1, t) { "$TAG onHandleWork() : " }
        }
    }

    companion object {
        private const val TAG = "Geofence_4.3.0_GeofenceJobIntentService"

        /**
         * Null intents are dropped silently; enqueue errors are only logged.
         */
        internal fun enqueueWork(context: Context, intent: Intent?) {
            try {
                if (intent == null) return

                // Job id 0 must stay constant, since JobIntentService requires one id per service
                // class.
                JobIntentService.enqueueWork(context, GeofenceJobIntentService::class.java, 0, intent)
            } catch (t: Throwable) {
                Logger.print(1, t) { "$TAG enqueueWork() : " }
            }
        }
    }
}
