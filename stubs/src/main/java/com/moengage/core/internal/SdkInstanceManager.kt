// Stand-in for the core SDK's registry of instances; the host adds them and names the default one.
package com.moengage.core.internal

import com.moengage.core.internal.model.SdkInstance

object SdkInstanceManager {
    private val instances = LinkedHashMap<String, SdkInstance>()

    @Volatile
    var defaultInstance: SdkInstance? = null
        private set

    fun getAllInstances(): Map<String, SdkInstance> = synchronized(this) { LinkedHashMap(instances) }

    fun addInstance(sdkInstance: SdkInstance, isDefault: Boolean) = synchronized(this) {
        instances[sdkInstance.instanceMeta.instanceId] = sdkInstance
        if (isDefault) defaultInstance = sdkInstance
    }

    /**
     * Forgets every instance, as a new process would start.
     */
    fun removeAllInstances() = synchronized(this) {
        instances.clear()
        defaultInstance = null
    }
}
