/*
 * One shared listener that stores each token it receives under FCM_TOKEN, replacing any earlier
 * one.
 */
package com.lannotix.callforwarding

import app.callforwarding.AppPreferences
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Keeps the push token once the messaging service hands it out.
 */
object FcmTokenSuccessListener : OnSuccessListener<String> {
    override fun onSuccess(token: String) {
        AppPreferences.sharedPreferences.edit().putString("FCM_TOKEN", token).apply()
    }
}
