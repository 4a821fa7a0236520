// Stand-in for the core SDK's 1.2.1 task result.
package com.moengage.core.internal.executor;

public class TaskResult {

    private boolean isSuccess;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
