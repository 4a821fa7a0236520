// Stand-in for the core SDK's public types in com.moengage.core (the host, not taken from the registry).
package com.moengage.core

import com.moengage.core.internal.global.GlobalState

/**
 * Log levels, as the Int values that the loggers take.
 */
object LogLevel {
    const val ERROR = 1
    const val WARN = 2
    const val INFO = 3
    const val VERBOSE = 5
}

/**
 * Attributes of a tracked event.
 */
class Properties {
    val attributes: MutableMap<String, Any?> = LinkedHashMap()
    var isInteractive = true
        private set

    fun addAttribute(name: String, value: Any?): Properties {
        attributes[name] = value
        return this
    }

    fun setNonInteractive(): Properties {
        isInteractive = false
        return this
    }

    override fun toString() = "Properties(attributes=$attributes, isInteractive=$isInteractive)"
}

object MoEngage {
    @JvmStatic
    fun isAppForeground() = GlobalState.isForeground
}
