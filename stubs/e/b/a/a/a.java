// Compile-only stand-in for a shrunk internal of the Google Play Billing library:
// the base class that e.b.a.a.b extends. Never used by the app.
package e.b.a.a;

public abstract class a {
    public abstract boolean a();
}
