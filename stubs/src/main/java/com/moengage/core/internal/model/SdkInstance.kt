// Stand-in for the core SDK's per-instance model: the instance's id, its server, logger, task handler and state.
package com.moengage.core.internal.model

import com.moengage.core.internal.executor.TaskHandler
import com.moengage.core.internal.logger.Logger

class InstanceMeta(val instanceId: String)

class SdkStatus(val isEnabled: Boolean)

class PushTokens(val fcmToken: String)

class ModuleInfo(val moduleName: String, val version: String)

/**
 * One core instance: [baseUrl] is the campaign server it talks to.
 */
class SdkInstance(val instanceMeta: InstanceMeta, val baseUrl: String) {
    val logger = Logger("MoEngage_${instanceMeta.instanceId}")
    val taskHandler = TaskHandler()

    @Volatile
    var sdkStatus = SdkStatus(true)

    @Volatile
    var pushTokens = PushTokens("")
}
