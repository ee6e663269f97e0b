/*
 * A smoke run that asserts nothing. It passes when start-up finishes without throwing, and it
 * leaves printed text and a screenshot for a person to check.
 */
package com.lannotix.callforwarding

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.backend.BackendStubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start: launches the app under Robolectric as Android does (the manifest's Applciation, then
 * MainActivity created, started, resumed and visible), prints the texts on screen and writes
 * target/start.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        // The backend is started before the activity, so calls made during start-up get an answer.
        BackendStubServer.start(8787)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Twenty rounds of a 50 ms sleep plus a main-looper drain, about one second in all, let
        // background work post its results before anything is read.
        repeat(20) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("== ${activity.title}")
        printTexts(activity.window.decorView)
        // Each dialog has its own window, so every dialog still showing is printed on its own.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach {
            println("== dialog")
            printTexts(it.window!!.decorView)
        }
        val root = activity.window.decorView
        // Both sizes are at least 1 because createBitmap rejects 0, which a view that was never
        // laid out reports.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== window written to target/start.png")
    }

    private fun printTexts(view: View) {
        // A hidden view and its whole subtree are skipped.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
