/*
 * Routes every clickable action on the main screen through one listener class. Each instance is
 * bound to a code and to the MainActivity whose methods and fields it drives. Contact picks come
 * back to the activity's onActivityResult with their request code, the Wi-Fi scan hands off to
 * ScanResultsReceiver, and the review request hands off to ScanResultsReceiver's counterpart,
 * ReviewFlowListener.
 */
package com.lannotix.callforwarding

import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.net.wifi.WifiManager
import android.provider.ContactsContract
import android.provider.Settings
import android.view.View
import android.widget.ProgressBar
import app.callforwarding.ReviewFlowListener
import app.callforwarding.ScanResultsReceiver
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Click handler for the main screen's actions, chosen by code: 0 and 8 the payment sheet, 1 a Wi-Fi
 * scan, 2 and 10 the contact picker (busy-SMS recipient, forwarding number), 3 a new memo,
 * 4 notification settings, 5 WhatsApp support, 6 feedback mail, 7 the in-app review, 9 app settings.
 */
class ActionClickListener(private val code: Int, private val activity: MainActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (code) {
            0, 8 -> activity.showSubscriptionDialog()
            1 -> {
                // The progress bar, the scanEnabled flag and the receiver are all in place before
                // startScan, so they are ready whenever results arrive.
                activity.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                activity.scanEnabled = true
                activity.registerReceiver(ScanResultsReceiver(activity, activity), IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
                activity.wifiManager.startScan()
            }
            // The request code tells onActivityResult which field the picked contact fills: 1003
            // is a busy-SMS recipient and 1001 is the forwarding number.
            2 -> pickContact(1003)
            10 -> pickContact(1001)
            3 -> activity.showMemoDialog(activity, null)
            4 -> activity.startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            )
            // The support number from resources is appended to the WhatsApp chat address and
            // opened with a view intent.
            5 -> activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + activity.getString(R.string.support_whatsapp_number)))
            )
            6 -> activity.sendFeedbackMail()
            7 -> {
                val reviewManager = ReviewManagerFactory.create(activity)
                // The review request is asynchronous. ReviewFlowListener receives the finished
                // task together with the manager it needs to launch the flow.
                reviewManager.requestReviewFlow().addOnCompleteListener(ReviewFlowListener(activity, reviewManager))
            }
            9 -> activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
        }
    }

    /**
     * Opens the system contact list. The chosen contact's URI comes back under requestCode.
     */
    private fun pickContact(requestCode: Int) {
        activity.startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), requestCode)
    }
}
