// Compile-only stand-in for a shrunk internal of the Google Play Billing library:
// a constant read by e.b.a.a.b.
package e.c.a.b.h.i;

public final class d {
    public static int a;

    private d() {
    }
}
