// Stand-in for FlycoDialog's BaseDialog: a Dialog showing onCreateView's view; setUiBeforShow
// runs each time before it appears.
package com.flyco.dialog.widget.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window

abstract class BaseDialog<T : BaseDialog<T>>(context: Context) : Dialog(context) {
    protected val mContext: Context = context

    abstract fun onCreateView(): View

    abstract fun setUiBeforShow()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(onCreateView())
    }

    // Dialog.show calls onStart before it adds the window.
    override fun onStart() {
        super.onStart()
        setUiBeforShow()
    }
}
