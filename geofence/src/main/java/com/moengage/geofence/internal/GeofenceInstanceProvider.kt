/*
 * Keeps one GeofenceController, GeofenceRepository and GeofenceCache per SDK instance, keyed by
 * instance id, building each on first request and returning that same object afterwards. Each
 * getter reads its map without locking, then on a miss locks the provider's class object and
 * checks again before building. All three getters share that one lock.
 */
package com.moengage.geofence.internal

import android.content.Context
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.utils.CoreUtils
import com.moengage.geofence.internal.repository.GeofenceRepository
import com.moengage.geofence.internal.repository.local.LocalRepositoryImpl
import com.moengage.geofence.internal.repository.remote.ApiManager
import com.moengage.geofence.internal.repository.remote.RemoteRepositoryImpl

internal object GeofenceInstanceProvider {
    /**
     * Keyed by instanceMeta.instanceId; these private maps have no removal, so entries stay for
     * the process lifetime.
     */
    private val controllers: MutableMap<String, GeofenceController> = mutableMapOf()
    private val repositories: MutableMap<String, GeofenceRepository> = mutableMapOf()
    private val caches: MutableMap<String, GeofenceCache> = mutableMapOf()

    fun getControllerForInstance(sdkInstance: SdkInstance): GeofenceController {
        var controller = controllers[sdkInstance.instanceMeta.instanceId]

        // Fast path: an existing controller returns without taking the lock.
        if (controller != null) return controller

        synchronized(GeofenceInstanceProvider::class.java) {
            // Re-read under the lock in case another thread stored one meanwhile; the elvis makes
            // the result non-null, so the !! below cannot throw.
            controller = controllers[sdkInstance.instanceMeta.instanceId] ?: GeofenceController(sdkInstance)

            controller?.let {
                controllers[sdkInstance.instanceMeta.instanceId] = it
            }
        }
        return controller!!
    }

    fun getRepositoryForInstance(context: Context, sdkInstance: SdkInstance): GeofenceRepository {
        // Converted before the cache check, so both repository layers hold the application context
        // rather than the caller's.
        val contextApp = CoreUtils.getApplicationContext(context)
        var repository = repositories[sdkInstance.instanceMeta.instanceId]

        if (repository != null) return repository

        synchronized(GeofenceInstanceProvider::class.java) {

            // On a miss, combines a remote layer (ApiManager with the instance's interceptor
            // handlers) and a local layer (the instance's data accessor).
            repository = repositories[sdkInstance.instanceMeta.instanceId] ?: GeofenceRepository(
                remoteRepository = RemoteRepositoryImpl(
                    sdkInstance = sdkInstance,
                    apiManager = ApiManager(
                        sdkInstance = sdkInstance,
                        interceptorRequestHandlers = CoreInternalHelper.getInterceptorRequestHandlers(
                            applicationContext = contextApp,
                            sdkInstance = sdkInstance
                        )
                    )
                ),
                localRepository = LocalRepositoryImpl(
                    context = contextApp,
                    dataAccessor = CoreInternalHelper.getDataAccessor(
                        context = contextApp,
                        sdkInstance = sdkInstance
                    ),
                    sdkInstance = sdkInstance,
                ),
                sdkInstance
            )

            repository?.let {
                repositories[sdkInstance.instanceMeta.instanceId] = it
            }
        }
        return repository!!
    }

    fun getCacheForInstance(sdkInstance: SdkInstance): GeofenceCache {
        var cache = caches[sdkInstance.instanceMeta.instanceId]

        if (cache != null) return cache

        synchronized(GeofenceInstanceProvider::class.java) {
            // GeofenceCache takes no instance data; only the map key ties it to an instance.
            cache = caches[sdkInstance.instanceMeta.instanceId] ?: GeofenceCache()

            cache?.let {
                caches[sdkInstance.instanceMeta.instanceId] = it
            }
        }
        return cache!!
    }
}
