/*
 * Interface for a callback that receives a GeofenceData carrying an Intent and returns a Boolean.
 */
package com.moengage.geofence.listener

import com.moengage.geofence.model.GeofenceData

interface OnGeofenceHitListener {

    fun geofenceHit(geofenceData: GeofenceData): Boolean
}
