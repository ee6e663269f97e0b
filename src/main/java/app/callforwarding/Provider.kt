/*
 * Holds a provider's name and three strings, each defaulting to empty.
 */
package app.callforwarding

data class Provider(
		var name: String = "", var enable_prefix: String = "",
		var enable_sufix: String = "", var desable: String = ""
)
