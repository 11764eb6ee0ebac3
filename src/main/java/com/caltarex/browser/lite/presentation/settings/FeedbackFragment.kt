/*
 * Binds the shared feedback screen to this app: Ioc.inject(this) in onCreate fills the lateinit
 * feedbackViewModel, and the viewModel override returns it to the base class.
 */
package com.caltarex.browser.lite.presentation.settings

import android.os.Bundle
import com.caltarex.feedback.AbstractFeedbackFragment
import com.caltarex.feedback.FeedbackViewModel
import com.ioc.Ioc
import javax.inject.Inject

class FeedbackFragment : AbstractFeedbackFragment() {

    @Inject
    lateinit var feedbackViewModel: FeedbackViewModel

    override val viewModel: FeedbackViewModel
        get() = feedbackViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Ioc.inject(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
