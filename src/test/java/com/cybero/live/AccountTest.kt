/*
 * Robolectric tests run the launch, login, main, Mine and web screens and the update flow. They
 * check the screens each one opens, the toasts it shows, the requests Stubs records and what ends
 * up in shared preferences. The helpers wrap Robolectric's main-looper shadow and its queue of
 * started activities. started and updateDialog poll through Stubs.waitFor, for work that finishes
 * on other threads. After each test, reset puts back the Stubs.cloud settings and deletes the ad
 * folder, so no test sees another's state.
 */
package com.cybero.live

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.FileUtils
import com.cybero.live.app.Constants
import com.cybero.live.app.MyApp
import com.cybero.live.bean.HttpResponse
import com.cybero.live.ui.activity.LaunchActivity
import com.cybero.live.ui.activity.LoginActivity
import com.cybero.live.ui.activity.MainActivity
import com.cybero.live.ui.activity.WebViewActivity
import com.cybero.live.ui.fragment.DeviceManagerFragment
import com.cybero.live.ui.fragment.MessageListFragment
import com.cybero.live.utils.MyObserver
import com.cybero.live.utils.getSharedPreferences
import com.home.net_library.utils.EventBusUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.io.IOException
import java.net.URL
import java.nio.file.Files
import java.time.Duration
import kotlin.random.Random

