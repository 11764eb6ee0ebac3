/*
 * Provides the shared screen for writing and submitting feedback. It inflates the form, passes
 * every text edit to the abstract view model, and validates the four fields before calling
 * sendFeedback. The view model drives the UI back through three streams subscribed in
 * subscribeToObservables: the sending state, email intents to launch, and signals to re-check the
 * send button. Subclasses supply only the view model.
 */
package com.caltarex.feedback

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.caltarex.common.utils.ValidationUtils
import com.caltarex.common.view.BaseFragment
import com.caltarex.extensions.closeKeyboard
import com.caltarex.extensions.gone
import com.caltarex.extensions.showKeyboard
import com.caltarex.extensions.visible
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_feedback.*

/**
 * Base class for Feedback fragment.
 * @see [BaseFragment]
 */
abstract class AbstractFeedbackFragment : BaseFragment(), View.OnClickListener {

    // Supplied by subclasses. It must already be usable in onViewCreated, because it is registered
    // there as the text watcher for every input.
    abstract val viewModel: FeedbackViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feedback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar?.setTitle(R.string.feedback_label)
        sendButton.setOnClickListener(this)
        addInputWatchers()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.sendButton -> submitFeedback()
        }
    }

    override fun onStart() {
        super.onStart()
        // Opens the keyboard on the subject field each time the fragment starts. The safe call
        // skips this when there is no view.
        input_subject?.showKeyboard()
    }

    override fun subscribeToObservables(compositeDisposable: CompositeDisposable) {
        super.subscribeToObservables(compositeDisposable)
        // All three subscriptions go into the disposable passed in by the base class, so they live
        // as long as it does. Only the two relays are moved to the main thread; the state
        // observable is handled on whatever thread it emits on.
        compositeDisposable.addAll(
            viewModel.feedbackSendingStateObservable.subscribe { state -> showSendingState(state) },
            viewModel.sendFeedbackViaEmailRelay
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { emailIntent ->
                        try {
                            // A failure to start the intent, such as no app handling mailto, is
                            // logged and shown as ERROR. That state re-enables the button and
                            // shows the failure toast.
                            context?.startActivity(emailIntent)
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                            showSendingState(FeedbackSendingState.ERROR)
                        }
                    },
            viewModel.invalidateSendButtonStateRelay
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { updateSendButtonState() }
        )
    }

    // Sets the visibility of the button, spinner and label for each state. IDLE, ERROR and
    // SENDING_VIA_EMAIL restore the label and re-run the field check to decide whether the button
    // is enabled. SENDING disables the button so it cannot be tapped twice.
    fun showSendingState(state: FeedbackSendingState) {
        when (state) {
            FeedbackSendingState.IDLE -> {
                sendButton.visible()
                sendButtonProgressBar.gone()
                sendButtonTextView.visible()

                updateSendButtonState()
            }
            FeedbackSendingState.SENDING -> {
                sendButton.visible()
                sendButtonProgressBar.visible()
                sendButtonTextView.gone()

                sendButton.isEnabled = false
            }
            FeedbackSendingState.SENT -> {
                Toast.makeText(context, R.string.feedback_send_successful, Toast.LENGTH_SHORT).show()

                // On success the form is cleared and the button hidden before the host activity
                // goes back, which leaves the screen.
                input_subject.setText("")
                input_name.setText("")
                input_email.setText("")
                input_feedback.setText("")

                sendButton.gone()

                (context as Activity).onBackPressed()
            }
            FeedbackSendingState.ERROR -> {
                sendButton.visible()
                sendButtonProgressBar.gone()
                sendButtonTextView.visible()

                updateSendButtonState()

                Toast.makeText(context, R.string.feedback_send_fail, Toast.LENGTH_SHORT).show()
            }
            FeedbackSendingState.SENDING_VIA_EMAIL -> {
                sendButton.visible()
                sendButtonProgressBar.gone()
                sendButtonTextView.visible()

                updateSendButtonState()
            }
            else -> {
            }
        }
    }

    // One view model instance watches all four fields.
    fun addInputWatchers() {
        input_subject.addTextChangedListener(viewModel)
        input_name.addTextChangedListener(viewModel)
        input_email.addTextChangedListener(viewModel)
        input_feedback.addTextChangedListener(viewModel)
    }

    // Enabled only when none of the four layouts is blank. For example, if subject, name and email
    // are filled but feedback is blank, the button stays disabled.
    fun updateSendButtonState() {
        sendButton.apply {
            isEnabled = !ValidationUtils.isBlankInput(input_layout_subject)
                    && !ValidationUtils.isBlankInput(input_layout_name)
                    && !ValidationUtils.isBlankInput(input_layout_email)
                    && !ValidationUtils.isBlankInput(input_layout_feedback)
        }
    }

    fun submitFeedback() {
        // The checked radio button chooses between two type codes, which are passed as the last
        // argument to sendFeedback.
        val typeRadioButton = if (radio_group.checkedRadioButtonId == R.id.feedback_radio_button) "5" else "3"

        //check input
        if (!ValidationUtils.validateEmpty(input_layout_subject, R.string.subject_error)) {
            return
        }

        if (!ValidationUtils.validateLt(input_layout_subject, 100, R.string.subject_100_length)) {
            return
        }

        if (!ValidationUtils.validateEmpty(input_layout_name, R.string.name_error)) {
            return
        }

        if (!ValidationUtils.validateLt(input_layout_name, 100, R.string.name_100_length)) {
            return
        }

        if (!ValidationUtils.validateEmail(input_layout_email, R.string.email_error)) {
            return
        }

        if (!ValidationUtils.validateLt(input_layout_email, 100, R.string.email_100_length)) {
            return
        }

        if (!ValidationUtils.validateEmpty(input_layout_feedback, R.string.feedback_error)) {
            return
        }

        // The body gets a limit of 10000, while the other fields pass 100.
        if (!ValidationUtils.validateLt(input_layout_feedback, 10000, R.string.feedback_100_length)) {
            return
        }

        viewModel.sendFeedback(
            input_subject.text.toString(),
            input_name.text.toString(),
            input_email.text.toString(),
            input_feedback.text.toString(),
            typeRadioButton
        )
    }

    // Resets the view model's state and closes the keyboard before super runs, while the synthetic
    // view reference can still resolve.
    override fun onDestroyView() {
        viewModel.resetState()
        settings_container?.closeKeyboard()
        super.onDestroyView()
    }
}
