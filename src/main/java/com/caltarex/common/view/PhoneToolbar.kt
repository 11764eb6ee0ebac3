/*
 * Toolbar that sets a back navigation icon when it is created from a layout, using ic_back_rlt
 * when isRtl() is true and ic_back otherwise.
 */
package com.caltarex.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import com.caltarex.common.R
import com.caltarex.extensions.isRtl

class PhoneToolbar : Toolbar {
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // Skipped in the layout editor preview, where isInEditMode is true.
        if (!isInEditMode) {
            setNavigationIcon(
                    if (isRtl()) {
                        R.drawable.ic_back_rlt
                    } else {
                        R.drawable.ic_back
                    }
            )
        }
    }
}
