/*
 * Lists the app's languages and, after a confirmation dialog, switches the locale and restarts.
 * onViewCreated wires the adapter, starts loading, and sends row taps to showChangeLanguageDialog,
 * while subscribeToObservables pushes each loaded list into the adapter. Confirming pauses
 * downloads, calls applyLanguage, then restarts the app or recreates the activity. Subclasses
 * supply the view model, helpers, loggers and download pausing.
 */
package com.caltarex.settings.ui.languages

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.common.utils.UI
import com.caltarex.common.utils.LocaleHelper
import com.caltarex.common.view.BaseFragment
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.extensions.restartApplication
import com.caltarex.loggers.AmplitudeUserPropertiesUpdater
import com.caltarex.loggers.implmentation.LanguageChangedEventLogger
import com.caltarex.settings.R
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class AbstractAppLanguageFragment : BaseFragment() {
    private lateinit var languageAdapter: LanguagesAdapter

    /**
     * Restarts the host activity with its own intent, with transition animations turned off;
     * nothing happens if the context isn't an Activity.
     */
    protected fun recreateActivity() {
        (context as? Activity)?.apply {
            val intent = intent
            overridePendingTransition(0, 0)
            intent.addFlags(0x00010000)
            finish()
            overridePendingTransition(0, 0)
            startActivity(intent)
        }
    }

    private inner class PositiveClickListener(
        private val language: Language
    ) : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            launch(UI) {
                // If the fragment is no longer attached to a context, the switch is dropped before
                // anything is paused or changed.
                val context = context ?: return@launch
                pauseAllDownloads()
                // Steps run in order with fixed 300 ms and 500 ms suspensions between them.
                delay(300)
                applyLanguage(language)
                delay(500)
                // A full application restart is tried first; only when restartApplication returns
                // false is the current activity recreated instead.
                if (!context.restartApplication()) {
                    recreateActivity()
                }
            }
        }
    }

    protected abstract val amplitudeUserPropertiesUpdater: AmplitudeUserPropertiesUpdater
    protected abstract val buildConfigInfoProvider: BuildConfigInfoProvider
    protected abstract val languageChangedEventLogger: LanguageChangedEventLogger
    protected abstract val localeHelper: LocaleHelper
    protected abstract val viewModel: LanguagesViewModel

    protected abstract fun pauseAllDownloads()

    protected fun showChangeLanguageDialog(language: Language) {
        // Compares the row's short code with the locale helper's current language, so tapping the
        // active language opens no dialog.
        if (language.shortName == localeHelper.language) {
            // The language is already selected.
            return
        }

        val dialog = MaterialDialog.Builder(requireContext())
            .title(R.string.change_language)
            .content(resources.getString(R.string.change_language_confirmation_description, language.translatedName))
            .positiveText(R.string.ok)
            .negativeText(R.string.button_cancel)
            .onPositive(PositiveClickListener(language))

        if (!(context as Activity).isFinishing) {
            dialog.show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_app_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(R.string.language_label)
        languageAdapter = LanguagesAdapter(requireContext())
        // The loaded list arrives later through languagesListObservable, handled in
        // subscribeToObservables.
        viewModel.loadLanguages(localeHelper, requireContext().resources, buildConfigInfoProvider)
        requireView().findViewById<RecyclerView>(R.id.languagesRecyclerView).adapter = languageAdapter
        requireView().findViewById<RecyclerView>(R.id.languagesRecyclerView).layoutManager = LinearLayoutManager(context)
        languageAdapter.onLanguageSelectListener = { language ->
            showChangeLanguageDialog(language)
        }
    }

    /**
     * Every emission replaces the adapter's whole list; the subscription is held in the given
     * CompositeDisposable so it is disposed along with it.
     */
    override fun subscribeToObservables(compositeDisposable: CompositeDisposable) {
        super.subscribeToObservables(compositeDisposable)

        compositeDisposable.addAll(
            viewModel.languagesListObservable.subscribe {
                languageAdapter.setAll(it)
            }
        )
    }

    /**
     * Logs the change event, then stores the new locale from the short and English names, then
     * refreshes user properties.
     */
    protected fun applyLanguage(language: Language) {
        languageChangedEventLogger.sendLanguageChangedEvent()
        localeHelper.setLocale(language.shortName, language.englishName)
        amplitudeUserPropertiesUpdater.updateUserPreferences()
    }
}
