// Stand-in for the core SDK's 1.2.1 job parameters: a scheduled job and who completes it.
package com.moengage.core.internal.model;

import android.app.job.JobParameters;

import com.moengage.core.internal.listeners.OnJobCompleteListener;

public class MoEJobParameters {

    public final JobParameters jobParameters;

    public final OnJobCompleteListener jobCompleteListener;

    public boolean isRescheduleRequired;

    public MoEJobParameters(JobParameters jobParameters, OnJobCompleteListener jobCompleteListener) {
        this.jobParameters = jobParameters;
        this.jobCompleteListener = jobCompleteListener;
    }
}
