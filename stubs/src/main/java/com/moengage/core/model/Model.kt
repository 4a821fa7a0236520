// Stand-in for the core SDK's public models.
package com.moengage.core.model

data class GeoLocation(val latitude: Double, val longitude: Double)

data class AccountMeta(val appId: String)

open class BaseData(val accountMeta: AccountMeta)
