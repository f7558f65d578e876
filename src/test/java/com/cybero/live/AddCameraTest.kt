/*
 * Robolectric tests follow the steps of adding a camera. They cover the location-permission gate
 * on the main screen, the Wi-Fi scan and settings round trip in ApActivity, and the
 * ApSettingFragment form that sends the network name and password. They also check how UdpThread
 * handles a port it cannot bind and a peer that never answers. Events records String-array posts
 * on the default EventBus, so the refresh sent after pairing can be checked.
 */
package com.cybero.live

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.cybero.live.component.UdpThread
import com.cybero.live.ui.activity.ApActivity
import com.cybero.live.ui.activity.MainActivity
import com.cybero.live.ui.fragment.ApSettingFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.shadows.ShadowWifiInfo
import java.net.DatagramSocket
import java.net.InetAddress
import java.time.Duration
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@RunWith(RobolectricTestRunner::class)
class AddCameraTest {
    /** Collects the app's String-array events. */
    class Events {
        val got = mutableListOf<List<String?>>()
        /**
         * EventBus matches on the parameter type, so only Array<String?> posts are collected. Each
         * array is stored as a list so that assertEquals compares contents.
         */
        @Subscribe fun on(e: Array<String?>) { got += e.toList() }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun scan(vararg ssids: String) = ssids.map { s -> ScanResult().apply { SSID = s } }

    @Test
    fun addCameraNeedsFineLocation() {
        Stubs.login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        looper.idle()
        main.findViewById<View>(R.id.tv_add_carame).performClick()
        val ask = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), ask.requestedPermissions.toList())
        // Hands back a denial the way the system would; the app must then show a toast and not
        // open the AP screen.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        looper.idle()
        assertEquals("需要定位权限才可扫描Wi-Fi，请先打开定位权限", Stubs.toast())
        // Drains every start that expects a result so far, so each later call sees only new ones.
        fun started() = generateSequence { shadowOf(main).nextStartedActivityForResult }.map { it.intent.component?.className }.toList()
        assertFalse(ApActivity::class.java.name in started())
        // Once the permission is granted, the same click opens ApActivity without asking again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        main.findViewById<View>(R.id.tv_add_carame).performClick()
        assertEquals(listOf(ApActivity::class.java.name), started())
    }

    @Test
    fun addCameraSendsWifiToCamera() {
        val wifi = shadowOf(app.getSystemService(WifiManager::class.java))
        // Of the three scanned networks only one is listed, as the count below checks, and Home is
        // the one picked later.
        wifi.setScanResults(scan("@@jzys@@cam", "Home", ""))
        wifi.setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("@@jzys@@cam") })
        val c = Robolectric.buildActivity(ApActivity::class.java).setup()
        val a = c.get()
        // The scan broadcast makes the screen send the user to the system Wi-Fi settings; the
        // result handed back then moves it on to the form.
        app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true))
        looper.idle()
        val settings = shadowOf(a).nextStartedActivityForResult
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.intent.action)
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, null)
        looper.idle()
        val f = a.supportFragmentManager.findFragmentByTag("ApSettingFragment") as ApSettingFragment
        val rv = a.findViewById<RecyclerView>(R.id.rv_wifi)
        assertEquals(1, rv.adapter!!.itemCount)
        // Opens the picker list so that its first row can be clicked, which fills in the name
        // field.
        a.findViewById<View>(R.id.rl_wifi_setting_input).performClick()
        looper.idle()
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("Home", a.findViewById<EditText>(R.id.et_wifi_name).text.toString())
        a.findViewById<EditText>(R.id.et_wifi_setting_pwd).setText("pass1234")
        // Registered before the click, so the refresh event posted after pairing is caught.
        val events = Events().also { EventBus.getDefault().register(it) }
        val device = Stubs.device
        a.findViewById<View>(R.id.tv_wifi_setting_ok).performClick()
        // The UDP thread stops once the exchange is over, so the test waits for it to end.
        Stubs.waitFor("reply") { !f.udpThread.isAlive }
        assertEquals("Home" to "pass1234", device.received.single())
        // 20 s of looper time lets the refresh and the finish that follow the reply run.
        looper.idleFor(Duration.ofSeconds(20))
        EventBus.getDefault().unregister(events)
        // Exactly one event must arrive: the refresh tag and the camera id the device reported.
        assertEquals(listOf(listOf("event_refresh_home", device.cameraId)), events.got)
        assertTrue(a.isFinishing)
        c.destroy()
    }

    @Test
    fun udpThreadReportsAPortItCannotBindAndACameraThatNeverAnswers() {
        val got = Collections.synchronizedList(mutableListOf<String>())
        val listener = object : UdpThread.SocketListener {
            override fun timeout() { got += "timeout" }
            override fun receiveSocketData(socketData: ByteArray) { got += "reply" }
            override fun sendSocketData(packs: ByteArray) { got += "sent" }
            override fun error(e: Throwable) { got += "error" }
        }
        // The test holds port 6749 itself, so UdpThread cannot bind it and reports only error. run
        // is called on this thread, so the check can follow directly.
        DatagramSocket(6749).use { UdpThread().apply { setSocketListener(listener) }.run() }
        assertEquals(listOf("error"), got)
        got.clear()
        // A socket on loopback that never replies, so the thread must give up.
        DatagramSocket(0, InetAddress.getLoopbackAddress()).use { silent ->
            val udp = UdpThread().apply { setSocketListener(listener); start() }
            // The coroutine runs on the main dispatcher, so the send happens only when the looper
            // is idled below.
            CoroutineScope(Dispatchers.Main).launch { udp.sendPackData(byteArrayOf(1), "127.0.0.1", silent.localPort) }
            // 21 s covers the thread's wait for an answer, after which it reports timeout and
            // ends.
            looper.idleFor(Duration.ofSeconds(21))
            udp.join(5000)
            assertFalse(udp.isAlive)
            assertTrue("timeout" in got)
        }
    }

    @Test
    fun wifiFormChecks() {
        val c = Robolectric.buildActivity(ApActivity::class.java)
        shadowOf(app.getSystemService(WifiManager::class.java)).setScanResults(scan("Home"))
        // toSetPage opens the form directly, skipping the scan and settings steps.
        c.setup().get().toSetPage()
        looper.idle()
        val a = c.get()
        val ok = a.findViewById<View>(R.id.tv_wifi_setting_ok)
        val pwd = a.findViewById<EditText>(R.id.et_wifi_setting_pwd)
        // Seven characters keep OK disabled and eight enable it.
        pwd.setText("pass123")
        assertFalse(ok.isEnabled)
        pwd.setText("pass1234")
        assertTrue(ok.isEnabled)
        // Even with OK enabled, the click still checks the name, which is empty here.
        ok.performClick()
        assertEquals("请输入WIFI名称", Stubs.toast())
        a.findViewById<EditText>(R.id.et_wifi_name).setText("Home")
        // Emptying the password disables OK again, yet performClick still runs the click handler,
        // which reaches the password check.
        pwd.setText("")
        assertFalse(ok.isEnabled)
        ok.performClick()
        assertEquals("请输入WIFI密码", Stubs.toast())
        // A rejected form must neither show a dialog nor finish the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing || a.isFinishing)
        c.destroy()
    }
}
