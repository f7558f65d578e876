package com.cybero.live

import android.os.Looper
import android.widget.TextView
import com.cybero.live.app.MyApp
import com.cybero.live.stubs.CloudServer
import com.cybero.live.stubs.DeviceServer
import com.cybero.live.utils.RetrofitService
import kotlinx.coroutines.runBlocking
import java.net.URI
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.random.Random

/**
 * The stand-ins every test talks to, started once per Robolectric sandbox where the settings (pom)
 * point the app.
 */
object Stubs {
    val cloud: CloudServer = CloudServer(URI(System.getProperty("cybero.api.base")).port).start()
    val device: DeviceServer by lazy { DeviceServer().start() }

    /** Signs a new user in through the app's own API and stores the token as LoginActivity does. */
    fun login(phone: String = "138" + Random.nextInt(10000000, 99999999)): String {
        val api = RetrofitService.instance
        MyApp.mToken = runBlocking {
            api.getSms(phone)
            api.getLogin(phone, cloud.codeFor(phone)!!).data.token
        }
        return phone
    }

    fun bind(sn: String) = runBlocking { RetrofitService.instance.bindCamera(sn) }

    fun requests(endpoint: String) = synchronized(cloud.requests) { cloud.requests.filter { it.first == endpoint }.map { it.second } }

    /** The text of the latest toast: ToastUtils shows it in its own view, so ShadowToast has no text. */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Runs the main looper until the condition holds, as network replies arrive on other threads. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }
}
