package app.secret.gateway

import app.secret.fetch.contract.SecretFetcher

/**
 * Holds a SecretFetcher privately and adds no members of its own.
 */
class SecretGateway (
    private val fetchSecret: SecretFetcher
)
