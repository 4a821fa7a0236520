// Stand-in for the device side of Play services geofencing: keeps the fences and the PendingIntent it was
// given, and sends that PendingIntent for a transition of one of them, or for an error, as the device would.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GeofencingClient {

    private final Context context;
    private final Map<String, Geofence> geofences = new LinkedHashMap<>();
    private PendingIntent pendingIntent;

    GeofencingClient(Context context) {
        this.context = context;
    }

    /**
     * A fence whose request id is already registered is replaced.
     */
    public synchronized Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        // This stub adds the fences with no location permission check, which Play services makes.
        for (Geofence geofence : request.getGeofences()) {
            geofences.put(geofence.getRequestId(), geofence);
        }
        this.pendingIntent = pendingIntent;
        return new Task<>(null);
    }

    public synchronized Task<Void> removeGeofences(List<String> requestIds) {
        geofences.keySet().removeAll(requestIds);
        return new Task<>(null);
    }

    /**
     * The fences registered now, in the order they were added.
     */
    public synchronized List<Geofence> getGeofences() {
        return Collections.unmodifiableList(new ArrayList<>(geofences.values()));
    }

    /**
     * The device saw [transition] on the registered fence [requestId] at [location].
     */
    public synchronized void sendTransition(String requestId, int transition, Location location)
            throws PendingIntent.CanceledException {
        if (!geofences.containsKey(requestId)) {
            throw new IllegalArgumentException("No registered geofence " + requestId);
        }
        Intent fillIn = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[]{requestId})
                .putExtra(GeofencingEvent.EXTRA_LOCATION, location);
        pendingIntent.send(context, 0, fillIn);
    }

    /**
     * Geofencing failed on the device with [errorCode], one of GeofenceStatusCodes.
     */
    public synchronized void sendError(int errorCode) throws PendingIntent.CanceledException {
        pendingIntent.send(context, 0, new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE, errorCode));
    }
}
