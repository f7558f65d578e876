// Stand-in for FlycoDialog's listeners: OnBtnClickL for a NormalDialog button, OnOperItemClickL
// for an ActionSheetDialog item.
package com.flyco.dialog.listener

import android.view.View
import android.widget.AdapterView

fun interface OnBtnClickL {
    fun onBtnClick()
}

fun interface OnOperItemClickL {
    fun onOperItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long)
}
