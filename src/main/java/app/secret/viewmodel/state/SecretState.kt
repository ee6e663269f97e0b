/*
 * View state carrying the fetched secret for display.
 */
package app.secret.viewmodel.state

class SecretState (
    val secret: String
) : ViewState()
