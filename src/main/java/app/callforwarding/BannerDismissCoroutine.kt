/*
 * Dismisses the dialog after a three-second delay, but does nothing when the activity is already
 * destroyed or finishing.
 */
package app.callforwarding

import android.app.Activity
import android.app.Dialog
import kotlinx.coroutines.delay

class BannerDismissCoroutine(
    private val activity: Activity,
    private val dialog: Dialog
) {
    suspend fun run() {
        if (!activity.isDestroyed && !activity.isFinishing) {
            delay(3000)
            dialog.dismiss()
        }
    }
}
