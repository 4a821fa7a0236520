// Stand-in for the core SDK's app-state notifier: the host fires the foreground callback of each instance.
package com.moengage.core.internal.notifier

import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.global.GlobalState
import com.moengage.core.internal.model.SdkInstance
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

interface AppStateObserver {
    fun onAppForeground()
}

object Notifier {
    private val observers = ConcurrentHashMap<String, MutableList<AppStateObserver>>()

    fun addAppStateObserver(sdkInstance: SdkInstance, observer: AppStateObserver) {
        observers.getOrPut(sdkInstance.instanceMeta.instanceId) { CopyOnWriteArrayList() }.add(observer)
    }

    /**
     * The app came to the foreground: every current instance's observers are told, on the caller's thread.
     */
    fun onAppForeground() {
        GlobalState.isForeground = true
        for (instanceId in SdkInstanceManager.getAllInstances().keys) {
            observers[instanceId]?.forEach { it.onAppForeground() }
        }
    }
}
