/*
 * Adapts a Parse cloud function callback to two lambdas: with no exception, the result is cast to
 * ParseObject for onSuccess; otherwise onError gets the exception's text.
 */
package app.callforwarding

import com.parse.FunctionCallback
import com.parse.ParseException
import com.parse.ParseObject

class LambdaFunctionCallback<T>(
    private val onSuccess: (ParseObject) -> Unit,
    private val onError: (message: String) -> Unit
) : FunctionCallback<T> {
    override fun done(v: T, e: ParseException?) {
        if (e == null)
            onSuccess(v as ParseObject)
        else {
            onError(e.toString())
        }
    }
}
