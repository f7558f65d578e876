/*
 * Hosts three bottom-navigation tabs as fragments that are hidden and shown rather than replaced,
 * and at startup asks its view model for a version check and an ad. initView builds the map from
 * menu item id to fragment, reusing any fragment the fragment manager already holds, then shows
 * the tab for the selected item; later selections go through the same showFragment path. Version
 * results go to UpdateApkUtil. Ad results either cache the ad image under Constants.AD_PATH on a
 * background thread or delete that path when no URL comes back. A logout event clears the stored
 * token and opens LoginActivity.
 */
package com.cybero.live.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.cybero.live.R
import com.cybero.live.annotation.BindEventBus
import com.cybero.live.app.Constants
import com.cybero.live.app.MyApp
import com.cybero.live.base.BaseActivity
import com.cybero.live.bean.AndroidAdBean
import com.cybero.live.bean.CheckVersionBean
import com.cybero.live.ui.fragment.DeviceManagerFragment
import com.cybero.live.ui.fragment.MessageListFragment
import com.cybero.live.ui.fragment.MineFragment
import com.cybero.live.ui.viewmodel.MainViewModel
import com.cybero.live.utils.MyObserver
import com.cybero.live.utils.getSharedPreferences
import com.tool.plant.utils.UpdateApkUtil
import kotlin.concurrent.thread

@BindEventBus
class MainActivity : BaseActivity() {

    private val mViewModel: MainViewModel by viewModels()

    /**
     * Time of the last back press that showed the exit toast. It is 0 until then, so the first
     * press only shows the toast, because the current time minus 0 far exceeds 2000.
     */
    private var previousTimeMillis: Long = 0

    /**
     * Assigned in initView and read by showFragment, so showFragment must not run before initView
     * has built it.
     */
    private lateinit var fragments: Map<Int, Fragment>

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView() {
        ImmersionBar.with(this)
            .transparentStatusBar()
            .fitsSystemWindows(false)
            .init()
        // createFragment looks in supportFragmentManager first, so when the activity is recreated
        // the restored instances are reused instead of new duplicates being added.
        fragments = mapOf(
            R.id.item_shouye to createFragment(DeviceManagerFragment::class.java),
            R.id.item_xiaoxi to createFragment(MessageListFragment::class.java),
            R.id.item_wode to createFragment(MineFragment::class.java)
        )
        with(findViewById<BottomNavigationViewEx>(R.id.bottomNavigationView)) {
            enableAnimation(false)
            setOnNavigationItemSelectedListener {
                showFragment(it.itemId)
                true
            }
        }
        // The listener handles selections made later, while this call shows the tab for the item
        // that is already selected at setup.
        findViewById<BottomNavigationViewEx>(R.id.bottomNavigationView).run {
            showFragment(selectedItemId)
        }
    }

    override fun initViewModel() {
        mViewModel.resultCheckVersionLiveData.observe(this, MyObserver({
            val bean = Gson().fromJson(it, CheckVersionBean::class.java)
            UpdateApkUtil.initMustUpdateApp(this, bean)
        }))

        mViewModel.resultAdLiveData.observe(this, MyObserver({
            val bean = Gson().fromJson(it, AndroidAdBean::class.java)
            if (!TextUtils.isEmpty(bean.url)) {
                // Download the ad image in the background unless it is already cached
                thread {
                    // The last path segment becomes the cache file name, so "…/img/ad1.png" gives
                    // "ad1.png", and an ad URL that has not changed skips the download.
                    val urls = bean.url.split("/")
                    val fileName = urls[urls.size - 1]
                    if (!FileUtils.isFileExists(Constants.AD_PATH + fileName)) {
                        try {
                            // The call to submit(...).get() blocks until Glide has loaded the
                            // bitmap at screen size, which is why this runs inside thread. On
                            // failure no file is written, so the next ad result tries again.
                            ImageUtils.save(
                                Glide.with(this).asBitmap().load(bean.url)
                                    .submit(
                                        ScreenUtils.getScreenWidth(),
                                        ScreenUtils.getScreenHeight()
                                    ).get(),
                                Constants.AD_PATH + fileName,
                                Bitmap.CompressFormat.PNG
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } else {
                // With no ad URL, the whole ad directory is deleted so that no old image stays
                // behind.
                FileUtils.delete(Constants.AD_PATH)
            }

        }))
    }

    override fun initData() {
        mViewModel.checkVersion()
        mViewModel.checkAd()
    }

    /**
     * Matches on the exact class by identity, so a subclass does not count as a match. An
     * unmatched class gets its own newInstance, and any class outside the three tabs throws
     * IllegalArgumentException.
     */
    private fun createFragment(clazz: Class<out Fragment>): Fragment {
        val fragments = supportFragmentManager.fragments
        var fragment = fragments.firstOrNull {
            it.javaClass === clazz
        }
        if (fragment == null) {
            fragment = when (clazz) {
                DeviceManagerFragment::class.java -> DeviceManagerFragment.newInstance()
                MessageListFragment::class.java -> MessageListFragment.newInstance()
                MineFragment::class.java -> MineFragment.newInstance()
                else -> throw IllegalArgumentException("argument ${clazz.simpleName} is illegal")
            }
        }
        return fragment
    }

    private fun showFragment(menuItemId: Int) {
        // Only fragments in the tab map are considered, so other fragments held by the manager are
        // never hidden here.
        val visibleFragment = supportFragmentManager.fragments.firstOrNull {
            it.isVisible && fragments.values.contains(it)
        }
        val targetFragment = fragments.entries.firstOrNull {
            it.key == menuItemId
        }?.value
        val transaction = supportFragmentManager.beginTransaction()
        if (visibleFragment != null && visibleFragment.isVisible) {
            transaction.hide(visibleFragment)
        }
        if (targetFragment != null) {
            // An added fragment is only shown, which keeps its state, and a new one is added into
            // R.id.fragment on first selection. An unknown menu id leaves targetFragment null, so
            // the transaction only hides the current tab.
            if (targetFragment.isAdded) {
                transaction.show(targetFragment)
            } else {
                transaction.add(R.id.fragment, targetFragment)
            }
        }
        transaction.commit()
    }

    override fun onBackPressed() {
        val currentTimeMillis = System.currentTimeMillis()
        // Two presses within 2000 ms exit. Presses at 5000 and 6500 are 1500 apart and close the
        // screen, while a press at 8000 after that is 1500 after 6500 and would also close, but a
        // gap of 3000 only shows the toast again and restarts the window.
        if (currentTimeMillis - previousTimeMillis < 2000) {
            super.onBackPressed()
        } else {
            ToastUtils.showShort("在按一次退出应用")
            previousTimeMillis = currentTimeMillis
        }
    }

    override fun onMessageEvent(vararg array: String?) {
        // Only the first argument is checked. The logout string clears the in-memory token, stores
        // the cleared value under "TOKEN" with apply, finishes this screen and opens
        // LoginActivity, and any other string is ignored.
        when (array[0]) {
            "退出登陆" -> {
                MyApp.mToken = ""
                with(getSharedPreferences().edit()) {
                    putString("TOKEN", MyApp.mToken)
                    apply()
                }
                finish()
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
    }

}
