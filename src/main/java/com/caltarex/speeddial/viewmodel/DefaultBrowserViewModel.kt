/*
 * Decides whether the speed dial shows a "set as default browser" block and publishes that choice
 * to observers through a subject. Creating the view model registers it as a preference listener
 * and starts an asynchronous default-browser check, whose callback stores the result and emits a
 * new visibility. Hiding the block stores a preference flag and emits false. A change to the
 * default-browser preference hides it the same way. The listener is removed in onCleared.
 */
package com.caltarex.speeddial.viewmodel

import android.content.SharedPreferences
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import com.caltarex.common.dialogs.defaultbrowser.SpeedDialDefaultBrowser
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.speeddial.SpeedDialEventsLogger
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class DefaultBrowserViewModel(
    private val preferences: AlohaBrowserPreferences,
    private val defaultBrowserManager: SpeedDialDefaultBrowser,
    private val eventsLogger: SpeedDialEventsLogger
) : ViewModel(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Starts as false, so the block stays hidden until the check reports; a BehaviorSubject
     * replays its latest value to each new subscriber.
     */
    private val layoutVisibilitySubject = BehaviorSubject.createDefault(false)
    /**
     * Assumed true until the callback reports, so the block cannot show early.
     */
    private var isDefaultBrowser = true

    init {
        // Registered here and removed in onCleared, so preferences do not keep calling this view
        // model after it is cleared.
        preferences.addPrefsListener(this)
        determineDefaultBrowser()
    }

    fun onDefaultBrowserChecked(isDefault: Boolean) {
        this.isDefaultBrowser = isDefault
        layoutVisibilitySubject.onNext(shouldShowSetAsDefaultBlock())
    }

    fun hideSetAsDefaultBlock() {
        preferences.setSpeedDialSetAsDefaultBlockHidden(true)
        layoutVisibilitySubject.onNext(false)
    }

    fun determineDefaultBrowser() {
        defaultBrowserManager.determineIfDefaultBrowser { isDefaultBrowser -> onDefaultBrowserChecked(isDefaultBrowser) }
    }

    fun shouldShowSetAsDefaultBlock(): Boolean {
        // Below three launches the block is never shown: a count of 2 gives false, while 3 goes on
        // to the other checks.
        if (preferences.getLaunchNumberForDefaultBrowser() < 3) return false
        val isDefaultIsHidden = preferences.isSpeedDialSetAsDefaultBlockHidden()
        Log.i("DEFAULT_BROWSER", "isDefaultIsHidden: $isDefaultIsHidden,  isDefaultBrowser: $isDefaultBrowser")
        if (isDefaultIsHidden) return false
        // With 5 launches, the block not hidden and isDefaultBrowser false, this returns true.
        return !isDefaultBrowser
    }

    fun getSetAsDefaultBrowserLayoutVisibilityObservable(): Observable<Boolean> {
        return layoutVisibilitySubject
    }

    override fun onCleared() {
        super.onCleared()
        preferences.removePrefsListener(this)
    }

    fun onSetAsDefaultCloseClicked() {
        eventsLogger.sendSpeedDialSetAsDefaultBlockSetCloseEvent()
        hideSetAsDefaultBlock()
    }

    /**
     * The click event is logged even when activity is null and nothing is set up.
     */
    fun onSetDefaultClicked(activity: AppCompatActivity?) {
        eventsLogger.sendSpeedDialSetAsDefaultBlockSetClickEvent()
        if (activity != null) {
            defaultBrowserManager.setupDefaultBrowser(activity)
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Any change to this key hides the block for good, whatever the new value is. The inner
        // check stops the flag from being rewritten and false from being emitted again.
        if (key == "IS_DEFAULT_BROWSER") {
            if (!preferences.isSpeedDialSetAsDefaultBlockHidden()) {
                hideSetAsDefaultBlock()
            }
        }
    }
}
