/*
 * Tests the automatic forwarding triggers end to end: battery level, weekly alarms and Wi-Fi
 * networks. Each is judged by the tel: call intents the app starts and the preferences it saves.
 * start launches MainActivity with phone permissions and then creates the AllTaskService it
 * started, so the service's receivers are registered. Forwarding on dials ON and forwarding off
 * dials OFF. OFF is only expected after redirected() marks forwarding as already on.
 */
package com.lannotix.callforwarding

import android.app.AlarmManager
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.view.View
import android.view.ViewGroup
import android.widget.*
import androidx.appcompat.app.AlertDialog
import app.callforwarding.Schedule
import app.callforwarding.WeeklyAlarmScheduler.cancelWeeklyAlarm
import app.callforwarding.WeeklyAlarmScheduler.scheduleWeeklyAlarm
import com.google.gson.Gson
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Calendar.*
import java.util.Date
import java.util.Locale

private const val ON = "tel:%2a%2a21%2a5550100%23" // default carrier codes, number 5550100
private const val OFF = "tel:%23%2321%23#%23"
private const val LAST = "USER_LAST_BATTERY_EVENT_TIME"
/**
 * One day in milliseconds, used to bound alarm trigger times.
 */
private const val DAY = 24 * 3600_000L
/**
 * The expected result when no calls were placed.
 */
private val NONE = listOf<String>()

class AutomaticForwardingTest : AppTestBase() {
    // Read anew on each use, so it reflects alarms set or cancelled since the last read.
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private val wifi get() = app.getSystemService(WifiManager::class.java)

    /** The app started with phone permissions: MainActivity, then the AllTaskService it starts. */
    private fun start(number: String? = "5550100"): MainActivity {
        // Passing null leaves REDIRECT_NUMBER unset, for checking that a number is mandatory.
        number?.let { prefs.edit().putString("REDIRECT_NUMBER", it).apply() }
        grantPhonePermissions()
        // Robolectric only records started services, so the next recorded intent is taken and the
        // service created by hand, which registers its receivers.
        return launch().also { Robolectric.buildService(AllTaskService::class.java, shadowOf(app).nextStartedService).create() }
    }

    /** tel: URIs of the calls placed since the last look; awaitCalls waits for those from IO coroutines. */
    private fun calls() = generateSequence { shadowOf(app).nextStartedActivity }
        .filter { it.action == Intent.ACTION_CALL }.map { it.data.toString() }.toList()
    // Collects calls across rounds for up to about 5 s and stops at the first one, for forwarding
    // started on IO coroutines.
    private fun awaitCalls() = mutableListOf<String>().also { all -> idle { all += calls(); all.isNotEmpty() } }

    // Each level is a separate broadcast, drained before the next, so the receiver sees the levels
    // in the given order.
    private fun battery(vararg levels: Int) = levels.forEach {
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", it)); idle()
    }
    // Formatted in the default locale as it is at the time of the call; lastEvent stores a stamp
    // from minutesAgo minutes back.
    private fun stamp(minutesAgo: Int) = SimpleDateFormat("EEEE d MMMM yyyy HH:mm").format(Date(System.currentTimeMillis() - minutesAgo * 60_000L))
    private fun lastEvent(minutesAgo: Int) = stamp(minutesAgo).also { prefs.edit().putString(LAST, it).apply() }

