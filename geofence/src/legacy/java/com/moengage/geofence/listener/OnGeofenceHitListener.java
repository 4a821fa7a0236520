package com.moengage.geofence.listener;

import android.content.Intent;

/**
 * Implementations receive each geofence event; the boolean result's meaning is decided by the
 * caller.
 */
public interface OnGeofenceHitListener {
        /**
         * This method is called every time geofence is hit
         * @param intent : the intent describing the geofence event
         */
        public boolean geofenceHit(Intent intent);

}
