// Stand-in for the core SDK's process-wide state.
package com.moengage.core.internal.global

object GlobalState {
    @Volatile
    var isForeground = false
}
