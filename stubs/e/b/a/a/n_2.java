// Compile-only stand-in for a shrunk internal of the Google Play Billing library:
// the timeout callback that e.b.a.a.b.a passes along. No behaviour.
package e.b.a.a;

public final class n_2 implements Runnable {
    public n_2(b.a connection) {
    }

    @Override
    public void run() {
    }
}
