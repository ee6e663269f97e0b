/*
 * Sorts weekly slots by Calendar day number, so Tuesday (3) at 01:30 comes before Friday (6) at
 * 08:00.
 */
package com.lannotix.callforwarding

import app.callforwarding.Schedule

/**
 * Orders slots by day, then by start time.
 */
class ScheduleComparator : Comparator<Schedule> {
    override fun compare(first: Schedule, second: Schedule): Int =
        compareValuesBy(first, second, { it.day }, { it.startHour }, { it.startMinute })
}
