/*
 * Runs geofence campaign sync as a scheduled platform job. onStartJob wraps the job's parameters,
 * with this service as completion listener, and hands them to GeofenceController; jobComplete
 * later releases the job through jobFinished and reschedules it when the flag asks for that.
 */
package com.moengage.geofence.internal;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.Keep;

import com.moengage.core.internal.listeners.OnJobCompleteListener;
import com.moengage.core.internal.logger.Logger;
import com.moengage.core.internal.model.MoEJobParameters;

@Keep
@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
public class CampaignSyncJob extends JobService implements OnJobCompleteListener {

    private static final String TAG = "Geofence_1.2.1_CampaignSyncJob";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Logger.v(TAG + " onStartJob() : Will try to sync campaigns.");
        GeofenceController.getInstance(getApplicationContext()).syncFencesAndScheduleFetch(
                new MoEJobParameters(jobParameters, this));
            // True tells the system that work continues after this returns, so the job stays held
            // until jobFinished is called from jobComplete.
            return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False means a job the system stops is not rescheduled.
        return false;
    }

    @Override
    public void jobComplete(MoEJobParameters jobParameters) {
        try {
            Logger.v(TAG + " jobCompleted() : Job completed. Releasing lock.");
            jobFinished(jobParameters.jobParameters, jobParameters.isRescheduleRequired);
        } catch (Exception e) {
            Logger.e(TAG + " jobCompleted() : Exception: ", e);
        }
    }
}
