/*
 * Calls onSuccess with the result as ParseObject only when there is no exception and the result is
 * non-null; otherwise onError runs.
 */
package app.callforwarding

import com.parse.FunctionCallback
import com.parse.ParseException
import com.parse.ParseObject

class ResultFunctionCallback<T>(
		private val onSuccess: (ParseObject) -> Unit,
		private val onError: () -> Unit
) : FunctionCallback<T> {
	override fun done(result: T, e: ParseException?) {
		if (e == null && result != null) {
			onSuccess(result as ParseObject)
		} else {
			onError()
		}
	}
}
