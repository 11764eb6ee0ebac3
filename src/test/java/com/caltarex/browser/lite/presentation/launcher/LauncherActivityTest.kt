/*
 * Checks a first start of the app and a later start of it under Robolectric. After the first
 * start, the Room database must hold favorites and bookmarks, the country code must be US, and the
 * base config file and the VPN server config must be written to private storage. The second start
 * must raise the default-browser launch counter by exactly one and leave the stored favorite and
 * bookmark counts unchanged.
 */
package com.caltarex.browser.lite.presentation.launcher

import com.caltarex.browser.lite.MainWindowRule
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton
import com.caltarex.browser.lite.di.context
import com.caltarex.common.CountrySettingsSingleton
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.utils.BaseFsUtilsSingleton
import com.caltarex.vpncore.repository.VpnServersRetriever
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {

    @get:Rule
    val window = MainWindowRule()

    /**
     * Runs both queries on Dispatchers.IO inside runBlocking and returns the pair (favorites,
     * bookmarks), so the two starts can be compared with a single equality.
     */
    private fun stored() = runBlocking(Dispatchers.IO) {
        val db = RoomDataSourceSingleton.get()
        db.favorites().findByIsdeletedFalseOrderByPosition().size to db.bookmarks().findTop30OrderByPlacementindexDescOffset(0).size
    }

    @Test
    fun aFreshInstallIsSetUpFromTheServerAndTheNextStartIsAReturningUsers() {
        // The first window is finished before its stored state is read.
        window.start().finish()

        val (favorites, bookmarks) = stored()
        assertTrue(favorites > 0)
        assertTrue(bookmarks > 0)
        assertEquals("US", CountrySettingsSingleton.get().code)
        assertTrue(File(context().context().filesDir, "base_config.json").exists())
        // The VPN config is read through the file utility's suspending call; a null result would
        // mean the file was never written.
        assertNotNull(runBlocking { BaseFsUtilsSingleton.get().readStringFromPrivateFile(VpnServersRetriever.vpnConfigFileName) })
        val preferences = AlohaBrowserPreferencesSingleton.get()
        // Read between the two starts, so after the second start the expected value is exactly
        // this plus one.
        val launches = preferences.launchNumberForDefaultBrowser

        window.start()

        assertEquals(launches + 1, preferences.launchNumberForDefaultBrowser)
        assertEquals(favorites to bookmarks, stored())
    }
}
