// Stand-in for the core SDK's error for a missing Android permission.
package com.moengage.core.exceptions

class PermissionMissingError(message: String) : Exception(message)
