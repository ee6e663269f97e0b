/*
 * Holds a mutable number and message, both defaulting to null.
 */
package app.callforwarding

data class Memo(
    var number: String? = null,
    var message: String? = null
)
