// Stand-in for the core SDK's 1.2.1 task base class, as GeofenceFetchTask extends it.
package com.moengage.core.internal.executor;

import android.content.Context;

public abstract class SDKTask {

    protected final Context context;

    protected final TaskResult taskResult = new TaskResult();

    protected SDKTask(Context context) {
        this.context = context;
    }

    public abstract TaskResult execute();

    public abstract String getTaskTag();

    public abstract boolean isSynchronous();
}
