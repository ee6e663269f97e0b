package app.callforwarding

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Attached to the launched review task so that its completion needs no handling.
 */
object ReviewNoOpListener : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        // Nothing to do once the review flow has finished.
    }

}
