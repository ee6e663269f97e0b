/*
 * Captures the ArrayList<Memo> type so Gson can deserialize memo lists.
 */
package app.callforwarding

import com.google.gson.reflect.TypeToken

internal class MemoListTypeToken
    : TypeToken<ArrayList<Memo>?>() {}
