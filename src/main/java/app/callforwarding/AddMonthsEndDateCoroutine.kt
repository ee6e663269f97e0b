/*
 * Computes a subscription end date a given number of months ahead and stores it. If a stored end
 * date exists, the extension starts from that date, or from now if it has passed. If none exists,
 * a new subscription row starting now is inserted first. Either way, the first row's end date is
 * then overwritten and the formatted string is returned.
 */
package app.callforwarding

import com.lannotix.callforwarding.Applciation
import com.lannotix.callforwarding.usersubscription.model.Subscription
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class AddMonthsEndDateCoroutine(private val months: Int) {

	suspend operator fun invoke(): String {
		val appDatabaseSafe = Applciation.getDatabase().subscriptionDao()
		val finalDate: String
		val all = appDatabaseSafe.all
		if (all != null && all.isNotEmpty() && all[0].endDate != null) {
			val calendar = Calendar.getInstance()
			val dateReceived = all[0].endDate!!
			val dateFormat: DateFormat =
					SimpleDateFormat("yyyy-MM-dd HH:mm")
			// If parsing fails, this stays the current time, so the extension is counted from now.
			var expiredDate = Date();
			try {
				expiredDate = dateFormat.parse(dateReceived)
			} catch (e: ParseException) {
				e.printStackTrace()
			}
			val c2 = Calendar.getInstance()
			val c3 = Calendar.getInstance()
			c3.time = expiredDate
			// an already expired subscription is extended from now
			if (c3.before(c2)) {
				calendar.time = Date()

			} else {
				calendar.time = expiredDate
			}
			// Calendar clamps a day that overflows, so an end on day 31 plus one month lands on
			// the last day of a 30-day month.
			calendar.add(Calendar.MONTH, months)

			val c = calendar.time
			val dfDate = SimpleDateFormat("yyyy-MM-dd HH:mm")
			finalDate = dfDate.format(c)
		} else {

			val startDate = Date().time
			val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
			val startDateString = formatter.format(Date())
			val calendar = Calendar.getInstance()
			calendar.time = Date()
			calendar.add(Calendar.MONTH, months)
			val c = calendar.time
			val dfDate = SimpleDateFormat("yyyy-MM-dd HH:mm")
			finalDate = dfDate.format(c)
			try {
				appDatabaseSafe.insertAll(Subscription(startDate, startDateString, finalDate))
			}catch (e:Exception){

			}
		}
		appDatabaseSafe.updateEndDate(finalDate,appDatabaseSafe.all[0].uid)
		return finalDate
	}
}
