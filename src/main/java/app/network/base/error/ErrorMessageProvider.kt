/*
 * Maps an error code from the network layer to text for display.
 */
package app.network.base.error

interface ErrorMessageProvider {
    fun getErrorMessage(codeError: String): String
}
