/*
 * A shared, stateless button listener that dismisses whichever dialog was clicked.
 */
package app.callforwarding

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
