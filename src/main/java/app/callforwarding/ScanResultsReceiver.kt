/*
 * Handles one Wi-Fi scan-results broadcast for MainActivity. On success it stores the networks
 * that have names, keyed by SSID, in the activity, and shows the picker dialog if the activity
 * asked for one. On failure it shows a generic error. In both cases it hides the progress bar and
 * unregisters itself, so every scan needs a fresh registration.
 */
package app.callforwarding

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import com.lannotix.callforwarding.MainActivity
import com.lannotix.callforwarding.R
import app.ui.showMessage

class ScanResultsReceiver(
    private val activity: MainActivity,
    private val context: Context
) : BroadcastReceiver() {

    override fun onReceive(receivedContext: Context, intent: Intent) {

        val success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)
        if (success) {
            val scanResults = activity.wifiManager.scanResults


            // Networks with a null or empty SSID are dropped, and for duplicate SSIDs associateBy
            // keeps the last result.
            val map = HashMap(scanResults
                .filter { !it.SSID.isNullOrEmpty() }
                .associateBy { it.SSID })


            activity.scanResults = map

            if (activity.scanEnabled) {
                MainActivity.showWifiPickerDialog(activity, context, map)
                // The flag is cleared so that later results do not open the picker again until the
                // activity sets it.
                activity.scanEnabled = false

            }
        } else {
            // scan failure handling
            activity.showMessage(activity.getString(R.string.http_generic_technique_error))
        }

        activity.hideProgressBar()

        activity.unregisterReceiver(this)
    }

}
