/*
 * Receives a displayable error message when a fetch fails.
 */
package app.secret.viewmodel.contract

interface ErrorView {

    fun showError(error: String)
}
