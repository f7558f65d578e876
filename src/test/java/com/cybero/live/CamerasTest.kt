/*
 * Robolectric tests cover the main screen's device tabs, the live and playback player screen, and
 * the messages tab, on a 411x891dp screen. Each test starts with the static
 * Constants.DEVICE_INFOLIST emptied, signs in a user and binds cameras on the stub server. It
 * opens every activity through open, so close can tear them all down afterwards. Progress is
 * awaited on the views or on the requests the server recorded. The helpers find views by their
 * text, type dates into the Material date picker and fake a pull-down drag. Time windows sent to
 * the server are checked against local-zone midnights from startOfDay.
 */
package com.cybero.live

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cybero.live.app.Constants
import com.cybero.live.ui.activity.MainActivity
import com.cybero.live.ui.activity.VideoPlayer2Activity
import com.cybero.live.ui.adapter.DeviceAdapter
import com.cybero.live.ui.adapter.DeviceListAdapter
import com.cybero.live.ui.fragment.MessageListFragment
import com.cybero.live.ui.view.MyStandardGSYVideoPlayer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.MaterialTimePicker
import com.home.net_library.utils.EventBusUtil
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import com.google.android.material.R as M

/** The device tabs, live, playback and the messages tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CamerasTest {
    /**
     * Every controller that open builds is added here, so close can pause, stop and destroy it
     * after the test.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    /**
     * DEVICE_INFOLIST is static, so it keeps its cameras across tests in the same sandbox;
     * clearing it lets tests assert exact counts with single() and size == 2.
     */
    @Before
    fun noDevices() = Constants.DEVICE_INFOLIST.clear()

    @After
    fun close() = screens.forEach { it.pause().stop().destroy() }

    /**
     * With a null intent, Robolectric builds a default intent for the activity.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { screens += it }.setup().get()

    /**
     * This advances the main looper's clock by one second and runs the tasks that come due, unlike
     * Stubs.waitFor, which runs only what is due now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * requireView throws unless the adapter's getItem returns a fragment whose view already
     * exists.
     */
    private fun page(main: MainActivity, tab: Int): View =
        (main.findViewById<ViewPager>(R.id.viewpager).adapter as FragmentPagerAdapter).getItem(tab).requireView()

    /**
     * Tab 0 lists all devices and tab 1 lists the followed ones, as the follow test uses them.
     */
    private fun devices(main: MainActivity, tab: Int): RecyclerView = page(main, tab).findViewById(R.id.recyclerView)

    /** Signs a user in with one camera bound and opens the Devices tab on it. */
    private fun mainWithCamera(tag: String): Pair<MainActivity, RecyclerView> {
        Stubs.login()
        Stubs.bind("SN-$tag-${System.nanoTime()}")
        val main = open(MainActivity::class.java)
        val all = devices(main, 0)
        // The wait ends when one row is laid out, which means the list has loaded the bound
        // camera.
        Stubs.waitFor("camera") { all.childCount == 1 }
        return main to all
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, and !! then
     * throws.
     */
    private fun RecyclerView.cell(row: Int, id: Int): TextView =
        findViewHolderForAdapterPosition(row)!!.itemView.findViewById(id)

    /**
     * This reads only the attached children, in layout order, and expects each child to hold a
     * TextView with the given id.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    /**
     * Searches depth-first and returns the first TextView whose text equals the given string
     * exactly, or null.
     */
    private fun View.find(text: String): View? = when {
        // The text must match exactly; a partial match does not count.
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    /**
     * This gives the most recent recorded request for that camera; last throws when there is none.
     */
    private fun request(endpoint: String, cameraId: String) = Stubs.requests(endpoint).last { it["camera_id"] == cameraId }

    /** Types the date (M/d/yy) in the date picker's text mode and confirms it. */
    private fun pickDate(fm: FragmentManager, typed: String) {
        idle()
        // single() fails unless exactly one date picker fragment is showing.
        val dialog = fm.fragments.filterIsInstance<MaterialDatePicker<*>>().single().requireDialog()
        // The header toggle switches the picker from the calendar to text input.
        dialog.findViewById<View>(M.id.mtrl_picker_header_toggle).performClick()
        idle()
        // Callers type "1/1/20" or "1/2/20" and compare the results with January 1 or 2, 2020.
        dialog.findViewById<TextInputLayout>(M.id.mtrl_picker_text_input_date).editText!!.setText(typed)
        dialog.findViewById<View>(M.id.confirm_button).performClick()
        idle()
    }

    /** A finger dragging the list down by 400 px and letting go. */
    private fun pullDown(view: View) {
        // Each event moves t forward 16 ms, so the events carry rising timestamps.
        var t = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float) = view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 200f, y, 0).also { t += 16 })
        touch(MotionEvent.ACTION_DOWN, 100f)
        // There are twenty moves, from y = 120 to y = 500 in steps of 20, starting from the down
        // at 100, so the drag covers 400 px.
        for (y in 120..500 step 20) touch(MotionEvent.ACTION_MOVE, y.toFloat())
        touch(MotionEvent.ACTION_UP, 500f)
        idle()
    }

    /**
     * This gives the epoch seconds of local midnight; in UTC, January 1, 2020 gives 1577836800.
     */
    private fun startOfDay(date: LocalDate) = date.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()

    @Test
    fun devicesTabListsRefreshesFollowsAndUnfollows() {
        Stubs.login()
        Stubs.bind("SN-dev-${System.nanoTime()}")
        val main = open(MainActivity::class.java)
        val all = devices(main, 0)
        Stubs.waitFor("one camera") { all.childCount == 1 }
        // The second camera is bound after the list shows one camera, so only the pull-to-refresh
        // can bring it in.
        Stubs.bind("SN-dev2-${System.nanoTime()}")
        pullDown(page(main, 0))
        Stubs.waitFor("two cameras") { all.childCount == 2 }
        // The rows must follow DEVICE_INFOLIST's order.
        assertEquals(Constants.DEVICE_INFOLIST.map { it.camera_name }, all.texts(R.id.tv_item_name))
        assertEquals(listOf("关注", "关注"), all.texts(R.id.tv_item_gz))

        val id = Constants.DEVICE_INFOLIST[1].camera_id
        all.cell(1, R.id.tv_item_gz).performClick()
        Stubs.waitFor("followed") { Stubs.toast() == "关注成功" }
        assertEquals(listOf("关注", "已关注"), all.texts(R.id.tv_item_gz))
        assertEquals(id, request("add_favourite.php", id)["camera_id"])

        main.findViewById<TabLayout>(R.id.tablayout).getTabAt(1)!!.select()
        idle()
        val followed = devices(main, 1)
        // The followed tab must list just the camera followed above.
        Stubs.waitFor("followed list") { followed.childCount == 1 }
        assertEquals(listOf(Constants.DEVICE_INFOLIST[1].camera_name), followed.texts(R.id.tv_item_name))
        followed.cell(0, R.id.tv_item_gz).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The confirm dialog's "确定" button is found by its text and clicked.
        dialog.window!!.decorView.find("确定")!!.performClick()
        // Unfollowing must show the toast and also empty the followed adapter.
        Stubs.waitFor("unfollowed") { Stubs.toast() == "已取消关注" && (followed.adapter as DeviceAdapter).data.isEmpty() }
        assertEquals(id, request("del_favourite.php", id)["camera_id"])
        // Unfollowing leaves the full device list holding both cameras.
        assertEquals(2, Constants.DEVICE_INFOLIST.size)
    }

    @Test
    fun boundCameraFromSetupReloadsDevicesAndMessagesTab() {
        Stubs.login()
        val main = open(MainActivity::class.java)
        // Selecting the item switches the bottom navigation to the messages tab.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.item_xiaoxi
        idle()
        val messages = main.supportFragmentManager.fragments.filterIsInstance<MessageListFragment>().single().requireView()
        val rows = messages.findViewById<RecyclerView>(R.id.recyclerView)
        Stubs.waitFor("empty view") { rows.find("暂无消息") != null }
        assertEquals("暂无设备", messages.findViewById<TextView>(R.id.tv_camera_name).text)
        messages.findViewById<View>(R.id.bt_time).performClick()
        // With no camera, the time button shows a toast instead of a picker.
        assertEquals("没有检测到设备", Stubs.toast())

        val sn = "SN-setup-${System.nanoTime()}"
        EventBusUtil.post("event_refresh_home", sn)
        Stubs.waitFor("camera listed") { (devices(main, 0).adapter as DeviceAdapter).data.size == 1 }
        val camera = Constants.DEVICE_INFOLIST.single()
        assertTrue(Stubs.requests("bind_camera.php").any { it["camera_sn"] == sn })
        // The messages tab reloads for the new camera and shows its bind message.
        Stubs.waitFor("its messages") { rows.find("${camera.camera_name}绑定成功") != null }
        assertEquals(camera.camera_name, messages.findViewById<TextView>(R.id.tv_camera_name).text)
        // With a single camera, the camera-choice button stays hidden.
        assertEquals(View.GONE, messages.findViewById<View>(R.id.bt_device).visibility)
        assertTrue(messages.findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player).url.contains("/clip-${camera.camera_id}-"))
    }

    @Test
    fun liveShowsStreamMutesSavesFullscreenAndSwitchesToPlayback() {
        val (main, all) = mainWithCamera("live")
        val camera = Constants.DEVICE_INFOLIST.single()
        all.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(VideoPlayer2Activity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("TYPE", false))

        val live = open(VideoPlayer2Activity::class.java, intent)
        val player = live.findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player)
        assertEquals("${camera.camera_name} 直播", live.findViewById<TextView>(R.id.title_info).text)
        assertEquals(camera.live_url, player.url)
        assertEquals(Exo2PlayerManager::class.java, player.playManager)
        assertEquals("PLAYING", player.currentState.name)

        // GSYVideoManager.isNeedMute is static, so the toggle is checked against whatever state it
        // had before the click.
        val muted = GSYVideoManager.isNeedMute
        live.findViewById<View>(R.id.tv_sy).performClick()
        assertEquals(!muted, GSYVideoManager.isNeedMute)

        live.findViewById<View>(R.id.tv_jp).performClick()
        Stubs.waitFor("screenshot") { Stubs.toast() == "成功保存到相册中" }
        // The screenshot must have been inserted into MediaStore images as a .png.
        val saved = shadowOf(live.contentResolver).insertStatements.last()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.uri)
        assertTrue(saved.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith(".png"))

        live.findViewById<View>(R.id.detail_player_full).performClick()
        assertTrue(player.isIfCurrentIsFullscreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.requestedOrientation)
        // Back leaves full screen first and does not finish the activity.
        live.onBackPressed()
        assertTrue(!player.isIfCurrentIsFullscreen && !live.isFinishing)

        live.findViewById<View>(R.id.tv_hk).performClick()
        assertTrue(live.isFinishing)
        // tv_hk finishes the live screen and opens playback with the same DEVICE_INFO extra.
        val playback = shadowOf(live).nextStartedActivity
        assertEquals(false, playback.getBooleanExtra("TYPE", true))
        assertEquals(intent.getStringExtra("DEVICE_INFO"), playback.getStringExtra("DEVICE_INFO"))

        val adapter = all.adapter as DeviceAdapter
        // Blanking live_url in the adapter's data makes a click show a toast.
        adapter.data[0] = camera.copy(live_url = "")
        all.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("直播流未开启，请检查设备", Stubs.toast())
        // nextStartedActivity consumed the earlier intent, so null here means no new activity was
        // started.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun playbackPlaysLastHourAndMessagesAndPicksAnotherHour() {
        val (main, all) = mainWithCamera("back")
        val camera = Constants.DEVICE_INFOLIST.single()
        all.cell(0, R.id.tv_item_video).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(false, intent.getBooleanExtra("TYPE", true))

        // before is taken ahead of opening, so the requested end time must fall between before and
        // now.
        val before = System.currentTimeMillis() / 1000
        val back = open(VideoPlayer2Activity::class.java, intent)
        val player = back.findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player)
        val rows = back.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("${camera.camera_name} 回看", back.findViewById<TextView>(R.id.title_info).text)
        assertEquals("支持3天回看", back.findViewById<TextView>(R.id.tv_csd).text)
        Stubs.waitFor("playback and messages") { player.url.contains("/playback-") && rows.childCount == 1 }
        val window = request("get_playback_url.php", camera.camera_id)
        val end = window["end_time"]!!.toLong()
        assertTrue(end in before..System.currentTimeMillis() / 1000)
        // The default playback window is the hour that ends at that end time.
        assertEquals(end - 3600, window["start_time"]!!.toLong())
        assertEquals(IjkPlayerManager::class.java, player.playManager)

        val today = startOfDay(LocalDate.now())
        val msgWindow = request("get_camera_msg.php", camera.camera_id)
        // Messages are requested from today's local midnight to 86400 seconds later.
        assertEquals(listOf("$today", "${today + 86400}"), listOf(msgWindow["start_time"], msgWindow["end_time"]))
        assertEquals(listOf("${camera.camera_name}绑定成功"), rows.texts(R.id.tv_item_content))
        // Clicking a message row switches the player to that message's clip.
        rows.getChildAt(0).performClick()
        assertTrue(player.url.contains("/clip-${camera.camera_id}-"))

        back.findViewById<View>(R.id.tv_look_click).performClick()
        pickDate(back.supportFragmentManager, "1/1/20")
        // The time picker is confirmed at its default time.
        back.supportFragmentManager.fragments.filterIsInstance<MaterialTimePicker>().single()
            .requireDialog().findViewById<View>(M.id.material_timepicker_ok_button).performClick()
        val midnight = startOfDay(LocalDate.of(2020, 1, 1))
        Stubs.waitFor("no recording") { Stubs.toast() == "请重新选择时间" }
        val chosen = request("get_playback_url.php", camera.camera_id)
        // The expected window ends at the picked day's midnight, which makes the hour 23:00 to
        // 00:00; the stub server has no recording for it, hence the toast.
        assertEquals(listOf("${midnight - 3600}", "$midnight"), listOf(chosen["start_time"], chosen["end_time"]))
        assertEquals("23:00 ~ 00:00", back.findViewById<TextView>(R.id.tv_time).text)
        assertTrue(player.url.contains("/clip-"))
    }

    @Test
    fun messagesTabPicksCameraAndDay() {
        Stubs.login()
        Stubs.bind("SN-msg1-${System.nanoTime()}")
        Stubs.bind("SN-msg2-${System.nanoTime()}")
        val main = open(MainActivity::class.java)
        Stubs.waitFor("cameras") { Constants.DEVICE_INFOLIST.size == 2 }
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.item_xiaoxi
        idle()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<MessageListFragment>().single()
        val messages = fragment.requireView()
        val rows = messages.findViewById<RecyclerView>(R.id.recyclerView)
        val player = messages.findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player)
        val (first, second) = Constants.DEVICE_INFOLIST.toList()
        Stubs.waitFor("all cameras' messages") { rows.childCount == 2 }
        val today = startOfDay(LocalDate.now())
        // This is the request for all cameras' messages.
        val all = request("get_camera_msg.php", "")
        assertEquals(listOf("$today", "${today + 86400}"), listOf(all["start_time"], all["end_time"]))
        // Both lists are sorted because the row order is not asserted.
        assertEquals(listOf(first, second).map { "${it.camera_name}绑定成功" }.sorted(), rows.texts(R.id.tv_item_content).sorted())
        val clips = (rows.adapter as DeviceListAdapter).data.map { it.url }
        // The first row's clip plays on its own when the tab loads.
        assertEquals(clips[0], player.url)
        rows.getChildAt(1).performClick()
        assertEquals(clips[1], player.url)

        messages.findViewById<View>(R.id.bt_device).performClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        val items = picker.listView.adapter
        // The picker lists the cameras in DEVICE_INFOLIST's order, so position 1 is the second
        // camera.
        assertEquals(listOf(first.camera_name, second.camera_name), (0 until items.count).map { items.getItem(it).toString() })
        picker.listView.performItemClick(null, 1, 1)
        Stubs.waitFor("second camera's messages") { rows.texts(R.id.tv_item_content) == listOf("${second.camera_name}绑定成功") }
        assertEquals(second.camera_name, messages.findViewById<TextView>(R.id.tv_camera_name).text)
        assertTrue(player.url.contains("/clip-${second.camera_id}-"))

        messages.findViewById<View>(R.id.bt_time).performClick()
        // The date picker lives in the fragment's child manager, not in the activity's.
        pickDate(fragment.childFragmentManager, "1/1/20")
        Stubs.waitFor("empty day") { rows.find("暂无消息") != null }
        val day = startOfDay(LocalDate.of(2020, 1, 1))
        val chosen = request("get_camera_msg.php", second.camera_id)
        // Picking January 1, 2020 requests that local day for the chosen camera.
        assertEquals(listOf("$day", "${day + 86400}"), listOf(chosen["start_time"], chosen["end_time"]))

        // The list reloads without the picked camera: a day then loads the remaining one's.
        Constants.DEVICE_INFOLIST.remove(second)
        // This event makes the tab reload its camera list from DEVICE_INFOLIST.
        EventBusUtil.post("更新消息设备")
        messages.findViewById<View>(R.id.bt_time).performClick()
        // Picking January 2 must request a window starting at day + 86400, now for the first
        // camera.
        pickDate(fragment.childFragmentManager, "1/2/20")
        Stubs.waitFor("remaining camera's day") {
            Stubs.requests("get_camera_msg.php").any { it["camera_id"] == first.camera_id && it["start_time"] == "${day + 86400}" }
        }
    }
}
