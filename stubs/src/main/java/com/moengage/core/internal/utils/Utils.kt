// Stand-in for the core SDK's utilities: time, context, account and request builders.
package com.moengage.core.internal.utils

import android.content.Context
import android.net.Uri
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.rest.RequestBuilder
import com.moengage.core.internal.rest.RequestType
import com.moengage.core.internal.rest.interceptor.InterceptorRequestHandler
import com.moengage.core.model.AccountMeta

fun currentMillis() = System.currentTimeMillis()

object MoEUtils {
    @JvmStatic
    fun currentMillis() = System.currentTimeMillis()
}

object CoreUtils {
    fun getApplicationContext(context: Context): Context = context.applicationContext

    fun accountMetaForInstance(sdkInstance: SdkInstance) = AccountMeta(sdkInstance.instanceMeta.instanceId)
}

fun getBaseRequest(context: Context, sdkInstance: SdkInstance) =
    BaseRequest(sdkInstance.instanceMeta.instanceId, null, false)

fun getBaseUriBuilder(sdkInstance: SdkInstance): Uri.Builder = Uri.parse(sdkInstance.baseUrl).buildUpon()

/**
 * This stand-in neither encrypts nor intercepts: the key and the handlers are taken and not used.
 */
fun getBaseRequestBuilder(
    uri: Uri,
    requestType: RequestType,
    sdkInstance: SdkInstance,
    networkDataEncryptionKey: String?,
    interceptorRequestHandlers: Map<String, InterceptorRequestHandler>
) = RequestBuilder(uri, requestType)
