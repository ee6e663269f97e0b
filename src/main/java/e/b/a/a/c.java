/*
 * Listener used by b's connection; b() runs when the service disconnects.
 */
package e.b.a.a;

public interface c {
    void a(e_2 result);

    void b();
}
