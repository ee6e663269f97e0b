/*
 * Plain holder of one string and a list of strings.
 */
package e.b.a.a;

import java.util.List;

public class g_2 {
    public String a;
    public List<String> b;

    public g_2(s marker) {
    }
}
