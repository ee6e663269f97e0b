/*
 * Robolectric tests of subscriptions: the days-left sheet and icon, the end date kept in the app
 * database, coupons, card payment through the secret request chain, and Google Play billing.
 * Sheets and dialogs are fragments of MainActivity, found by type in the fragment manager.
 * BackendStubServer holds the coupons and records the subscriptions sent. Tests read the result
 * through endDate, the used-coupon coroutine, the preferences' subscribed flag and toasts.
 */
package com.lannotix.callforwarding

import android.accounts.Account
import android.accounts.AccountManager
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.backend.BackendStubServer
import app.callforwarding.*
import app.secret.remote.SecretNetworkCall
import app.secret.remote.api.SecretApi
import app.secret.strings.StringResourceProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.lannotix.callforwarding.saveusedcoupon.model.Coupon
import com.stripe.android.Stripe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import java.util.logging.Logger
import java.util.logging.SimpleFormatter
import java.util.logging.StreamHandler

/** Subscription status, payment sheet, coupon, card and Google Play. */
class SubscriptionTest : AppTestBase() {

    /**
     * Returns fragments of the given type in the fragment manager's order. sheet takes the last
     * one added, and count counts them.
     */
    private inline fun <reified T> MainActivity.sheets() = supportFragmentManager.fragments.filterIsInstance<T>()
    private fun MainActivity.sheet() = sheets<SelectPaymentSystemFragment>().last()
    private fun MainActivity.count() = sheets<SelectPaymentSystemFragment>().size
    /**
     * Each click is followed by idle, so the work it posts runs before the next check.
     */
    private fun Fragment.click(id: Int) { requireView().findViewById<View>(id).performClick(); idle() }
    private fun MainActivity.click(id: Int) { findViewById<View>(id).performClick(); idle() }
    private fun MainActivity.daysText(): String =
        sheet().requireView().findViewById<TextView>(R.id.end_subscription).text.toString()
    private fun MainActivity.iconShown() = findViewById<View>(R.id.subscription).visibility == View.VISIBLE
    private fun days(n: Long) = app.getString(R.string.days_left, "$n")
    private fun subscribed() = prefs.getBoolean("USER_IS_SUBSCRIBED", false)
    private fun addAccount() = shadowOf(AccountManager.get(app)).addAccount(Account("user@example.test", "com.google"))
    /**
     * Parses "yyyy-MM-dd HH:mm", adds m calendar months and formats the result with DateHelper.
     * Calendar clamps the day to the length of the target month.
     */
    private fun plusMonths(date: String, m: Int) = DateHelper.formatDate(Calendar.getInstance().apply {
        time = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date)!!; add(Calendar.MONTH, m) }.time)
    private fun subs() = BackendStubServer.subscriptions()
    /**
     * The coroutine is run on the IO dispatcher and awaited, keeping the database read off the
     * main thread.
     */
    private fun usedCoupons() = runBlocking(Dispatchers.IO) { AllUsedCouponsCoroutine()() }.map { it.name }
    /**
     * Days left are filled in asynchronously, so this waits until a sheet exists and its text is
     * set.
     */
    private fun launchWithSheet() = launch().also { a -> idle { a.count() > 0 && a.daysText().isNotEmpty() } }

    @Test // days left, icon, sheet at start (held while paused); icon and subsb open it
    fun statusSheetAtStartHeldWhilePaused() {
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = c.get()
        idle { a.count() > 0 && a.daysText().isNotEmpty() }
        // The new install's 72-hour trial, a few seconds short, gives 2 whole days.
        assertEquals(days(2), a.daysText())
        assertTrue(a.iconShown())
        // After the sheet is closed, each opener brings back exactly one sheet.
        for (opener in listOf(R.id.subscription, R.id.subsb)) {
            a.sheet().click(R.id.close)
            assertEquals(0, a.count())
            a.click(opener)
            assertEquals(1, a.count())
        }
        a.sheet().click(R.id.close)
        // While paused, the refresh only sets resumeDialogPending and adds no sheet. The sheet
        // appears on resume.
        c.pause()
        a.refreshSubscriptionDaysLeft()
        idle { a.resumeDialogPending }
        assertEquals(0, a.count())
        c.resume(); idle()
        assertEquals(1, a.count())
    }

    @Test // days left never below 0; icon and sheet at <= 7 days unless subscribed
    fun daysLeftAndIconRules() {
        setEndDate(8 * 24) // 7 whole days (a few seconds short of 8)
        val a = launchWithSheet()
        assertEquals(days(7), a.daysText())
        assertTrue(a.iconShown())
        // Dismisses all sheets, sets the end date and subscribed flag, and checks the icon. When
        // the icon shows, the refresh adds a sheet and subsb adds one more, hence n is 2;
        // otherwise n is 1.
        fun case(hours: Int, sub: Boolean, shown: Boolean, left: Long) {
            a.sheets<SelectPaymentSystemFragment>().forEach { it.dismiss() }; idle()
            setEndDate(hours)
            prefs.edit().putBoolean("USER_IS_SUBSCRIBED", sub).apply()
            runBlocking { a.updateSubscriptionVisibility() }
            assertEquals(shown, a.iconShown())
            a.refreshSubscriptionDaysLeft() // as the start calls it
            a.click(R.id.subsb) // one sheet more, to read the days left
            val n = if (shown) 2 else 1
            idle { a.count() == n && a.daysText().isNotEmpty() }; idle()
            assertEquals(n, a.count())
            assertEquals(days(left), a.daysText())
        }
        // 8*24+2 hours is more than the 7-day limit, so there is no icon and 8 days are left. -48
        // hours is expired: days left clamp to 0 and the icon shows, unless the user is
        // subscribed.
        case(8 * 24 + 2, false, false, 8)
        case(-48, false, true, 0)
        case(-48, true, false, 0)
    }

    @Test // AddMonthsEndDateCoroutine: no row and expired from now, future from the end date
    fun addMonthsEndDate() = runBlocking(Dispatchers.IO) {
        val dao = Applciation.getDatabase().subscriptionDao()
        fun fromNow() = plusMonths(DateHelper.formatDate(Date()), 2)
        // Compares the result with now plus 2 months, taken both before and after the call, so a
        // change of minute in between still passes.
        suspend fun addsFromNow() { val lo = fromNow(); val got = AddMonthsEndDateCoroutine(2)(); assertTrue(got, got == lo || got == fromNow()) }
        // Emptying the table makes the coroutine create the row, counting from now.
        dao.all.forEach { dao.delete(it) }
        addsFromNow()
        assertEquals(1, dao.all.size)
        // An end date 48 hours in the past is also counted from now, not from that date.
        dao.updateEndDate(DateHelper.formatDate(Date(System.currentTimeMillis() - 48 * 3600_000L)), dao.all[0].uid)
        addsFromNow()
        val future = DateHelper.formatDate(Date(System.currentTimeMillis() + 240 * 3600_000L))
        dao.updateEndDate(future, dao.all[0].uid)
        // An end date 240 hours ahead gets the months added to it, and the row is updated to
        // match.
        assertEquals(plusMonths(future, 2), AddMonthsEndDateCoroutine(2)())
        assertEquals(plusMonths(future, 2), dao.all[0].endDate)
    }

    @Test // a good coupon is saved as used, its months added
    fun goodCoupon() {
        BackendStubServer.putCoupon("SPRING", 3, "promo")
        val a = launchWithSheet()
        a.sheet().click(R.id.coupon)
        val dialog = a.sheets<CouponCodeDialog>().single()
        val before = endDate()!!
        dialog.requireView().findViewById<EditText>(R.id.result_id).setText("SPRING")
        dialog.click(R.id.done)
        // The end date and the used coupon are saved asynchronously, so the test waits for both.
        idle { endDate() != before && usedCoupons().isNotEmpty() }
        assertEquals(app.getString(R.string.months_added, "3", "promo"), toast())
        // The trial end moves by the coupon's 3 months, the dialog closes and the progress view is
        // hidden.
        assertEquals(plusMonths(before, 3), endDate())
        assertEquals(listOf("SPRING"), usedCoupons())
        assertTrue(a.sheets<CouponCodeDialog>().isEmpty())
        assertEquals(View.GONE, a.findViewById<View>(R.id.progress).visibility)
    }

    @Test // coupon: empty, unknown, already used
    fun refusedCoupons() {
        BackendStubServer.putCoupon("USED", 2, "promo")
        // The server still knows USED, but it is already saved as used locally, so the app must
        // refuse it.
        runBlocking { saveUsedCoupon(Coupon(1, 2, "promo", "USED")) }
        val a = launchWithSheet()
        a.sheet().click(R.id.coupon)
        val dialog = a.sheets<CouponCodeDialog>().single()
        val before = endDate()
        // Empty, unknown and used codes each get their own toast, leave the progress hidden and do
        // not change the end date.
        for ((code, message) in listOf("" to R.string.coupon_ticket_desc,
                "NOPE" to R.string.coupon_ticket_not_valide, "USED" to R.string.coupon_ticket_used)) {
            dialog.requireView().findViewById<EditText>(R.id.result_id).setText(code)
            dialog.click(R.id.done)
            idle { toast() == app.getString(message) }
            assertEquals(code, app.getString(message), toast())
            assertEquals(View.GONE, a.findViewById<View>(R.id.progress).visibility)
        }
        idle()
        assertEquals(before, endDate())
        assertTrue(a.sheets<CouponCodeDialog>().isEmpty())
    }

    @Test // amount, secret, unpaid, then paid: AddSubscription and months added
    fun cardPayment() {
        // The account's name is what the subscription record later carries as phoneNumber.
        addAccount()
        val a = launchWithSheet()
        a.sheet().click(R.id.credit_card)
        val card = a.sheets<StripeCheckOutFragment>().single()
        // The secret is fetched asynchronously when the sheet opens, for the default 12 months.
        idle { card.clientSecret != null }
        assertTrue(card.clientSecret!!.startsWith("pi_12m"))
        // 12 months cost 14.28 €, which is 1.19 € a month; 3 months below cost 3 × 1.19 = 3.57 €.
        assertEquals(app.getString(R.string.subscriptions_months_amount, "12", "14.28 €"),
            card.requireView().findViewById<TextView>(R.id.subscriptions_months).text.toString())
        val before = endDate()!!
        card.click(R.id.payButton)
        idle { toast() != null }
        // Payment fails until Stripe.testPaymentsSucceed is set, and no subscription is sent.
        assertEquals("Payment failed", toast())
        Stripe.testPaymentsSucceed = true
        card.click(R.id.payButton)
        // After the paid attempt, one record is sent with 12 months and 14.28, and the end date
        // moves by 12 months.
        idle { subs().isNotEmpty() && endDate() != before }
        val sent = subs().single()
        assertEquals(12, sent["months"])
        assertEquals(14.28, (sent["amount"] as String).toDouble(), 0.001)
        assertEquals("user@example.test", sent["phoneNumber"])
        assertEquals(plusMonths(before, 12), endDate())
        val added = app.getString(R.string.months_added, "12", app.getString(R.string.credit_card_payment))
        idle { toast() == added }
        assertEquals(added, toast())
    }

    @Test // secret chain: success, the server's refusal (0 months), no secret logged, overlapping requests
    fun secretChain() {
        // OkHttp's logger is captured, so the test can check that the secret request is logged
        // without the secret.
        val log = ByteArrayOutputStream()
        val okHttpLog = Logger.getLogger("okhttp3.OkHttpClient")
        val http = StreamHandler(log, SimpleFormatter()).also { okHttpLog.addHandler(it) }
        val a = launchWithSheet()
        a.sheet().click(R.id.credit_card)
        val card = a.sheets<StripeCheckOutFragment>().single()
        val seek = card.requireView().findViewById<SeekBar>(R.id.seekBar)
        val label = card.requireView().findViewById<TextView>(R.id.subscriptions_months)
        idle { card.clientSecret != null } // the first (12 months) answer
        // Setting progress does not call onStopTrackingTouch, so the test calls it to request 3
        // months and a new secret.
        seek.progress = 3; card.onStopTrackingTouch(seek)
        idle { card.clientSecret?.startsWith("pi_3m") == true }
        assertTrue(card.clientSecret!!.startsWith("pi_3m"))
        assertEquals(app.getString(R.string.subscriptions_months_amount, "3", "3.57 €"), label.text.toString())
        // At 0 months the server refuses, which shows the generic error toast.
        seek.progress = 0; card.onStopTrackingTouch(seek)
        idle { toast() != null }
        assertEquals(app.getString(R.string.http_generic_technique_error), toast())
        http.flush(); okHttpLog.removeHandler(http)
        assertTrue(log.toString().contains("getSsecret.php") && !log.toString().contains("_secret_")) // logged, without the secret

        // A request that ends while a newer one runs leaves the newer one's answer.
        val got = mutableListOf<String>()
        val calls = AtomicInteger()
        val api = object : SecretApi {
            // Each call gets the next number. The second call's answer, s2, is delayed 300 ms.
            override suspend fun getSecret(number: Int) = "s${calls.incrementAndGet()}".also { if (it == "s2") delay(300) }
        }
        val call = SecretNetworkCall(api, 1, StringResourceProvider(app))
        call.requestSecret({ got += it }, {})
        // Waits until the first request has reached the api, so the second one overlaps it.
        while (calls.get() == 0) Thread.sleep(5) // the first is running
        call.requestSecret({ got += it }, {})
        idle { got.size == 2 }
        // Both callbacks run, in call order.
        assertEquals(listOf("s1", "s2"), got)
    }

    @Test // flow unpaid; a purchase subscribes, sends AddSubscription; the start queries purchases
    fun googlePlay() {
        addAccount()
        // The subscribed flag is set before launch. The start's purchase query finds no purchase
        // and clears it.
        prefs.edit().putBoolean("USER_IS_SUBSCRIBED", true).apply()
        val a = launchWithSheet()
        assertFalse(subscribed())
        // Cleared so that only the flow launched by this click is counted.
        BillingClient.launchedFlows.clear()
        a.sheet().click(R.id.inapp)
        idle { BillingClient.launchedFlows.isNotEmpty() }; idle()
        assertEquals("premium_subscription", BillingClient.launchedFlows.single().skuDetails.sku)
        assertFalse(subscribed())
        assertTrue(subs().isEmpty())
        // Once a purchase exists, the next click subscribes and sends a record labelled as a
        // Google Play subscription.
        BillingClient.testPurchases.add(Purchase("""{"productId":"premium_subscription","autoRenewing":true}"""))
        a.sheet().click(R.id.inapp)
        idle { subs().isNotEmpty() }
        assertTrue(subscribed())
        assertEquals("google play subscription", subs().single()["provider"])
        val b = launch() // finds the purchase: no icon, no sheet
        assertTrue(subscribed())
        b.click(R.id.subsb); idle { b.daysText().isNotEmpty() }; idle()
        assertFalse(b.iconShown())
        // Only the sheet opened through subsb is shown; the start added none.
        assertEquals(1, b.count())
    }
}
