/*
 * Runs geofence sync on the worker thread of an IntentService, which CampaignSyncAlarm starts, by
 * calling GeofenceController without job parameters.
 */
package com.moengage.geofence.internal;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.moengage.core.internal.logger.Logger;

@Keep
public class LocationIntentService extends IntentService {

    private static final String TAG = "Geofence_1.2.1_LocationIntentService";

    public LocationIntentService() {
        super("locationIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        try {
            Logger.v(TAG + " onHandleIntent() : Inside location intent service.");
            // No job is attached here, so there is no completion to report; any exception is
            // logged and the intent is dropped.
            GeofenceController.getInstance(getApplicationContext()).syncFencesAndScheduleFetch();
        } catch (Exception e) {
            Logger.e(TAG + " onHandleIntent() : ",e);
        }
    }
}
