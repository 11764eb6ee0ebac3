/*
 * Holds the entered passcode digits and publishes the passcode screen's state through
 * BehaviorRelays that PasscodeView subscribes to. Input calls change the digit list and then
 * publish its new length and whether backspace should show. The other methods publish label text,
 * label visibility and opacity, fingerprint-button visibility and the keypad lock state. Relays
 * without a default emit nothing until a value is first accepted.
 */
package com.caltarex.passcodeview

import android.annotation.SuppressLint
import androidx.annotation.StringRes
import com.jakewharton.rxrelay2.BehaviorRelay
import java.util.LinkedList

@SuppressLint("CheckResult")
class PasscodeViewModel {

    val wrongTextLabelRelay = BehaviorRelay.create<String>()
    /**
     * Starts false so the error label is hidden until setWrongText gives non-empty text.
     */
    val isWrongTextLabelVisibleRelay = BehaviorRelay.createDefault(false)
    val helperTextLabelRelay = BehaviorRelay.create<Int>()
    val helperTextLabelAlphaRelay = BehaviorRelay.create<Float>()
    val isButtonsLockedRelay = BehaviorRelay.create<Boolean>()
    val isDeleteButtonVisibleRelay = BehaviorRelay.createDefault(false)
    val isFingerprintButtonVisibleRelay = BehaviorRelay.create<Boolean>()
    val enteredPasscodeLengthRelay = BehaviorRelay.create<Int>()

    /**
     * Digits in entry order; a LinkedList so the last one can be removed cheaply on delete.
     */
    private val enteredPasscodeDigits = LinkedList<Int>()

    /**
     * Joins the digits with no separator, so [1, 2, 3] gives "123".
     */
    val enteredPasscodeString: String
        get() = enteredPasscodeDigits.joinToString(separator = "")

    /**
     * No length cap here; PasscodeView stops adding once PASSCODE_LENGTH digits are entered.
     */
    fun onKeyClicked(number: Int) {
        enteredPasscodeDigits.add(number)
        isDeleteButtonVisibleRelay.accept(getEnteredPasscodeLength() != 0)
        enteredPasscodeLengthRelay.accept(getEnteredPasscodeLength())
    }

    fun onDeleteClicked() {
        // pollLast returns null on an empty list, so delete with no digits just republishes length
        // 0.
        enteredPasscodeDigits.pollLast()
        isDeleteButtonVisibleRelay.accept(getEnteredPasscodeLength() != 0)
        enteredPasscodeLengthRelay.accept(getEnteredPasscodeLength())
    }

    fun unlockClickButtons() {
        helperTextLabelAlphaRelay.accept(1f)
        isButtonsLockedRelay.accept(false)
    }

    fun lockClickButtons() {
        // Dims the helper label to 60% opacity and clears any digits entered so far.
        helperTextLabelAlphaRelay.accept(0.6f)
        isButtonsLockedRelay.accept(true)
        resetEnteredPasscode()
    }

    fun reset() {
        resetEnteredPasscode()
        isWrongTextLabelVisibleRelay.accept(false)
        // resetEnteredPasscode already published false for backspace; this repeats it.
        isDeleteButtonVisibleRelay.accept(false)
    }

    fun setHelperText(@StringRes text: Int) {
        helperTextLabelRelay.accept(text)
    }

    fun setWrongText(text: String) {
        wrongTextLabelRelay.accept(text)
        // An empty message still replaces the label text but hides the label.
        isWrongTextLabelVisibleRelay.accept(text.isNotEmpty())
    }

    fun setFingerprintButtonVisible(value: Boolean) {
        isFingerprintButtonVisibleRelay.accept(value)
    }

    fun getEnteredPasscodeLength(): Int {
        return enteredPasscodeDigits.size
    }

    fun resetEnteredPasscode() {
        enteredPasscodeDigits.clear()
        isDeleteButtonVisibleRelay.accept(getEnteredPasscodeLength() != 0)
        enteredPasscodeLengthRelay.accept(getEnteredPasscodeLength())
    }

    companion object {
        const val PASSCODE_LENGTH = 4
    }
}
