/*
 * Draws one slot of the passcode field as either a line marker or a shown letter, chosen by a
 * FieldState. INPUT and IDLE both show the line, rotated to 90 or 0 degrees over 100 ms, and hide
 * the letter. ENTERED hides the line and shows the letter without animation. PasswordFieldView
 * sets the state of each slot whenever the entered length changes.
 */
package com.caltarex.passcodeview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorCompat

class PasswordFieldLetterView(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs) {

    private val letterView: TextView
    private val lineView: View
    /**
     * Running rotation animations, kept so the next change to the same state can cancel the
     * earlier one first.
     */
    private var inputAnimation: ViewPropertyAnimatorCompat? = null
    private var idleAnimation: ViewPropertyAnimatorCompat? = null

    init {
        inflate(context, R.layout.view_password_field_letter_view, this)
        letterView = findViewById(R.id.letter_view)
        lineView = findViewById(R.id.line_view)
    }

    fun setState(state: FieldState) {
        when (state) {
            PasswordFieldLetterView.FieldState.INPUT -> {
                letterView.visibility = View.GONE
                lineView.visibility = View.VISIBLE
                inputAnimation?.cancel()
                // Rotates the line upright as a marker for the slot the next digit goes into.
                inputAnimation = ViewCompat.animate(lineView).setDuration(100L).rotation(90f)
                inputAnimation?.start()
            }
            PasswordFieldLetterView.FieldState.IDLE -> {
                idleAnimation?.cancel()
                // Rotates the line back to flat for a slot not yet reached.
                idleAnimation = ViewCompat.animate(lineView).setDuration(100L).rotation(0f)
                idleAnimation?.start()
                lineView.visibility = View.VISIBLE
                letterView.visibility = View.GONE
            }
            PasswordFieldLetterView.FieldState.ENTERED -> {
                // Filled slots show only the letter view; the line's rotation is left as it was.
                lineView.visibility = View.GONE
                letterView.visibility = View.VISIBLE
            }
        }
    }

    enum class FieldState {
        INPUT,
        IDLE,
        ENTERED
    }

}
