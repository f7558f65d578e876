/*
 * A loading dialog built from the wifi_loading layout that an outside touch cannot close, with a
 * title that can be changed after it is shown.
 */
package com.cybero.live.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.flyco.dialog.widget.base.BaseDialog
import com.cybero.live.R

class LoadingWifiDialog(context: Context) : BaseDialog<LoadingWifiDialog>(context) {
    private var tvTitle: TextView? = null
    override fun setUiBeforShow() {
        setCanceledOnTouchOutside(false)
    }

    override fun onCreateView(): View {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.wifi_loading, null)
        tvTitle = view.findViewById(R.id.tv_title)
        // Sets the default title once the view exists.
        setTitle()
        return view
    }

    /**
     * tvTitle is null until onCreateView runs, so a call made before that does nothing, and
     * onCreateView then resets the text to the default.
     */
    fun setTitle(title: String = "加载中") {
        tvTitle?.text = title
    }
}
