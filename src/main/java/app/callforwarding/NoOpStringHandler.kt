/*
 * A function object that accepts a string and ignores it.
 */
package app.callforwarding

object NoOpStringHandler : (String) -> Unit {
    override fun invoke(it: String) {}
}
