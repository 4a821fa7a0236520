// Stand-in for the core SDK's 1.2.1 callback for a finished scheduled job.
package com.moengage.core.internal.listeners;

import com.moengage.core.internal.model.MoEJobParameters;

public interface OnJobCompleteListener {
    void jobComplete(MoEJobParameters jobParameters);
}
