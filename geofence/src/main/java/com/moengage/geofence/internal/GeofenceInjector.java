package com.moengage.geofence.internal;

import android.content.Context;

import com.moengage.core.internal.SdkInstanceManager;
import com.moengage.geofence.internal.repository.GeofenceRepository;

/**
 * Process-wide holder of the geofence repository that the 1.2.1 classes use: the core's default
 * instance's.
 */
public class GeofenceInjector {

    private static GeofenceInjector instance;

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
     * GeofenceInstanceProvider builds the repository once per instance; the context is used only on
     * the first call.
     */
    public GeofenceRepository getRepository(Context context) {
        return GeofenceInstanceProvider.INSTANCE.getRepositoryForInstance(context,
                SdkInstanceManager.INSTANCE.getDefaultInstance());
    }
}