/** Launch, login, main screen, Mine tab, web pages and the app update. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * This goes through the app's own extension, so the test reads the same preference file as the
     * code under test.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences()

    private fun <T : Activity> start(c: Class<T>, i: Intent? = null): T = Robolectric.buildActivity(c, i).setup().get()
    /**
     * Takes the next intent off the activity's started queue, so each call uses one up. Returns
     * null when nothing was started.
     */
    private fun next(a: Activity): Intent? = shadowOf(a).nextStartedActivity
    private fun screen(a: Activity) = next(a)?.component?.className
    /**
     * Drains the main looper first, so a toast posted there has been shown before Stubs.toast is
     * asked for it.
     */
    private fun toast(): String? = looper.idle().let { Stubs.toast() }
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Saves the token set by Stubs.login and the phone it returns under TOKEN and PHONE, so the
     * main screen starts signed in. commit writes at once. The phone is returned to the caller.
     */
    private fun signedIn() = Stubs.login().also { prefs.edit().putString("TOKEN", MyApp.mToken).putString("PHONE", it).commit() }
    private fun started(a: Activity): Intent {
        var i: Intent? = null
        // The next screen opens after a reply that arrives on another thread, so this polls. The
        // intent found is kept, because next consumes it.
        Stubs.waitFor("next screen") { next(a).also { i = it } != null }
        return i!!
    }
    private fun updateDialog(other: AlertDialog? = null): AlertDialog {
        // other lets a second call skip the dialog already returned, since that one can still be
        // the latest dialog.
        Stubs.waitFor("update dialog") { ShadowDialog.getLatestDialog().let { it is AlertDialog && it !== other && it.isShowing } }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @After
    fun reset() {
        // Puts back the Stubs.cloud values the other tests assume: no ad, server version 2 and no
        // forced install.
        Stubs.cloud.adUrl = null; Stubs.cloud.versionCode = 2; Stubs.cloud.forceInstall = "0"
        FileUtils.delete(Constants.AD_PATH)
    }

    @Test
    fun launchOpensLoginWithoutTokenAndMainWithIt() {
        // Without the ad folder and with no stored token, the launch screen opens login.
        FileUtils.delete(Constants.AD_PATH)
        assertEquals(LoginActivity::class.java.name, screen(start(LaunchActivity::class.java)))
        // Clears any token left by earlier tests, so the later assertion proves the token was
        // loaded from preferences.
        MyApp.mToken = ""
        prefs.edit().putString("TOKEN", "stored-token").commit()
        assertEquals(MainActivity::class.java.name, screen(start(LaunchActivity::class.java)))
        assertEquals("stored-token", MyApp.mToken)
    }

    @Test
    fun launchShowsAdCountdownThatATapSkips() {
        File(Constants.AD_PATH!!).mkdirs()
        // Fetches the ad image from the files path beside the API base, so the launch screen finds
        // a file and shows the countdown.
        File(Constants.AD_PATH, "ad.png").writeBytes(URL(Stubs.cloud.baseUrl.replace("/api/", "/files/ad.png")).readBytes())
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val a = launch.get()
        assertTrue(a.findViewById<View>(R.id.tv_time).isShown)
        // Reads the seconds out of the skip label; for example, a label showing 4 must show 3 one
        // second later.
        val n = text(a, R.id.tv_time).removePrefix("跳过 (").removeSuffix(")").toInt()
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals("跳过 (${n - 1})", text(a, R.id.tv_time))
        // No screen has opened yet, because the countdown has not ended.
        assertNull(next(a))
        a.findViewById<View>(R.id.tv_time).performClick()
        assertEquals(LoginActivity::class.java.name, screen(a))
        // Destroys the first launch screen so that it does not carry over into the second half of
        // the test.
        launch.pause().stop().destroy()
        // Without a tap it goes on after 4 s.
        val b = start(LaunchActivity::class.java)
        // 3.5 s is still before the 4 s end, and one more second goes past it.
        looper.idleFor(Duration.ofMillis(3500))
        assertNull(next(b))
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(LoginActivity::class.java.name, screen(b))
    }

    @Test
    fun loginSendsCodeCountsDownAndOpensMain() {
        val a = start(LoginActivity::class.java)
        // A random number keeps this test's requests apart from those of other tests in the
        // recorded list.
        val phone = "139" + Random.nextInt(10000000, 99999999)
        a.findViewById<EditText>(R.id.et_phone).setText(phone)
        val send = a.findViewById<TextView>(R.id.tv_send_code)
        send.performClick()
        // Waits until the label turns into a seconds count, which happens after the code request.
        Stubs.waitFor("countdown") { send.text.endsWith(" s") }
        assertEquals(listOf(mapOf("mobile" to phone)), Stubs.requests("sms.php").filter { it["mobile"] == phone })
        assertFalse(send.isEnabled)
        // 60 s of looper time runs out the whole countdown, after which the button is enabled
        // again with the retry label.
        looper.idleFor(Duration.ofSeconds(60))
        assertEquals("点击重试", send.text.toString())
        assertTrue(send.isEnabled)

        // Uses the code that Stubs.cloud holds for this phone, so the server accepts the login.
        a.findViewById<EditText>(R.id.et_pwd).setText(Stubs.cloud.codeFor(phone))
        // Ticks the agreement box; without it, login only shows a toast.
        a.findViewById<View>(R.id.checkbox).performClick()
        a.findViewById<View>(R.id.tv_login).performClick()
        assertEquals(MainActivity::class.java.name, started(a).component!!.className)
        assertEquals(phone, Stubs.requests("login.php").last()["mobile"])
        assertTrue(MyApp.mToken.isNotEmpty())
        assertEquals(MyApp.mToken, prefs.getString("TOKEN", ""))
        assertEquals(phone, prefs.getString("PHONE", ""))
    }

    @Test
    fun loginChecksItsFieldsShowsServerErrorsAndExitsOnDoubleBack() {
        val a = start(LoginActivity::class.java)
        val phone = a.findViewById<EditText>(R.id.et_phone)
        // Ten digits, one short, so the send is refused on the device and no request is made.
        phone.setText("1390000000")
        a.findViewById<View>(R.id.tv_send_code).performClick()
        assertEquals("请输入有效的手机号", toast())
        assertTrue(Stubs.requests("sms.php").none { it["mobile"] == "1390000000" })

        val mobile = "137" + Random.nextInt(10000000, 99999999)
        phone.setText(mobile)
        // Each click passes one more check: first the empty code, then the unticked agreement,
        // then the server's answer.
        a.findViewById<View>(R.id.tv_login).performClick()
        assertEquals("请填写完整信息", toast())
        a.findViewById<EditText>(R.id.et_pwd).setText("123456")
        a.findViewById<View>(R.id.tv_login).performClick()
        assertEquals("请勾选协议", toast())
        a.findViewById<View>(R.id.checkbox).performClick()
        a.findViewById<View>(R.id.tv_login).performClick()
        // 123456 is not this number's code, so the reply carries an error message. The wait is
        // needed because the reply arrives on another thread.
        Stubs.waitFor("server's message") { toast() == "验证码错误" }
        assertEquals(1, Stubs.requests("login.php").count { it["mobile"] == mobile })
        assertNull(next(a))
        assertEquals("", prefs.getString("TOKEN", ""))

        // The first back press only warns; the second one finishes the activity.
        a.onBackPressed()
        assertEquals("在按一次退出应用", toast())
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun observerRunsTheBranchOfEachResultThenItsFinisher() {
        val ran = mutableListOf<String>()
        // In order, the positional lambdas are success, fail, error and onSuccess; the finisher is
        // passed by name.
        val observer = MyObserver<Any>({ ran += "ok $it" }, { ran += "fail" }, { ran += "error" },
            { _, msg -> ran += msg }, alwaysExcueteOnFinish = { ran += "end" })
        observer.onChanged(Result.success(HttpResponse(0, "成功", mapOf("a" to 1))))
        observer.onChanged(Result.success(HttpResponse(3, "设备已被绑定", null)))
        assertEquals("设备已被绑定", toast())
        // A failed Result holds no HttpResponse, so it takes the error branch.
        observer.onChanged(Result.failure<Any>(IOException()))
        assertEquals("网络异常，请稍后重试", toast())
        // Each result adds its branch and then end. Code 0 takes the success path, with the data
        // turned to JSON by Gson and the message passed through onSuccess. Code 3 takes the fail
        // path.
        assertEquals(listOf("ok {\"a\":1}", "成功", "end", "fail", "end", "error", "end"), ran)
    }

    @Test
    fun mainChecksVersionAndAdSwitchesTabsAndLogsOutOnEvent() {
        signedIn()
        // With the server at version 1, no newer version is offered, so no update dialog gets in
        // the way.
        Stubs.cloud.versionCode = 1
        val a = start(MainActivity::class.java)
        // The main screen downloads the ad image off the main thread, so the test waits for the
        // file to appear.
        Stubs.waitFor("ad image") { File(Constants.AD_PATH, "ad.png").length() > 0 }
        assertEquals("1", Stubs.requests("android_version.php").last()["version"])
        // A lambda, so each call reads the fragments that are visible at that moment.
        val shown = { a.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass } }
        assertEquals(listOf(DeviceManagerFragment::class.java), shown())
        a.findViewById<View>(R.id.item_xiaoxi).performClick()
        looper.idle()
        assertEquals(listOf(MessageListFragment::class.java), shown())

        // An empty ad URL makes the main screen delete the ad folder.
        Stubs.cloud.adUrl = ""
        val b = start(MainActivity::class.java)
        Stubs.waitFor("ad removed") { !File(Constants.AD_PATH!!).exists() }
        // The main screen answers this event by clearing the token and going back to login.
        EventBusUtil.post("退出登陆")
        assertEquals(LoginActivity::class.java.name, started(b).component!!.className)
        assertTrue(b.isFinishing)
        assertEquals("", MyApp.mToken)
        assertEquals("", prefs.getString("TOKEN", null))
    }

    @Test
    fun mineShowsPhoneAndVersionChecksVersionOpensAgreementsAndLogsOut() {
        Stubs.cloud.versionCode = 1
        val phone = signedIn()
        val a = start(MainActivity::class.java)
        a.findViewById<View>(R.id.item_wode).performClick()
        looper.idle()
        // The Mine tab shows the stored phone and the app's version name.
        assertEquals("手机: $phone", text(a, R.id.tv_name))
        assertEquals("1.0.0", text(a, R.id.tv_version))
        a.findViewById<View>(R.id.rl_checkversion).performClick()
        Stubs.waitFor("server's message") { toast() == "已是最新版本" }
        // Each row must open the web screen with its own title extra.
        for ((row, title) in listOf(R.id.rl_yszc to "隐私政策", R.id.rl_yyxy to "用户协议", R.id.rl_mzxy to "免责协议", R.id.rl_rjcp to "软件产品")) {
            a.findViewById<View>(row).performClick()
            val web = next(a)!!
            assertEquals(WebViewActivity::class.java.name, web.component!!.className)
            assertEquals(title, web.getStringExtra("title"))
        }
        a.findViewById<View>(R.id.tv_login_out).performClick()
        assertEquals(LoginActivity::class.java.name, started(a).component!!.className)
        assertEquals("", prefs.getString("TOKEN", null))
    }

    /** Records the app's call to turn on WebView debugging, which Robolectric's shadow drops. */
    @Implements(WebView::class)
    class DebuggingShadow : ShadowWebView() {
        /**
         * Static, so the app's call to WebView.setWebContentsDebuggingEnabled lands here; the flag
         * stays false unless debugging is turned on.
         */
        companion object {
            var enabled = false
            @Implementation(methodName = "setWebContentsDebuggingEnabled") @JvmStatic fun debugging(on: Boolean) { enabled = on }
        }
    }

    @Test
    @Config(shadows = [DebuggingShadow::class])
    fun webViewShowsTheAgreementAndHandsAppLinksToTheSystem() {
        val login = start(LoginActivity::class.java)
        val box = login.findViewById<CheckBox>(R.id.checkbox)
        (box.text as Spanned).getSpans(0, box.text.length, ClickableSpan::class.java)[1].onClick(box)
        val page = next(login)!!
        val a = start(WebViewActivity::class.java, page)
        assertEquals("隐私政策", text(a, R.id.title_info))
        // The WebView is added at run time as the first child of this layout.
        val web = a.findViewById<LinearLayout>(R.id.ll_webview).getChildAt(0) as WebView
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        assertFalse(DebuggingShadow.enabled)
        // Robolectric does not load the page; lastLoadedUrl only records the URL that was
        // requested.
        assertEquals("https://www.app-site.example/UserPrivacyAgreement.html", shadowOf(web).lastLoadedUrl)
        val client = shadowOf(web).webViewClient
        // Phone, mail, app-scheme and .apk links leave the WebView as view intents. The intent's
        // data holds %20 decoded to a space, and the expected value does the same.
        for (url in listOf("tel://10086", "mailto://a@b.example", "weixin://dl/scan", "alipays://platformapi/startapp", "https://dl.example/app%201.apk")) {
            assertTrue(url, client.shouldOverrideUrlLoading(web, url))
            val system = next(a)!!
            assertEquals(Intent.ACTION_VIEW, system.action)
            assertEquals(url.replace("%20", " "), system.dataString)
        }
        // Other https pages stay in the WebView and start no activity.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.app-site.example/other.html"))
        assertNull(next(a))
    }

    @Test
    fun newerVersionAtStartDownloadsTheApkAndOpensTheInstaller() {
        signedIn()
        // A forced update must show a dialog that cannot be cancelled and has no cancel button.
        Stubs.cloud.forceInstall = "1"
        val a = start(MainActivity::class.java)
        val forced = updateDialog()
        assertEquals(Stubs.cloud.versionName, forced.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals(Stubs.cloud.versionDesc, forced.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(shadowOf(forced).isCancelable)
        assertFalse(forced.getButton(AlertDialog.BUTTON_NEGATIVE).isShown)
        // Robolectric gives each test a new data folder while Constants keeps the first one's, which
        // FileProvider must find under this one.
        val apk = File(Constants.APK_PATH!!).apply { mkdirs() }
        val root = File(RuntimeEnvironment.getApplication().filesDir, "APK")
        // The link is made only when the two folders differ; when they are already the same,
        // nothing is needed.
        if (root.canonicalPath != apk.canonicalPath) Files.createSymbolicLink(root.toPath(), apk.toPath())
        forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val install = started(a)
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The file name in the URI comes from the last segment of the download URL.
        assertEquals("content://com.cybero.live.fileprovider/apk/app-2.apk", install.dataString)
        assertTrue(File(Constants.APK_PATH, "app-2.apk").length() > 0)

        // A second main screen with forcing off must show a new dialog that can be cancelled.
        Stubs.cloud.forceInstall = "0"
        start(MainActivity::class.java)
        val optional = updateDialog(forced)
        assertTrue(shadowOf(optional).isCancelable)
        assertEquals("取消", optional.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
    }
}
