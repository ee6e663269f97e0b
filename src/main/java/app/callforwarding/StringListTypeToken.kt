/*
 * Captures ArrayList<String> with non-null elements so Gson can deserialize string lists.
 */
package app.callforwarding

import com.google.gson.reflect.TypeToken

internal class StringListTypeToken
    : TypeToken<ArrayList<String>?>() {}
