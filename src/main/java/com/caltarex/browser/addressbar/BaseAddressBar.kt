/*
 * Abstract address bar view whose subclasses supply the layout through inflateView and the
 * abstract view properties, which the init block wires up at once. setupWith then stores the
 * collaborators, takes an AddressBarViewModel from the hosting context's store, and draws the
 * first state and text. Focus moves the bar between collapsedState and expandedState; each switch
 * refreshes icons and text and reports to the listener. Typed text starts suggestions unless the
 * skipSearchCallback flag is up. Entered text goes to the listener with the view model's engine,
 * and then the bar collapses.
 */
package com.caltarex.browser.addressbar

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.caltarex.browser.addressbar.elements.LockIconView
import com.caltarex.browser.addressbar.elements.VpnIconView
import com.caltarex.browser.addressbar.state.ContentState
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.VpnStatusProvider
import com.caltarex.common.managers.SecureStateManager
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.settings.incognito.IncognitoModeListener
import com.caltarex.common.settings.incognito.IncognitoModeSettings
import com.caltarex.common.utils.TextWatcherAdapter
import com.caltarex.common.utils.UI
import com.caltarex.common.utils.URLHelpers
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.extensions.closeKeyboard
import com.caltarex.extensions.toggleVisible
import com.caltarex.loggers.RemoteLogger
import com.caltarex.loggers.implmentation.SearchEngineEventLogger
import com.caltarex.suggestions.search_engine.SearchEnginesListProvider
import com.caltarex.suggestions.search_engine.SearchSettings
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

/**
 * The address bar of the browser page and of the speed dial: collapsed it shows the current tab,
 * expanded (focused) it takes a query or address and hands it to the listener. setupWith must run
 * before the bar is used.
 */
abstract class BaseAddressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), View.OnFocusChangeListener, IncognitoModeListener, CoroutineScope {

    abstract val container: ConstraintLayout
    abstract val editText: EditText
    abstract val clearIcon: ImageView
    abstract val clearIconSeparator: View
    abstract val qrCodeIcon: ImageButton
    abstract val secureIcon: LockIconView
    abstract val vpnIcon: VpnIconView
    abstract val vpnIconSeparator: View
    abstract val expandedState: ContentState
    abstract val collapsedState: ContentState

    abstract fun inflateView()

    open val isSpeedDialAddressBar: Boolean = false

    var listener: AddressBarListener? = null
        private set

    var shadowView: View? = null

    internal lateinit var viewModel: AddressBarViewModel
    protected lateinit var privacySettings: PrivacySettings
    protected lateinit var buildConfigInfoProvider: BuildConfigInfoProvider
    private lateinit var currentTabInfoProvider: CurrentTabInfoProvider
    private lateinit var urlHelpers: URLHelpers
    private lateinit var addressBarHelper: AddressBarHelper

    protected val enteredTextLength: Int
        get() = editText.length()
    private var currentState: ContentState
    private var skipSearchCallback = false
    private var isLoading = false

    override val coroutineContext: CoroutineContext
        get() = UI

