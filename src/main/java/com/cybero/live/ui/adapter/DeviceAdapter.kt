/*
 * Binds each DeviceListItemBean to an adapter_device row: name and state as text, an image loaded
 * through GlideUtil with default_img as placeholder, and a follow label whose text and top
 * drawable depend on the favourite flag. BaseQuickAdapter calls convert for each bound row, so all
 * row state is set there.
 */
package com.cybero.live.ui.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cybero.live.R
import com.cybero.live.bean.DeviceListItemBean
import com.makeramen.roundedimageview.RoundedImageView
import com.tool.plant.utils.GlideUtil

class DeviceAdapter(data: MutableList<DeviceListItemBean>?) :
    BaseQuickAdapter<DeviceListItemBean, BaseViewHolder>(R.layout.adapter_device, data) {
    override fun convert(helper: BaseViewHolder, item: DeviceListItemBean) {
        helper.setText(R.id.tv_item_name,item.camera_name).setText(R.id.tv_item_state,item.camera_state)
        GlideUtil.loadImage(context,item.camera_img,R.mipmap.default_img,helper.getView<RoundedImageView>(R.id.riv_item_img))
        val tvFavourite = helper.getView<TextView>(R.id.tv_item_gz)
        // Only the exact value "N" shows the unfollowed state, and any other value, null included,
        // shows the followed text and icon.
        if(item.favourite == "N"){
            tvFavourite.text = "关注"
            tvFavourite.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.guanzhu, 0, 0)
        }else{
            tvFavourite.text = "已关注"
            tvFavourite.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.guanzhu_opt, 0, 0)
        }
    }
}
