/*
 * Starts a secret fetch through the SecretLoader and routes the outcome: the secret goes to the
 * SecretView and an error message goes to the ErrorView.
 */
package app.secret.fetch

import app.secret.fetch.contract.SecretFetcher
import app.secret.repository.contract.SecretLoader
import app.secret.viewmodel.contract.ErrorView
import app.secret.viewmodel.contract.SecretView

class FetchSecretInteractor(
    private val viewModelSuccess: SecretView,
    private val viewModelError: ErrorView,
    private val gateway: SecretLoader
) : SecretFetcher {

    override fun fetch() {
        gateway.fetchSecret(
            { secret ->
                viewModelSuccess.present(secret)
            },
            { error ->
                viewModelError.showError(error)
            }
        )
    }
}
