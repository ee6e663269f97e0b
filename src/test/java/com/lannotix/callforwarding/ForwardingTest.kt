/*
 * Robolectric tests of call forwarding. They cover the carrier codes and forwarding number on
 * MainActivity, the switch with its permission request, the network's forwarding indicator
 * reaching the switch and banners, ForwardingDialer's dial codes, DateHelper's premium check, and
 * the switch's refusals. save writes settings straight to the preferences that the screen reads at
 * launch. dialed takes the next activity started on the application, which is where the call
 * intents carrying the codes appear. The HAS_REDIRECTED flag decides whether activation or
 * deactivation dials anything.
 */
package com.lannotix.callforwarding

import android.Manifest.permission.CALL_PHONE
import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.READ_PHONE_STATE
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
import android.telephony.TelephonyManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import app.callforwarding.DateHelper
import app.callforwarding.ForwardingDialer
import app.callforwarding.Provider
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit.SECONDS

/** Carrier, forwarding number, switch and network state, then the dialer, premium and switch rules. */
class ForwardingTest : AppTestBase() {
    /**
     * The permissions, in the order the switch requests them with code 1002. They are passed back
     * unchanged to onRequestPermissionsResult.
     */
    private val phonePerms = arrayOf(CALL_PHONE, READ_CONTACTS, READ_PHONE_STATE)

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.switch() = findViewById<SwitchCompat>(R.id.on_off)
    /**
     * With wait, it idles until some activity has been started, for dials posted later. Otherwise
     * it idles once. The intent is consumed, so each call sees the next one, and it returns null
     * when nothing was dialed.
     */
    private fun dialed(wait: Boolean = false): Intent? {
        if (wait) idle { shadowOf(app).peekNextStartedActivity() != null } else idle()
        return shadowOf(app).nextStartedActivity
    }
    /**
     * Returns the most recently shown dialog whose texts contain the string, and throws when none
     * does.
     */
    private fun banner(text: String) = ShadowDialog.getShownDialogs().last { text in dialogTexts(it.window!!.decorView) }
    /**
     * The provider is stored as Gson JSON. A null number or provider goes through putString as
     * null, which SharedPreferences treats as removing the key.
     */
    private fun save(number: String?, provider: Provider? = null) = prefs.edit().putString("REDIRECT_NUMBER", number)
        .putString("PROVIDER", provider?.let { Gson().toJson(it) }).commit()

    @Test
    fun carrierPickedShowsCodesAndIsKeptAfterRestart() {
        val activity = launch()
        assertEquals("**21*", activity.text(R.id.enable_prefix_edt)) // none saved: the default codes
        activity.findViewById<TextView>(R.id.select_provider).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        idle()
        val busy = listOf("Standard GSM (when busy)", "**67*", "#", "##67#")
        val ids = listOf(R.id.select_provider, R.id.enable_prefix_edt, R.id.enable_suffix_edt, R.id.desable_pefix_edt)
        // The fields show the name, enable prefix, enable suffix and disable code, in the same
        // order as Provider's constructor.
        assertEquals(busy, ids.map { activity.text(it) })
        assertEquals(Provider(busy[0], busy[1], busy[2], busy[3]), Gson().fromJson(prefs.getString("PROVIDER", null), Provider::class.java))
        // A fresh launch shows the same values, so they are read back from the preferences.
        assertEquals(busy, ids.map { launch().text(it) })
    }

