/*
 * Fills each adapter_device_list row from a MessageListItemBean: its date and brief as text, and
 * its img_url loaded through GlideUtil into the cover view with default_img as placeholder.
 */
package com.cybero.live.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cybero.live.R
import com.cybero.live.bean.MessageListItemBean
import com.tool.plant.utils.GlideUtil

class DeviceListAdapter(data: MutableList<MessageListItemBean>?) : BaseQuickAdapter<MessageListItemBean, BaseViewHolder>(R.layout.adapter_device_list,data) {
    override fun convert(holder: BaseViewHolder, item: MessageListItemBean) {
        holder.setText(R.id.tv_item_time, item.date).setText(R.id.tv_item_content, item.brief)
        // The view type for getView is inferred from the parameter of loadImage.
        GlideUtil.loadImage(context, item.img_url, R.mipmap.default_img, holder.getView(R.id.iv_item_conver))
    }

}
