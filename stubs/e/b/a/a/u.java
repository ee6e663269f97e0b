// Compile-only stand-in for a shrunk internal of the Google Play Billing library:
// holds the purchases listener handed to e.b.a.a.b. No behaviour.
package e.b.a.a;

import android.content.Context;

public final class u {
    public final Holder b;

    public u(Context context, f_2 listener) {
        this.b = new Holder(listener);
    }

    /** Holds the listener as field a. */
    public static final class Holder {
        public final f_2 a;

        public Holder(f_2 listener) {
            this.a = listener;
        }
    }
}
