// Stand-in for the core SDK's validation helper.
package com.moengage.core.internal.debugger

/**
 * Throws [throwable] when [condition] is false.
 */
fun validate(throwable: Throwable, condition: () -> Boolean) {
    if (!condition()) throw throwable
}
