/*
 * Mutable holder of strings, a SkuDetails list, a flag and an int starting at 0.
 */
package e.b.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class d {
    public String a;
    public String b;
    public String c;
    public String d;
    public ArrayList<SkuDetails> f;
    public boolean g;
    public int e = 0;

    public d(p marker) {
    }
}
