/*
 * Activates call forwarding only when DateHelper.isPremium returns true and the saved
 * SHOULD_FORWARD_ON_SHUTTDOWN flag, off by default, is set.
 */
package app.callforwarding

import android.content.Context

class BatteryShutdownCoroutine(
    private val context: Context
) {
    suspend fun run() {
        if (DateHelper.isPremium(context)) {
            if (AppPreferences.sharedPreferences.getBoolean(
                    "SHOULD_FORWARD_ON_SHUTTDOWN",
                    false
                )
            ) {
                ForwardingDialer.activateForwarding(context)
            }
        }
    }
}
