/*
 * Maps error codes to display text. Its when has only an else branch, so every code yields the
 * same generic string resource.
 */
package app.secret.strings

import android.content.Context
import app.network.base.error.ErrorMessageProvider
import com.lannotix.callforwarding.R

class StringResourceProvider(
    private val context: Context
) : ErrorMessageProvider {

    override fun getErrorMessage(codeError: String): String {
        return when(codeError) {
            else -> context.getString(R.string.http_generic_technique_error)
        }
    }
}
