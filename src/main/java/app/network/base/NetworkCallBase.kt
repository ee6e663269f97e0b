/*
 * Shared base for network calls: the error-message provider, plus a job and exception handler that
 * subclasses assign before use.
 */
package app.network.base

import app.network.base.error.ErrorMessageProvider
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job

abstract class NetworkCallBase(
    val networkErrorMessage: ErrorMessageProvider
) {
    protected lateinit var job: Job
    protected lateinit var exceptionHandler: CoroutineExceptionHandler
}
