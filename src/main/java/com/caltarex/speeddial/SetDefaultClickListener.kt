/*
 * On click, asks the speed dial's default browser view model to start setting this browser as
 * default, using the layout's context.
 */
package com.caltarex.speeddial

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.caltarex.speeddial.viewmodel.DefaultBrowserViewModel

class SetDefaultClickListener(
    private val layout: ConstraintLayout,
    private val speedDialView: SpeedDialView
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val model: DefaultBrowserViewModel = speedDialView.defaultBrowserViewModel
        val context: Context = layout.context
        // The as? cast passes null when the layout's context is not an AppCompatActivity, such as
        // a wrapped context.
        model.onSetDefaultClicked(context as? AppCompatActivity)
    }
}
