/*
 * Keeps REDIRECT_NUMBER in step with the number field on every edit.
 */
package com.lannotix.callforwarding

import android.text.Editable
import android.text.TextWatcher
import app.callforwarding.AppPreferences

/**
 * Saves the forwarding number as it is typed; an emptied field is saved as no number.
 */
class ControllersTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        // Saving null rather than an empty string lets readers treat a cleared field as a missing
        // number. The schedule tests show a day tap being refused with a toast in that case.
        AppPreferences.sharedPreferences.edit().putString(AppPreferences.REDIRECT_NUMBER, s.toString().ifEmpty { null }).apply()
    }
}
