/*
 * Runs the tab switcher screen, a two-page pager with normal tabs at index 0 and private tabs at
 * index 1, each page a PagerTabsView built over the shared companion lists. Page changes switch
 * incognito mode, enable or disable the clear-all button by the selected mode's tab count, and may
 * raise the secure view to ask for a password. Tab clicks, removals, clear-all and new-tab actions
 * go through TabsManager and usually end in returnToBrowser. Lifecycle order matters: onAttach
 * checks the host and registers the back callback, onCreate injects, onCreateView sets contentView
 * and every later handler reads views from it.
 */
package com.caltarex.browser.lite.tabs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import com.caltarex.basetabsmanager.TabManagerModel
import com.caltarex.basetabsmanager.emptyview.PrivateEmptyViewPassCodeClickListener
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.bromium.implementations.AlohaTab
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.browser.lite.presentation.tabs.TabsManager
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.settings.incognito.IncognitoModeSettings
import com.caltarex.common.utils.uiHandler
import com.caltarex.common.view.BaseFragment
import com.caltarex.extensions.displayWidth
import com.caltarex.extensions.toggleVisible
import com.caltarex.extensions.visible
import com.caltarex.loggers.implementation.TabsManagerEventLogger
import com.caltarex.passcodeview.SetPasscodeButtonClickListener
import com.caltarex.secureview.SecureView
import com.caltarex.secureview.SecureViewFactory
import com.caltarex.speeddial.SpeedDialEventsLogger
import com.google.android.material.tabs.TabLayout
import com.ioc.Ioc
import javax.inject.Inject

class TabsFragment : BaseFragment(), TabsPageScrollListener, View.OnClickListener, com.caltarex.browser.lite.tabs.TabClickListener, PrivateEmptyViewPassCodeClickListener {

    @Inject
    lateinit var incognitoModeSettings: IncognitoModeSettings

    private lateinit var setPasscodeButtonClickListener: SetPasscodeButtonClickListener

    private lateinit var contentView: View

    @Inject
    lateinit var preferences: AlohaBrowserPreferences

    @Inject
    lateinit var tabsManagerEventLogger: TabsManagerEventLogger

    @Inject
    lateinit var speedDialEventsLogger: SpeedDialEventsLogger

    @Inject
    lateinit var privacySettings: PrivacySettings

    @Inject
    lateinit var tabsManager: TabsManager

    @Inject
    lateinit var secureViewFactory: SecureViewFactory
    private var secureView: SecureView? = null

