/*
 * Captures ArrayList<String?>, elements nullable, so Gson can deserialize generic lists.
 */
package app.callforwarding

import com.google.gson.reflect.TypeToken

internal class SavedStringListTypeToken
    : TypeToken<ArrayList<String?>?>()
