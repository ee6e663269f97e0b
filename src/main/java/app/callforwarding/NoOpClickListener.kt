/*
 * Click listener that only writes a fixed info log line.
 */
package app.callforwarding

import android.util.Log
import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        Log.i("-------", "-----------")
    }

}
