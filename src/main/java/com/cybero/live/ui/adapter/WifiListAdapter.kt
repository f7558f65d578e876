/*
 * Lists Wi-Fi scan results, one row per ScanResult, and binds only each result's SSID, so other
 * scan fields are not shown.
 */
package com.cybero.live.ui.adapter

import android.net.wifi.ScanResult

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cybero.live.R

class WifiListAdapter(items:MutableList<ScanResult>):BaseQuickAdapter<ScanResult,BaseViewHolder>(R.layout.item_wifi_list_layout,items){
    override fun convert(helper: BaseViewHolder, item: ScanResult) {
        helper.setText(R.id.tv_wifi_name,item.SSID)
    }
}
