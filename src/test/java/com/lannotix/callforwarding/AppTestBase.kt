/*
 * The base class for the Robolectric tests. Before every test it empties the backend's recorded
 * state, clears the test purchases and makes Stripe payments not succeed. It then offers helpers
 * to launch MainActivity, drain the main looper while background work finishes, grant phone
 * permissions, move the trial's end date and read the latest toast. FakeContacts answers contact
 * queries so that any pick resolves to one fixed number.
 */
package com.lannotix.callforwarding

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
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
        // clear removes what earlier tests left behind, so the order of tests doesn't matter.
        BackendStubServer.clear()
        BillingClient.testPurchases.clear()
        Stripe.testPaymentsSucceed = false
    }

    /**
     * setup runs create, start, resume and visible, and idle then lets start-up work finish.
     */
    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** Lets IO coroutines and local HTTP calls finish (up to 5 s with a condition), running what they post to the main looper. */
    fun idle(until: (() -> Boolean)? = null) {
        // Without a condition this runs 10 rounds, about 200 ms. With one it runs up to 250
        // rounds, about 5 s, and returns as soon as the condition holds; a condition true on the
        // third round returns after about 40 ms. The final idle runs whatever the last round
        // posted.
        repeat(if (until == null) 10 else 250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until?.invoke() == true) return
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * SMS permission is not among those granted.
     */
    fun grantPhonePermissions() = shadowOf(app).grantPermissions(
        Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE
    )

    /** Moves the saved subscription end date (the trial's, on a new install) to now + hours. */
    fun setEndDate(hours: Int) = runBlocking(Dispatchers.IO) {
        val dao = Applciation.getDatabase().subscriptionDao()
        dao.updateEndDate(DateHelper.formatDate(Date(System.currentTimeMillis() + hours * 3600_000L)), dao.all[0].uid)
    }

    /**
     * runBlocking without a dispatcher runs the read on the test thread.
     */
    fun endDate(): String? = runBlocking { DateHelper.getEndDate2() }

    /**
     * Returns null when no toast has been shown.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}

/** A contacts provider with contact 7, whose number is [number]; [read] counts the number cursors closed. */
class FakeContacts : ContentProvider() {
    override fun onCreate() = true
    /**
     * Queries under Phone.CONTENT_URI get one row holding number. Any other query, such as the
     * contact lookup, gets one row with ID 7, whatever the selection.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        if (uri.toString().startsWith(Phone.CONTENT_URI.toString()))
            /**
             * close is overridden to count reads, so a test can check that each number cursor was
             * closed.
             */
            object : MatrixCursor(arrayOf(Phone.NUMBER)) { override fun close() = super.close().also { read++ } }.apply { addRow(arrayOf(number)) }
        else MatrixCursor(arrayOf(Contacts._ID)).apply { addRow(arrayOf("7")) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        /**
         * Shared by all tests; resetStandIns does not restore these values.
         */
        var number = "5550199"
        var read = 0
    }
}
