/*
 * Robolectric tests of MainActivity's secondary buttons. Each link button starts an activity whose
 * intent is checked. The rate button goes through the review flow, whose listener is then driven
 * by a FakeReviewManager.
 */
package com.lannotix.callforwarding

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import app.callforwarding.ReviewFlowListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.testing.FakeReviewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class OtherActionsTest : AppTestBase() {

    /**
     * Returns and consumes the activity the click started. A click that starts nothing fails here,
     * because the result is declared non-null.
     */
    private fun MainActivity.click(id: Int): Intent {
        findViewById<View>(id)!!.performClick()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun linksOpenWhatsAppMailAndTheAppsSystemSettings() {
        val activity = launch()
        val whatsApp = activity.click(R.id.contact_us_whatsapp)
        assertEquals(Intent.ACTION_VIEW, whatsApp.action)
        assertEquals(Uri.parse("https://wa.me/15550100100"), whatsApp.data)

        // The mail button wraps a SENDTO intent with a mailto URI in a chooser. The inner intent
        // is read back from EXTRA_INTENT.
        val chooser = activity.click(R.id.contact_us_mail)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals(app.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT))

        // Notification settings are opened for this package, and the settings button opens the
        // app's details page.
        val notifications = activity.click(R.id.hide_notifications)
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.action)
        assertEquals(app.packageName, notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE))

        val settings = activity.click(R.id.setting)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.parse("package:" + app.packageName), settings.data)
    }

    @Test
    fun rateAppShowsTheErrorWithoutThePlayStoreAndLaunchesTheFlowWhenItAnswers() {
        val activity = launch()
        activity.findViewById<View>(R.id.rate_app)!!.performClick()
        // With nothing to answer the activity's own review request, the generic error toast
        // appears.
        idle { toast() != null }
        assertEquals(app.getString(R.string.http_generic_technique_error), toast())

        var launched: Task<Void>? = null
        // The fake manager keeps the task that launchReviewFlow returns, so the test can wait for
        // it to complete.
        val playStore = object : FakeReviewManager(activity) {
            override fun launchReviewFlow(a: Activity, info: ReviewInfo) = super.launchReviewFlow(a, info).also { launched = it }
        }
        // Toasts are reset so that the final null check sees only what this flow shows.
        ShadowToast.reset()
        // ReviewFlowListener receives the request's result and, on success, launches the flow
        // through the same manager.
        playStore.requestReviewFlow().addOnCompleteListener(ReviewFlowListener(activity, playStore))
        idle { launched?.isComplete == true }
        assertTrue(launched!!.isSuccessful)
        assertNull(toast())
    }
}
