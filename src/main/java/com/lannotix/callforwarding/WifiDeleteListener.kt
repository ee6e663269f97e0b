/*
 * The delete action for one saved Wi-Fi row. It rewrites the stored JSON list and has the activity
 * redraw it.
 */
package com.lannotix.callforwarding

import android.view.LayoutInflater
import android.view.View
import app.callforwarding.AppPreferences
import app.callforwarding.SavedStringListTypeToken
import com.google.gson.Gson

/**
 * Removes a saved Wi-Fi network from FORWARDING_WIFIS and refreshes the list.
 */
class WifiDeleteListener(
    private val ssid: String,
    private val activity: MainActivity,
    private val inflater: LayoutInflater
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val saved = AppPreferences.sharedPreferences.getString("FORWARDING_WIFIS", null) ?: return
        val wifis: ArrayList<String?> = Gson().fromJson(saved, SavedStringListTypeToken().type)
        // Removes the first entry equal to the SSID, compared exactly, including case.
        wifis.remove(ssid)
        AppPreferences.sharedPreferences.edit().putString("FORWARDING_WIFIS", Gson().toJson(wifis)).apply()
        activity.refreshWifiList()
    }
}