    /**
     * Starts disabled and onPageSelected enables it on any page but 0, so Back on the private page
     * scrolls to the normal page, while Back on page 0 gets the dispatcher's default handling.
     */
    private val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            contentView.findViewById<TabsViewPager>(R.id.pager).setCurrentItem(0, true)
        }
    }

    /**
     * These lists live on the class, not the instance, so each new TabsFragment hands the same
     * list objects to its pages.
     */
    companion object {
        var normalTabs: MutableList<TabManagerModel> = mutableListOf()
        var privateTabs: MutableList<TabManagerModel> = mutableListOf()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen here, before onCreateView reads secureViewFactory and later
        // handlers use the other injected fields.
        Ioc.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.view_tabs_bottomsheet, container, false)

        // The secure view fills the whole content and starts GONE; updatePrivateTabsLock shows it
        // and onPageOffset slides it sideways.
        secureView = secureViewFactory.createSecureView(inflater.context).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setVisibility(View.GONE)
        }
        (contentView as ViewGroup).addView(secureView)

        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activity = activity

        if (activity != null) {
            // Array order fixes the page indices; all the `currentItem == 1` checks in this class
            // treat index 1 as private.
            val normalTabsView = PagerTabsView(activity, normalTabs, false, this)
            val privateTabsView = PagerTabsView(activity, privateTabs, true, this)

            contentView.findViewById<TabsViewPager>(R.id.pager).adapter = TabsViewPagerAdapter(activity, arrayOf<View>(normalTabsView, privateTabsView))
            contentView.findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(contentView.findViewById<TabsViewPager>(R.id.pager))
            contentView.findViewById<TabsViewPager>(R.id.pager).setTabsPageScrollListener(this)

            contentView.findViewById<ImageButton>(R.id.clear_all).setOnClickListener(this)
            contentView.findViewById<ImageButton>(R.id.create_new_tab).setOnClickListener(this)

            // Posted to run after this callback returns; it opens on the private page without
            // animation when already incognito, and greys out clear-all if the current mode has no
            // tabs.
            uiHandler.post {
                if (privacySettings.isIncognito) {
                    contentView.findViewById<TabsViewPager>(R.id.pager).setCurrentItem(1, false)
                }
                if (tabsManager.tabsSize(privacySettings.isIncognito) == 0) {
                    disableClearAllButton()
                }
            }
        }

        // Runs even when no activity is attached, so the lock state is applied regardless of
        // whether the pager was wired.
        updatePrivateTabsLock()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fails fast when the host can't receive the set-passcode request that onPassCodeClicked
        // forwards.
        if (context !is SetPasscodeButtonClickListener) {
            throw IllegalArgumentException("$context must implement SetPasscodeButtonClickListener")
        }

        setPasscodeButtonClickListener = context

        // Registered with this fragment as lifecycle owner, so the dispatcher drops the callback
        // when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.caltarex.vertexsurf.R.id.clear_all -> {
                val isPrivate = contentView.findViewById<TabsViewPager>(R.id.pager).currentItem == 1
                tabsManagerEventLogger.sendCloseAllTabsEvent()
                tabsManager.clear(isPrivate)
                disableClearAllButton()

                // After clearing normal tabs, a fresh normal tab is created on a later UI pass and
                // the screen closes. Cleared private tabs instead stay on screen with the empty
                // view shown.
                if (!isPrivate) {
                    uiHandler.post {
                        tabsManager.newCreateTab(false)
                        returnToBrowser()
                    }
                } else {
                    with(contentView.findViewById<TabsViewPager>(R.id.pager).adapter().getPrivate()) {
                        adapter.clearAll()
                        emptyView?.visible()
                    }
                }
            }
            com.caltarex.vertexsurf.R.id.create_new_tab -> createNewTab()
        }
    }

    /**
     * Reads the speed-dial flag before clearCurrentTab, because afterwards currentTab no longer
     * describes the tab that was showing. The new tab takes its mode from the visible page.
     */
    fun createNewTab() {
        val isPrivate = contentView.findViewById<TabsViewPager>(R.id.pager).currentItem == 1
        val isSpeeddialOpened = tabsManager.currentTab?.isSpeedDial == true

        tabsManager.clearCurrentTab()
        tabsManager.newCreateTab(isPrivate)

        if (isSpeeddialOpened) {
            speedDialEventsLogger.sendSpeedDialDisplayedEvent()
        }

        enableClearAllButton()
        returnToBrowser()
    }

    /**
     * Pops this screen off the navigation stack, then tells MainActivity the tab changed; with any
     * other host the notification is skipped.
     */
    fun returnToBrowser() {
        findNavController().popBackStack()
        (activity as? MainActivity)?.onTabSwitched()
    }

    /**
     * Removes the click listener as well as greying the icon, so enableClearAllButton must
     * re-attach this fragment as listener.
     */
    fun disableClearAllButton() {
        contentView.findViewById<ImageButton>(R.id.clear_all).setImageResource(R.drawable.ic_delete_gray)
        contentView.findViewById<ImageButton>(R.id.clear_all).setOnClickListener(null)
        contentView.findViewById<ImageButton>(R.id.clear_all).isEnabled = false
    }

    fun enableClearAllButton() {
        contentView.findViewById<ImageButton>(R.id.clear_all).setImageResource(R.drawable.icon_del)
        contentView.findViewById<ImageButton>(R.id.clear_all).setOnClickListener(this)
        contentView.findViewById<ImageButton>(R.id.clear_all).isEnabled = true
    }

    /**
     * Slides the secure view in from the right as the page offset grows; with a 1080 px display
     * and percentage 0.25 it sits at 1080 - 270 = 810 px, and at 1.0 it sits at 0 and covers the
     * page.
     */
    override fun onPageOffset(percentage: Float) {
        val activity = activity ?: return

        val secureViewDiff = activity.displayWidth() - (activity.displayWidth() * percentage).toInt()

        secureView?.alpha = 1.0f
        secureView?.translationX = secureViewDiff.toFloat()
    }

    /**
     * The pager supplies both colours for the current scroll position; the toolbar colour goes to
     * the tab strip and the bottom bar alike.
     */
    override fun onPageScrolled(toolbarColor: Int, backgroundColor: Int) {
        contentView.findViewById<TabsViewPager>(R.id.pager).setBackgroundColor(backgroundColor)
        contentView.findViewById<TabLayout>(R.id.tab_layout).setBackgroundColor(toolbarColor)
        contentView.findViewById<FrameLayout>(R.id.bottom_bar).setBackgroundColor(toolbarColor)
    }

    /**
     * Sets incognito quietly now and posts the mode-change notification 350 ms later. On the
     * private page, when private tabs are secured, the secure view also gets a security level and
     * asks for the password.
     */
    override fun onPageSelected(pageIndex: Int) {
        onBackPressedCallback.isEnabled = pageIndex != 0

        val isPrivate = pageIndex == 1
        privacySettings.setIncognitoQuietly(isPrivate)

        uiHandler.postDelayed({ incognitoModeSettings.notifyIncognitoModeChanged() }, 350)

        if (isPrivate) {
            if (privacySettings.securePrivateTabs()) {
                secureView?.securityLevel = 10003
                secureView?.requestCheckPassword()
            }
        }
        // Clear-all state follows the newly selected mode's tab count, not the page that was left.
        if (tabsManager.tabsSize(isPrivate) == 0) {
            disableClearAllButton()
        } else {
            enableClearAllButton()
        }
    }

    override fun onResume() {
        super.onResume()

        // The passcode button on the private empty view stays visible only until onPassCodeClicked
        // records that it was shown.
        val buttonVisible = !preferences.isPrivateModePasscodeButtonShown()

        contentView.findViewById<TabsViewPager>(R.id.pager).adapter().getPrivate().emptyView?.setPassCodeButtonVisibility(if (buttonVisible) View.VISIBLE else View.GONE)
    }

    /**
     * The incognito mode comes from the visible page. The screen closes before listeners hear of
     * the mode change, and a speed-dial event is logged only when both the clicked tab and the
     * previous current tab are speed dial.
     */
    override fun onTabClicked(model: TabManagerModel) {
        val isPrivate = contentView.findViewById<TabsViewPager>(R.id.pager).currentItem == 1
        val isSpeeddialOpened = tabsManager.currentTab?.isSpeedDial == true

        privacySettings.setIncognitoQuietly(isPrivate)
        tabsManager.moveTabToTop(model)
        returnToBrowser()
        incognitoModeSettings.notifyIncognitoModeChanged()

        if ((model as AlohaTab).isSpeedDial && isSpeeddialOpened) {
            speedDialEventsLogger.sendSpeedDialDisplayedEvent()
        }
    }

    override fun onTabRemoveClicked(model: TabManagerModel, adapterPosition: Int) {
        val isPrivate = contentView.findViewById<TabsViewPager>(R.id.pager).currentItem == 1
        val allTabs = tabsManager.getTabs(privacySettings.isIncognito)
        // The position is range-checked against the manager's list for the current incognito mode,
        // but the tab is read from the visible page's list. Out of range, nothing is deleted from
        // the manager, yet the adapter row below is still removed.
        val currentPagerTabsView = contentView.findViewById<TabsViewPager>(R.id.pager).adapter().current(contentView.findViewById<TabsViewPager>(R.id.pager).currentItem)

        val tab = if (adapterPosition in allTabs.indices) currentPagerTabsView.getTabs()[adapterPosition] as AlohaTab else null
        val isSpeeddialOpened = tab?.isSpeedDial == true

        tab?.let { tabsManager.deleteTab(it, privacySettings.isIncognito) }
        // The pager child at currentItem is taken to be the visible PagerTabsView.
        with(contentView.findViewById<TabsViewPager>(R.id.pager).getChildAt(contentView.findViewById<TabsViewPager>(R.id.pager).currentItem) as PagerTabsView<*>) {
            adapter.remove(adapterPosition)

            if (isSpeeddialOpened) {
                speedDialEventsLogger.sendSpeedDialDisplayedEvent()
            }

            // Removing the last normal tab closes the screen and lets createIfEmpty add a
            // replacement. On the private page the empty view is toggled instead.
            if (!isPrivate) {
                if (tabsManager.isEmpty(privacySettings.isIncognito)) {
                    returnToBrowser()
                }
                tabsManager.createIfEmpty(privacySettings.isIncognito)
            } else {
                emptyView?.toggle(adapter.isEmpty())
            }
        }

        // allTabs was fetched before the deletion above.
        if (allTabs.isEmpty()) {
            disableClearAllButton()
        }
    }

    /**
     * Does nothing unless the private-tabs lock area is enabled; otherwise the secure view's
     * visibility follows securePrivateTabs, with a password check requested when it is shown.
     */
    fun updatePrivateTabsLock() {
        if (!privacySettings.isAreaLockEnabled(PrivacySettings.LockArea.PRIVATE_TABS)) return

        val requiresAuthentication = privacySettings.securePrivateTabs()
        secureView.toggleVisible(requiresAuthentication)
        if (requiresAuthentication) {
            secureView?.requestCheckPassword(0f)
        }
    }

    override fun onPassCodeClicked() {
        // Recorded before forwarding so that onResume hides the passcode button when the user
        // comes back.
        preferences.setPrivateModePasscodeButtonShown(true)
        setPasscodeButtonClickListener.onSetPasscodeButtonClick()
    }
}
