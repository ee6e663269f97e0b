/*
 * Callable run on b's pool that calls J0 on the connected service with the stored number, the
 * package name, the SkuDetails string, the stored type, null and the extras bundle, and returns
 * the result.
 */
package e.b.a.a;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public final class j_2 implements Callable {
    public final b f;
    public final int a;
    public final SkuDetails b;
    public final String c;
    public final d d;
    public final Bundle e;

    public j_2(b client, int apiVersion, SkuDetails skuDetails, String skuType, d params, Bundle extras) {
        this.f = client;
        this.a = apiVersion;
        this.b = skuDetails;
        this.c = skuType;
        this.d = params;
        this.e = extras;
    }

    @Override
    public final Object call() throws RemoteException {
        b client = this.f;
        // client.f is read when call() runs, so if the service was disconnected and cleared, this
        // throws NullPointerException inside the future.
        return client.f.J0(this.a, client.e_4.getPackageName(), this.b.a(), this.c, null, this.e);
    }
}
