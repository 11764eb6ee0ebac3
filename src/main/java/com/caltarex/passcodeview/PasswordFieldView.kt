/*
 * Shows the passcode as four slots and marks each as filled, current or waiting from the number of
 * digits entered. PasscodeView calls invalidatePosition with every new length from the view model.
 */
package com.caltarex.passcodeview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class PasswordFieldView(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs) {

    /**
     * Slots in left-to-right order, so a list index equals a digit position.
     */
    private val letterViews = mutableListOf<PasswordFieldLetterView>()

    init {
        inflate(context, R.layout.view_password, this)
        letterViews.add(findViewById(R.id.first_letter_view))
        letterViews.add(findViewById(R.id.second_letter_view))
        letterViews.add(findViewById(R.id.third_letter_view))
        letterViews.add(findViewById(R.id.fourth_letter_view))
    }

    /**
     * Slots before the length are ENTERED, the slot at the length is INPUT and later ones IDLE;
     * with length 2, slots 0 and 1 are filled, slot 2 is INPUT and slot 3 IDLE. With length 4 all
     * four are filled and none is INPUT.
     */
    fun invalidatePosition(enteredLength: Int) {
        letterViews.forEachIndexed { index, passwordFieldLetterView ->
            if (index > enteredLength) {
                passwordFieldLetterView.setState(PasswordFieldLetterView.FieldState.IDLE)
            } else if (index == enteredLength) {
                passwordFieldLetterView.setState(PasswordFieldLetterView.FieldState.INPUT)
            } else
                passwordFieldLetterView.setState(PasswordFieldLetterView.FieldState.ENTERED)
        }

    }
}
