/*
 * Turns broadcasts from the weekly schedule's alarms into forwarding changes, choosing the action
 * from an int extra.
 */
package com.lannotix.callforwarding

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.callforwarding.DateHelper
import app.callforwarding.ForwardingDialer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Weekly slot alarms: request.type 1 starts forwarding (premium or trial only), 2 stops it.
 */
class AlarmManagerBroadCastReciever : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra reads as 0, so it is ignored like any other type.
        when (intent.getIntExtra("request.type", 0)) {
            // The premium check and the start run on an IO coroutine in a new scope, so onReceive
            // returns before they finish. Stopping is called directly and is not checked.
            1 -> CoroutineScope(Dispatchers.IO).launch {
                if (DateHelper.isPremium(context)) {
                    ForwardingDialer.activateForwarding(context)
                }
            }
            2 -> ForwardingDialer.deactivateForwarding(context)
        }
    }
}
