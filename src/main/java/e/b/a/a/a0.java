/*
 * Watchdog run after a delay: if the future is still running, it is cancelled with interruption, a
 * timeout message is logged and the optional callback d is run.
 */
package e.b.a.a;

import java.util.concurrent.Future;

public final class a0 implements Runnable {
    public final Future c;
    public final Runnable d;

    public a0(Future future, Runnable runnable) {
        this.c = future;
        this.d = runnable;
    }

    @Override
    public final void run() {
        if (this.c.isDone() || this.c.isCancelled()) {
            return;
        }
        this.c.cancel(true);
        e.c.a.b.h.i.b.f("BillingClient", "Async task is taking too long, cancel it!");
        Runnable callback = this.d;
        if (callback != null) {
            callback.run();
        }
    }
}
