// Compile-only stand-in for a shrunk internal of the Google Play Billing library:
// a task that e.b.a.a.b.a submits after connecting. No behaviour.
package e.b.a.a;

import java.util.concurrent.Callable;

public final class o implements Callable<Object> {
    public o(b.a connection) {
    }

    @Override
    public Object call() {
        return null;
    }
}
