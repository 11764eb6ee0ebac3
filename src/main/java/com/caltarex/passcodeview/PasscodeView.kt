/*
 * Shows the passcode screen and connects its keypad, dot field and labels to a PasscodeViewModel.
 * Key presses flow from KeyboardView to this view, which updates the view model and then tells the
 * optional OnKeyboardButtonClicked host. The view model's relays flow back into the child views
 * through subscriptions held in one CompositeDisposable. Those subscriptions and the host callback
 * are set aside on detach and restored on the next attach, so the view can be moved between
 * windows.
 */
package com.caltarex.passcodeview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import io.reactivex.disposables.CompositeDisposable

@SuppressLint("ViewConstructor")
class PasscodeView(
    context: Context,
    private val viewModel: PasscodeViewModel
) : FrameLayout(context), KeyboardListener {

    private val disposables = CompositeDisposable()
    private val passwordFieldView: PasswordFieldView
    private val keyboardView: KeyboardView
    private val helperTextView: TextView
    private val wrongTextView: TextView

    var onKeyboardButtonClicked: OnKeyboardButtonClicked? = null

    init {
        // Picks the portrait or landscape layout once, at construction; both must contain the four
        // view ids looked up below.
        inflate(
            context,
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                R.layout.view_secure
            } else {
                R.layout.view_secure_land
            },
            this
        )
        passwordFieldView = findViewById(R.id.password_field_view)
        keyboardView = findViewById(R.id.keyboard_view)
        helperTextView = findViewById(R.id.helper_text)
        wrongTextView = findViewById(R.id.wrong_text)

        keyboardView.setListener(this)
        // Starts with backspace faded out, since no digits are entered yet.
        keyboardView.toggleDeleteButtonVisibility(false)

        // Subscribing here means the relays' latest values are applied before the view is first
        // attached.
        bindRelays()
    }

    /**
     * Each relay is a BehaviorRelay, so a new subscription at once receives the last value, if
     * any, and the views catch up with the current state.
     */
    private fun bindRelays() {
        disposables.addAll(
            viewModel.helperTextLabelRelay.subscribe {
                // The value is a string resource id, not text.
                helperTextView.setText(it)
            },
            viewModel.wrongTextLabelRelay.subscribe {
                wrongTextView.text = it
            },
            viewModel.isWrongTextLabelVisibleRelay.subscribe {
                ViewCompat.animate(wrongTextView).alpha(if (it) 1f else 0f)
            },
            viewModel.helperTextLabelAlphaRelay.subscribe {
                ViewCompat.animate(helperTextView).alpha(it)
            },
            viewModel.isButtonsLockedRelay.distinctUntilChanged().subscribe {
                keyboardView.setListener(if (it) null else this)
            },
            viewModel.isDeleteButtonVisibleRelay.subscribe {
                keyboardView.toggleDeleteButtonVisibility(it)
            },
            viewModel.enteredPasscodeLengthRelay.subscribe {
                passwordFieldView.invalidatePosition(it)
            },
            viewModel.isFingerprintButtonVisibleRelay.subscribe {
                keyboardView.setFingerprintButtonVisible(it)
            }
        )
    }

    /**
     * Holds the host callback while detached, so it is not called in between and can be put back
     * on attach.
     */
    private var detachedButtonClicked: OnKeyboardButtonClicked? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A callback set while detached wins over the one stashed at detach.
        if (onKeyboardButtonClicked == null) onKeyboardButtonClicked = detachedButtonClicked
        detachedButtonClicked = null
        // On the first attach init has already subscribed, so the set is non-empty and nothing is
        // subscribed twice.
        if (disposables.size() == 0) bindRelays()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detachedButtonClicked = onKeyboardButtonClicked
        onKeyboardButtonClicked = null
        // Clear rather than dispose, so the disposables container stays usable when
        // subscriptions are made again on the next attach.
        disposables.clear()
    }

    override fun onKeyClicked(number: Int) {
        // With PASSCODE_LENGTH 4, presses are accepted at lengths 0 to 3 and ignored once 4 digits
        // are entered.
        if (viewModel.getEnteredPasscodeLength() == PasscodeViewModel.PASSCODE_LENGTH) return
        viewModel.onKeyClicked(number)
        // The view model is updated first, so the host sees the new digit already in
        // enteredPasscodeString.
        onKeyboardButtonClicked?.onKeyboardButtonClicked(number)
    }

    override fun onFingerprintClicked() {
        onKeyboardButtonClicked?.onFingerprintButtonClicked()
    }

    override fun onDeleteClicked() {
        viewModel.onDeleteClicked()
    }

    fun requestViewFocus() {
        passwordFieldView.requestFocus()
    }
}
