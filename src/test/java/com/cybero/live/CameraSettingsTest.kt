/*
 * Robolectric tests drive the settings screen of one freshly bound camera, and the info and rename
 * screens it opens, against the stub cloud server reached through Stubs. Each test signs in a new
 * user, binds a unique serial and reads the camera id back through the app's own API. It then
 * opens LiveSettingAcitivty with that id and clicks through the screens. Results are checked on
 * the screens and in the requests the server recorded. Requests are filtered by camera id, so
 * records left in the shared server by other tests do not count.
 */
package com.cybero.live

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.cybero.live.ui.activity.CAMERA_ID
import com.cybero.live.ui.activity.CameraNameActivity
import com.cybero.live.ui.activity.DEVICE_NAME
import com.cybero.live.ui.activity.LiveSettingAcitivty
import com.cybero.live.ui.activity.LiveSettingInfoActivity
import com.cybero.live.utils.RetrofitService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CameraSettingsTest {
    /**
     * JUnit builds a new instance for each test method, so every test binds a different serial.
     */
    private val sn = "SN" + System.nanoTime()

    /** A signed-in user with one bound camera; returns its id. */
    private fun camera(): String {
        Stubs.login()
        Stubs.bind(sn)
        // result[0] is taken as the camera just bound, because login has just signed in a new
        // random phone number with nothing else bound.
        return runBlocking { RetrofitService.instance.getCamearList() }.data.result[0].camera_id
    }

    private fun settings(id: String) = Robolectric.buildActivity(LiveSettingAcitivty::class.java,
        Intent(RuntimeEnvironment.getApplication(), LiveSettingAcitivty::class.java)
            .putExtra(CAMERA_ID, id).putExtra(DEVICE_NAME, "客厅")).setup().get()

    /**
     * The requests keep the order the server recorded them in, so index 4 is this camera's fifth
     * settings request.
     */
    private fun sent(id: String) = Stubs.requests("set_camera.php").filter { it["camera_id"] == id }

    private fun Activity.text(res: Int) = findViewById<TextView>(res).text.toString()

    @Test
    fun settingsRotateClearAndUnbind() {
        val id = camera()
        val a = settings(id)
        assertEquals("客厅", a.text(R.id.tv_device_name))
        // Each pass opens the rotate dialog again and clicks item i, so positions 0 to 3 are each
        // chosen once.
        for (i in 0..3) {
            a.findViewById<View>(R.id.rl_rotate).performClick()
            findList(ShadowDialog.getLatestDialog().window!!.decorView)!!.performItemClick(null, i, i.toLong())
            // Waiting for i + 1 requests keeps each click's request in before the next dialog
            // opens.
            Stubs.waitFor("rotate $i") { sent(id).size == i + 1 }
        }
        // Positions 0, 1, 2 and 3 must send actions 1000, 1001, 1010 and 1011, in that order.
        assertEquals(listOf("1000", "1001", "1010", "1011"), sent(id).map { it["action"] })
        a.findViewById<View>(R.id.rl_clear).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_save).performClick()
        Stubs.waitFor("clear") { sent(id).size == 5 }
        assertEquals("2000", sent(id)[4]["action"])
        a.findViewById<View>(R.id.tv_unbind).performClick()
        // Unbinding finishes the screen, so the wait ends on isFinishing; exactly one unbind
        // request for this id may exist.
        Stubs.waitFor("unbind") { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(listOf(id), Stubs.requests("unbind_camera.php").map { it["camera_id"] }.filter { it == id })
    }

    /**
     * This is a depth-first search that returns the first ListView it meets, or null when the tree
     * has none.
     */
    private fun findList(v: View): ListView? = when (v) {
        is ListView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findList(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun cameraInfoShownAndSerialCopied() {
        val id = camera()
        val s = settings(id)
        s.findViewById<View>(R.id.rl_info).performClick()
        val intent = shadowOf(s).nextStartedActivity
        assertEquals(LiveSettingInfoActivity::class.java.name, intent.component!!.className)
        val a = Robolectric.buildActivity(LiveSettingInfoActivity::class.java, intent).setup().get()
        Stubs.waitFor("info") { a.text(R.id.tv_camera_id).isNotEmpty() }
        assertEquals(listOf("CY-C1", "Cybero-Home", "V1.0.$id", sn, "192.168.1.${100 + id.toInt() % 150}", "云存储基础版"),
            listOf(R.id.tv_camera_id, R.id.tv_wifi_ssid, R.id.tv_os_version, R.id.tv_camera_sn, R.id.tv_ip, R.id.tv_csp).map { a.text(it) })
        // Only the yyyy-MM-dd shape of this date is checked, not its value.
        assertTrue(a.text(R.id.tv_cse).matches(Regex("\\d{4}-\\d{2}-\\d{2}")))
        val cover = a.findViewById<ImageView>(R.id.iv_cover)
        // The wait ends once the cover shows a drawable that was not created from the
        // live_info_title placeholder.
        Stubs.waitFor("cover") { cover.drawable != null && shadowOf(cover.drawable).createdFromResId != R.mipmap.live_info_title }
        a.findViewById<TextView>(R.id.tv_camera_sn).performClick()
        // Clicking the serial must set a primary clip; if none is set, !! throws.
        val clip = a.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals(sn, clip.getItemAt(0).text.toString())
    }

    @Test
    fun renameNeedsNameThenShowsItOnSettings() {
        val id = camera()
        val s = settings(id)
        s.findViewById<View>(R.id.rl_name).performClick()
        val intent = shadowOf(s).nextStartedActivity
        assertEquals(id, intent.getStringExtra(CAMERA_ID))
        val a = Robolectric.buildActivity(CameraNameActivity::class.java, intent).setup().get()
        // Saving with an empty name must show a toast and leave the screen open; idle runs the
        // posted work first.
        a.findViewById<View>(R.id.bt_save).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请输入设备名称", Stubs.toast())
        assertFalse(a.isFinishing)
        a.findViewById<EditText>(R.id.et_name).setText("门口")
        a.findViewById<View>(R.id.bt_save).performClick()
        Stubs.waitFor("rename") { a.isFinishing }
        // A single set_camera request carrying the new name proves that the empty attempt sent
        // nothing.
        assertEquals(listOf("门口"), sent(id).map { it["camera_name"] })
        // The settings screen that was opened earlier shows the new name without being rebuilt.
        assertEquals("门口", s.text(R.id.tv_device_name))
    }
}
