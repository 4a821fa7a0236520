// Stand-in for the core SDK's result of a parsed network call.
package com.moengage.core.internal.model

sealed class NetworkResult

class ResultSuccess(val data: Any) : NetworkResult()

class ResultFailure : NetworkResult()
