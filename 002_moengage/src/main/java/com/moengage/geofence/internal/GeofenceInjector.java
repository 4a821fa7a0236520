package com.moengage.geofence.internal;

import android.content.Context;

import com.moengage.core.SdkConfig;
import com.moengage.geofence.internal.repository.GeofenceRepository;
import com.moengage.geofence.internal.repository.local.LocalRepositoryImpl;
import com.moengage.geofence.internal.repository.remote.RemoteRepositoryImpl;

/**
 * Process-wide holder that lazily builds the single geofence repository.
 */
public class GeofenceInjector {

    private static GeofenceInjector instance;

    private GeofenceRepository repository;

    private GeofenceInjector() {

    }

    public static GeofenceInjector getInstance() {
        if (instance == null) {
            // Double-checked locking creates one injector even with concurrent first calls.
            synchronized (GeofenceInjector.class) {
                if (instance == null) {
                    instance = new GeofenceInjector();
                }
            }
        }

        return instance;
    }

    /**
     * Not synchronized, so concurrent first calls may each build a repository; the context is used
     * only on the first call.
     */
    public GeofenceRepository getRepository(Context context) {
        if (repository == null) {
            repository = new GeofenceRepository(new RemoteRepositoryImpl(), new LocalRepositoryImpl(context, SdkConfig.getConfig()),
                    SdkConfig.getConfig());
        }
        return repository;
    }
}
