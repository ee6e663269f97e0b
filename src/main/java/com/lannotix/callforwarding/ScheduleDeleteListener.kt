/*
 * The delete action for one weekly slot row. Alarms are found by day, hour and minute alone, so
 * the slot's times are all that cancelling needs.
 */
package com.lannotix.callforwarding

import android.view.LayoutInflater
import android.view.View
import app.callforwarding.AppPreferences
import app.callforwarding.Schedule
import app.callforwarding.ScheduleListTypeToken
import app.callforwarding.WeeklyAlarmScheduler
import com.google.gson.Gson

/**
 * Removes a weekly slot from FORWARDING_SCHEDULES, cancels its start and end alarms and refreshes
 * the list.
 */
class ScheduleDeleteListener(
    private val schedule: Schedule,
    private val activity: MainActivity,
    private val inflater: LayoutInflater
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val saved = AppPreferences.sharedPreferences.getString("FORWARDING_SCHEDULES", null) ?: return
        val schedules: ArrayList<Schedule> = Gson().fromJson(saved, ScheduleListTypeToken().type)
        schedules.remove(schedule)
        AppPreferences.sharedPreferences.edit().putString("FORWARDING_SCHEDULES", Gson().toJson(schedules)).apply()
        // The alarm request code is day times 10000, plus hour times 100, plus minute; for
        // example, Tuesday (3) at 1:30 gives 30130. The code depends only on the time, so any
        // alarm at the same day and time is cancelled as well.
        WeeklyAlarmScheduler.cancelWeeklyAlarm(activity, schedule.day, schedule.startHour, schedule.startMinute)
        WeeklyAlarmScheduler.cancelWeeklyAlarm(activity, schedule.day, schedule.endHour, schedule.endMinute)
        activity.refreshScheduleList()
    }
}
