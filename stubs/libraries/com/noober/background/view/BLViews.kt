// Stand-in for BackgroundLibrary's BL views: the plain widgets they are named after, without
// the library's bl_ drawing.
package com.noober.background.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

class BLButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)

class BLTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)

class BLEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)

class BLLinearLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs)

class BLRelativeLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs)
