/*
 * A day with start and end hour and minute, all defaulting to zero.
 */
package app.callforwarding

data class Schedule(
    var day: Int = 0,
    var startHour: Int = 0,
    var startMinute: Int = 0,
    var endHour: Int = 0,
    var endMinute: Int = 0
)
