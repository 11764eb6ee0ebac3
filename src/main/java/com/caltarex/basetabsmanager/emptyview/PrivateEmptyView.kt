/*
 * Empty-state view for private tabs with a title, an icon and a passcode label; it starts hidden,
 * and toggle switches between hidden and fully shown. The passcode label's chosen visibility is
 * remembered so show restores it, while showSecure keeps the container visible but hides all three
 * children.
 */
package com.caltarex.basetabsmanager.emptyview

import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.caltarex.basetabsmanager.R
import java.lang.ref.WeakReference

class PrivateEmptyView : LinearLayout, EmptyView {
    private val titleView: TextView
    private val passCodeLabelView: TextView
    private val iconView: ImageView
    /**
     * Remembered so show() keeps the passcode label hidden once it has been set to GONE.
     */
    private var passCodeButtonVisibility = View.VISIBLE

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_private_empty, this)
        titleView = findViewById(R.id.title)
        passCodeLabelView = findViewById(R.id.passcode_label)
        iconView = findViewById(R.id.icon)
        hide()
    }

    fun hide() {
        visibility = View.GONE
    }

    override fun alpha(alpha: Float) {
        this.alpha = alpha
    }

    private fun show() {
        visibility = View.VISIBLE
        titleView.visibility = View.VISIBLE
        passCodeLabelView.visibility = passCodeButtonVisibility
        iconView.visibility = View.VISIBLE
        visibility = View.VISIBLE
    }

    fun setPassCodeButtonVisibility(visibility: Int) {
        passCodeButtonVisibility = visibility
        passCodeLabelView.visibility = visibility
    }

    fun setSetPassCodeClickListener(clickListener: WeakReference<PrivateEmptyViewPassCodeClickListener>) {
        passCodeLabelView.setOnClickListener {
            clickListener.get()?.onPassCodeClicked()
            // After 300 ms the label is hidden and GONE is stored, so later show() calls leave it
            // hidden; because the listener is held weakly, it may already be gone, in which case
            // the click only hides the label.
            Handler().postDelayed({ setPassCodeButtonVisibility(View.GONE) }, 300)
        }
    }

    override fun showSecure() {
        titleView.visibility = View.GONE
        passCodeLabelView.visibility = View.GONE
        iconView.visibility = View.GONE
        visibility = View.VISIBLE
    }

    override fun toggle(isShow: Boolean) {
        if (isShow) show() else hide()
    }
}
