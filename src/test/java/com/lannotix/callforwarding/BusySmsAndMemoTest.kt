/*
 * Robolectric tests drive MainActivity's busy-mode SMS and memo screens and check what
 * AllTaskService does when a call rings. Each test calls start first. It grants the phone, SMS and
 * call-log permissions, registers FakeContacts as the contacts provider and builds the service
 * from the intent that the launch started. The tests then act through ring, pick and memoDialog
 * and read back the shared preferences, the rebuilt row lists, the last SMS sent or the overlay
 * windows. ring and overlays use the service field, so they are only valid after start.
 */
package com.lannotix.callforwarding

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import app.callforwarding.MemoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

class BusySmsAndMemoTest : AppTestBase() {

    /**
     * Set only by start, from the service that the activity's launch started.
     */
    private lateinit var service: AllTaskService
    /**
     * The non-null assertion makes a missing id fail the test with a NullPointerException instead
     * of returning null.
     */
    private fun <T : View> MainActivity.v(id: Int): T = findViewById<T>(id)!!

    /**
     * Permissions are granted before launch so that the activity starts the service.
     * nextStartedService is consumed here, so later checks of started services see only newer
     * ones.
     */
    private fun start(): MainActivity {
        grantPhonePermissions()
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_CALL_LOG)
        Robolectric.setupContentProvider(FakeContacts::class.java, "com.android.contacts")
        val activity = launch()
        service = Robolectric.buildService(AllTaskService::class.java, shadowOf(app).nextStartedService).create().get()
        return activity
    }

    /** A call from [from]; returns the last SMS sent for it as "number:text". */
    private fun ring(from: String): String? {
        // The last sent parameters are cleared first, so a call that sends nothing returns null
        // rather than an earlier call's SMS. Only the last message is kept, so with several
        // recipients the result is the one sent last.
        val sms = shadowOf(SmsManager.getDefault()).apply { clearLastSentTextMessageParams() }
        // Setting the ringing state with the caller's number notifies the listener the service
        // registered, and idle runs the work it posts.
        shadowOf(service.getSystemService(TelephonyManager::class.java)).setCallState(TelephonyManager.CALL_STATE_RINGING, from)
        idle()
        return sms.lastSentTextMessageParams?.let { "${it.destinationAddress}:${it.text}" }
    }

    /** Picks a contact with [picked] through the view that opens the picker for [requestCode]. */
    private fun pick(activity: MainActivity, button: Int, requestCode: Int, picked: String) {
        // FakeContacts returns this number for the picked contact. Its read counter is used below
        // to know when the query has happened.
        FakeContacts.number = picked
        val before = FakeContacts.read
        activity.v<View>(button).performClick()
        // peek checks the request code and URI without consuming the intent. nextStartedActivity
        // then consumes that same intent to deliver the result.
        val started = shadowOf(activity).peekNextStartedActivityForResult()
        assertEquals(requestCode, started.requestCode)
        assertEquals(ContactsContract.Contacts.CONTENT_URI, started.intent.data)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK,
            Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")))
        idle { FakeContacts.read > before } // closed once the number went to the main thread
        // The condition above only shows that the query ran. This idle runs whatever it posted to
        // the main looper, such as saving the number and redrawing the list.
        idle()
    }

    /**
     * Reads the title of each row in child order, so it can be compared with the order of the
     * saved list.
     */
    private fun titles(activity: MainActivity, list: Int) =
        activity.v<LinearLayout>(list).let { l -> (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() } }

    @Test
    fun busyModeIsSetUpAndAnswersACallBySms() {
        val activity = start()
        // The assertions run right after the clicks and setText, so each change is saved to the
        // preferences at once, with no save step.
        activity.v<SwitchCompat>(R.id.on_off_sms_busy).performClick()
        activity.v<CheckBox>(R.id.send_to_caller).performClick()
        activity.v<EditText>(R.id.sms_content).setText("In a meeting")
        assertTrue(prefs.getBoolean("BUSY_MODE_ACTIVATED", false) && prefs.getBoolean("SEND_BUSY_SMS_TO_CALLER", false))
        assertEquals("In a meeting", prefs.getString(AllTaskService.BUSY_SMS_CONTENT, null))

        pick(activity, R.id.add_more_sms_receiver, 1003, "555 0100")
        // The picked "555 0100" is stored without its spaces, as one entry of a JSON array.
        assertEquals("[\"5550100\"]", prefs.getString("BUSY_SMS_LIST", null))
        assertEquals(listOf("5550100"), titles(activity, R.id.busy_mode_sms_list))

        // The caller 5550199 is not on the list but gets the message because sending to the caller
        // is on, and its copy is the last one sent.
        assertEquals("5550199:In a meeting", ring("5550199"))

        // Deleting row 0 empties both the saved JSON, to "[]", and the layout.
        activity.v<LinearLayout>(R.id.busy_mode_sms_list).getChildAt(0).findViewById<View>(R.id.delete).performClick()
        assertEquals("[]", prefs.getString("BUSY_SMS_LIST", null))
        assertEquals(0, activity.v<LinearLayout>(R.id.busy_mode_sms_list).childCount)
    }

    @Test
    fun pickedContactSetsTheForwardingNumberOrAddsARecipientOnce() {
        val activity = start()
        // Request code 1001 fills the forwarding number. The number is kept with its spaces, both
        // in REDIRECT_NUMBER and in the field, and the busy list stays unset.
        pick(activity, R.id.add_controller, 1001, "555 0177")
        assertEquals("555 0177", prefs.getString("REDIRECT_NUMBER", null))
        assertEquals("555 0177", activity.v<EditText>(R.id.controllers_val).text.toString())
        assertEquals(null, prefs.getString("BUSY_SMS_LIST", null))

        pick(activity, R.id.add_more_sms_receiver, 1003, "5550100")
        // This pick differs from the one before only by spaces. Both reduce to 5550100, so the
        // list keeps a single entry.
        pick(activity, R.id.add_more_sms_receiver, 1003, "555 01 00")
        assertEquals("[\"5550100\"]", prefs.getString("BUSY_SMS_LIST", null))
        assertEquals(listOf("5550100"), titles(activity, R.id.busy_mode_sms_list))
    }

    @Test
    fun busyModeSendsOnlyWhenOnAndToTheCallerOnlyWhenAsked() {
        start()
        // Content, list and caller flag are set, but BUSY_MODE_ACTIVATED is not, so the call below
        // sends nothing.
        prefs.edit().putString(AllTaskService.BUSY_SMS_CONTENT, "Busy").putString("BUSY_SMS_LIST", "[\"5550100\",\"5550101\"]")
            .putBoolean("SEND_BUSY_SMS_TO_CALLER", true).commit()
        assertNull(ring("5550199"))

        prefs.edit().putBoolean("BUSY_MODE_ACTIVATED", true).putBoolean("SEND_BUSY_SMS_TO_CALLER", false).commit()
        // With the caller flag off, only listed numbers receive the message, and 5550101, the
        // list's last entry, is the last one sent.
        assertEquals("5550101:Busy", ring("5550199"))

        prefs.edit().putBoolean("SEND_BUSY_SMS_TO_CALLER", true).commit()
        assertEquals("5550199:Busy", ring("5550199"))
        // A listed caller is sent it once: the list's last number stays the last one sent.
        assertEquals("5550101:Busy", ring("5550100"))
    }

    /**
     * Works on the latest shown dialog. A null number leaves the number field as it is, as when
     * editing, where the dialog comes prefilled. The positive button saves, and idle runs what it
     * posts.
     */
    private fun memoDialog(number: String?, message: String): AlertDialog {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        number?.let { dialog.findViewById<EditText>(R.id.memo_val)!!.setText(it) }
        dialog.findViewById<EditText>(R.id.memo_content)!!.setText(message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        return dialog
    }

    /**
     * Finds the memo windows the service added to its WindowManager, through the Robolectric
     * shadow's list of views.
     */
    private fun overlays() = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(WindowManager::class.java))
        .views.filterIsInstance<MemoView>()

    @Test
    fun memoIsAddedEditedShownOnItsCallerAndDeleted() {
        val activity = start()
        // Overlay drawing is allowed first, since the memo is shown as a window over other apps.
        ShadowSettings.setCanDrawOverlays(true)
        activity.v<View>(R.id.add_more_memo).performClick()
        memoDialog("5550123", "Ask about the invoice")
        // Memos are saved as a JSON array of number and message objects.
        assertEquals("[{\"number\":\"5550123\",\"message\":\"Ask about the invoice\"}]", prefs.getString("ALL_MEMOS", null))
        assertEquals(listOf("5550123"), titles(activity, R.id.add_memo_ll))

        // memo_day on a row opens the edit dialog prefilled with that memo, as the next assertions
        // check.
        activity.v<LinearLayout>(R.id.add_memo_ll).getChildAt(0).findViewById<View>(R.id.memo_day).performClick()
        val edit = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("5550123", edit.findViewById<EditText>(R.id.memo_val)!!.text.toString())
        assertEquals("Ask about the invoice", edit.findViewById<EditText>(R.id.memo_content)!!.text.toString())
        // Only the message changes; the number stays as prefilled.
        memoDialog(null, "Invoice paid")

        // Ringing from the memo's number adds exactly one MemoView showing the edited text. Its
        // close button removes it from the window manager.
        ring("5550123")
        val shown = overlays().single()
        assertEquals("Invoice paid", shown.findViewById<TextView>(R.id.memo_content).text.toString())
        shown.findViewById<View>(R.id.close).performClick()
        assertEquals(0, overlays().size)

        activity.v<LinearLayout>(R.id.add_memo_ll).getChildAt(0).findViewById<View>(R.id.delete).performClick()
        assertEquals("[]", prefs.getString("ALL_MEMOS", null))
        assertEquals(0, activity.v<LinearLayout>(R.id.add_memo_ll).childCount)
    }

    @Test
    fun memoOfTheSameNumberIsReplacedAndOnlyItsCallerShowsIt() {
        val activity = start()
        ShadowSettings.setCanDrawOverlays(true)
        // The third save reuses the first number. The list ends with two rows, and the replaced
        // memo moves to the end with the text "second".
        for ((n, m) in listOf("5550123" to "first", "5550124" to "other", "5550123" to "second")) {
            activity.v<View>(R.id.add_more_memo).performClick()
            memoDialog(n, m)
        }
        assertEquals(listOf("5550124", "5550123"), titles(activity, R.id.add_memo_ll))

        // A number with no memo adds no overlay.
        ring("5550999")
        assertEquals(0, overlays().size)
        ring("5550123")
        assertEquals("second", overlays().single().findViewById<TextView>(R.id.memo_content).text.toString())
    }
}
