package com.caltarex.settings.ui.languages

import android.os.Looper
import com.caltarex.browser.lite.di.provideBuildConfigInfoProvider
import com.caltarex.common.utils.LocaleHelper
import com.caltarex.common.utils.LocaleHelperSingleton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AppLanguageTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun restoreLocale() = Locale.setDefault(Locale.US)

    /** The language list as the language screen shows it. */
    private fun shownLanguages(): List<Language> {
        var shown: List<Language>? = null
        LanguagesViewModel().apply {
            languagesListObservable.subscribe { shown = it }
            loadLanguages(LocaleHelperSingleton.get(), app.resources, provideBuildConfigInfoProvider())
        }
        val deadline = System.currentTimeMillis() + 10_000
        while (shown == null && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        return shown!!
    }

    @Test
    fun aChosenLanguageIsSelectedAndAppliedOnTheNextStart() {
        val before = shownLanguages()
        assertEquals(listOf("en", "ru", "uk"), before.map { it.shortName })
        assertEquals("en", before.single { it.isSelected }.shortName)

        val russian = before.single { it.englishName == "Russian" }
        LocaleHelperSingleton.get().setLocale(russian.shortName, russian.englishName)

        assertEquals("ru", shownLanguages().single { it.isSelected }.shortName)
        assertEquals("ru", LocaleHelper.getTargetLocale(app)?.language)
    }
}
