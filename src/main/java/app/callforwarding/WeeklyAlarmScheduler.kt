/*
 * Schedules and cancels weekly repeating broadcasts to AlarmManagerBroadCastReciever, one for each
 * weekday-and-time slot. Both methods use joinDigits(dayOfWeek, hour, minute) as the PendingIntent
 * request code, so a cancel reaches only an alarm made with the same three values. The largest
 * slot, (7, 23, 59), gives 72359, which fits in an Int.
 */
package app.callforwarding

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.lannotix.callforwarding.AlarmManagerBroadCastReciever
import java.util.Calendar

object WeeklyAlarmScheduler {

    /**
     * requestCode travels only as the request.type extra and is not the PendingIntent request
     * code, so two calls for the same slot map to one alarm.
     */
    fun scheduleWeeklyAlarm(context: Context, dayOfWeek: Int, hour: Int, minute: Int, requestCode: Int) {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek)
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)

        // Setting DAY_OF_WEEK stays within the current calendar week and can land in the past. On
        // a Thursday, Monday 09:00 has already passed, so it moves to next Monday.
        if (calendar.timeInMillis < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 7)
        }

        val intent = Intent(context, AlarmManagerBroadCastReciever::class.java).apply {
            putExtra("request.type", requestCode)
            putExtra("day.of.week", dayOfWeek)
            putExtra("hour.of.day", hour)
            putExtra("minute", minute)
        }

        // FLAG_NO_CREATE returns null when no match exists. Matching ignores extras, so an alarm
        // already set for this slot is kept, even if its requestCode differs.
        val existingAlarmIntent = PendingIntent.getBroadcast(
            context,
            joinDigits(dayOfWeek, hour, minute).toInt(),
            intent,
            PendingIntent.FLAG_NO_CREATE
        )

        if ( existingAlarmIntent ==  null){
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                joinDigits(dayOfWeek, hour, minute).toInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).setRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                AlarmManager.INTERVAL_DAY * 7,
                pendingIntent
            )
        }
        
    }

    fun cancelWeeklyAlarm(context: Context, dayOfWeek: Int, hour: Int, minute: Int) {
        // No extras are needed here, because the lookup matches on component and request code, not
        // on extras.
        val intent = Intent(context, AlarmManagerBroadCastReciever::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            joinDigits(dayOfWeek, hour, minute).toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
        // Without this the PendingIntent lives on and scheduleWeeklyAlarm would keep it as an
        // existing alarm, so the same slot could never be scheduled again.
        pendingIntent.cancel()
    }

    // Writes the numbers one after another, two digits each, e.g. (2, 9, 30) -> "020930"; used as the alarm's request code.
    fun joinDigits(vararg digits: Int): String {
        // Numbers above 99 keep all their digits, since padStart only pads up to two characters.
        val builder = StringBuilder(digits.size)
        for (digit in digits) {
            builder.append(digit.toString().padStart(2, '0'))
        }
        return builder.toString()
    }
}
