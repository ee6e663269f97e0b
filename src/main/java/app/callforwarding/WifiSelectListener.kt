/*
 * Adds the Wi-Fi network picked in a dialog to the saved FORWARDING_WIFIS list. The list is kept
 * as a JSON string array that is read and rewritten on each click. An SSID is appended only if it
 * is not already present, and then MainActivity refreshes its list and the dialog closes.
 */
package app.callforwarding

import android.content.DialogInterface
import android.net.wifi.ScanResult

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lannotix.callforwarding.MainActivity

class WifiSelectListener internal constructor(val activity: MainActivity, val results: List<ScanResult>) :
        DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        val wifiString = AppPreferences.sharedPreferences.getString("FORWARDING_WIFIS", null)
        val wifiList: ArrayList<String> = if (wifiString != null) {
            Gson().fromJson(wifiString, object : TypeToken<ArrayList<String>>() {}.type)
        } else {
            ArrayList()
        }
        // i is the clicked item's position, so results must be in the same order as the dialog's
        // items.
        val wifi: ScanResult = results[i]
        if (!wifiList.contains(wifi.SSID)) {
            wifiList.add(wifi.SSID)
            val saveString: String = Gson().toJson(wifiList)
            // apply updates the in-memory preferences at once, so refreshWifiList already sees the
            // new entry.
            AppPreferences.sharedPreferences.edit().putString("FORWARDING_WIFIS", saveString).apply()
        }
        activity.refreshWifiList()
        di.dismiss()
    }

}
