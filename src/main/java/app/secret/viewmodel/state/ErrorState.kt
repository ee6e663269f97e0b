/*
 * View state carrying the error message to display.
 */
package app.secret.viewmodel.state

class ErrorState (
    val errorMsg: String
) : ViewState()
