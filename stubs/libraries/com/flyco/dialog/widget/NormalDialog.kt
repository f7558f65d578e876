// Stand-in for FlycoDialog's NormalDialog: a title, the content and a row of buttons; button i
// calls listener i, or dismisses when there is none.
package com.flyco.dialog.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.flyco.dialog.listener.OnBtnClickL
import com.flyco.dialog.widget.base.BaseDialog

class NormalDialog(context: Context) : BaseDialog<NormalDialog>(context) {
    private var titleShow = true
    private var contentText = ""
    private var btnTexts: Array<out String> = arrayOf("取消", "确定")
    private var listeners: Array<out OnBtnClickL> = emptyArray()
    private val titleView = TextView(context).apply { text = "提示" }
    private val contentView = TextView(context)
    private val buttonRow = LinearLayout(context)

    fun isTitleShow(show: Boolean): NormalDialog = apply { titleShow = show }

    fun content(content: String): NormalDialog = apply { contentText = content }

    /**
     * Any number of labels is accepted here, one button each, whereas FlycoDialog's btnText throws
     * when given fewer than one or more than three.
     */
    fun btnText(vararg texts: String): NormalDialog = apply { btnTexts = texts }

    fun setOnBtnClickL(vararg listeners: OnBtnClickL) {
        this.listeners = listeners
    }

    override fun onCreateView(): View = LinearLayout(mContext).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(40, 30, 40, 30)
        addView(titleView)
        addView(contentView)
        addView(buttonRow)
    }

    override fun setUiBeforShow() {
        titleView.visibility = if (titleShow) View.VISIBLE else View.GONE
        contentView.text = contentText
        buttonRow.removeAllViews()
        btnTexts.forEachIndexed { i, label ->
            val button = Button(mContext)
            button.text = label
            button.setOnClickListener { listeners.getOrNull(i)?.onBtnClick() ?: dismiss() }
            buttonRow.addView(button, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        }
    }
}
