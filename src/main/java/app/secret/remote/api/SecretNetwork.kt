/*
 * Callback-based request contract; a months value set beforehand applies to later requests.
 */
package app.secret.remote.api

interface SecretNetwork {
    fun requestSecret(
        success: (response: String) -> Unit,
        error: (string: String) -> Unit
    )

    fun setMonths(numMonths: Int)
}
