/*
 * Shows or hides the main activity's subscription icon based on the days left before the stored
 * end date. The icon is visible only when seven or fewer whole days remain and USER_IS_SUBSCRIBED
 * is false. Without an end date the icon is left unchanged.
 */
package app.callforwarding

import android.view.View
import android.widget.ImageView
import com.lannotix.callforwarding.MainActivity
import com.lannotix.callforwarding.R
import java.text.SimpleDateFormat
import java.util.Calendar

suspend fun MainActivity.updateSubscriptionVisibility(){
    val context = applicationContext
    val endDate = DateHelper.getEndDate2()

    if(endDate != null){
        val endDateMillis = Calendar.getInstance().apply {
            time = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(endDate)
        }.timeInMillis

        val currentTimeMillis = Calendar.getInstance().timeInMillis

        // difference in days
        val differenceDays = (endDateMillis - currentTimeMillis) / (24 * 60 * 60 * 1000)

        // Past dates clamp to 0, so an expired end date also counts as within seven days.
        if((if (differenceDays < 0L) 0L else differenceDays) <= 7L){
            if(!AppPreferences.sharedPreferences.getBoolean(AppPreferences.USER_IS_SUBSCRIBED, false)){
                findViewById<ImageView>(R.id.subscription).visibility = View.VISIBLE
            }else{
                findViewById<ImageView>(R.id.subscription).visibility = View.GONE
            }
        }else{
            findViewById<ImageView>(R.id.subscription).visibility = View.GONE
        }
    }
}
