/*
 * Client for a billing service that runs its remote calls on a background pool. When the service
 * connects, the inner connection class stores its interface in f and submits a setup task with a
 * 30-second timeout. When the service disconnects, it clears f, resets state a to 0 and tells the
 * listener. c() runs each task on a lazily created pool and posts an a0 watchdog on the
 * main-thread handler. a() reports ready only for state 2 with non-null f and g.
 */
package e.b.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class b extends e.b.a.a.a {
    public e.c.a.b.h.i.a f;
    public a g;
    public boolean h;
    public boolean i;
    public boolean j;
    public boolean k;
    public boolean l;
    public boolean m;
    public ExecutorService o;
    /**
     * Connection state: it starts at 0 and is reset to 0 on disconnect, and a() treats only 2 as
     * ready.
     */
    public int a = 0;
    /**
     * Main-looper handler, so results and watchdogs run on the main thread.
     */
    public final Handler c = new Handler(Looper.getMainLooper());
    public final ResultReceiver p = new x(this, c);
    public final String b_3;
    public Context e_4;
    public u d_4;
    public boolean n;

    public final class a implements ServiceConnection {
        public final Object a = new Object();
        public c b_3;

        public a(c listener, x receiver) {
            this.b_3 = listener;
        }

        /**
         * Posts an m_2 wrapping the result to the main handler, unless the current thread was
         * interrupted.
         */
        public final void a(e_2 result) {
            b client = b.this;
            m_2 task = new m_2(this, result);
            if (!Thread.interrupted()) {
                client.c.post(task);
            }
        }

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder binder) {
            e.c.a.b.h.i.b.c("BillingClient", "Billing service connected.");
            b client = b.this;
            int i = e.c.a.b.h.i.d.a;
            e.c.a.b.h.i.a service = null;
            // A null binder leaves f null.
            if (binder != null) {
                // Uses the local object directly when the binder returns one of the expected type;
                // otherwise the binder is wrapped.
                IInterface localInterface = binder.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
                if (localInterface instanceof e.c.a.b.h.i.a) {
                    service = (e.c.a.b.h.i.a) localInterface;
                } else {
                    service = new e.c.a.b.h.i.c(binder);
                }
            }
            client.f = service;
            // A null result means the setup task could not be submitted; the listener then gets
            // r.j if the state is 0 or 3, else r.h.
            if (b.this.c(new o(this), 30000L, new n_2(this)) == null) {
                int state = b.this.a;
                a(state != 0 && state != 3 ? r.h : r.j);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            e.c.a.b.h.i.b.f("BillingClient", "Billing service disconnected.");
            b client = b.this;
            client.f = null;
            client.a = 0;
            synchronized (a) {
                c listener = this.b_3;
                if (listener != null) {
                    listener.b();
                }
            }
        }
    }

    /**
     * Reads VERSION_NAME reflectively, falling back to "3.0.0" if anything fails; only the
     * application context is kept.
     */
    public b(boolean n, Context context, f_2 listener) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        String versionName;
        try {
            versionName = (String) Class.forName("e.b.a.b.a").getField("VERSION_NAME").get((Object) null);
        } catch (Exception ex) {
            versionName = "3.0.0";
        }
        this.b_3 = versionName;
        Context applicationContext = context.getApplicationContext();
        this.e_4 = applicationContext;
        this.d_4 = new u(applicationContext, listener);
        this.n = n;
    }

    public final e_2 b(e_2 result) {
        // Forwards the result with a null list through d_4.b.a, then returns it unchanged.
        this.d_4.b.a.a(result, null);
        return result;
    }

    public boolean a() {
        return (this.a != 2 || this.f == null || this.g == null) ? false : true;
    }

    public final <T> Future<T> c(Callable<T> callable, long timeout, Runnable runnable) {
        // The task is cancelled once 95% of the timeout has passed
        long delay = (long) (((double) timeout) * 0.95d);
        // The pool is created on first use and reused after that.
        if (this.o == null) {
            this.o = Executors.newFixedThreadPool(e.c.a.b.h.i.b.a);
        }
        Future<T> future;
        try {
            future = this.o.submit(callable);
        } catch (Exception ex) {
            String message = String.valueOf(ex);
            StringBuilder sb = new StringBuilder(message.length() + 28);
            sb.append("Async task throws exception ");
            sb.append(message);
            e.c.a.b.h.i.b.f("BillingClient", sb.toString());
            return null;
        }
        // Example: a timeout of 30000 ms gives a 28500 ms delay before a0 checks the future.
        this.c.postDelayed(new a0(future, runnable), delay);
        return future;
    }
}
