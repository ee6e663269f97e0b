/*
 * Turns call forwarding on or off in response to Wi-Fi events, using the saved FORWARDING_WIFIS
 * list of network names stored as JSON. On a connectivity change over Wi-Fi, the current SSID is
 * unquoted and compared, ignoring case, with each saved name. A match activates or deactivates
 * forwarding depending on the connection state, and no match deactivates it. When the active
 * network isn't Wi-Fi but the radio is on, forwarding is left alone only if the current SSID is
 * saved. Turning Wi-Fi off deactivates forwarding through the separate state-change check.
 */
package app.callforwarding

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import com.google.gson.Gson

class WifiConnectionReceiver:BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if(intent.action == ConnectivityManager.CONNECTIVITY_ACTION){
            val  cm =  context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // This is null when no network is active, which sends control to the else branch.
            var info = cm.activeNetworkInfo;

            if (info != null && info.type == ConnectivityManager.TYPE_WIFI) {
                // check ssid
                val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val connectionInfo = wifiManager.connectionInfo;

                // SSIDs usually come wrapped in double quotes, so a network called Home reads as
                // "Home", quotes included, until both ends are stripped below.
                var currentWiFiLine = connectionInfo.ssid.toString()

                if (currentWiFiLine[0] == '"') {
                    currentWiFiLine = currentWiFiLine.substring(1, currentWiFiLine.length)
                }
                if (currentWiFiLine[currentWiFiLine.length - 1] == '"') {
                    currentWiFiLine =
                        currentWiFiLine.substring(0, currentWiFiLine.length - 1)
                }

                val pref = AppPreferences.sharedPreferences
                val wifiListSTR: String? = pref.getString("FORWARDING_WIFIS", null)
                var wifiList: ArrayList<String> = if (wifiListSTR != null) {
                    val type = SavedStringListTypeToken().type

                    Gson().fromJson(wifiListSTR, type)
                } else {
                    arrayListOf()
                }
                var hasActivated = false;
                for (savedWiFi in wifiList) {

                    // Null or empty entries in the JSON list are skipped and never match.
                    if (savedWiFi.isNullOrEmpty()) {
                        continue
                    }

                    // There is no break, so each saved entry equal to the SSID repeats the
                    // activate or deactivate call.
                    if (savedWiFi.equals(currentWiFiLine, true)) {
                        hasActivated = true

                        if (info.isConnected) {
                            ForwardingDialer.activateForwarding(context)
                        } else {
                            ForwardingDialer.deactivateForwarding(context)
                        }
                    }

                }

                // This covers the case where the device is on Wi-Fi but the network's name isn't
                // saved.
                if(!hasActivated){
                    ForwardingDialer.deactivateForwarding(context)
                }
            } else {
                // Not on wifi: deactivate forwarding unless the current SSID is one of the saved ones
                val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                // With the radio off, this branch does nothing; the WIFI_STATE_CHANGED check below
                // handles that case.
                if(wifiManager.isWifiEnabled){
                    val connectionInfo = wifiManager.connectionInfo
                    var currentWiFiLine = connectionInfo.ssid;
                    // An empty SSID skips the check and leaves forwarding unchanged.
                    if (currentWiFiLine.isNotEmpty()) {
                        if (currentWiFiLine[0] == '"') {
                            currentWiFiLine = currentWiFiLine.substring(1, currentWiFiLine.length)
                        }
                        if (currentWiFiLine[currentWiFiLine.length - 1] == '"') {
                            currentWiFiLine =
                                currentWiFiLine.substring(0, currentWiFiLine.length - 1)
                        }

                        val pref = AppPreferences.sharedPreferences
                        val wifiListSTR: String? = pref.getString("FORWARDING_WIFIS", null)
                        var wifiList:ArrayList<String> = if(wifiListSTR != null){
                            val type = SavedStringListTypeToken().type

                            Gson().fromJson(wifiListSTR, type)
                        }else{
                            arrayListOf()
                        }
                        var hasActivated = false;
                        for(savedWiFi in wifiList){
                            if(savedWiFi.isNullOrEmpty()){
                                continue
                            }
                            if(savedWiFi.equals(currentWiFiLine, true)) {
                                hasActivated = true
                            }
                        }
                        // This only deactivates; a match here never activates forwarding.
                        if(!hasActivated){
                            ForwardingDialer.deactivateForwarding(context)
                        }
                    }
                }
            }
        }

        // This is checked separately from the branch above. An intent carries only one action, so
        // at most one of the two runs.
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.action, true)) {
            // The UNKNOWN default stops an intent that lacks the extra from deactivating
            // forwarding.
            var wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                WifiManager.WIFI_STATE_UNKNOWN);
            if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                ForwardingDialer.deactivateForwarding(context)
            }
        }
    }
}
