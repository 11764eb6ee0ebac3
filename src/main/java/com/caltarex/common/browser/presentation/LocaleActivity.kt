/*
 * Base activity that attaches a locale-wrapped base context from LocaleHelper. It also registers
 * itself as the shared dialogPresenter while started.
 */
package com.caltarex.common.browser.presentation

import android.content.Context
import com.caltarex.common.browser.presentation.dialogpresenter.dialogPresenter
import com.caltarex.common.utils.LocaleHelper

abstract class LocaleActivity : KActivity() {

    /**
     * When no target locale is found, the context is attached unwrapped.
     */
    override fun attachBaseContext(context: Context) {
        LocaleHelper.getTargetLocale(context)?.let { locale ->
            val wrapperContext = ContextWrapper.wrap(context, locale)
            super.attachBaseContext(wrapperContext)
        } ?: super.attachBaseContext(context)
    }

    public override fun onStart() {
        super.onStart()
        // Between onStart and onStop this activity serves as the presenter; after onStop the
        // property is null, so code reading it gets no presenter until the next onStart.
        dialogPresenter = this
    }

    public override fun onStop() {
        super.onStop()
        dialogPresenter = null
    }

}
