/*
 * Builds the account screen: taps on the listed rows open agreement pages in a web view, trigger a
 * version check, or post a logout event, and the stored phone number and the app version name are
 * shown on creation. A version check is a round trip: the tap calls checkVersion on the view
 * model, and the reply comes back through the LiveData observed in initViewModel. There it is
 * parsed into a CheckVersionBean, which either shows a toast or starts an update.
 */
package com.cybero.live.ui.fragment

import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.home.net_library.utils.EventBusUtil
import com.cybero.live.R
import com.cybero.live.app.URLConstans
import com.cybero.live.base.BaseFragment
import com.cybero.live.bean.CheckVersionBean
import com.cybero.live.ui.viewmodel.MineViewModel
import com.cybero.live.utils.MyObserver
import com.cybero.live.utils.getSharedPreferences
import com.tool.plant.utils.UpdateApkUtil

class MineFragment : BaseFragment() {
    private val mViewmodel: MineViewModel by viewModels()
    override fun getLayoutId() = R.layout.fragment_mine
    override fun initData() {
    }

    override fun initView(rootView: View) {
        // Each tap sends a new request, and no result is read here. If taps come quickly, several
        // replies can each reach the observer.
        requireView().findViewById<RelativeLayout>(R.id.rl_checkversion).setOnClickListener {
            mViewmodel.checkVersion()
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_yszc).setOnClickListener {
            startWeb(URLConstans.URL_USERPRIVACYAGREEMENT, "隐私政策")
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_yyxy).setOnClickListener {
            startWeb(URLConstans.URL_USERSERVICEAGREEMENT, "用户协议")
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_mzxy).setOnClickListener {
            startWeb(URLConstans.URL_HOLDHARMLESSAGREEMENTS, "免责协议")
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_rjcp).setOnClickListener {
            startWeb(URLConstans.URL_SOFTWARELICENSEAGREEMENT, "软件产品")
        }
        // Logout is only posted as a string event; this fragment clears no stored data itself.
        requireView().findViewById<TextView>(R.id.tv_login_out).setOnClickListener {
            EventBusUtil.post("退出登陆")
        }
        // A missing PHONE key returns the empty default, so the !! does not fail on a first run.
        // An empty value hides the name row.
        val phone = getSharedPreferences().getString("PHONE", "")!!
        if (phone.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_name).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_name).text = "手机: $phone"
        } else
            requireView().findViewById<TextView>(R.id.tv_name).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_version).text = AppUtils.getAppVersionName()

    }

    companion object {
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }

    override fun initViewModel() {
        // The observer is bound to the fragment's lifecycle, so replies stop being delivered once
        // the fragment is destroyed.
        mViewmodel.resultCheckVersionLiveData.observe(
            this,
            MyObserver({ }, onSuccess = { data, msg ->
                val checkVersionBean = Gson().fromJson(data, CheckVersionBean::class.java)
                // No download url means there is no update to install
                if (TextUtils.isEmpty(checkVersionBean.download_url)) {
                    ToastUtils.showShort(msg)
                } else {
                    // A non-empty url hands the whole parsed bean to the forced-update flow.
                    UpdateApkUtil.initMustUpdateApp(mContext, checkVersionBean)
                }

            })
        )
    }
}
