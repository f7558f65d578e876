/*
 * Shows a web page whose address and title come from the "url" and "title" intent extras, in a
 * WebView created in code and added to the ll_webview container. After the settings are
 * configured, a WebViewClient passes .apk links and weixin, alipays, mailto and tel URLs to other
 * apps through ACTION_VIEW intents. Other URLs load in the page, and loads that hit SSL errors are
 * cancelled. The title-bar back button finishes the activity.
 */
package com.cybero.live.ui.activity

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cybero.live.R
import com.cybero.live.base.BaseActivity
import java.net.URLDecoder

class WebViewActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_webview

    override fun initView() {
        findViewById<ImageView>(R.id.title_back).setOnClickListener {
            finish()
        }
        // A missing "url" extra falls back to an empty string, and a missing title shows blank
        // text.
        val webUrl = intent.getStringExtra("url") ?: ""
        val webTitle = intent.getStringExtra("title")
        findViewById<TextView>(R.id.title_info).text = webTitle ?: ""

        // The WebView is built here rather than inflated, and MATCH_PARENT params make it fill the
        // container.
        val webView = WebView(this)
        webView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        findViewById<LinearLayout>(R.id.ll_webview).addView(webView)
        //支持javaScript
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.builtInZoomControls = true
        webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webView.settings.loadWithOverviewMode = true
        // LOAD_NO_CACHE sends every load to the network and ignores cached content.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE//缓存模式
        webView.settings.domStorageEnabled = true
        webView.settings.defaultTextEncodingName = "UTF-8"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //关闭了safeBrowsing
            webView.settings.safeBrowsingEnabled = false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //不允许安全域中的WEB页面加载非安全域的资源
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        // 仅可调试的构建在adb中启用webView调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        webView.webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from loading the URL itself, while false lets it
            // load normally. The checks run in order, so a URL ending in .apk is treated as an apk
            // link even if it also starts with one of the schemes below.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                super.shouldOverrideUrlLoading(view, url)
                try {
                    when {
                        url.endsWith(".apk") -> {
                            // The URL is percent-decoded before parsing, so the receiving app gets
                            // decoded characters, for example "%20" becomes a space.
                            val decode = URLDecoder.decode(url, "utf-8")
                            val intentApk = Intent(Intent.ACTION_VIEW)
                            intentApk.addCategory(Intent.CATEGORY_BROWSABLE)
                            intentApk.data = Uri.parse(decode)
                            startActivity(intentApk)
                            return true
                        }
                        // Each of these scheme URLs is passed unchanged in an ACTION_VIEW intent
                        // to whichever app handles it.
                        url.startsWith("weixin://") -> {//微信
                            val intentWx = Intent()
                            intentWx.action = Intent.ACTION_VIEW
                            intentWx.data = Uri.parse(url)
                            startActivity(intentWx)
                            return true
                        }
                        url.startsWith("alipays://") -> {//支付宝
                            val intentZFB = Intent()
                            intentZFB.action = Intent.ACTION_VIEW
                            intentZFB.data = Uri.parse(url)
                            startActivity(intentZFB)
                            return true
                        }
                        url.startsWith("mailto:") -> {//邮箱
                            val intentMail = Intent()
                            intentMail.action = Intent.ACTION_VIEW
                            intentMail.data = Uri.parse(url)
                            startActivity(intentMail)
                            return true
                        }
                        url.startsWith("tel:") -> {//电话
                            val intentTel = Intent()
                            intentTel.action = Intent.ACTION_VIEW
                            intentTel.data = Uri.parse(url)
                            startActivity(intentTel)
                            return true
                        }
                    }
                } catch (e: Exception) {
                    // If startActivity throws because no app handles the intent, true is still
                    // returned, so the WebView does not try to load the URL.
                    return true
                }
                return false
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler,
                error: SslError?
            ) {
                // Any SSL error cancels the load, so a page with a rejected certificate is not
                // shown.
                handler.cancel()
                super.onReceivedSslError(view, handler, error)
            }
        }
        // The page is loaded only after the client is set, so the first navigation already passes
        // through the overrides above.
        webView.loadUrl(webUrl)
    }

    /**
     * Nothing is fetched or observed here, because all setup happens in initView.
     */
    override fun initData() {
    }

    override fun initViewModel() {
    }
}
