/*
 * Base activity that fixes the startup order for subclasses. onCreate sets the layout from
 * getLayoutId, styles the status bar, registers with EventBus when the concrete class carries
 * BindEventBus, then calls initView, initViewModel and initData in that order. onDestroy
 * unregisters under the same annotation check. Subclasses also get a lazily built loading dialog
 * and a helper that opens WebViewActivity.
 */
package com.cybero.live.base

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.home.net_library.utils.EventBusUtil
import com.cybero.live.annotation.BindEventBus
import com.cybero.live.ui.activity.WebViewActivity
import com.cybero.live.ui.dialog.LoadingWifiDialog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Built on first access, so activities that never show loading never create the dialog.
     */
    val mLoadingDialog: LoadingWifiDialog by lazy { LoadingWifiDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initImmersionBar()
        // Registration precedes initView, and a pending sticky event is delivered on the main
        // thread during register, so an onMessageEvent override runs before views exist.
        if (isRegisterEventBus()) {
            //注册事件总线
            EventBusUtil.register(this)
        }
        initView()
        initViewModel()
        initData()
    }

    /**
     * 初始化沉浸式
     */
    private fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarColor(com.cybero.live.R.color.white) //状态栏颜色，不写默认透明色
            .statusBarDarkFont(true)              //状态栏字体是深色，不写默认为亮色
            .fitsSystemWindows(true)              //使用该属性,必须指定状态栏颜色
            .init()
    }

    /**
     * 是否使用eventBus,由类上的BindEventBus注解决定
     *
     * @return true 使用 false 不使用
     */
    private fun isRegisterEventBus(): Boolean {
        // Checks the runtime class, not BaseActivity, so register and unregister decide alike.
        return javaClass.isAnnotationPresent(BindEventBus::class.java)
    }

    /**
     * Passes url and title as extras under those keys, and title defaults to empty.
     */
    protected fun startWeb(url: String, title: String = "") {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        startActivity(intent)
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initViewModel()

    abstract fun initData()

    /**
     * 进行事件绑定
     *
     * @param array
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    open fun onMessageEvent(vararg array: String?) {

    }

    override fun onDestroy() {
        super.onDestroy()

        if (isRegisterEventBus()) {
            //解除事件总线事件
            EventBusUtil.unregister(this)
        }
    }
}
