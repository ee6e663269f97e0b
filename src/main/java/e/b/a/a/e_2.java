/*
 * Result carrying one int code, built through the nested builder a, which copies only its int into
 * the result.
 */
package e.b.a.a;

public final class e_2 {
    public int a;

    public static a a() {
        return new a(null);
    }

    public static class a {
        public int a;
        public String b = "";

        public a(q marker) {
        }

        public e_2 a() {
            e_2 result = new e_2();
            result.a = a;
            return result;
        }
    }
}
