/*
 * Holds the browser's normal and private tabs in two ordered in-memory lists, tracks the current
 * tab and reports every change to registered listeners. New tabs come from TabFactory, are
 * appended to the list for their privacy mode, and are saved to or deleted from
 * CustomTabsRepository on the IO dispatcher. restoreTabs rebuilds both lists from the repository
 * at startup, and it must run before new tabs are made so that the companion id counter is moved
 * past restored ids. Inserting, removing or switching tabs also runs trimTabs, which suspends
 * older tabs. The class is its own coroutine scope on the UI context, so a launch without a
 * dispatcher runs on the UI thread.
 */
package com.caltarex.browser.lite.presentation.tabs

import android.util.Log
import androidx.annotation.WorkerThread
import com.caltarex.basetabsmanager.TabManagerModel
import com.caltarex.browser.addressbar.CurrentTabInfoProvider
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.bromium.implementations.AlohaTab
import com.caltarex.browser.lite.bromium.implementations.emptyBundle
import com.caltarex.browser.lite.bromium.implementations.emptyByteArray
import com.caltarex.browser.lite.bromium.internal.TabFactory
import com.caltarex.browser.lite.domain.AlohaTabDbMapper
import com.caltarex.browser.lite.domain.CustomTabsRepository
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.browser.lite.services.UserAgentType
import com.caltarex.browser.lite.utils.checkBackgroundThread
import com.caltarex.browser.lite.utils.checkUiThread
import com.caltarex.common.browser.cookies.CookieManagerWorker
import com.caltarex.common.extensions.isEmptyList
import com.caltarex.common.extensions.or
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.getSpeedDialUrl
import com.caltarex.common.utils.IO
import com.caltarex.common.utils.runOnUiThread
import com.caltarex.common.utils.UI
import com.caltarex.common.utils.uiHandler
import com.caltarex.di.StringProvider
import com.caltarex.loggers.RemoteLogger
import com.caltarex.loggers.log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Singleton
import kotlin.coroutines.CoroutineContext

/**
 * Also answers the address bar's questions about the current tab's url and title through
 * CurrentTabInfoProvider.
 */
