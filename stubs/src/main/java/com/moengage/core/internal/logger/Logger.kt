// Stand-in for the core SDK's logger: writes to Android's log.
package com.moengage.core.internal.logger

import android.util.Log
import com.moengage.core.LogLevel

class Logger(private val tag: String) {

    fun log(logLevel: Int = LogLevel.INFO, tr: Throwable? = null, message: () -> String) {
        print(logLevel, tr) { "$tag ${message()}" }
    }

    companion object {
        @JvmStatic
        fun print(logLevel: Int = LogLevel.INFO, tr: Throwable? = null, message: () -> String) {
            val priority = when (logLevel) {
                LogLevel.ERROR -> Log.ERROR
                LogLevel.WARN -> Log.WARN
                LogLevel.VERBOSE -> Log.VERBOSE
                else -> Log.INFO
            }
            Log.println(priority, "MoEngage", message() + (tr?.let { "\n" + Log.getStackTraceString(it) } ?: ""))
        }

        @JvmStatic
        fun v(message: String) = print(LogLevel.VERBOSE) { message }

        @JvmStatic
        fun e(message: String, tr: Throwable?) = print(LogLevel.ERROR, tr) { message }
    }
}
