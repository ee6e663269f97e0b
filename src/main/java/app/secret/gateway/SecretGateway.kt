package app.secret.gateway

import app.secret.fetch.contract.SecretFetcher

/**
 * Holds the SecretFetcher that the checkout screen calls; adds no members of its own.
 */
class SecretGateway (
    val fetchSecret: SecretFetcher
)
