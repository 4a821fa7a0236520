// Stand-in for the core SDK's exception for a call made while the account or SDK is disabled.
package com.moengage.core.internal.exception

class NetworkRequestDisabledException(message: String) : Exception(message)
