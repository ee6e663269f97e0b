/*
 * Saves a checkbox's state under the key its code selects, where the service and the receivers
 * read it.
 */
package com.lannotix.callforwarding

import android.widget.CompoundButton
import app.callforwarding.AppPreferences

/**
 * Saves a checked state: 0 busy mode, 1 busy SMS to the caller, 2 forwarding on low battery.
 */
class CompoundCheckListener(private val code: Int, private val activity: MainActivity) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // Any code other than 0 or 1 goes to the low-battery key.
        val key = when (code) {
            0 -> "BUSY_MODE_ACTIVATED"
            1 -> "SEND_BUSY_SMS_TO_CALLER"
            else -> AppPreferences.SHOULD_FORWARD_ON_SHUTTDOWN
        }
        AppPreferences.sharedPreferences.edit().putBoolean(key, isChecked).apply()
    }
}