@Singleton
class TabsManager(
    private val privacySettings: PrivacySettings,
    private val logger: RemoteLogger,
    private var tabDbMapper: AlohaTabDbMapper,
    private val customTabsRepository: CustomTabsRepository,
    private val cookieManagerWorker: CookieManagerWorker,
    private val stringProvider: StringProvider
) : CurrentTabInfoProvider, CoroutineScope {

    /**
     * Keyed by the listener's canonical class name, or by its toString when that name is null, so
     * only one listener per class is kept and registering a second instance of a class replaces
     * the first.
     */
    private val listeners: HashMap<String, TabsManagerListener> = HashMap()
    /**
     * Both lists are in display order and their last element counts as the newest: trimTabs keeps
     * the tail, last and lastTab read it, and generateNextPlacementIndex reads the last
     * placementIndex of each list.
     */
    private val normalTabs: MutableList<AlohaTab> = ArrayList()
    private val privateTabs: MutableList<AlohaTab> = ArrayList()

    companion object {
        private var sTabId = 1;

        // Reading returns the counter and then increments it: with sTabId at 7, a read gives 7 and
        // leaves 8. A postfix nextInt++ reads once and then writes back the read value plus one,
        // so it also advances the counter by exactly one.
        var nextInt: Int
            get() {
                val id = sTabId
                sTabId++
                return id
            }
            set(value) {
                sTabId = value
            }
    }

    /**
     * Each assignment notifies listeners, even when the value is null or the same tab, and that
     * notification also runs trimTabs.
     */
    var currentTab: AlohaTab? = null
        set(value) {
            field = value
            notifyCurrentTabSwitched()
        }

    /**
     * Listeners get the live lists, not copies. With skipMainActivity set, MainActivity instances
     * are left out.
     */
    fun notifyTabsRestored(skipMainActivity: Boolean = false) {
        uiHandler.post {
            listeners.values.forEach {
                if (!skipMainActivity) {
                    it.onTabsRestored(getNormalTabs(), getPrivateTabs())
                } else {
                    if (it !is MainActivity) {
                        it.onTabsRestored(getNormalTabs(), getPrivateTabs())
                    }
                }
            }
        }
    }

    private fun notifyTabChanged(tab: AlohaTab) {
        runOnUiThread {
            listeners.values.forEach {
                it.onTabChanged(tab)
            }
        }
    }

    /**
     * trimTabs runs right away on the caller's thread, whatever runOnUiThread does with the
     * listener calls.
     */
    private fun notifyTabInserted(tab: AlohaTab) {
        runOnUiThread {
            listeners.values.forEach {
                it.onTabInserted(tab)
            }
        }
        trimTabs()
    }

    private fun notifyTabRemoved(tab: AlohaTab, index: Int) {
        runOnUiThread {
            listeners.values.forEach {
                it.onTabRemoved(tab, index)
            }
        }
        trimTabs()
    }

    private fun notifyCurrentTabSwitched() {
        runOnUiThread {
            listeners.values.forEach {
                it.onCurrentTabSwitched(currentTab)
            }
        }
        trimTabs()
    }

    // Suspends all tabs except the last four of each list
    private fun trimTabs() {
        // With 7 normal tabs the loop suspends indices 2, 1 and 0 and leaves 3 to 6. Suspension
        // does not remove tabs, so the list sizes stay the same.
        if (normalTabs.size > 4) {
            for (i in normalTabs.size - 5 downTo 0) {
                closeTabAt(i, normalTabs)
            }
        }
        if (privateTabs.size > 4) {
            for (i in privateTabs.size - 5 downTo 0) {
                closeTabAt(i, privateTabs)
            }
        }
    }

    @JvmOverloads
    fun addEmptyTab(isIncognito: Boolean, isSetAfterCurrentTab: Boolean = false): AlohaTab {
        val id = nextInt
        val tab = TabFactory.factory.getNewTab(
            id,
            isIncognito,
            placementIndex = generateNextPlacementIndex()
        )
        addTab(tab, isSetAfterCurrentTab)
        notifyTabInserted(tab)
        return tab
    }

    @JvmOverloads
    fun addLazyTab(url: String, isIncognito: Boolean, isSetAfterCurrentTab: Boolean = false): AlohaTab {
        val id = nextInt
        val tab = TabFactory.factory.frozenTab(
            id,
            isIncognito,
            url,
            url,
            emptyBundle,
            emptyByteArray,
            0,
            UserAgentType.ANDROID,
            generateNextPlacementIndex()
        )
        addTab(tab, isSetAfterCurrentTab)
        notifyTabInserted(tab)
        launch(IO) {
            saveTab(tab)
        }
        return tab
    }

    fun addTabChangeListener(listener: TabsManagerListener) {
        listeners.remove(listener.javaClass.canonicalName ?: listener.toString())
        listeners[listener.javaClass.canonicalName ?: listener.toString()] = listener
    }

    fun removeTabChangeListener(listener: TabsManagerListener) {
        listeners.remove(listener.javaClass.canonicalName ?: listener.toString())
    }

    /**
     * Only listeners and repository rows are cleared; the in-memory lists and tab objects stay.
     * The delete loops run later on IO and iterate the live lists.
     */
    fun onDestroy(preferences: AlohaBrowserPreferences) {
        listeners.clear()
        if (preferences.shouldClosePrivateTabsOnExit || preferences.shouldCloseNormalTabsOnExit) {
            launch(IO) {
                if (preferences.shouldClosePrivateTabsOnExit) {
                    for (tab in privateTabs) {
                        customTabsRepository.delete(tab.id)
                    }
                }
                if (preferences.shouldCloseNormalTabsOnExit) {
                    for (tab in normalTabs) {
                        customTabsRepository.delete(tab.id)
                    }
                }
            }
        }
    }

    @WorkerThread
    suspend fun saveTab(tab: AlohaTab) {
        checkBackgroundThread(this, "saveTab")
        try {
            val alohaTabEntity = tabDbMapper.toDb(tab)

            val bundle = withContext(UI) {
                tab.webState()
            }

            customTabsRepository.save(alohaTabEntity, bundle)
            notifyTabChanged(tab)

        } catch (e: Exception) {
            logger.log(e)
        }
    }

    fun createIfEmpty(isIncognito: Boolean, url: String? = null, skipAdd: Boolean = false) {
        if (tabsSize(isIncognito) == 0) {
            newCreateTab(isIncognito, url, skipAdd)
        }
    }

    @Synchronized
    private fun selectTab(index: Int, incognito: Boolean): AlohaTab? {
        if (index < 0) {
            return null;
        }
        var tab: AlohaTab? = null
        try {
            tab = getTabs(incognito)[index]
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (currentTab?.id != tab?.id) {
            currentTab?.unSubscribe()
        }
        currentTab = tab
        return tab
    }

    /**
     * Suspends the tab rather than removing it. getOrNull turns an out-of-range index into a
     * no-op, and a failure while suspending is logged with the index and list size.
     */
    private fun closeTabAt(index: Int, list: List<AlohaTab>) {
        try {
            list.getOrNull(index)?.let { suspendTab(it) }
        } catch (e: Exception) {
            logger.log(RuntimeException("index: $index in list of size: ${list.size}", e))
        }
    }

    /**
     * Uninitialized tabs are skipped. For the rest, the suspended state is saved on IO.
     */
    private fun suspendTab(tab: AlohaTab) {
        if (!tab.isInitialized) return
        log("suspendTab ${tab.id}")
        tab.suspend()
        launch(IO) {
            saveTab(tab)
        }
    }

    /**
     * Creates a new tab (a speed dial tab when no url is given) and,
     * unless skipAdd is set, adds it and makes it the current tab.
     */
    @JvmOverloads
    fun newCreateTab(isIncognito: Boolean, url: String? = null, skipAdd: Boolean = false): AlohaTab {
        val tab = if (url.isNullOrEmpty()) {
            TabFactory.factory.frozenTab(
                nextInt,
                isIncognito,
                stringProvider.getString(R.string.speed_dial),
                getSpeedDialUrl(),
                emptyBundle,
                emptyByteArray,
                0,
                UserAgentType.ANDROID,
                generateNextPlacementIndex()
            )
        } else {
            TabFactory.factory.getNewTab(
                nextInt,
                isIncognito,
                placementIndex = generateNextPlacementIndex()
            )
        }
        // Adding pauses the old current tab before the setter switches and notifies. No insertion
        // notice is sent and nothing is saved here.
        getTabs(isIncognito).apply {
            if (!skipAdd) {
                add(tab)
                currentTab?.onPause()
                currentTab = tab
            }
        }
        return tab
    }

    fun deleteTab(iTabModel: TabManagerModel, isIncognito: Boolean) {
        // indexOf matches by equality; removeTabAt picks a new current tab before the removal.
        val index = getTabs(isIncognito).indexOf(iTabModel)
        removeTabAt(index, isIncognito)
    }

    /**
     * Clears all tabs of the given mode
     */
    fun clear(isIncognito: Boolean) = launch(UI) {
        // Each tab is destroyed at once. Its removal notice, carrying its position before the
        // clear, arrives 400 ms later from a child coroutine, after the list has been emptied.
        // currentTab is not changed. Repository deletes and the cookie check run on IO only after
        // the list is empty, so clearing private mode can clear cookies.
        val list = mutableListOf<Int>()
        getTabs(isIncognito).forEachIndexed { index, tab ->
            list.add(tab.id)
            launch {
                delay(400)
                notifyTabRemoved(tab, index)
            }
            tab.destroy()
        }
        getTabs(isIncognito).clear()
        withContext(IO) {
            list.forEach { customTabsRepository.delete(it) }
            clearCookiesIfIncognito()
        }
    }

    fun clearCurrentTab() {
        Log.i("AlohaTab", "TabsManager.clearCurrentTab")
        currentTab?.unSubscribe()
        // Assigning null notifies listeners with a null tab.
        currentTab = null
    }

    /**
     * Moves the tab at index to the end and gives it the placementIndex of the former last tab
     * plus one: placements [1, 2, 5] with index 0 become [2, 5, 6]. Nothing happens for -1 or for
     * the last index.
     */
    private fun updatePlacementIndex(incognito: Boolean, index: Int) {
        getTabs(incognito).let { list ->
            if (index >= 0 && index < list.size - 1) {
                val oldIndex = index
                val newIndex = list.size - 1
                list.add(newIndex, list.removeAt(oldIndex))
                var placementIndex = list.getOrNull(newIndex - 1)?.placementIndex ?: generateNextPlacementIndex()
                list.lastOrNull()?.placementIndex = ++placementIndex
            }
        }
    }

    fun getTabById(id: Int): AlohaTab? {
        // Normal tabs are searched first.
        return normalTabs.find { it.id == id } ?: privateTabs.find { it.id == id }
    }

    private fun clearCookiesIfIncognito() {
        // Cookies are cleared only when no private tabs remain and incognito mode is on.
        if (privateTabs.isEmptyList && privacySettings.isIncognito()) {
            cookieManagerWorker.clearCookies(true)
        }
    }

    /**
     * The list is chosen by the tab's own privacy flag. With selected, the current tab is moved
     * behind the new one.
     */
    private fun addTab(tab: AlohaTab, selected: Boolean) = getTabs(tab.isPrivate()).let {
        it.add(tab)
        if (selected) {
            updatePlacementIndex(tab.isPrivate(), it.indexOf(currentTab))
        }
    }

    fun updateFontSize() {
        getTabs().forEach {
            it.updateFontSize()
        }
    }

    /**
     * Returns the live mutable list, which newCreateTab, clear and restoreTabs change directly.
     * The no-argument form builds a new list with normal tabs first.
     */
    fun getTabs(isIncognito: Boolean) = if (isIncognito) privateTabs else normalTabs
    fun getTabs() = normalTabs + privateTabs

    @JvmOverloads
    fun moveTabToTop(
        iTabModel: TabManagerModel, skipCheck: Boolean = false
    ): Boolean {
        // The list is chosen by the incognito setting, not by the tab. If the tab is already last
        // and skipCheck is false, it is only selected and false is returned. A tab not found gives
        // index -1, so neither selection nor reordering happens, yet true is returned.
        val incognito = privacySettings.isIncognito()
        val index = indexOfTab(iTabModel, incognito)
        if (!skipCheck && index == getTabs(privacySettings.isIncognito()).lastIndex) {
            selectTab(index, incognito)
            return false
        }
        selectTab(index, incognito)
        updatePlacementIndex(incognito, index)
        return true
    }

    override val coroutineContext: CoroutineContext
        get() = UI

    @Suppress("UNCHECKED_CAST")
    fun <T : TabManagerModel> getNormalTabs(): MutableList<T> {
        // Returns the same list object cast, not a copy, so callers' changes affect this manager.
        return normalTabs as MutableList<T>
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : TabManagerModel> getPrivateTabs(): MutableList<T> {
        return privateTabs as MutableList<T>
    }

    fun normalTabsCount(): Int {
        return normalTabs.size
    }

    fun privateTabsCount(): Int {
        return privateTabs.size
    }

    @Synchronized
    fun last(isIncognito: Boolean): Int {
        // Gives 0 for both an empty and a one-tab list, so callers must check for emptiness
        // themselves, as lastTab does.
        return if (getTabs(isIncognito).size > 1) {
            getTabs(isIncognito).size - 1
        } else {
            0
        }
    }

    @Synchronized
    fun lastTab(isIncognito: Boolean): AlohaTab? {
        if (getTabs(isIncognito).isEmpty()) {
            return null
        }
        return getTabs(isIncognito)[last(isIncognito)]
    }

    fun lastTabTitle(): String? {
        return lastTab(privacySettings.isIncognito())?.title()
    }

    @Synchronized
    fun tabsSize(isIncognito: Boolean): Int {
        return getTabs(isIncognito).size
    }

    @Synchronized
    fun size(): Int {
        return normalTabs.size + privateTabs.size
    }

    fun switchToLast(isIncognito: Boolean): AlohaTab? {
        checkUiThread(this, "switchToLast")
        // On an empty list this selects index 0, and selectTab's caught error leaves currentTab
        // null.
        return selectTab(last(isIncognito), isIncognito)
    }

    override fun provideCurrentTabUrl() = currentTab?.url()

    override fun provideCurrentTabTitle() = currentTab?.title()

    @Synchronized
    fun isEmpty(isIncognito: Boolean) = if (isIncognito) {
        privateTabs.isEmpty()
    } else {
        normalTabs.isEmpty()
    }

    /**
     * These delegates do nothing when there is no current tab.
     */
    fun fullPauseCurrentTab() {
        currentTab?.fullPause()
    }

    private fun indexOfTab(model: TabManagerModel, incognito: Boolean) =
        getTabs(incognito).indexOf(model)

    fun pauseCurrentTab() {
        currentTab?.onPause()
    }

    fun resumeCurrentTab() {
        currentTab?.resumeIfNeed()
    }

    fun fullStartCurrentTab() {
        currentTab?.onResume()
    }

    private fun removeTab(index: Int, incognito: Boolean) {
        // Listeners are told before currentTab is cleared. The tab is destroyed on the caller's
        // thread, while its row is deleted on IO. The cookie check already sees the list without
        // this tab.
        getTabs(incognito).let { list ->
            if (index < list.size && index >= 0) {
                val tab = list.removeAt(index)
                notifyTabRemoved(tab, index)
                if (currentTab == tab) {
                    currentTab = null
                }
                launch(IO) {
                    customTabsRepository.delete(tab.id)
                }
                tab.destroy()
                clearCookiesIfIncognito()
            }

        }
    }

    private fun removeTabAt(index: Int, incognito: Boolean) {
        // When the removed tab is current, the next tab is selected first, or the previous one if
        // it is last. Removing index 2 of 3 selects 1. With a single tab, index -1 selects
        // nothing, and removeTab then sets currentTab to null.
        var currentTabIndex = getTabs(incognito).indexOf(currentTab)
        if (currentTabIndex == index) {
            if (currentTabIndex < getTabs(incognito).size - 1) {
                currentTabIndex += 1
                selectTab(currentTabIndex, incognito)
            } else {
                currentTabIndex -= 1
                selectTab(currentTabIndex, incognito)
            }
        }
        removeTab(index, incognito)
    }

    fun removeAllExceptCurrent() {
        // Tabs are suspended, not removed; the loops run over copies of the lists.
        for (tab in ArrayList(normalTabs)) {
            if (tab.id == currentTab?.id) {
                continue
            }
            suspendTab(tab)
        }

        for (tab in ArrayList(privateTabs)) {
            if (tab.id == currentTab?.id) {
                continue
            }
            suspendTab(tab)
        }

        clearCookiesIfIncognito()
    }

    fun removeCurrentTab() {
        // No replacement is selected, so currentTab ends as null.
        currentTab?.let {
            checkUiThread(this, "removeCurrentTab")
            removeTab(indexOfTab(it, it.isPrivate()), it.isPrivate())
        }
    }

    fun canGoBackFromSD() = tabsSize(privacySettings.isIncognito()) > 0 &&
        lastTab(privacySettings.isIncognito())?.isSpeedDial != true

    @Synchronized
    fun initializeTabs(preferences: AlohaBrowserPreferences) {
        restoreTabs(preferences)
    }

    fun restoreTabs(
        preferences: AlohaBrowserPreferences
    ) {
        // Normal tabs are dropped without destroy, while private tabs are destroyed first. A row
        // is restored only with a positive id and a non-null url. Rows excluded by the
        // close-on-exit preferences are deleted instead, and suspended title and url take
        // precedence.
        normalTabs.clear()
        privateTabs.forEach {
            it.destroy()
        }
        privateTabs.clear()
        launch(IO) {
            val tabs = customTabsRepository.restoreTabs()
            tabs.forEach {
                if (it.id > 0L && it.url != null) {
                    if (!preferences.shouldClosePrivateTabsOnExit || !it.isPrivate) {
                        if (!preferences.shouldCloseNormalTabsOnExit || it.isPrivate) {
                            // Tabs are created on the main thread
                            withContext(UI) {
                                val createdTab = TabFactory.factory.frozenTab(
                                    it.id.toInt(), it.isPrivate,
                                    it.suspendedTitle.or(it.title) ?: "",
                                    it.suspendedUrl.or(it.url) ?: "",
                                    it.webViewState ?: emptyBundle,
                                    it.screenShotBlob ?: emptyByteArray,
                                    it.themeColor, it.userAgentType, it.placementIndex
                                )
                                addTab(createdTab, false)
                                // The counter is raised to the largest restored id; the increment
                                // below moves it one past that id.
                                nextInt = maxOf(sTabId, createdTab.id)
                            }
                        } else {
                            customTabsRepository.delete(it.id.toInt())
                        }
                    } else {
                        customTabsRepository.delete(it.id.toInt())
                    }
                }
            }
            withContext(UI) {
                // Skips past the largest restored id, so the speed dial tab
                // and later tabs don't reuse it.
                nextInt++
                if (getTabs(privacySettings.isIncognito()).isEmpty() ||
                    !getTabs(privacySettings.isIncognito())[getTabs(privacySettings.isIncognito()).lastIndex].isSpeedDial
                    && preferences.showStartPageOnStartApp
                ) {
                    // Because && binds tighter than ||, an empty list alone adds a speed dial tab.
                    // Ids 3 and 9 restored: counter 9, then 10 after the increment, the speed dial
                    // gets 10, and the counter is left at 11. The add skips insertion notices;
                    // notifyTabsRestored reports all tabs.
                    getTabs(privacySettings.isIncognito()).add(TabFactory.factory.frozenTab(
                        nextInt++, privacySettings.isIncognito(),
                        stringProvider.getString(R.string.speed_dial), getSpeedDialUrl(), emptyBundle, emptyByteArray,
                        0, UserAgentType.ANDROID, generateNextPlacementIndex()))
                }

                switchToLast(privacySettings.isIncognito())

                notifyTabsRestored()
            }
        }
    }

    /**
     * Only the last tab of each list is read: last placements 4 and 7 give 8, and two empty lists
     * give 1.
     */
    fun generateNextPlacementIndex(): Int {
        return (
            maxOf(
                normalTabs.lastOrNull()?.placementIndex ?: 0,
                privateTabs.lastOrNull()?.placementIndex ?: 0
            )
            ) + 1
    }

    fun notifyConnectionStatus(isConnected: Boolean) {
        // Connectivity goes to every tab in both lists, suspended or not.
        getTabs().forEach {
            it.networkAvailable(isConnected);
        }
    }
}
