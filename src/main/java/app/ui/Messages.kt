/*
 * Activity extensions that give the user feedback: a toast for short notices, and an alert dialog
 * for the forwarding status that a main-thread coroutine can close later.
 */
package app.ui

import android.app.Activity
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.callforwarding.BannerDismissCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Shows a message to the user as a toast.
 */
fun Activity.showMessage(message: String, shortToast: Boolean = true) {
    Toast.makeText(this, message, if (shortToast) Toast.LENGTH_SHORT else Toast.LENGTH_LONG).show()
}

/**
 * Shows the forwarding status in a dialog; with shouldAutoClose it closes itself after 3 s.
 */
fun Activity.showStatusMessage(message: String, shouldAutoClose: Boolean) {
    val dialog = AlertDialog.Builder(this).setMessage(message).create()
    dialog.show()
    if (shouldAutoClose) {
        // The coroutine gets both the activity and the dialog. The scope is created on the spot
        // and is not cancelled with the activity.
        CoroutineScope(Dispatchers.Main).launch { BannerDismissCoroutine(this@showStatusMessage, dialog).run() }
    }
}
