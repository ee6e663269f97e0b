/*
 * Contract for starting a fetch; results arrive through collaborators, not a return value.
 */
package app.secret.fetch.contract

interface SecretFetcher {

    fun fetch()

}
