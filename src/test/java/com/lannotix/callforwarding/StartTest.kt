/*
 * Checks the first launch of MainActivity with a saved number and carrier. The fields show the
 * saved values, the start shows the forwarding banner and the trial sheet, and destroying the
 * activity stops the switch poll. dialogTexts, also used by other tests, collects the text of
 * every TextView under a view, depth first.
 */
package com.lannotix.callforwarding

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.callforwarding.Provider
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class StartTest : AppTestBase() {

    @Test
    fun startShowsSavedSettingsBannerAndTrialDaysLeft() {
        prefs.edit().putString("REDIRECT_NUMBER", "5550100")
            .putString("PROVIDER", Gson().toJson(Provider("Busy", "**67*", "#", "##67#"))).apply()

        // setup runs create, start and resume. idle then runs the work the start posted, such as
        // the dialogs.
        val started = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = started.get().also { idle() }

        assertEquals("5550100", activity.findViewById<EditText>(R.id.controllers_val).text.toString())
        assertEquals("Busy", activity.findViewById<TextView>(R.id.select_provider).text.toString())
        assertEquals("**67*", activity.findViewById<EditText>(R.id.enable_prefix_edt).text.toString())
        assertEquals("##67#", activity.findViewById<EditText>(R.id.desable_pefix_edt).text.toString())
        // A new install runs the 72-hour trial: two whole days left, so the icon and the sheet show.
        assertEquals(View.VISIBLE, activity.findViewById<ImageView>(R.id.subscription).visibility)
        // One list of texts per shown dialog. The assert messages print them all when a check
        // fails.
        val texts = ShadowDialog.getShownDialogs().map { dialogTexts(it.window!!.decorView) }
        assert(texts.any { app.getString(R.string.forwarding_error) in it }) { texts.toString() }
        assert(texts.any { app.getString(R.string.days_left, "2") in it }) { texts.toString() }
        started.destroy() // the switch stops refreshing from the saved state
        // After destroy, no poll task is left queued on the activity's handler.
        assertFalse(activity.mainHandler.hasCallbacks(activity.switchPollTask))
    }
}

/**
 * EditText extends TextView, so field contents are included. Views that are neither TextView nor
 * ViewGroup add nothing.
 */
fun dialogTexts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is android.view.ViewGroup -> (0 until view.childCount).flatMap { dialogTexts(view.getChildAt(it)) }
    else -> emptyList()
}
