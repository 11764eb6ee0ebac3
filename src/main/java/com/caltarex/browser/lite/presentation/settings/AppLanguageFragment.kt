/*
 * Adapts the shared language-settings fragment to this app by supplying its collaborators. Five
 * @Inject lateinit fields are filled when Ioc.inject(this) runs in onCreate, and each overridden
 * property simply returns the matching field to the base class.
 */
package com.caltarex.browser.lite.presentation.settings

import android.os.Bundle
import com.caltarex.common.utils.LocaleHelper
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.loggers.AmplitudeUserPropertiesUpdater
import com.caltarex.loggers.implmentation.LanguageChangedEventLogger
import com.caltarex.settings.ui.languages.AbstractAppLanguageFragment
import com.caltarex.settings.ui.languages.LanguagesViewModel
import com.ioc.Ioc
import javax.inject.Inject

class AppLanguageFragment : AbstractAppLanguageFragment() {

    @Inject
    lateinit var languagesViewModel: LanguagesViewModel

    @Inject
    lateinit var localeHelperInstance: LocaleHelper

    @Inject
    lateinit var languageChangedEventLoggerInstance: LanguageChangedEventLogger

    @Inject
    lateinit var amplitudeUserPropertiesUpdaterInstance: AmplitudeUserPropertiesUpdater

    @Inject
    lateinit var buildConfigInfoProviderInstance: BuildConfigInfoProvider

    /**
     * Each getter reads a lateinit field, so any read before onCreate has called Ioc.inject throws
     * UninitializedPropertyAccessException.
     */
    override val viewModel: LanguagesViewModel
        get() = languagesViewModel

    override val localeHelper: LocaleHelper
        get() = localeHelperInstance

    override val languageChangedEventLogger: LanguageChangedEventLogger
        get() = languageChangedEventLoggerInstance

    override val amplitudeUserPropertiesUpdater: AmplitudeUserPropertiesUpdater
        get() = amplitudeUserPropertiesUpdaterInstance

    override val buildConfigInfoProvider: BuildConfigInfoProvider
        get() = buildConfigInfoProviderInstance

    /**
     * Any caller of this hook gets no side effect from this fragment.
     */
    override fun pauseAllDownloads() {
        //Do nothing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so the injected fields can be used only from this point in
        // the lifecycle onward.
        Ioc.inject(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
