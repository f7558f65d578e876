/*
 * Shows the live-setting warning layout with two buttons: save runs the callback passed in and
 * then closes the dialog, and cancel only closes it. setUiBeforShow is empty, so the base dialog's
 * defaults apply.
 */
package com.cybero.live.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.flyco.dialog.widget.base.BaseDialog
import com.cybero.live.R

class LiveSettingWarningDialog(mContext: Context,private val onSaveListener:()->Unit) : BaseDialog<LiveSettingWarningDialog>(mContext) {
    override fun setUiBeforShow() {
    }

    override fun onCreateView(): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_live_setting_warning,null)
        view.findViewById<AppCompatTextView>(R.id.tv_save).setOnClickListener {
            // The callback runs before dismiss, so it executes while the dialog is still showing.
            onSaveListener.invoke()
            dismiss()
        }
        view.findViewById<AppCompatTextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        return view
    }
}
