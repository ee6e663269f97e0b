/*
 * Holds one SecretNetwork so it can be passed as a dependency.
 */
package app.secret.remote.binding

import app.secret.remote.api.SecretNetwork

class SecretNetworkWrapper(val network: SecretNetwork)
