// Compile-only stand-in for a shrunk internal of the Google Play Billing library:
// a marker type taken (and ignored) by the constructor of e.b.a.a.g_2.
package e.b.a.a;

public final class s {
    private s() {
    }
}
