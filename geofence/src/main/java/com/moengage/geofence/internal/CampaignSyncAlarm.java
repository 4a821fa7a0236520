/*
 * Hands geofence campaign sync from a received broadcast over to LocationIntentService, so
 * onReceive itself stays short.
 */
package com.moengage.geofence.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.moengage.core.internal.logger.Logger;

@Keep
public class CampaignSyncAlarm extends BroadcastReceiver {

    private static final String TAG = "Geofence_1.2.1_CampaignSyncAlarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.v(TAG + " onReceive() : Will try to sync campaigns");
            Intent locationWorkIntent = new Intent(context, LocationIntentService.class);
            // On newer Android versions this can throw IllegalStateException while the app is in
            // the background; the catch logs it and this sync is skipped.
            context.startService(locationWorkIntent);
        } catch (Exception e) {
            Logger.e(TAG + " onReceive() : ", e);
        }
    }
}
