package app.secret.di

import app.secret.gateway.SecretGateway
import app.secret.remote.api.SecretNetwork
import app.secret.remote.binding.SecretNetworkWrapper

/**
 * Clase que almacena las instancias globales de cada objeto, desde se llaman a sus dependencias.
 */

object SecretStore {
    /**
     * All null until assigned; a null wrapper makes SecretRepository skip requests without any
     * callback.
     */
    var network: SecretNetwork? = null
    var networkWrapper: SecretNetworkWrapper? = null
    var gateway: SecretGateway? = null
}
