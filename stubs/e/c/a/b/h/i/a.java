// Compile-only stand-in for a shrunk internal of the Google Play Billing library:
// the billing service interface that e.b.a.a.i_2 and j_2 call. Never used by the app.
package e.c.a.b.h.i;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface a extends IInterface {
    Bundle h0(int apiVersion, String packageName, List<String> skus, String skuDetailsJson, String skuType, String extra) throws RemoteException;

    Bundle J0(int apiVersion, String packageName, String skuDetailsJson, String skuType, String extra, Bundle extras) throws RemoteException;
}
