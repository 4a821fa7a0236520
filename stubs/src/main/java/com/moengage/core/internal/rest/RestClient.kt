// Stand-in for the core SDK's REST client: sends the request's JSON body over HTTP to the instance's server.
package com.moengage.core.internal.rest

import android.net.Uri
import com.moengage.core.internal.model.SdkInstance
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

enum class RequestType { POST }

sealed class NetworkResponse

class ResponseSuccess(val data: String) : NetworkResponse()

class ResponseFailure(val errorCode: Int, val errorMessage: String) : NetworkResponse()

class Request(
    val uri: Uri,
    val requestType: RequestType,
    val body: JSONObject?,
    val shouldCloseConnectionAfterRequest: Boolean
)

class RequestBuilder(private val uri: Uri, private val requestType: RequestType) {
    private var body: JSONObject? = null
    private var shouldCloseConnectionAfterRequest = false

    fun addBody(body: JSONObject): RequestBuilder {
        this.body = body
        return this
    }

    fun configureConnectionCaching(shouldCloseConnectionAfterRequest: Boolean): RequestBuilder {
        this.shouldCloseConnectionAfterRequest = shouldCloseConnectionAfterRequest
        return this
    }

    fun build() = Request(uri, requestType, body, shouldCloseConnectionAfterRequest)
}

class RestClient(private val request: Request, private val sdkInstance: SdkInstance) {

    fun executeRequest(): NetworkResponse {
        val connection = URL(request.uri.toString()).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.requestType.name
            connection.setRequestProperty("Content-Type", "application/json")
            if (request.shouldCloseConnectionAfterRequest) connection.setRequestProperty("Connection", "close")
            request.body?.let { body ->
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val code = connection.responseCode
            sdkInstance.logger.log { "RestClient executeRequest() : ${request.uri} answered $code" }
            return if (code in 200..299) {
                ResponseSuccess(connection.inputStream.bufferedReader().use { it.readText() })
            } else {
                ResponseFailure(code, connection.errorStream?.bufferedReader()?.use { it.readText() } ?: "")
            }
        } finally {
            connection.disconnect()
        }
    }
}
