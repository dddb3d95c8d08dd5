/*
 * Lists cast-target devices, binding each Device's friendly name into the row's name text.
 */
package com.valretro.app.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dcloud.oxeplayer.upnp.upnp.Device
import com.valretro.app.R

/** 投屏设备 */
class DeviceAdapter : BaseQuickAdapter<Device, BaseViewHolder>(R.layout.item_device) {
    override fun convert(holder: BaseViewHolder, item: Device) {
        holder.setText(R.id.tv_device_name, item.friendlyName)
    }
}
