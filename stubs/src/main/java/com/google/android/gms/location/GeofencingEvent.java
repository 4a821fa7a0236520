// Stand-in for Play services' GeofencingEvent: reads back what the device stand-in (GeofencingClient) sent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

    static final String EXTRA_TRANSITION = "gms.location.transition";
    static final String EXTRA_REQUEST_IDS = "gms.location.request_ids";
    static final String EXTRA_LOCATION = "gms.location.location";
    static final String EXTRA_ERROR_CODE = "gms.location.error_code";

    private static final int NO_ERROR = -1;

    private final int errorCode;
    private final int geofenceTransition;
    private final List<Geofence> triggeringGeofences;
    private final Location triggeringLocation;

    private GeofencingEvent(Intent intent) {
        errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, NO_ERROR);
        geofenceTransition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        triggeringLocation = intent.getParcelableExtra(EXTRA_LOCATION);
        String[] requestIds = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (requestIds == null) {
            triggeringGeofences = null;
        } else {
            triggeringGeofences = new ArrayList<>();
            for (String requestId : requestIds) {
                triggeringGeofences.add(new Geofence.Builder().setRequestId(requestId).build());
            }
        }
    }

    /**
     * Null for an intent that is not a geofencing event.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        // A null intent throws NullPointerException here, whereas Play services' fromIntent
        // returns null for it.
        if (!intent.hasExtra(EXTRA_TRANSITION) && !intent.hasExtra(EXTRA_ERROR_CODE)) {
            return null;
        }
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != NO_ERROR;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return geofenceTransition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }

    public Location getTriggeringLocation() {
        return triggeringLocation;
    }
}
