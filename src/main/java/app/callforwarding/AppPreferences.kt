/*
 * Reads call-forwarding settings from one shared SharedPreferences instance and returns a fixed
 * fallback for each missing key. The lateinit sharedPreferences field must be assigned before any
 * getter runs, or Kotlin throws UninitializedPropertyAccessException. The provider is kept as a
 * JSON string and rebuilt through Gson using the nested type token.
 */
package app.callforwarding

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object AppPreferences{
    const val HAS_REDIRECTED = "HAS_REDIRECTED"
    const val SHOULD_FORWARD_ON_SHUTTDOWN = "SHOULD_FORWARD_ON_SHUTTDOWN"
    const val REDIRECT_NUMBER = "REDIRECT_NUMBER"
    const val PROVIDER = "PROVIDER"
    const val USER_IS_SUBSCRIBED = "USER_IS_SUBSCRIBED"
    const val DEVICE_BATTERY_LEVEL_TO_STARRT_FORWARDING = "DEVICE_BATTERY_LEVEL_TO_STARRT_FORWARDING"

    lateinit var sharedPreferences: SharedPreferences

    fun getStartForwardingBatteryLevel(): Int{
        return sharedPreferences.getInt(DEVICE_BATTERY_LEVEL_TO_STARRT_FORWARDING, 0)
    }

    fun hasRedirected(): Boolean {
        return sharedPreferences.getBoolean(HAS_REDIRECTED, false)
    }

    fun getRedirectNumber(): String? {
        return sharedPreferences.getString(REDIRECT_NUMBER, null)
    }

    fun getProvider(): app.callforwarding.Provider {
        val providerJson = sharedPreferences.getString(PROVIDER, null)
        val  provider: app.callforwarding.Provider
        if (providerJson != null) {
            val providerTypeToken: Type = ProviderTypeToken().type
            // Gson needs the Type captured by ProviderTypeToken to rebuild the stored JSON as a
            // Provider.
            provider = Gson().fromJson(providerJson, providerTypeToken)
        }else{
            // When nothing is saved, a Provider named "Default" with fixed codes is built on each
            // call and is not written back.
            provider = Provider("Default", "**21*", "#", "##21#")
        }
        return provider
    }

    fun shouldForwardOnShutdown(): Boolean {
        return sharedPreferences.getBoolean(SHOULD_FORWARD_ON_SHUTTDOWN, false)
    }

    internal class ProviderTypeToken
        : TypeToken<Provider?>()
}
