// Compile-only stand-in for a shrunk internal of the Google Play Billing library:
// logging helpers and the thread pool size read by e.b.a.a.b and e.b.a.a.a0.
package e.c.a.b.h.i;

public final class b {
    public static int a = 1;

    private b() {
    }

    public static void f(String tag, String message) {
    }

    public static void c(String tag, String message) {
    }
}
