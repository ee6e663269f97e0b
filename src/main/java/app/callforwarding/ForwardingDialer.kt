/*
 * Turns call forwarding on or off by dialing carrier codes as tel: URIs through an ACTION_CALL
 * intent. The provider saved as JSON under PROVIDER supplies the enable prefix, enable suffix and
 * disable code, and a default set is used when none is stored. Activation needs a saved
 * REDIRECT_NUMBER and HAS_REDIRECTED false, while deactivation needs HAS_REDIRECTED true. Neither
 * method changes HAS_REDIRECTED.
 */
package app.callforwarding

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Locale

object ForwardingDialer {
    fun activateForwarding(context: Context) {
        val redirectedNumber = AppPreferences.sharedPreferences.getString("REDIRECT_NUMBER", null)
        // An empty or never saved number means there is nothing to forward to, so no call is placed.
        if (redirectedNumber.isNullOrEmpty()) {
            return
        }
        if (AppPreferences.sharedPreferences.getBoolean("HAS_REDIRECTED", false)) {
            return
        } else {
            val commandCode = getCommandCodes()
            val encodedHash: String = Uri.encode("#")
            // '#' and '*' are escaped for the tel: URI
            call(context, Uri.parse(("tel:" + commandCode.first + redirectedNumber + commandCode.second).replace("#", encodedHash).replace("*", "%2a")))
        }
    }

    fun deactivateForwarding(context: Context) {
        if (AppPreferences.sharedPreferences.getBoolean("HAS_REDIRECTED", false)) {
            val commandCode = getCommandCodes()
            // The disable code is passed as the scheme-specific part, which Uri.fromParts encodes
            // itself, so no manual replacement is done here.
            call(context, Uri.fromParts("tel", commandCode.third, "#"))
        }
    }

    private fun getCommandCodes(): Triple<String, String, String> {
        val providerString = AppPreferences.sharedPreferences.getString("PROVIDER", null)
        val provider: Provider = if (providerString != null) {
            // The stored JSON must map to Provider's fields, which supply the three codes.
            Gson().fromJson(providerString, object : TypeToken<Provider>() {}.type)
        } else {
            Provider("Default", "**21*", "#", "##21#")
        }
        // The Triple holds the enable prefix first, the enable suffix second and the disable code
        // third.
        return Triple(provider.enable_prefix, provider.enable_sufix, provider.desable)
    }
    private fun call(context: Context, callUri: Uri){
        val callIntent = Intent(Intent.ACTION_CALL)
        callIntent.data = callUri
        // This flag lets a Context that is not an Activity start the call.
        callIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val list = context.packageManager.queryIntentActivities(callIntent, PackageManager.MATCH_DEFAULT_ONLY)
        // Every matching activity is checked; the last match decides the package
        for (info in list) {
            val packageName = info.toString().lowercase(Locale.getDefault())
            if (packageName.contains("com.android.phone")) {
                callIntent.setPackage("com.android.phone")
            } else if (packageName.contains("call")) {
                // Takes the second space-separated token of the info's text and keeps the part
                // before '/' as the package name.
                val packageSplit = info.toString().split("[ ]".toRegex()).toTypedArray()
                val pkg = packageSplit[1]
                val pkgSplit = pkg.split("[/]".toRegex()).toTypedArray()
                callIntent.setPackage(pkgSplit[0])
            }
        }
        // Placing an ACTION_CALL needs the CALL_PHONE permission.
        context.startActivity(callIntent)
    }
}
