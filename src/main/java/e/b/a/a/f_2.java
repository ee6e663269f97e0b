/*
 * Callback that receives a result together with a list of purchases.
 */
package e.b.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface f_2 {
    void a(e_2 result, List<Purchase> purchases);
}
