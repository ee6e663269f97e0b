/*
 * Receives the fetched secret string when a fetch succeeds.
 */
package app.secret.viewmodel.contract

interface SecretView {

    fun present(secret: String)
}
