/*
 * Passes every click on the attached view to the owner's callBack.
 */
package app.callforwarding

import android.view.View

class CallbackClickListener(private val owner: MemoView) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.callBack()
    }

}
