/*
 * Callback contract: success receives the secret, error receives a message.
 */
package app.secret.repository.contract

interface SecretLoader {
    fun fetchSecret(success: (secret: String) -> Unit, error: (String) -> Unit)
}
