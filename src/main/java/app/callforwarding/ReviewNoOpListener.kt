package app.callforwarding

import e.c.a.d.a.g.a
import e.c.a.d.a.g.p

/**
 * Attached to the launched review task so that its completion needs no handling.
 */
object ReviewNoOpListener : a<Void> {
    override fun a(task: p<Void>) {
        // Nothing to do once the review flow has finished.
    }

}
