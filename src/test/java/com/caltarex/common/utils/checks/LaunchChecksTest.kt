/*
 * Drives the launch-time dialog checks through launch counts 1 to 41 and records, for each check,
 * the launches on which it asked to show its dialog. It then checks that the new-version check
 * answers yes once and then no. All checks read the same preferences object, so the loop writes
 * the launch number there before asking each check. The global base config is swapped for the
 * version part and put back in finally, so later tests see the previous value.
 */
package com.caltarex.common.utils.checks

import com.caltarex.browser.lite.di.provideBuildConfigInfoProvider
import com.caltarex.common.SharedPreferencesProviderImplSingleton
import com.caltarex.common.VersionType
import com.caltarex.common.config.data.BaseConfig
import com.caltarex.common.config.data.VersionConfig
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.utils.PreferencesSingleton
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.di.ConfigModule
import com.caltarex.di.baseConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchChecksTest {

    /**
     * Singletons keep their instances across tests in one process. Clearing them after each test
     * makes the next get() build fresh objects, rather than handing on the launch number and
     * whatever else this test wrote.
     */
    @After
    fun clearSingletons() {
        AlohaBrowserPreferencesSingleton.onCleared()
        PreferencesSingleton.onCleared()
        SharedPreferencesProviderImplSingleton.onCleared()
    }

    @Test
    fun eachPopupShowsOnItsLaunchAndTheUpdateCheckRestsAWeek() {
        // Built as MainActivityInjector builds them
        val preferences = AlohaBrowserPreferencesSingleton.get()
        val config = ConfigModule.provideApplicationConfigProvider()
        val build = provideBuildConfigInfoProvider()
        // Delegates every member to the real build provider except the version type. This lets the
        // shortcut check run once as the real build and once as a LITE build, with everything else
        // equal.
        val liteBuild = object : BuildConfigInfoProvider by build {
            override fun getVersionType() = VersionType.LITE
        }
        // mapOf keeps insertion order, so on each launch the checks are asked in the order listed.
        // The keys are the labels the expected map uses.
        val checks = mapOf(
            "rate" to RateAppCheck(preferences, build)::isNeedShowDialog,
            // This build is VERTEX, which never offers the shortcut; a LITE build does
            "shortcut" to ShortcutCheck(preferences, config, build)::isNeedShowDialog,
            "lite shortcut" to ShortcutCheck(preferences, config, liteBuild)::isNeedShowDialog,
            "default" to SetAsDefaultCheck(preferences, config)::isNeedShowDialog,
            "share" to ShareAlohaCheck(preferences)::isNeedShowDialog
        )
        // One empty list per check, so a check that never fires still shows up as an empty list,
        // as the shortcut entry expects.
        val shownOn = checks.keys.associateWith { mutableListOf<Int>() }
        // The range ends one past the last expected prompt at 40, so the assertion also shows
        // nothing fires at launch 41.
        for (launch in 1..41) {
            preferences.launchNumberForDefaultBrowser = launch
            checks.forEach { (name, isNeedShowDialog) -> if (isNeedShowDialog()) shownOn.getValue(name) += launch }
        }
        // Expected launches per check: rate once at 20, the LITE shortcut at 4, set-as-default at
        // 5, and share at 10, 25 and 40, which are 15 launches apart.
        assertEquals(mapOf("rate" to listOf(20), "shortcut" to emptyList<Int>(), "lite shortcut" to listOf(4), "default" to listOf(5), "share" to listOf(10, 25, 40)), shownOn)

        // baseConfig is shared global state. The old value is kept so finally can restore it even
        // when an assertion fails.
        val previousConfig = baseConfig
        try {
            baseConfig = BaseConfig().apply {
                // The latest version for this build's store is one above the running version code,
                // so the build counts as outdated.
                versions = mapOf(build.getAmplitudeStore() to VersionConfig().apply { latestVersionCode = build.getVersionCode() + 1 })
            }
            val buildCheck = BuildCheck(preferences, config, build)
            // Two calls in a row: the first reports the newer version, and the second returns
            // false with the config unchanged.
            assertEquals(listOf(true, false), listOf(buildCheck.isNewVersionAvailable(), buildCheck.isNewVersionAvailable()))
        } finally {
            baseConfig = previousConfig
        }
    }
}
