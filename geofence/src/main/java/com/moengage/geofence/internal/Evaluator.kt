package com.moengage.geofence.internal

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * The rules for when fences can be set and when a sync is due.
 */
internal class Evaluator {

    /**
     * Fine location, and from API 29 background location too, as Android's geofencing needs.
     */
    fun hasPermissionForSettingFences(context: Context): Boolean {
        if (!isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) return false
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || isGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    /**
     * Not synced yet in this process, or SYNC_DELAY has passed since the last sync.
     */
    fun isSyncRequired(isSynced: Boolean, lastSyncTime: Long, currentTime: Long): Boolean {
        // The comparison is inclusive, so a sync is due exactly at lastSyncTime + SYNC_DELAY; a
        // stored time of 0 makes it due once currentTime reaches SYNC_DELAY.
        return !isSynced || lastSyncTime + SYNC_DELAY <= currentTime
    }

    /**
     * Any result other than PERMISSION_GRANTED counts as missing.
     */
    private fun isGranted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
