/*
 * Callable run on b's pool that calls h0 on the connected service f with 5, the package name, a
 * one-item list holding d.b, the SkuDetails string, "subs" and null, and returns whatever h0
 * returns.
 */
package e.b.a.a;

import android.os.RemoteException;

import com.android.billingclient.api.SkuDetails;

import java.util.Arrays;
import java.util.concurrent.Callable;

public final class i_2 implements Callable {
    public final b c;
    public final d a;
    public final SkuDetails b;

    public i_2(b client, d params, SkuDetails details) {
        this.c = client;
        this.a = params;
        this.b = details;
    }

    @Override
    public final Object call() throws RemoteException {
        b client = this.c;
        return client.f.h0(5, client.e_4.getPackageName(), Arrays.asList(new String[]{this.a.b}), this.b.a(), "subs", null);
    }
}
