/*
 * Hosts one fragment container, fl_ap_fragment, which starts with WifiTestFragment and switches to
 * ApSettingFragment when toSetPage is called; no data or view model setup happens here.
 */
package com.cybero.live.ui.activity

import androidx.fragment.app.Fragment
import com.cybero.live.R
import com.cybero.live.base.BaseActivity
import com.cybero.live.ui.fragment.ApSettingFragment
import com.cybero.live.ui.fragment.WifiTestFragment

class ApActivity : BaseActivity() {

    override fun initData() {}


    override fun initViewModel() {}

    override fun getLayoutId(): Int {
        return R.layout.activity_ap_layout
    }

    override fun initView() {
        val wifiTestFragment: Fragment = WifiTestFragment()
        supportFragmentManager.beginTransaction()
            .add(
                R.id.fl_ap_fragment, wifiTestFragment, "WifiTestFragment"
            ).show(wifiTestFragment).commitAllowingStateLoss()

    }

    /**
     * Replaces whatever fragment is in the container. The transaction is not added to the back
     * stack, so Back will not return to the test fragment.
     */
    fun toSetPage() {
        val apSettingFragment = ApSettingFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_ap_fragment, apSettingFragment, "ApSettingFragment")
            .commitAllowingStateLoss()
    }
}
