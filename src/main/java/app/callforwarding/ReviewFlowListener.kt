package app.callforwarding

import android.content.Intent
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity
import com.lannotix.callforwarding.MainActivity
import com.lannotix.callforwarding.R
import e.c.a.d.a.g.a
import e.c.a.d.a.g.d
import e.c.a.d.a.g.f_2
import e.c.a.d.a.g.m_2
import e.c.a.d.a.g.p
import java.util.concurrent.Executor

class ReviewFlowListener(
    private val activity: MainActivity,
    private val reviewManager: e.c.a.d.a.e.d
) : a<e.c.a.d.a.e.a> {
    override fun a(taskResult: p<e.c.a.d.a.e.a>) {
        // The first branch launches the review flow with the task's result. The other branch shows
        // the generic error toast.
        if (taskResult.e()) {
            launchReviewFlow(taskResult.d() as e.c.a.d.a.e.a)
        } else {
            activity.showToast(
                activity.getString(R.string.http_generic_technique_error)
            )
        }
    }

    private fun launchReviewFlow(reviewInfo: e.c.a.d.a.e.a) {
        // Shows the review dialog; its result completes the task returned below.
        val intent = Intent(activity, PlayCoreDialogWrapperActivity::class.java)
        intent.putExtra("confirmation_intent", reviewInfo.a())
        val completionSource = m_2<Void>()
        intent.putExtra("result_receiver", e.c.a.d.a.e.c(reviewManager.b, completionSource))
        activity.startActivity(intent)
        val launchReviewFlow = completionSource.a
        val executor: Executor = d.a
        // ReviewNoOpListener receives the completion, so the review outcome changes nothing here.
        launchReviewFlow.b.a(f_2(executor, ReviewNoOpListener))
        launchReviewFlow.c()
    }
}
