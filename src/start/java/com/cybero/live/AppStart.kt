package com.cybero.live

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cybero.live.ui.activity.LaunchActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's start on this machine, where Robolectric is its host: launches the manifest's launcher
 * activity, follows the screens it opens and prints what the last one shows. The settings
 * -Dcybero.api.base and -Dcybero.device.ip point it at the stand-ins (README).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        var activity: Activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        println("Screen: ${activity.javaClass.simpleName}")
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView) {
            val text = view.text.ifBlank { view.hint ?: "" }
            if (text.isNotBlank()) println("  ${view.javaClass.simpleName}: $text")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
