// Stand-in for FlycoDialog's ActionSheetDialog: a bottom sheet listing the items over a cancel
// button; item i calls the OnOperItemClickL with position i. The view is not used.
package com.flyco.dialog.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.flyco.dialog.listener.OnOperItemClickL
import com.flyco.dialog.widget.base.BaseDialog

class ActionSheetDialog(context: Context, items: Array<String>, view: View?) :
    BaseDialog<ActionSheetDialog>(context) {
    private var itemClickL: OnOperItemClickL? = null
    private val titleView = TextView(context).apply { text = "请选择" }
    private val listView = ListView(context)
    private val cancelButton = Button(context)

    init {
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items)
        listView.setOnItemClickListener { parent, v, position, id -> itemClickL?.onOperItemClick(parent, v, position, id) }
        cancelButton.text = "取消"
        cancelButton.setOnClickListener { dismiss() }
    }

    fun isTitleShow(show: Boolean): ActionSheetDialog = apply {
        titleView.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setOnOperItemClickL(listener: OnOperItemClickL) {
        itemClickL = listener
    }

    override fun onCreateView(): View = LinearLayout(mContext).apply {
        orientation = LinearLayout.VERTICAL
        addView(titleView)
        addView(listView)
        addView(cancelButton)
    }

    /**
     * Here this only places the window at the bottom; FlycoDialog's ActionSheetDialog builds and
     * styles the title and list in setUiBeforShow.
     */
    override fun setUiBeforShow() {
        window?.setGravity(Gravity.BOTTOM)
    }
}
