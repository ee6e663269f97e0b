/*
 * Watches battery broadcasts and starts BatteryShutdownCoroutine when the level drops exactly onto
 * the saved threshold. Every broadcast overwrites the stored level, so the next broadcast compares
 * against it. A trigger also needs the stored time of the last threshold event to be more than a
 * minute old, and the new time is written before the launch. The coroutine runs on Dispatchers.IO
 * in a new scope that nothing cancels.
 */
package app.callforwarding

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BatteryLevelReceiver : BroadcastReceiver() {

    /**
     * Read from the intent's integer extras; if the extra is missing, the level reads as 0.
     */
    private  val LEVEL_EXTRA_KEY = "level"

    override fun onReceive(context: Context, intent: Intent) {
        // This defaults to 0, so the first broadcast ever can't count as a drop, because 0 >
        // newLevel is false for any level that isn't negative.
        val lastRecordedLevel = AppPreferences.sharedPreferences.getInt("device.battery.level", 0)
        val newLevel = intent.getIntExtra(LEVEL_EXTRA_KEY, 0)

        AppPreferences.sharedPreferences.edit()
            .putInt("device.battery.level", newLevel)
            .apply()

        if (lastRecordedLevel > newLevel) {
            val thresholdLevel =
                AppPreferences.sharedPreferences.getInt(
                    "DEVICE_BATTERY_LEVEL_TO_STARRT_FORWARDING",
                    0
                )

            // The test is exact equality. With a threshold of 20, a step from 21 to 19 never
            // matches, and an unset threshold fires only at level 0.
            if (newLevel == thresholdLevel) {

                val lastTimeSTR = AppPreferences.sharedPreferences.getString("USER_LAST_BATTERY_EVENT_TIME", null)

                if (lastTimeSTR != null) {
                    val formatter: DateFormat = SimpleDateFormat("EEEE d MMMM yyyy HH:mm", Locale.US)
                    val oldDate = try {
                        formatter.parse(lastTimeSTR)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                        // If the text can't be parsed, the time falls back to now, so the
                        // difference is 0 minutes and nothing is triggered this time.
                        Date()
                    }
                    val diff = Date().time - oldDate.time
                    // Integer division truncates: 119000 ms gives 1 and is skipped, while 150000
                    // ms gives 2 and triggers.
                    val diffMinutes = diff / 1000 / 60

                    if (diffMinutes > 1) {
                        val eventTime = try {

                            SimpleDateFormat("EEEE d MMMM yyyy HH:mm", Locale.US)
                                .format(Date())
                        } catch (e: Exception) {
                            ""
                        }

                        // Stored to the minute in US English, in the same pattern and locale the
                        // parse above expects, whatever the device's language.
                        AppPreferences.sharedPreferences.edit().putString(
                            "USER_LAST_BATTERY_EVENT_TIME",
                            eventTime
                        )
                            .apply()
                        // battery dropped to the forwarding threshold
                        CoroutineScope(Dispatchers.IO).launch {
                            BatteryShutdownCoroutine(
                                context
                            ).run()
                        }
                    }
                }else{
                    // The first time the threshold is reached, only the time is recorded and no
                    // coroutine is started.
                    val eventTime = try {

                        SimpleDateFormat("EEEE d MMMM yyyy HH:mm", Locale.US)
                            .format(Date())
                    } catch (e: Exception) {
                        ""
                    }

                    AppPreferences.sharedPreferences.edit().putString("USER_LAST_BATTERY_EVENT_TIME",
                        eventTime
                    )
                        .apply()
                }
            }
        }
    }
}
