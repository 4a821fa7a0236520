// Stand-in for the core SDK's helper that modules call for storage, tokens and the SDK's state.
package com.moengage.core.internal

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.internal.model.database.KeyValueStore
import com.moengage.core.internal.model.database.PreferenceStore
import com.moengage.core.internal.rest.interceptor.InterceptorRequestHandler

object CoreInternalHelper {

    fun getInterceptorRequestHandlers(
        applicationContext: Context,
        sdkInstance: SdkInstance
    ): Map<String, InterceptorRequestHandler> = emptyMap()

    fun getDataAccessor(context: Context, sdkInstance: SdkInstance): DataAccessor {
        val sharedPreferences = context.getSharedPreferences(
            "moengage_${sdkInstance.instanceMeta.instanceId}",
            Context.MODE_PRIVATE
        )
        return DataAccessor(PreferenceStore(sharedPreferences), KeyValueStore(sharedPreferences))
    }

    fun getPushTokens(context: Context, sdkInstance: SdkInstance) = sdkInstance.pushTokens

    fun getSdkStatus(context: Context, sdkInstance: SdkInstance) = sdkInstance.sdkStatus

    fun isStorageAndAPICallEnabled(context: Context, sdkInstance: SdkInstance) = sdkInstance.sdkStatus.isEnabled
}
