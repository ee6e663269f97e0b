// Compile-only stand-in for a shrunk internal of the Google Play Billing library:
// a holder of fixed results read by e.b.a.a.b.
package e.b.a.a;

public final class r {
    public static final e_2 h = new e_2();
    public static final e_2 j = new e_2();

    private r() {
    }
}
