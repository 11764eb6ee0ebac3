/*
 * Builds a keypad from an inflated layout and turns taps on its cells into KeyboardListener calls.
 * At construction it walks the layout's rows and cells, attaches itself as click handler to each
 * cell's first child, and keeps references to the fingerprint and backspace images. Clicks vibrate
 * the device, are dropped if less than 100 ms after the last accepted one, then go to the listener
 * as a digit, delete or fingerprint press. The owner shows or hides the fingerprint and backspace
 * buttons through the public setters.
 */
package com.caltarex.passcodeview

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.caltarex.extensions.vibrate

class KeyboardView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs),
    View.OnClickListener {

    private var listener: KeyboardListener? = null

    /**
     * Time of the last accepted click on the elapsed-realtime clock, compared against new clicks
     * to drop taps closer than 100 ms.
     */
    private var lastClickTime = 0L
    private var fingerprintButton: ImageView? = null
    private var backspaceButton: ImageView? = null

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_keyboard, this)

        // Only LinearLayout children are treated as rows; any other direct child of the inflated
        // layout is skipped.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is LinearLayout) {
                for (k in 0 until child.childCount) {
                    // Each cell inside a row must be a ViewGroup, or this cast throws; empty cells
                    // are left without a handler.
                    val innerChild = child.getChildAt(k) as ViewGroup
                    if (innerChild.childCount != 0) {
                        val imageChild = innerChild.getChildAt(0)
                        // Digit texts and images alike get this handler; onClick tells them apart
                        // by type and id.
                        imageChild.setOnClickListener(this@KeyboardView)
                        if (imageChild is ImageView) {
                            if (imageChild.id == R.id.fingerprint_image_view) {
                                fingerprintButton = imageChild
                            } else if (imageChild.id == R.id.backspace_image_view) {
                                backspaceButton = imageChild
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        // A hidden backspace is only faded to alpha 0, not removed, so it can still be tapped;
        // such taps are ignored here.
        if (v == backspaceButton && backspaceButton?.alpha == 0f) {
            return
        }

        // Vibration comes before the debounce check, so a tap dropped as too quick still vibrates.
        context.vibrate(100L)
        if (SystemClock.elapsedRealtime() - lastClickTime < 100) return
        lastClickTime = SystemClock.elapsedRealtime()

        if (v is TextView) {
            // A digit key's text must parse as an integer, otherwise toInt throws
            // NumberFormatException.
            listener?.onKeyClicked(v.text.toString().toInt())
        }

        if (v.id == R.id.fingerprint_image_view) listener?.onFingerprintClicked()
        if (v.id == R.id.backspace_image_view) listener?.onDeleteClicked()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The listener is dropped on detach and is not restored here; the owner has to call
        // setListener again.
        listener = null
    }

    fun setFingerprintButtonVisible(isVisible: Boolean) {
        fingerprintButton?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setListener(listener: KeyboardListener?) {
        this.listener = listener
    }

    /**
     * Fades alpha over 100 ms without changing visibility, which is why onClick checks alpha to
     * ignore a hidden backspace.
     */
    fun toggleDeleteButtonVisibility(isShow: Boolean) {
        backspaceButton?.let { button ->
            ViewCompat.animate(button)
                .setDuration(100)
                .alpha(if (isShow) 1f else 0f)
        }
    }

}
