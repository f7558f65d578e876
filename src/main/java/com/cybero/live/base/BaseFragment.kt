/*
 * Base fragment that splits setup across the lifecycle. onAttach stores the context, and
 * onCreateView inflates getLayoutId without attaching it. onActivityCreated passes that root to
 * initView, registers with EventBus when the class carries BindEventBus, then runs initViewModel
 * and initData. onDestroyView unregisters, so each view lifecycle gets one registration. Unlike
 * BaseActivity, registration comes after initView, so a sticky event delivered on registering
 * finds the views ready.
 */
package com.cybero.live.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.home.net_library.utils.EventBusUtil
import com.cybero.live.annotation.BindEventBus
import com.cybero.live.ui.activity.WebViewActivity

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFragment : Fragment() {
    /**
     * Set in onAttach, and reading it before attach throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
    private lateinit var mRootView: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        mRootView = inflater.inflate(getLayoutId(), container, false)
        return mRootView

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initView(mRootView)
        if (isRegisterEventBus()) {
            //注册事件总线
            EventBusUtil.register(this)
        }
        initViewModel()
        initData()
    }

    /**
     * 是否使用eventBus,由类上的BindEventBus注解决定
     *
     * @return true 使用 false 不使用
     */
    private fun isRegisterEventBus(): Boolean {
        return javaClass.isAnnotationPresent(BindEventBus::class.java)
    }

    abstract fun getLayoutId(): Int

    abstract fun initView(view: View)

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

    protected fun startWeb(url: String, title: String = "") {
        // Uses mContext, so this works only while the fragment is attached.
        val intent = Intent(mContext, WebViewActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        startActivity(intent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Unregistering here rather than in onDestroy matches registration per view, since a recreated
     * view registers again in onActivityCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (isRegisterEventBus()) {
            //解除事件总线事件
            EventBusUtil.unregister(this)
        }
    }
}
