/*
 * Sealed root type that the view model's LiveData state carries.
 */
package app.secret.viewmodel.state

sealed class ViewState
