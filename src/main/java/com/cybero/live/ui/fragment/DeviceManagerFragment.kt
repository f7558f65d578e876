/*
 * Hosts the device list screen as two tabbed pages in a ViewPager, one DeviceFragment per title,
 * plus a button that starts the access point binding flow. initView pads the root below the status
 * bar, builds the tabs and pages from the same title array, and wires the add button. Tapping it
 * opens ApActivity when fine location is already granted; otherwise it asks for the permission.
 * The permission result only shows a toast on denial, so after granting, the user has to tap
 * again.
 */
package com.cybero.live.ui.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.flyco.dialog.widget.NormalDialog
import com.google.android.material.tabs.TabLayout
import com.cybero.live.R
import com.cybero.live.base.BaseFragment
import com.cybero.live.ui.activity.ApActivity
import com.cybero.live.ui.adapter.FragmentAdapter
import com.cybero.live.utils.checkPermission

class DeviceManagerFragment : BaseFragment() {
    companion object {
        @JvmStatic
        fun newInstance() = DeviceManagerFragment()
    }

    /**
     * Both request codes are 100, but activity results and permission results arrive in separate
     * callbacks.
     */
    private val CODE_BIND_AP = 100

    private val CODE_REQUEST_LOCATION_PERMISSION = 100

    private val title = arrayOf("所有", "关注")

    private var fragmentList = mutableListOf<Fragment>()

    private var dialogWifiTip: NormalDialog? = null
    override fun initView(view: View) {
        val height = BarUtils.getStatusBarHeight()
        // Pushes the layout down by the status bar height so its content is not drawn under the
        // bar.
        requireView().findViewById<LinearLayout>(R.id.ll_device).setPadding(0, height, 0, 0)

        for (i in title.indices) {
            requireView().findViewById<TabLayout>(R.id.tablayout).addTab(
                requireView().findViewById<TabLayout>(R.id.tablayout).newTab().setText(
                    title[i]
                )
            )
            // Pages are added in title order, so page i matches tab i.
            fragmentList.add(DeviceFragment.newInstance(title[i]))
        }
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter =
            FragmentAdapter(childFragmentManager, fragmentList, title)
        // With two titles this keeps both pages alive, so switching tabs does not recreate either
        // DeviceFragment.
        requireView().findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = title.size
        // Links the TabLayout to the ViewPager, so selecting a tab and swiping a page stay in
        // sync.
        requireView().findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(requireView().findViewById<ViewPager>(
            R.id.viewpager
        ))

        requireView().findViewById<ImageView>(R.id.tv_add_carame).setOnClickListener {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(Intent(mContext, ApActivity::class.java), CODE_BIND_AP)
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    CODE_REQUEST_LOCATION_PERMISSION
                )
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CODE_REQUEST_LOCATION_PERMISSION) {
            // Checks the permission state again instead of reading grantResults, so an empty
            // result still leads to the toast.
            val deny = !checkPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
            if (deny) {
                ToastUtils.showShort("需要定位权限才可扫描Wi-Fi，请先打开定位权限")
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_device_manager
    }

    override fun initData() {

    }

    override fun initViewModel() {

    }
}
