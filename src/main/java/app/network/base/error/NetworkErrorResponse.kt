/*
 * An error body from the network layer, reduced to its code as text.
 */
package app.network.base.error

interface NetworkErrorResponse {
    val code: String
}
