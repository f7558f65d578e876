package com.cybero.live

import com.cybero.live.ui.activity.LaunchActivity
import com.cybero.live.ui.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun launch() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
