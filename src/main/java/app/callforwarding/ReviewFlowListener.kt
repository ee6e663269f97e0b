/*
 * Receives the result of a request for review info from the Play ReviewManager. On success it
 * launches the in-app review flow on the activity; on failure it shows a generic error message.
 */
package app.callforwarding

import app.ui.showMessage
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.lannotix.callforwarding.MainActivity
import com.lannotix.callforwarding.R

class ReviewFlowListener(
    private val activity: MainActivity,
    private val reviewManager: ReviewManager
) : OnCompleteListener<ReviewInfo> {
    override fun onComplete(taskResult: Task<ReviewInfo>) {
        if (taskResult.isSuccessful) {
            // result is read only after isSuccessful is true, because reading it from a failed
            // task throws.
            launchReviewFlow(taskResult.result as ReviewInfo)
        } else {
            activity.showMessage(
                activity.getString(R.string.http_generic_technique_error)
            )
        }
    }

    private fun launchReviewFlow(reviewInfo: ReviewInfo) {
        // Shows the review dialog; its result completes the task returned below.
        val launchReviewFlow = reviewManager.launchReviewFlow(activity, reviewInfo)
        launchReviewFlow.addOnCompleteListener(ReviewNoOpListener)
    }
}
