// Compile-only stand-in for a shrunk internal of the Google Play Billing library:
// the task that e.b.a.a.b.a posts with a result. No behaviour.
package e.b.a.a;

public final class m_2 implements Runnable {
    public m_2(b.a connection, e_2 result) {
    }

    @Override
    public void run() {
    }
}
