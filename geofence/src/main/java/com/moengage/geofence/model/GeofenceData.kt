/*
 * Pairs an Android Intent with account metadata, which is handed on to the BaseData superclass.
 */
package com.moengage.geofence.model

import android.content.Intent
import com.moengage.core.model.AccountMeta
import com.moengage.core.model.BaseData

class GeofenceData(accountMeta: AccountMeta, val intent: Intent) : BaseData(accountMeta) {

    /**
     * Here accountMeta is the member inherited from BaseData, not the constructor parameter.
     */
    override fun toString(): String {
        return "GeofenceData(accountMeta=$accountMeta, intent=$intent)"
    }
}
