package com.lannotix.callforwarding

import android.Manifest
import android.os.Looper
import app.backend.BackendStubServer
import app.callforwarding.AppPreferences
import app.callforwarding.DateHelper
import com.android.billingclient.api.BillingClient
import com.stripe.android.Stripe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Date

/** Shared set-up: the app as the start launches it, with the stand-in backend on this machine. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val app: Applciation get() = RuntimeEnvironment.getApplication() as Applciation
    val prefs get() = AppPreferences.sharedPreferences

    @Before
    fun resetStandIns() {
        BackendStubServer.start(8787)
        BackendStubServer.clear()
        BillingClient.testPurchases.clear()
        Stripe.testPaymentsSucceed = false
    }

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** Lets IO coroutines and local HTTP calls finish (up to 5 s with a condition), running what they post to the main looper. */
    fun idle(until: (() -> Boolean)? = null) {
        repeat(if (until == null) 10 else 250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until?.invoke() == true) return
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun grantPhonePermissions() = shadowOf(app).grantPermissions(
        Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE
    )

    /** Moves the saved subscription end date (the trial's, on a new install) to now + hours. */
    fun setEndDate(hours: Int) = runBlocking(Dispatchers.IO) {
        val dao = Applciation.getDatabase().subscriptionDao()
        dao.updateEndDate(DateHelper.formatDate(Date(System.currentTimeMillis() + hours * 3600_000L)), dao.all[0].uid)
    }

    fun endDate(): String? = runBlocking { DateHelper.getEndDate2() }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