    init {
        // inflateView runs first because the abstract views are read right after it.
        inflateView()
        currentState = collapsedState
        editText.onFocusChangeListener = this
        editText.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: android.text.Editable) {
                // The watcher fires for every change, including changes made in code; the flag
                // lets those be ignored, so writing an address into the bar does not start
                // suggestions.
                if (!skipSearchCallback) onSearchTextChanged(s.toString(), true)
            }
        })
        // Handles both the IME Go action and a hardware Enter key; event is null for IME actions,
        // hence the safe call. Returning true consumes the action.
        editText.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                // The text is trimmed first, so a bar holding only spaces becomes empty and
                // onUrlEntered ignores it.
                onUrlEntered(editText.text.toString().trim())
                true
            } else {
                false
            }
        }
        clearIcon.setOnClickListener {
            // One icon with three roles. Expanded, it clears the query, and onSearchTextChanged
            // with false clears and hides the suggestions. Collapsed, it stops a loading page or
            // reloads it.
            when {
                isStateExpanded() -> {
                    setSearchTextWithoutSearchCallback("")
                    onSearchTextChanged("", false)
                    updateClearButtonState()
                }
                isLoading -> listener?.onStopLoadingClicked()
                else -> listener?.onReloadClicked()
            }
        }
        // The QR and VPN actions reach the hosting context only if it implements the matching
        // interface; otherwise the tap does nothing.
        qrCodeIcon.setOnClickListener { (context as? QrCodeClickListener)?.onQrPermissionClicked() }
        vpnIcon.setOnClickListener {
            // The icon is marked clicked before the toggle request, which names "address_bar" as
            // its source.
            vpnIcon.setClicked(true)
            (context as? VpnIconListener)?.onToggleVpn("address_bar")
        }
        vpnIcon.setOnLongClickListener {
            (context as? VpnIconListener)?.onLongTapVpn()
            true
        }
    }

    fun setListener(addressBarListener: AddressBarListener?) {
        listener = addressBarListener
    }

    fun isStateExpanded() = currentState.isExpanded

    open fun getBackgroundDrawableResId(): Int = R.drawable.address_bar_background

    open fun getIncognitoBackgroundDrawableResId(): Int = R.drawable.address_bar_background_incognito

    open fun setupWith(
        preferences: AlohaBrowserPreferences,
        currentTabInfoProvider: CurrentTabInfoProvider,
        privacySettings: PrivacySettings,
        searchSettings: SearchSettings,
        searchEnginesListProvider: SearchEnginesListProvider,
        incognitoModeSettings: IncognitoModeSettings,
        secureStateManager: SecureStateManager,
        urlHelpers: URLHelpers,
        addressBarViewModelFactory: ViewModelProvider.Factory,
        buildConfigInfoProvider: BuildConfigInfoProvider,
        vpnStatusProvider: VpnStatusProvider,
        httpSiteInfoClickListener: HttpSiteInfoClickListener,
        remoteLogger: RemoteLogger,
        searchEngineEventLogger: SearchEngineEventLogger,
        premiumInfoProvider: PremiumInfoProvider,
    ) {
        this.currentTabInfoProvider = currentTabInfoProvider
        this.privacySettings = privacySettings
        this.urlHelpers = urlHelpers
        this.buildConfigInfoProvider = buildConfigInfoProvider
        addressBarHelper = AddressBarHelper(searchSettings)
        // Keyed by the class name, so each subclass gets its own AddressBarViewModel from the
        // context's store; the context must be a ViewModelStoreOwner or the cast throws.
        viewModel = ViewModelProvider(context as ViewModelStoreOwner, addressBarViewModelFactory)
            .get(javaClass.name, AddressBarViewModel::class.java)

        secureIcon.setupWith(privacySettings, incognitoModeSettings, secureStateManager, httpSiteInfoClickListener)
        vpnIcon.setupWith(privacySettings, vpnStatusProvider, remoteLogger, preferences, premiumInfoProvider)
        incognitoModeSettings.addIncognitoModeListener(this, this)
        // Applies the current incognito background and VPN icon now rather than waiting for a
        // change.
        onIncognitoModeChanged(privacySettings.isIncognito())
        // Both calls need currentTabInfoProvider, so the first state and text can only be drawn
        // here, once it is set.
        invalidateState()
        invalidateText()
    }

    override fun onIncognitoModeChanged(isInIncognitoMode: Boolean) {
        container.setBackgroundResource(
            if (isInIncognitoMode) getIncognitoBackgroundDrawableResId() else getBackgroundDrawableResId()
        )
        vpnIcon.updateIcon(isInIncognitoMode)
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Losing focus collapses only an expanded bar; collapse itself clears focus, and this
        // check together with collapse's own guard keeps the two from re-entering.
        if (hasFocus) expand() else if (isStateExpanded()) collapse()
    }

    fun expand() {
        // A repeated expand is a no-op, so the listener hears each change once.
        if (currentState == expandedState) return
        currentState = expandedState
        invalidateState()
        invalidateText()
        listener?.onAddressBarStateChanged(currentState)
        // invalidateText wrote the URL with the watcher muted, so nothing starts suggestions for
        // an empty bar; this call starts them for the blank query.
        if (enteredTextLength == 0) onSearchTextChanged("", true)
    }

    open fun collapse() {
        if (currentState == collapsedState) return
        // The state switches before clearFocus, so the focus callback it triggers sees a collapsed
        // bar and does nothing.
        currentState = collapsedState
        editText.clearFocus()
        editText.closeKeyboard()
        invalidateState()
        invalidateText()
        listener?.onAddressBarStateChanged(currentState)
    }

    /**
     * Called when the user changes the text; the speed dial bar closes its engine grid here.
     */
    open fun notifySearchTextChanged() = Unit

    open fun onParentConfigurationChanged() = Unit

    open fun invalidateState() {
        // The lock icon shows only while collapsed.
        secureIcon.setVisible(!isStateExpanded())
        updateClearButtonState()
    }

    /**
     * Expanded, the bar holds the current tab's address (or the query of a search results page);
     * collapsed, the tab's title.
     */
    fun invalidateText() {
        if (isStateExpanded()) {
            setText(addressBarHelper.getExpandedStateText(currentTabInfoProvider.provideCurrentTabUrl()))
            // Selecting the whole address lets the first keystroke replace it.
            editText.selectAll()
        } else {
            updateWithTabInformation(currentTabInfoProvider.provideCurrentTabTitle())
        }
    }

    fun updateWithTabInformation(title: String?) {
        if (isStateExpanded()) return
        val url = currentTabInfoProvider.provideCurrentTabUrl()
        // Falls back to the cleaned URL when the title is null or empty. Example: a title of ""
        // with a URL set gives urlHelpers.cleanUrl(url); a null title with no URL leaves the bar
        // empty.
        setText(if (title.isNullOrEmpty() && url != null) urlHelpers.cleanUrl(url) else title)
        updateClearButtonState()
    }

    fun onStartLoading() {
        // While collapsed, the icon shows stop until onStopLoading puts back reload.
        isLoading = true
        updateClearButtonState()
    }

    fun onStopLoading() {
        isLoading = false
        updateClearButtonState()
    }

    /**
     * A tile or suggestion picked outside the bar is opened as if typed.
     */
    fun processItemClick(url: String) {
        onUrlEntered(url)
    }

    open fun setText(text: String?) {
        // Text set from code mutes the watcher, so it never starts suggestions.
        setText(text, skipSearchCallback = true, isFromSuggestion = false)
    }

    open fun setText(text: String?, skipSearchCallback: Boolean, isFromSuggestion: Boolean) {
        if (skipSearchCallback) {
            setSearchTextWithoutSearchCallback(text.orEmpty())
        } else {
            // Unmuted, the watcher sees this change and starts suggestions for the text; the caret
            // then moves to the end.
            editText.setText(text)
            editText.setSelection(editText.length())
        }
        updateClearButtonState()
    }

    protected fun setSearchTextWithoutSearchCallback(text: String) {
        // The watcher runs inside editText.setText, so the flag is raised only for that call and
        // lowered right after.
        skipSearchCallback = true
        editText.setText(text)
        editText.setSelection(editText.length())
        skipSearchCallback = false
    }

    protected fun onSearchTextChanged(text: String, startSuggestions: Boolean) {
        updateClearButtonState()
        // With startSuggestions, any text, empty included, asks for suggestions stamped with the
        // current time and the view model's engine, and shows them. Without it, only empty text
        // clears and hides them; other text just refreshes the clear button.
        if (startSuggestions) {
            // An empty query gets what the controller gives a blank one: the clipboard link or trending searches.
            if (text.isNotEmpty()) notifySearchTextChanged()
            listener?.onStartSearchSuggestions(text, System.currentTimeMillis(), viewModel.getSearchEngine(), isSpeedDialAddressBar)
            listener?.requestSuggestionsToggle(true)
        } else if (text.isEmpty()) {
            listener?.requestSuggestionsClear()
            listener?.requestSuggestionsToggle(false)
        }
    }

    /**
     * Expanded, the icon clears the text; collapsed on a page, it reloads or stops loading.
     */
    protected fun updateClearButtonState() {
        if (isStateExpanded()) {
            clearIcon.setImageResource(R.drawable.ic_address_bar_clear)
            // Expanded, the icon shows only when there is text to clear.
            clearIcon.toggleVisible(enteredTextLength > 0)
        } else {
            clearIcon.setImageResource(if (isLoading) R.drawable.ic_address_bar_stop else R.drawable.ic_address_bar_reload)
            // The speed dial bar never shows reload or stop, and neither does a tab without a URL.
            // The isInitialized check lets this run before setupWith, for example from setText.
            clearIcon.toggleVisible(!isSpeedDialAddressBar && ::currentTabInfoProvider.isInitialized &&
                !currentTabInfoProvider.provideCurrentTabUrl().isNullOrEmpty())
        }
    }

    protected fun setHintText(hint: String) {
        editText.hint = hint
    }

    protected fun resetHint() {
        editText.setHint(R.string.address_bar_hint)
    }

    private fun onUrlEntered(text: String) {
        // Empty text is ignored; otherwise the listener gets it with the view model's engine, and
        // collapse closes the keyboard.
        if (text.isEmpty()) return
        listener?.addressBarOnUrlEntered(text, viewModel.getSearchEngine())
        collapse()
    }
}
