/*
 * Receives results from the interactor and exposes them as LiveData state. postValue lets either
 * callback arrive from a background thread, and observers then see a SecretState or an ErrorState.
 */
package app.secret.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.secret.viewmodel.contract.ErrorView
import app.secret.viewmodel.contract.SecretView
import app.secret.viewmodel.state.ErrorState
import app.secret.viewmodel.state.SecretState
import app.secret.viewmodel.state.ViewState

class SecretViewModel : ViewModel(), ErrorView, SecretView {

    val state = MutableLiveData<ViewState>()

    override fun showError(error: String) {
        state.postValue(ErrorState(error))
    }

    override fun present(secret: String) {
        state.postValue(SecretState(secret))
    }
}
