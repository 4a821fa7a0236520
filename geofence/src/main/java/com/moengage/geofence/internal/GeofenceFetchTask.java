/*
 * Fetches geofence campaigns for a location and applies them when a sync is due. execute checks
 * staleness, calls the repository, hands the campaigns to GeofenceController, saves them and then
 * marks the controller synced. When the task is built with job parameters, every exit path reports
 * to the job's listener. There is no reschedule when the sync is skipped or succeeds, and a
 * reschedule when the fetch fails or throws.
 */
package com.moengage.geofence.internal;

import android.content.Context;

import com.moengage.core.MoEngage;
import com.moengage.core.internal.executor.SDKTask;
import com.moengage.core.internal.executor.TaskResult;
import com.moengage.core.internal.logger.Logger;
import com.moengage.core.internal.model.MoEJobParameters;
import com.moengage.core.internal.utils.MoEUtils;
import com.moengage.core.model.GeoLocation;
import com.moengage.geofence.internal.model.GeofenceFetchResponse;
import com.moengage.geofence.internal.repository.GeofenceRepository;

public class GeofenceFetchTask extends SDKTask {

    private static final String TAG = "Geofence_1.2.1_GeofenceFetchTask";

    private GeoLocation currentLocation;

    /**
     * Null when a scheduled job did not start the fetch; completeJob then does nothing.
     */
    private MoEJobParameters jobParameters;

    GeofenceFetchTask(Context context, GeoLocation location) {
        this(context, location, null);
    }

    GeofenceFetchTask(Context context, GeoLocation location, MoEJobParameters jobParameters) {
        super(context);
        this.currentLocation = location;
        this.jobParameters = jobParameters;
    }

    @Override
    public TaskResult execute() {
        try {
            Logger.v(TAG + " execute() : Executing geofence fetch");
            final GeofenceRepository repository = GeofenceInjector.getInstance().getRepository(context);
            Evaluator evaluator = new Evaluator();
            // The Evaluator decides from the controller's synced flag, the stored last sync time
            // and the current time in milliseconds.
            boolean isStale = evaluator.isSyncRequired(GeofenceController.getInstance(context).isSynced(), repository.getLastSyncTime(), MoEUtils.currentMillis());
            if (!isStale) {
                Logger.v(TAG + " execute() : Geofence sync not required.");
                // Returns the default result when no sync is needed; a job, if present, is
                // completed without a reschedule.
                completeJob(false);
                return this.taskResult;
            }
            final GeofenceFetchResponse response = repository.fetchGeofence(currentLocation, MoEngage.isAppForeground());
            if (!response.isSuccess) {
                completeJob(true);
                return this.taskResult;
            }
            this.taskResult.setIsSuccess(true);
            GeofenceController.getInstance(context).setGeofence(context, response.campaigns);
            repository.storeFencesInfo(response.campaigns);
            // The synced flag is set only after the fences are set and stored, so an exception in
            // either step leaves it unchanged for the next staleness check.
            GeofenceController.getInstance(context).setSynced(true);
            // Only a job-started fetch carries parameters; a failed fetch completes the job with a
            // reschedule instead.
            completeJob(false);
        } catch (Exception e) {
            Logger.e(TAG + " execute() : ", e);
            completeJob(true);
        }
        Logger.v(TAG + " execute() : Completed fetch");
        return this.taskResult;
    }

    /**
     * Completes the scheduled job that started this fetch, if any, with the given reschedule flag.
     */
    private void completeJob(boolean isRescheduleRequired) {
        if (jobParameters != null) {
            // The flag is written into the shared parameters object before the listener reads it,
            // so a listener such as CampaignSyncJob can pass it on to jobFinished.
            jobParameters.isRescheduleRequired = isRescheduleRequired;
            jobParameters.jobCompleteListener.jobComplete(jobParameters);
        }
    }

    @Override
    public String getTaskTag() {
        return "GEOFENCE_FETCH";
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }
}
