/*
 * Captures the ArrayList<Schedule> type so Gson can deserialize schedule lists.
 */
package app.callforwarding

import com.google.gson.reflect.TypeToken

internal class ScheduleListTypeToken
    : TypeToken<ArrayList<Schedule>?>() {}
