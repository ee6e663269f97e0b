// Compile-only stand-in for a shrunk internal of the Google Play Billing library:
// wraps a remote binder as the service interface e.c.a.b.h.i.a. No behaviour.
package e.c.a.b.h.i;

import android.os.Bundle;
import android.os.IBinder;

import java.util.List;

public final class c implements a {
    private final IBinder binder;

    public c(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public Bundle h0(int apiVersion, String packageName, List<String> skus, String skuDetailsJson, String skuType, String extra) {
        return null;
    }

    @Override
    public Bundle J0(int apiVersion, String packageName, String skuDetailsJson, String skuType, String extra, Bundle extras) {
        return null;
    }
}
