/*
 * Lets the user pick or type a Wi-Fi network name and password, sends them over UDP to a device,
 * and waits for the device to reply with an id. Scan results from WifiManager fill mItems, which
 * the adapter shows; tapping a row copies its SSID into the name field. The confirm button
 * Base64-encodes the name and password joined by separators and sends them through udpThread on
 * the IO dispatcher. udpThread's listener callbacks are moved onto the main thread with
 * mainHandler. A reply triggers a refresh event after a fixed wait and then closes the activity.
 * udpThread is started in initView and closed in onDestroyView.
 */
package com.cybero.live.ui.fragment

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.home.net_library.utils.EventBusUtil
import com.cybero.live.R
import com.cybero.live.app.Constants
import com.cybero.live.base.BaseFragment
import com.cybero.live.component.UdpThread
import com.cybero.live.ui.adapter.WifiListAdapter
import com.cybero.live.ui.dialog.LoadingWifiDialog
import com.noober.background.view.BLEditText
import com.noober.background.view.BLLinearLayout
import com.noober.background.view.BLRelativeLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ApSettingFragment: BaseFragment() {
    private lateinit var mAdapter: WifiListAdapter
    /**
     * This is the list the adapter displays, and item positions index into it. Only initData fills
     * it, and it is never cleared.
     */
    private val mItems: MutableList<ScanResult> = ArrayList()
    private var wifiManager: WifiManager? = null
    var udpThread = UdpThread()
    val mainHandler = Handler()
    /**
     * The dialog is created on first use. initView shows it, and it is dismissed when the scan
     * list is ready, after a reply, or on error or timeout.
     */
    private val mLoadingDialog by lazy {
        LoadingWifiDialog(mContext)
    }

    /**
     * This uses the last stored scan results without starting a new scan. It touches the lateinit
     * mAdapter, so initView must run first or an exception is thrown.
     */
    override fun initData() {
        wifiManager = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE)
                as WifiManager
        //初始化wifi列表
        val mWifiList = wifiManager!!.scanResults
        for (wifi in mWifiList) {
            // skip hidden networks and the device's own access point
            if (wifi.SSID.isNotEmpty() && !wifi.SSID.contains(Constants.PREFIX_WIFI)) {
                mItems.add(wifi)
            }
        }

        mAdapter.notifyDataSetChanged()
        // This closes the dialog that initView opened before the list loaded.
        mLoadingDialog.dismiss()
    }

    override fun initView(view: View) {
        mLoadingDialog.show()
        // The thread is started once per view and closed in onDestroyView.
        udpThread.start()
        //连接wifi按钮
        requireView().findViewById<Button>(R.id.tv_wifi_setting_ok).setOnClickListener {
            val wifiName = requireView().findViewById<BLEditText>(R.id.et_wifi_name).text.toString()
            val wifiPwd = requireView().findViewById<BLEditText>(R.id.et_wifi_setting_pwd).text.toString()
            if (TextUtils.isEmpty(wifiName)) {
                ToastUtils.showShort("请输入WIFI名称")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(wifiPwd)) {
                ToastUtils.showShort("请输入WIFI密码")
                return@setOnClickListener
            }
            mLoadingDialog.show()
            // Each field is followed by the separator, so "home" and "12345678" become home, SEP,
            // 12345678, SEP before encoding.
            val data = wifiName + Constants.SEPARATOR_UDP_PACKET + wifiPwd + Constants.SEPARATOR_UDP_PACKET
            lifecycleScope.launch(Dispatchers.IO) {
                udpThread.sendPackData(Base64.encode(data.toByteArray(), Base64.DEFAULT), Constants.IP, Constants.PORT)
            }
            // Each tap replaces the listener. Callbacks come from the UDP thread, so UI work is
            // posted to mainHandler.
            udpThread.setSocketListener(object : UdpThread.SocketListener {
                override fun sendSocketData(packs: ByteArray) {

                }

                override fun receiveSocketData(socketData: ByteArray) {
                    mainHandler.post {
                        if (socketData == null) {
                            mLoadingDialog.dismiss()
                            ToastUtils.showShort("操作失败，请重试")
                        } else {
                            // The reply is Base64-decoded into a text id, which is passed along
                            // with the refresh event.
                            val id = String(Base64.decode(socketData, Base64.DEFAULT))
                            lifecycleScope.launch(Dispatchers.Main) {
                                // give the device time to join the network before refreshing
                                delay(20000)
                                EventBusUtil.post(Constants.EVENT_REFRESH_HOME, id)
                                mLoadingDialog.dismiss()
                                activity?.finish()
                            }
                        }
                    }
                }

                override fun error(e: Throwable) {
                    mainHandler.post {
                        mLoadingDialog.dismiss()
                        ToastUtils.showShort("连接异常，请重试")
                    }
                    e.printStackTrace()
                }

                override fun timeout() {
                    mainHandler.post {
                        mLoadingDialog.dismiss()
                    }
                    ToastUtils.showShort("连接超时，请重试")
                }

            })
        }
        requireView().findViewById<ImageView>(R.id.title_back).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<BLRelativeLayout>(R.id.rl_wifi_setting_input).setOnClickListener{
            // Tapping does nothing when the scan produced no usable networks, so an empty list is
            // never shown.
            if (mItems.size == 0) return@setOnClickListener
            val listContainer = requireView().findViewById<BLLinearLayout>(R.id.ll_wifi_setting_list_container)
            if (listContainer.visibility == View.VISIBLE){
                listContainer.visibility = View.GONE
            }else{
                listContainer.visibility = View.VISIBLE
            }
        }
        requireView().findViewById<BLEditText>(R.id.et_wifi_setting_pwd).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The button is enabled only when the password has at least 8 characters; 7
                // disables it. Its state is not set until the first edit.
                requireView().findViewById<Button>(R.id.tv_wifi_setting_ok).isEnabled = s.toString().length >= 8

            }

        })
        mAdapter = WifiListAdapter(mItems)
        requireView().findViewById<RecyclerView>(R.id.rv_wifi).adapter = mAdapter
        // The position indexes mItems, the same list the adapter was built from.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val s = mItems[position]
            requireView().findViewById<BLLinearLayout>(R.id.ll_wifi_setting_list_container).visibility = View.GONE
            requireView().findViewById<BLEditText>(R.id.et_wifi_name).setText(s.SSID)
        }
    }

    override fun initViewModel() {

    }

    override fun onDestroyView() {
        // Closing the thread here releases the UDP resources when the view goes away, even if a
        // send or wait is still pending.
        udpThread.close()
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_ap_active_layout
    }

}
