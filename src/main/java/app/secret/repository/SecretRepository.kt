/*
 * Forwards the fetch callbacks to the wrapped network's requestSecret. If the wrapper or its
 * network is null, nothing runs and neither callback fires.
 */
package app.secret.repository

import app.secret.remote.binding.SecretNetworkWrapper
import app.secret.repository.contract.SecretLoader

class SecretRepository (
    private val networkWrapper: SecretNetworkWrapper?
) : SecretLoader {

    override fun fetchSecret(success: (secret: String) -> Unit, error: (String) -> Unit) {
        networkWrapper?.network?.requestSecret(
            { secret ->
                success(secret)
            }, { errorMsg ->
                error(errorMsg)
            }
        )
    }
}
