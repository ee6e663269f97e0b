/*
 * Keeps the subscription end date in the local database and decides whether the user counts as
 * premium. End dates are strings in the "yyyy-MM-dd HH:mm" pattern, read from the first row the
 * subscription DAO returns. Database work runs on Dispatchers.IO, so callers may suspend from the
 * main thread.
 */
package app.callforwarding

import android.content.Context
import com.lannotix.callforwarding.Applciation
import com.lannotix.callforwarding.usersubscription.model.Subscription
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DateHelper {
    suspend fun queryEndDate(days: Int): String = withContext(Dispatchers.IO) {
        AddMonthsEndDateCoroutine(days)()
    }

    fun formatDate(date: Date): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return formatter.format(date)
    }

    suspend fun getEndDate2(): String? = withContext(Dispatchers.IO) {
        val dao = Applciation.getDatabase().subscriptionDao()
        val subscriptions = dao.getAll()
        subscriptions[0].endDate
    }

    suspend fun isPremium(context: Context): Boolean {
        val endDate = getEndDate2()
        if (endDate != null) {
            val calEndDate = Calendar.getInstance()
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val dt = formatter.parse(endDate)
            calEndDate.time = dt

            val calNow = Calendar.getInstance()
            // Whole days left, truncated toward zero: an end 36 hours ahead gives 1, one 20 hours
            // ahead gives 0.
            val differenceDays = (calEndDate.timeInMillis - calNow.timeInMillis) / (24 * 60 * 60 * 1000)
            val d = if (differenceDays < 0L) 0L else differenceDays
            // Less than a full day left, or no end date, falls back to the stored
            // USER_IS_SUBSCRIBED flag.
            if (d > 0L) {
                return true
            }
        }
        return AppPreferences.sharedPreferences.getBoolean(AppPreferences.USER_IS_SUBSCRIBED, false)
    }

    suspend fun updateSubscriptionEndDate(endDate:String): String = withContext(Dispatchers.IO){
        val dao = Applciation.getDatabase().subscriptionDao()

        var c = dao.getAll()

        // With no row or no end date, a row starting now and ending 72 hours later is inserted,
        // using the current time in milliseconds as uid. If the insert throws, the computed date
        // is still used.
        var date = if (c.isNullOrEmpty() || c[0].endDate == null) {
            var id = Date().time
            var customerID = id
            var currentDate = formatDate(Date())
            var cal = Calendar.getInstance()
            cal.time = Date()
            cal.add(Calendar.HOUR_OF_DAY, 72)
            var mEndDate = cal.time
            var endDate = formatDate(mEndDate)

            try{
                dao.insertAll(Subscription(uid = customerID, startDate = currentDate, endDate = endDate))
            }catch (e:Exception){
            }
            endDate
        }else{
            c[0].endDate!!
        }

        // Rows are read again so the first row's uid, possibly the one just inserted, receives the
        // chosen date.
        c = dao.getAll()
        dao?.updateEndDate(date, c[0].uid)
        date
    }

}
