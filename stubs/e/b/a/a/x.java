// Compile-only stand-in for a shrunk internal of the Google Play Billing library:
// the result receiver that e.b.a.a.b creates. No behaviour.
package e.b.a.a;

import android.os.Handler;
import android.os.ResultReceiver;

public final class x extends ResultReceiver {
    public x(b client, Handler handler) {
        super(handler);
    }
}
