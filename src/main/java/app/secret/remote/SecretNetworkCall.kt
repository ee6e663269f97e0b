/*
 * Runs the secret request. It builds a per-request handler that parses error bodies as
 * SecretResponse, then launches api.getSecret with the current months on the IO dispatcher. The
 * returned body goes to success on the main dispatcher, and any failure reaches error through the
 * handler. setMonths changes the value used by later requests.
 */
package app.secret.remote

import app.network.base.NetworkCallBase
import app.network.base.NetworkExceptionHandler
import app.network.base.error.ErrorMessageProvider
import app.secret.remote.api.SecretApi
import app.secret.remote.api.SecretNetwork
import app.secret.remote.model.SecretResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SecretNetworkCall(
    private val api: SecretApi,
    private var months: Int,
    networkErrorMessage: ErrorMessageProvider
) : NetworkCallBase(networkErrorMessage), SecretNetwork {

    override fun requestSecret(
        success: (response: String) -> Unit,
        error: (string: String) -> Unit
    ) {

        val errorResponse = ErrorResponseType().type
        // This default error response is used when no error body parses.
        val response = SecretResponse()

        // Each request gets a new handler, so a failure goes to the error callback passed with
        // that same request.
        exceptionHandler = NetworkExceptionHandler(
            this,
            errorResponse,
            response,
            error
        )

        job = CoroutineScope(Dispatchers.IO).launch(exceptionHandler) {
            val result = api.getSecret(months)
            withContext(Dispatchers.Main) {
                success(result)
            }
        }
        // This request's own job: the field may already hold a newer request's.
        val requestJob = job
        requestJob.invokeOnCompletion {
            requestJob.cancel()
            exceptionHandler.cancel()
        }
    }

    override fun setMonths(numMonths: Int) {
        months = numMonths
    }
}
