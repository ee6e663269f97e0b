/*
 * Error-body model that Gson fills from the code and message keys; its code selects the displayed
 * error message.
 */
package app.secret.remote.model

import app.network.base.error.NetworkErrorResponse
import com.google.gson.annotations.SerializedName

class SecretResponse(
    @SerializedName("code")
    override val code: String = "",
    @SerializedName("message")
    private val message: String = "" ) : NetworkErrorResponse
