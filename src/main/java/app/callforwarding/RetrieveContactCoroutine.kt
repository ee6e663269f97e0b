/*
 * Applies a picked number according to the action code. Code 1001 makes it the redirect number,
 * both in the on-screen field and in preferences. Code 1003 adds it to the saved JSON list of
 * busy-SMS recipients. Any other code does nothing. run touches views, so it must be called on the
 * main thread.
 */
package app.callforwarding

import android.content.ContentResolver
import android.database.Cursor
import android.widget.EditText
import com.google.gson.Gson
import com.lannotix.callforwarding.MainActivity
import com.lannotix.callforwarding.R

class RetrieveContactCoroutine(
    private val address: String,
    private val cursor: Cursor,
    private val activity: MainActivity,
    private val secondCursor: Cursor,
    private val resolver: ContentResolver,
    private val action: Int
) {
    fun run() {
        when (action) {
            // The number is stored exactly as given, spaces included, unlike the busy list below.
            1001 -> {
                activity.findViewById<EditText>(R.id.controllers_val).setText(address)
                AppPreferences.sharedPreferences
                    .edit()
                    .putString("REDIRECT_NUMBER", address)
                    .apply()
            }
            1003 -> {
                val pref = AppPreferences.sharedPreferences
                val savedListString = pref.getString("BUSY_SMS_LIST", null)
                val smsRecepients = if (savedListString != null) {
                    // StringListTypeToken supplies the generic list type that Gson needs to
                    // rebuild the list.
                    Gson().fromJson<ArrayList<String>>(savedListString, StringListTypeToken().type)
                } else {
                    arrayListOf<String>()
                }
                // Numbers are stored without spaces
                val trimmedNumber = address.replace(" ", "")
                // Only spaces are removed, so "+1 555 0100" and "+15550100" become one entry,
                // while a dashed form stays separate.
                if (!smsRecepients.contains(trimmedNumber)) {
                    smsRecepients.add(trimmedNumber)
                    val newListString = Gson().toJson(smsRecepients)
                    AppPreferences.sharedPreferences
                        .edit()
                        .putString("BUSY_SMS_LIST", newListString)
                        .apply()
                    // The screen is refreshed only when the list actually changed.
                    activity.refreshBusySmsList()
                }
            }
        }
    }
}
