/*
 * Turns a failed request coroutine into a user-facing message. When a coroutine launched with this
 * handler fails, it tries to parse the HTTP error body into the given Type. If there is no body or
 * parsing fails, it keeps the default response instead. It then asks the call's
 * ErrorMessageProvider for text by the response code and passes that text to onError on the main
 * dispatcher.
 */
package app.network.base

import android.util.Log
import app.network.base.error.NetworkErrorResponse
import com.google.gson.Gson
import java.io.Reader
import java.lang.reflect.Type
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.HttpException

class NetworkExceptionHandler(
    private val networkCall: NetworkCallBase,
    private val errorResponse: Type,
    private val response: NetworkErrorResponse,
    private val onError: (string: String) -> Unit
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, throwable: Throwable) {

        // Starting from the supplied default means a non-HTTP failure or an unparsable body still
        // gives a code to look up.
        var networkErrorResponse = response
        val httpException = throwable as? HttpException
        val reader: Reader? = httpException?.response()?.errorBody()?.charStream()
        if (reader != null) {
            try {
                networkErrorResponse = Gson().fromJson(reader, errorResponse)
            } catch (e: Exception) {
                Log.d("NetworkCallAbstract", "error : $throwable")
            }
        }

        val message = networkCall.networkErrorMessage.getErrorMessage(networkErrorResponse.code)
        // The callback is delivered on the main thread
        CoroutineScope(Dispatchers.Main).launch {
            onError(message)
        }
    }
}
