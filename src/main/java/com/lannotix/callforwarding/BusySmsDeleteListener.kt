/*
 * The delete action for one row of the busy-SMS recipient list. It rewrites the stored JSON list
 * and has the activity redraw the list.
 */
package com.lannotix.callforwarding

import android.view.LayoutInflater
import android.view.View
import app.callforwarding.AppPreferences
import app.callforwarding.StringListTypeToken
import com.google.gson.Gson

/**
 * Removes a busy-SMS recipient from BUSY_SMS_LIST and refreshes the list.
 */
class BusySmsDeleteListener(
    private val number: String,
    private val activity: MainActivity,
    private val inflater: LayoutInflater
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // If nothing is saved, there is nothing to delete.
        val saved = AppPreferences.sharedPreferences.getString("BUSY_SMS_LIST", null) ?: return
        val numbers: ArrayList<String> = Gson().fromJson(saved, StringListTypeToken().type)
        // Drops only the first equal entry. A number that is not in the list leaves the list
        // unchanged, although it is still saved again.
        numbers.remove(number)
        AppPreferences.sharedPreferences.edit().putString("BUSY_SMS_LIST", Gson().toJson(numbers)).apply()
        activity.refreshBusySmsList()
    }
}
