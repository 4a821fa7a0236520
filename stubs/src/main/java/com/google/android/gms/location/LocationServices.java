// Stand-in for Play services' LocationServices: one geofencing client per application, as on a device.
package com.google.android.gms.location;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public final class LocationServices {

    private static final Map<Context, GeofencingClient> geofencingClients = new WeakHashMap<>();

    public static synchronized GeofencingClient getGeofencingClient(Context context) {
        // Unlike Play services, which returns a new client each call.
        return geofencingClients.computeIfAbsent(context.getApplicationContext(), GeofencingClient::new);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context.getApplicationContext());
    }
}
