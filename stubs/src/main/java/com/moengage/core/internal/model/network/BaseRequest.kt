// Stand-in for the core SDK's base of every request: what each call to the server carries.
package com.moengage.core.internal.model.network

open class BaseRequest(
    val appId: String,
    val networkDataEncryptionKey: String?,
    val shouldCloseConnectionAfterRequest: Boolean
) {
    constructor(request: BaseRequest) : this(
        request.appId,
        request.networkDataEncryptionKey,
        request.shouldCloseConnectionAfterRequest
    )
}