    @Test
    fun forwardingNumberTypedOrPickedFromContacts() {
        val activity = launch()
        activity.findViewById<EditText>(R.id.controllers_val).setText("5550100")
        assertEquals("5550100", prefs.getString("REDIRECT_NUMBER", null))

        FakeContacts.number = "5550199"
        // FakeContacts is registered under the contacts authority before the pick, so the contact
        // query reaches it.
        Robolectric.buildContentProvider(FakeContacts::class.java).create("com.android.contacts")
        activity.findViewById<android.view.View>(R.id.add_controller).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK to Contacts.CONTENT_URI, pick.intent.action to pick.intent.data)
        assertEquals(1001, pick.requestCode)
        shadowOf(activity).receiveResult(pick.intent, RESULT_OK, Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "7")))
        // The contact read finishes off the main thread, so the test idles until the field
        // changes.
        idle { activity.text(R.id.controllers_val) == "5550199" }
        assertEquals("5550199", activity.text(R.id.controllers_val))
        assertEquals("5550199", prefs.getString("REDIRECT_NUMBER", null))
    }

    @Test
    fun switchAsksPermissionsThenDialsOnAndOffCodes() {
        save("5550100", Provider("Busy", "**67*", "#", "##67#"))
        val activity = launch()
        // Without granted permissions, the click only requests them: the switch stays unchecked
        // and no service starts.
        activity.switch().performClick()
        idle()
        assertFalse(activity.switch().isChecked)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(1002, asked.requestCode)
        assertEquals(phonePerms.toList(), asked.requestedPermissions.toList())
        shadowOf(app).clearNextStartedActivities() // the permission request's own intent
        assertNull(shadowOf(app).nextStartedService)

        grantPhonePermissions()
        // IntArray(3) is all zeros, that is PERMISSION_GRANTED for all three, so the service is
        // started.
        activity.onRequestPermissionsResult(1002, phonePerms, IntArray(3))
        assertEquals(AllTaskService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        activity.switch().performClick() // inside the trial the Application started
        val on = dialed(wait = true)!!
        assertEquals(Intent.ACTION_CALL, on.action)
        // Prefix **67*, then 5550100, then suffix # makes **67*5550100#, with * and #
        // percent-encoded as %2a and %23 in the tel URI.
        assertEquals("tel:%2a%2a67%2a5550100%23", on.data.toString())

        // HAS_REDIRECTED marks forwarding as on, so the next click dials the disable code ##67#
        // alone.
        prefs.edit().putBoolean("HAS_REDIRECTED", true).commit()
        activity.switch().performClick()
        val off = dialed()!!
        assertEquals(Intent.ACTION_CALL to "##67#", off.action to off.data!!.schemeSpecificPart)
    }

    @Test
    fun networkIndicatorReachesSwitchAndBanner() {
        grantPhonePermissions()
        save("5550100")
        val activity = launch()
        Robolectric.buildService(AllTaskService::class.java, shadowOf(app).nextStartedService).create()
        val telephony = app.getSystemService(TelephonyManager::class.java)
        // The shadow's listener is the one the service registered. The indicator is saved at once,
        // but the switch only follows on the next poll.
        shadowOf(telephony).listener.onCallForwardingIndicatorChanged(true)
        assertTrue(prefs.getBoolean("HAS_REDIRECTED", false))
        assertFalse(activity.switch().isChecked)

        // Ten seconds of main-looper time let the poll read the saved flag and check the switch.
        ShadowLooper.idleMainLooper(10, SECONDS)
        assertTrue(activity.switch().isChecked)
        assertNull(dialed()) // the poll dials no second activation
        assertFalse(banner(app.getString(R.string.forwarding_error)).isShowing) // closed after 3 s

        launch()
        ShadowLooper.idleMainLooper(5, SECONDS)
        // A new launch, with forwarding recorded as on, shows the success banner within five
        // seconds.
        assertTrue(banner(app.getString(R.string.forwarding_success)).isShowing)
    }

    @Test
    fun dialerUsesSavedOrDefaultCodesAndGuards() {
        save("5551234")
        // Only a number is saved, with no provider, and HAS_REDIRECTED is unset, so deactivation
        // dials nothing.
        ForwardingDialer.deactivateForwarding(app)
        assertNull("off only while active", dialed())
        ForwardingDialer.activateForwarding(app)
        // Default codes: **21*, then 5551234, then # make **21*5551234#, percent-encoded.
        assertEquals("tel:%2a%2a21%2a5551234%23", dialed()!!.data.toString())

        save("5551234", Provider("CDMA", "*72", "", "*73"))
        ForwardingDialer.activateForwarding(app)
        // CDMA codes: *72, then 5551234, then an empty suffix make *725551234, or %2a725551234 in
        // the URI.
        assertEquals("tel:%2a725551234", dialed()!!.data.toString())
        prefs.edit().putBoolean("HAS_REDIRECTED", true).commit()
        ForwardingDialer.activateForwarding(app)
        assertNull("no second activation", dialed())
        ForwardingDialer.deactivateForwarding(app)
        assertEquals("*73", dialed()!!.data!!.schemeSpecificPart)

        prefs.edit().putBoolean("HAS_REDIRECTED", false).commit()
        for (none in listOf("", null)) { // null: never saved (battery, alarm and Wi-Fi paths reach here)
            save(none)
            ForwardingDialer.activateForwarding(app)
            assertNull("no number: $none", dialed())
        }
    }

    @Test
    fun premiumNeedsAWholeDayOfTrialOrSubscription() {
        // The trial end is stored as "yyyy-MM-dd HH:mm". It must lie 72 hours from now, within two
        // minutes.
        val trialEnd = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(endDate()!!)!!.time
        assertTrue(Math.abs(trialEnd - System.currentTimeMillis() - 72 * 3600_000L) < 120_000) // started by the Application
        assertTrue(runBlocking { DateHelper.isPremium(app) })
        setEndDate(23)
        // 23 hours left is less than one whole day, so the user is not premium.
        assertFalse(runBlocking { DateHelper.isPremium(app) })
        runBlocking { DateHelper.updateSubscriptionEndDate("") } // as on a later start: the trial is not restarted
        assertFalse(runBlocking { DateHelper.isPremium(app) })
        prefs.edit().putBoolean("USER_IS_SUBSCRIBED", true).commit()
        // The subscribed flag makes the user premium even though the end date has passed.
        assertTrue(runBlocking { DateHelper.isPremium(app) })
    }

    @Test
    fun switchRefusesWithoutNumberPremiumOrGrantedPermissions() {
        grantPhonePermissions()
        val activity = launch()
        // Services started at launch are cleared, so the last check sees only what the permission
        // result starts.
        shadowOf(app).clearStartedServices()
        activity.findViewById<EditText>(R.id.controllers_val).apply { setText("0698"); setText("") } // erased: no number
        activity.switch().performClick()
        assertEquals(app.getString(R.string.phone_provider_mandatory), toast())
        assertFalse(activity.switch().isChecked)

        save("5550100")
        // The end date is set one hour in the past, so the switch refuses with the premium message
        // and dials nothing.
        setEndDate(-1)
        activity.switch().performClick()
        idle { toast() == app.getString(R.string.premium_users_only) }
        assertEquals(app.getString(R.string.premium_users_only), toast())
        assertNull(dialed())

        // -1 is PERMISSION_DENIED, here for READ_CONTACTS. A single refusal shows the warning and
        // starts no service.
        activity.onRequestPermissionsResult(1002, phonePerms, intArrayOf(0, -1, 0)) // one refused
        assertEquals(app.getString(R.string.permission_warning), toast())
        assertNull(shadowOf(app).nextStartedService)
    }
}