    private fun onNetwork(ssid: String, type: Int = ConnectivityManager.TYPE_WIFI) {
        // Sets the SSID and an active, connected network of the given type, then sends the
        // connectivity broadcast the Wi-Fi receiver listens for.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID(ssid) })
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION)); idle()
    }
    // Marks forwarding as already on, as the network indicator would, so that a stop trigger dials
    // OFF.
    private fun redirected() = prefs.edit().putBoolean("HAS_REDIRECTED", true).apply()
    private fun trash(list: ViewGroup) { list.getChildAt(0).findViewById<View>(R.id.delete).performClick(); idle() }
    // Reads request.type from the alarm's pending intent: 1 starts forwarding and 2 stops it.
    private fun type(a: ShadowAlarmManager.ScheduledAlarm) = shadowOf(a.operation).savedIntent.getIntExtra("request.type", 0)

    @Test
    fun batteryThresholdAndCheckboxSavedThenADropToItForwards() {
        val activity = start()
        // The threshold of 20 is set through the seek bar, then the low-battery checkbox is
        // ticked.
        activity.findViewById<SeekBar>(R.id.battery_seek).progress = 20
        activity.findViewById<CheckBox>(R.id.seek_txt).performClick()
        assertEquals(20, prefs.getInt("DEVICE_BATTERY_LEVEL_TO_STARRT_FORWARDING", 0))
        assertEquals("20%", activity.findViewById<TextView>(R.id.battery_seek_val).text.toString())
        assertTrue(prefs.getBoolean("SHOULD_FORWARD_ON_SHUTTDOWN", false))
        battery(21, 20) // first hit: time recorded
        // Moves the stamp two minutes back, past the minimum gap.
        lastEvent(2)
        val language = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY) // the device's language changed since
        try {
            // The second drop must read a stamp written under the old locale and still forward.
            battery(21, 20)
            assertEquals(listOf(ON), awaitCalls())
        } finally {
            Locale.setDefault(language)
        }
    }

    @Test
    fun batteryForwardsOnlyOnAnExactDropTwoMinutesAfterTheFirstWhenPremiumAndChecked() {
        start()
        prefs.edit().putInt("DEVICE_BATTERY_LEVEL_TO_STARRT_FORWARDING", 15).putBoolean("SHOULD_FORWARD_ON_SHUTTDOWN", true).apply()
        // A rise up to the threshold is not a drop, so LAST is never written.
        battery(16, 14, 15) // skips the threshold, then rises to it: no hit
        assertNull(prefs.getString(LAST, null))
        battery(16, 15) // first hit: time recorded only
        assertNotNull(prefs.getString(LAST, null))
        (System.currentTimeMillis() % 60_000).let { if (it > 50_000) Thread.sleep(60_000 - it) } // the minute stamped below can't turn before the broadcast
        val recent = lastEvent(1)
        battery(16, 15) // under two minutes: skipped, time kept
        assertEquals(recent, prefs.getString(LAST, null))
        assertEquals(NONE, calls())
        // Past the gap: not premium, then premium with the checkbox off (switched so that no late read can forward).
        setEndDate(-1)
        val old = lastEvent(2)
        battery(16, 15) // taken: the time is stamped anew
        // The new stamp shows the event was taken. Nothing drains calls before the final check, so
        // that check also covers this drop, made while not premium.
        assertNotEquals(old, prefs.getString(LAST, null))
        prefs.edit().putBoolean("SHOULD_FORWARD_ON_SHUTTDOWN", false).apply()
        // Premium again, with 48 hours left, but with the checkbox off, so the next valid drop
        // must not forward either.
        setEndDate(48)
        lastEvent(2)
        battery(16, 15)
        // The sleep gives any late IO work the chance to dial before the final check.
        Thread.sleep(1000); idle()
        assertEquals(NONE, calls())
    }

    @Test
    fun weeklySlotAddedListedFiredAndDeleted() {
        val activity = start(number = null)
        // With no forwarding number saved, a tap on a day is refused with a toast.
        activity.findViewById<View>(R.id.monday).performClick()
        assertEquals(app.getString(R.string.phone_provider_mandatory), toast())
        activity.findViewById<EditText>(R.id.controllers_val).setText("5550100")
        // A Friday slot is stored directly, with no alarms, to check ordering in the list.
        prefs.edit().putString("FORWARDING_SCHEDULES", Gson().toJson(listOf(Schedule(FRIDAY, 8, 0, 9, 0)))).apply()

        activity.findViewById<View>(R.id.tuesday).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(app.getString(R.string.tuesday_full) in dialogTexts(dialog.window!!.decorView))
        // The new slot runs from 1:30 to 13:00 on Tuesday, which is Calendar day 3.
        dialog.findViewById<TimePicker>(R.id.start)!!.apply { hour = 1; minute = 30 }
        dialog.findViewById<TimePicker>(R.id.end)!!.apply { hour = 13; minute = 0 }
        dialog.getButton(BUTTON_POSITIVE).performClick(); idle()

        val slot = Gson().toJson(Schedule(TUESDAY, 1, 30, 13, 0))
        assertTrue(slot in prefs.getString("FORWARDING_SCHEDULES", "")!!)
        val byType = alarms.associateBy { type(it) }
        // Request code is day times 10000, plus hour times 100, plus minute. The start gives 3 ×
        // 10000 + 1 × 100 + 30 = 30130, and the stop at 13:00 gives 31300.
        assertEquals(30130, shadowOf(byType[1]!!.operation).requestCode) // Tuesday (3), 1, 30: not 13, 0's
        assertEquals(31300, shadowOf(byType[2]!!.operation).requestCode) // Tuesday (3), 13, 0
        val list = activity.findViewById<ViewGroup>(R.id.schedules)
        // ScheduleComparator puts Tuesday before Friday, each shown as a day label and a time
        // range.
        assertEquals(listOf("Tue", "01:30 - 13:00", "Fri", "08:00 - 09:00"), dialogTexts(list))
        val tuesday = activity.findViewById<View>(R.id.tuesday)
        // A day that has a slot is drawn in colorPrimary and goes back to black once its last slot
        // is gone.
        assertEquals(app.getColor(R.color.colorPrimary), (tuesday.background as ColorDrawable).color)

        // Firing the start alarm runs the receiver, which forwards on an IO coroutine, so the test
        // must wait.
        byType[1]!!.operation!!.send(); idle()
        assertEquals(listOf(ON), awaitCalls())
        redirected()
        // The stop path dials straight away, so calls() needs no waiting.
        byType[2]!!.operation!!.send(); idle()
        assertEquals(listOf(OFF), calls())

        // Deleting the first row, Tuesday, removes both of its alarms. The Friday row stays; it
        // never had alarms.
        trash(list)
        assertFalse(slot in prefs.getString("FORWARDING_SCHEDULES", "")!!)
        assertEquals(listOf<Any>(), alarms)
        assertEquals(1, list.childCount)
        assertEquals(app.getColor(R.color.black), (tuesday.background as ColorDrawable).color)
    }

    @Test
    fun weeklyAlarmMovesAPastTimeAWeekOnAndKeepsAnExistingAlarmUntilCancelled() {
        start()
        val now = System.currentTimeMillis()
        // One slot an hour ago and one an hour ahead, each on the weekday of its own time. The
        // past one must move a week on.
        for (shift in listOf(-1, 1)) {
            val at = Calendar.getInstance().apply { add(HOUR_OF_DAY, shift) }
            scheduleWeeklyAlarm(app, at.get(DAY_OF_WEEK), at.get(HOUR_OF_DAY), at.get(MINUTE), 1)
        }
        // Offsets from now: the future alarm fires within a day, and the past one more than six
        // days later.
        val (soon, later) = alarms.map { it.triggerAtTime - now }.sorted()
        assertTrue(soon in 1..DAY)
        assertTrue(later > 6 * DAY)
        assertTrue(alarms.all { it.interval == 7 * DAY })
        // Monday 8:05 (request code 20805) set again as another slot's end: the alarm set first stays, until cancelled.
        scheduleWeeklyAlarm(app, MONDAY, 8, 5, 1)
        // Monday is Calendar day 2, so 2 × 10000 + 8 × 100 + 5 = 20805, the same code as the alarm
        // just set.
        scheduleWeeklyAlarm(app, MONDAY, 8, 5, 2)
        assertEquals(1, type(alarms.single { shadowOf(it.operation).requestCode == 20805 }))
        cancelWeeklyAlarm(app, MONDAY, 8, 5)
        // Once the alarm is cancelled, the same code can be set again, this time with type 2.
        scheduleWeeklyAlarm(app, MONDAY, 8, 5, 2)
        assertEquals(2, type(alarms.single { shadowOf(it.operation).requestCode == 20805 }))
    }

    @Test
    fun wifiScannedPickedOnceListedJoinedAndDeleted() {
        val activity = start()
        // Picking Home twice shows that a second pick adds no duplicate.
        repeat(2) {
            shadowOf(wifi).setScanResults(listOf()) // results arrive only after the scan starts
            activity.findViewById<View>(R.id.addwifi).performClick()
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progress).visibility)
            shadowOf(wifi).setScanResults(listOf(ShadowScanResult.newInstance("Home", "b1", "", -40, 2412),
                ShadowScanResult.newInstance("Cafe", "b2", "", -80, 2412)))
            // EXTRA_RESULTS_UPDATED true marks the results as fresh, which makes the receiver show
            // the picker.
            app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true)); idle()
            val picker = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            // Names are listed sorted, with Cafe before Home whatever their scan order or signal
            // strength.
            assertEquals(listOf("Cafe", "Home"), (0 until picker.count).map { picker.adapter.getItem(it).toString() })
            // Position 1 is Home.
            shadowOf(picker).performItemClick(1); idle()
        }
        assertEquals("[\"Home\"]", prefs.getString("FORWARDING_WIFIS", null))
        val list = activity.findViewById<ViewGroup>(R.id.wifis)
        assertEquals(listOf("", "Home"), dialogTexts(list))
        onNetwork("Home")
        // The receiver dials during the broadcast that onNetwork already drains, so no awaitCalls
        // is needed.
        assertEquals(listOf(ON), calls())
        trash(list)
        // The emptied list is saved as an empty JSON array rather than removed.
        assertEquals("[]", prefs.getString("FORWARDING_WIFIS", null))
        assertEquals(0, list.childCount)
    }

    @Test
    fun wifiReceiverMatchesSavedNamesAndStopsElsewhereOrWhenWifiIsOff() {
        start()
        // The saved names are in lower case and include an empty entry.
        prefs.edit().putString("FORWARDING_WIFIS", "[\"\",\"home\"]").apply()
        onNetwork("HOME") // reported in quotes; the empty saved entry is passed over
        assertEquals(listOf(ON), calls())
        redirected()
        // A network that is not on the list stops forwarding, because forwarding is marked as on.
        onNetwork("Cafe")
        assertEquals(listOf(OFF), calls())
        onNetwork("home", ConnectivityManager.TYPE_MOBILE) // off Wi-Fi, a saved SSID still reported: kept
        assertEquals(NONE, calls())
        for (state in listOf(WifiManager.WIFI_STATE_ENABLING, WifiManager.WIFI_STATE_DISABLED)) {
            app.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state)); idle()
        }
        // Only one OFF comes from both state broadcasts together.
        assertEquals(listOf(OFF), calls())
    }
}
