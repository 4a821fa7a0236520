// Stand-in for the core SDK's executor: runs each instance's jobs, in order, on one background thread.
package com.moengage.core.internal.executor

import java.util.concurrent.Executors

class Job(val tag: String, val isBackground: Boolean, val runnable: Runnable)

class TaskHandler {
    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "MoEngageTaskHandler").apply { isDaemon = true }
    }

    fun execute(job: Job) {
        executor.execute(job.runnable)
    }
}
