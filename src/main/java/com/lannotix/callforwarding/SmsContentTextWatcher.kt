/*
 * Copies the busy-SMS text field into preferences on every edit.
 */
package com.lannotix.callforwarding

import android.text.Editable
import android.text.TextWatcher
import app.callforwarding.AppPreferences

/**
 * Saves the text that AllTaskService sends by SMS in busy mode.
 */
class SmsContentTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        // An emptied field is saved as an empty string, which AllTaskService treats as no text, so
        // no SMS is sent.
        AppPreferences.sharedPreferences.edit().putString(AllTaskService.BUSY_SMS_CONTENT, s.toString()).apply()
    }
}
