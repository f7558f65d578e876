// Stand-in for BottomNavigationViewEx: material's BottomNavigationView; without the animation
// every item keeps its label.
package com.ittianyu.bottomnavigationviewex

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode

class BottomNavigationViewEx(context: Context, attrs: AttributeSet?) : BottomNavigationView(context, attrs) {
    fun enableAnimation(enable: Boolean): BottomNavigationViewEx {
        // In this stub the flag picks the label visibility; the library's enableAnimation changes
        // the item scaling instead.
        labelVisibilityMode =
            if (enable) LabelVisibilityMode.LABEL_VISIBILITY_AUTO else LabelVisibilityMode.LABEL_VISIBILITY_LABELED
        return this
    }
}
