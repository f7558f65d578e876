/*
 * Lets the user pick a nearby Wi-Fi network whose SSID contains Constants.PREFIX_WIFI, connects to
 * it, and then moves the host ApActivity to its set page. initView builds the adapter, registers a
 * scan-results receiver and starts a scan. Each completed scan refilters mScanResult, refreshes
 * the list and, when exactly one network matches, connects at once. The isConnect flag stays set
 * while a connection attempt runs, so scan broadcasts that arrive meanwhile are ignored. From
 * Android Q the connection is handed to a system screen and checked in onActivityResult with
 * request code 1000; on older versions the network is added through WifiManager and checked after
 * a ten-second delay.
 */
package com.cybero.live.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.cybero.live.R
import com.cybero.live.app.Constants
import com.cybero.live.base.BaseFragment
import com.cybero.live.ui.activity.ApActivity
import com.cybero.live.ui.adapter.WifiListAdapter
import com.cybero.live.ui.dialog.LoadingWifiDialog
import com.cybero.live.utils.toWifiSwitchForResult
import com.noober.background.view.BLEditText
import com.noober.background.view.BLLinearLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WifiTestFragment : BaseFragment() {
    /**
     * True from connectWifi until the attempt finishes. While it is true, wifiScanReceiver skips
     * scanSuccess, so a late scan cannot overwrite the chosen SSID or start a second connection.
     */
    private var isConnect = false
    private lateinit var mAdapter:WifiListAdapter
    /**
     * Shared by reference with mAdapter: scanSuccess clears and refills this same list and then
     * notifies the adapter, so the list must not be reassigned.
     */
    private var mScanResult = mutableListOf<ScanResult>()
    private lateinit var wifiManager :WifiManager
    /**
     * Lazy so the dialog is created only once mContext is available; the same instance is shown
     * and dismissed across the scan and connect steps.
     */
    private val mLoadingWifiDialog by lazy {
        LoadingWifiDialog(mContext)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_wifi_test
    }

    override fun initViewModel() {
    }

    override fun initData() {
    }

    private val wifiScanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)
            // When EXTRA_RESULTS_UPDATED is false the results were not refreshed, so the previous
            // list and the dialog state are left unchanged.
            if (success && !isConnect) {
                scanSuccess()
            }
        }
    }
    override fun initView(view: View) {
        // initAdapter must run before initWifi, because a scan broadcast calls scanSuccess, which
        // uses mAdapter.
        initAdapter()
        initWifi()
        view.findViewById<Button>(R.id.tv_wifi_choose_set).setOnClickListener {
            // The button's label doubles as its mode. scanSuccess sets it to the configure label
            // when matches exist and to the rescan label when none do; any other text starts a new
            // scan.
            if(view.findViewById<Button>(R.id.tv_wifi_choose_set).text.toString()=="去配置"){
                // Before Q the SSID in the name field is used to build the configuration, so an
                // empty name is rejected. From Q the system screen chooses the network and the
                // field is not read.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                    if(view.findViewById<BLEditText>(R.id.et_wifi_name).text.toString().isEmpty()){
                        ToastUtils.showShort("请选择Wi-Fi名称")
                        return@setOnClickListener
                    }
                }
             connectWifi()
            }else{
                isConnect = false
                mLoadingWifiDialog.show()
                wifiManager.startScan()
            }
        }
        view.findViewById<ImageView>(R.id.tv_wifi_choose_arrow).setOnClickListener {
            if(mScanResult.size==0){
                ToastUtils.showShort("Wi-Fi列表加载失败,请点击重新扫描")
                return@setOnClickListener
            }
            // With a single match, scanSuccess has already filled the name field and started
            // connecting, so the list is kept hidden rather than toggled.
            if(mScanResult.size==1){
                view.findViewById<BLLinearLayout>(R.id.ll_wifi_list_container).visibility=View.GONE
                return@setOnClickListener
            }
            if(view.findViewById<BLLinearLayout>(R.id.ll_wifi_list_container).visibility==View.VISIBLE){
                view.findViewById<BLLinearLayout>(R.id.ll_wifi_list_container).visibility=View.GONE
            }else{
                view.findViewById<BLLinearLayout>(R.id.ll_wifi_list_container).visibility=View.VISIBLE
            }
        }
    }

    private fun initAdapter(){
        mAdapter = WifiListAdapter(mScanResult)
        requireView().findViewById<RecyclerView>(R.id.rv_wifi_choose).adapter = mAdapter
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                // Position i indexes mScanResult directly, which holds because the adapter was
                // built on this same list.
                requireView().findViewById<BLEditText>(R.id.et_wifi_name).setText(mScanResult[i].SSID)
                requireView().findViewById<BLLinearLayout>(R.id.ll_wifi_list_container).visibility=View.GONE
            }
        })
    }
    private fun initWifi(){
        mLoadingWifiDialog.setTitle("检查Wi-Fi中")
        mLoadingWifiDialog.show()
        // Fetched before startScan, because the receiver registered next leads to scanSuccess
        // reading its scanResults.
        wifiManager = context?.getSystemService(Context.WIFI_SERVICE) as WifiManager

        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        mContext.registerReceiver(wifiScanReceiver, intentFilter)
        wifiManager.startScan()
    }

    private fun scanSuccess() {
        // Example: a scan returns three networks, two of whose SSIDs contain PREFIX_WIFI. The list
        // ends up holding those two, the first is written to the name field and the dialog closes,
        // leaving the user to choose.
        mScanResult.clear()
        for (i in wifiManager.scanResults) {
            if(i.SSID.contains(Constants.PREFIX_WIFI)){
                mScanResult.add(i)
            }
        }
        mAdapter.notifyDataSetChanged()
        requireView().findViewById<Button>(R.id.tv_wifi_choose_set).text = "去配置"
        // Zero matches switch the button to rescan mode, one match connects without user input,
        // and more than one waits for a choice.
        if(mScanResult.size==0){
            requireView().findViewById<Button>(R.id.tv_wifi_choose_set).text = "重新扫描"
            mLoadingWifiDialog.dismiss()
        }else if(mScanResult.size==1){
            requireView().findViewById<BLEditText>(R.id.et_wifi_name).setText(mScanResult[0].SSID)
            connectWifi()
        }else{
            requireView().findViewById<BLEditText>(R.id.et_wifi_name).setText(mScanResult[0].SSID)
            mLoadingWifiDialog.dismiss()
        }
    }

    private fun connectWifi(){
        isConnect = true
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            mLoadingWifiDialog.dismiss()
            toWifiSwitchForResult(1000)
        }else{
            if(!mLoadingWifiDialog.isShowing){
                mLoadingWifiDialog.show()
            }
            //通过WifiManager添加网络并启用，返回true表示启用成功
            val success = wifiManager.enableNetwork(wifiManager.addNetwork(createWifiConfig(requireView().findViewById<BLEditText>(R.id.et_wifi_name).text.toString(),Constants.PREFIX_PWD)), true)
            // Success here only means the network was added and enabled, not that the link is up,
            // so the real check happens later by reading the current SSID.
            if(success){
                lifecycleScope.launch(Dispatchers.IO) {
                    // Waits a fixed ten seconds for association, then reads connectionInfo on the
                    // main thread. The attempt counts as a success only if the SSID at that moment
                    // contains PREFIX_WIFI.
                    delay(10000)
                    withContext(Dispatchers.Main){
                        // Cleared before the check so that broadcasts from a later rescan are
                        // processed again.
                        isConnect = false
                        val wifiName = wifiManager.connectionInfo.ssid
                        if (wifiName.contains(Constants.PREFIX_WIFI)) {
                            (activity as ApActivity).toSetPage()
                        }else{
                            ToastUtils.showShort("连接失败,请检查Wi-Fi是否开启")
                        }
                        mLoadingWifiDialog.dismiss()
                    }
                }
            }else{
                isConnect = false
                ToastUtils.showShort("连接失败,请检查Wi-Fi是否开启")
                mLoadingWifiDialog.dismiss()
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1000 matches the request code passed to toWifiSwitchForResult in connectWifi. The result
        // code and data are ignored, and success is judged from the current SSID alone.
        if(requestCode==1000){
            val wifiName = wifiManager.connectionInfo.ssid
            if (wifiName.contains(Constants.PREFIX_WIFI)) {
                ToastUtils.showShort("连接设备成功")
                (activity as ApActivity).toSetPage()
            }else{
                ToastUtils.showShort("请连接以“@@jzys@@”开头的网络")
            }
            isConnect = false
        }
    }

    private fun createWifiConfig(ssid: String?, passWord: String?): WifiConfiguration? {
        val config = WifiConfiguration()
        config.allowedAuthAlgorithms.clear()
        config.allowedGroupCiphers.clear()
        config.allowedKeyManagement.clear()
        config.allowedPairwiseCiphers.clear()
        config.allowedProtocols.clear()
        // WifiConfiguration takes plain-text SSID and key values wrapped in double quotes; for
        // example, ssid abc becomes "abc".
        config.SSID = "\"" + ssid + "\""
        config.preSharedKey = "\"" + passWord + "\""
        config.hiddenSSID = true
        // Sets WPA-PSK key management with both TKIP and CCMP ciphers, so the configuration
        // accepts networks using either cipher.
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
        config.status = WifiConfiguration.Status.ENABLED
        return config
    }

    override fun onDestroy() {
        // Pairs with the registerReceiver call in initWifi on the same mContext.
        mContext.unregisterReceiver(wifiScanReceiver)
        super.onDestroy()
    }
}
