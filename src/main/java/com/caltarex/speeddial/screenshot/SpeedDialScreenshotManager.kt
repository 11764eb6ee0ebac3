/*
 * Tracks whether each of four speed dial screenshots is stale: portrait or landscape, each in
 * normal or incognito mode. It also keeps the latest screenshot in memory and writes it to disk. A
 * theme change seen by subscribeOnSpeedDialThemeChanged sets isDirty, which emits on
 * isDirtySubject and raises all four flags. A caller checks shouldUpdateSpeedDialScreenshot,
 * captures a bitmap, stores it with saveInCache and clears the flag with notifyScreenshotTaken.
 * Cache and file names come from the device orientation at the time of each call.
 */
package com.caltarex.speeddial.screenshot

import android.annotation.SuppressLint
import android.graphics.Bitmap

import com.caltarex.common.extensions.replaceBitmapOnDisk
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.common.utils.getIO
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.speeddial.SpeedDialScreenShotCache
import com.caltarex.speeddial.theme.SpeedDialTheme

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import javax.inject.Singleton

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/*
    SpeedDialScreenshotManager is responsible for tracking needUpdate state of all possible speed dial screenshots:
    portrait / landscape + normal / incognito
    It holds array to track their state and answers on needUpdate state based on current orientation and screenshotType invariant of orientation
    it also handles caching screenshots in memory and saving them to disk
 */

@Singleton
class SpeedDialScreenshotManager constructor(
    val applicationContextProvider: LocalizedApplicationContextProvider,
    val settings: IncognitoSettings,
    val speedDialScreenShotCache: SpeedDialScreenShotCache
) {

    var prevTheme: SpeedDialTheme? = null

    /**
     * Replays its latest value to new subscribers; the isDirty setter only ever pushes true into
     * it.
     */
    val isDirtySubject: BehaviorSubject<Boolean> = BehaviorSubject.create<Boolean>()

    /**
     * Setting false only stores the value; setting true, even when it is already true, emits again
     * and resets all four flags.
     */
    var isDirty = true
        set(value) {
            field = value
            if (value) {
                isDirtySubject.onNext(value)
                markAllNeedUpdate()
            }
        }

    /**
     * One stale flag per screenshot variant; all start true, so the first check for each variant
     * asks for a capture.
     */
    private var incognitoPortraitNeedsUpdate = true
    private var portraitNeedsUpdate = true
    private var incognitoLandscapeNeedsUpdate = true
    private var landscapeNeedsUpdate = true

    private val speedDialUrl = "speedDial://speed_dial"
    private val privateSpeedDialUrl = "speedDial://speed_dial_private"
    private val landscapeSpeedDialUrl = "speedDial://speed_dial_landscape"
    private val privateLandscapeSpeedDialUrl = "speedDial://speed_dial_landscape_private"

    // Indexed by Configuration.orientation, then by incognito (0 = normal, 1 = incognito)
    private val screenShotNames: Array<Array<String>> = arrayOf(
        arrayOf(),
        arrayOf(speedDialUrl, privateSpeedDialUrl),
        arrayOf(landscapeSpeedDialUrl, privateLandscapeSpeedDialUrl))

    /**
     * Does nothing while isDirty is false; a change marks the screenshots stale by setting isDirty.
     */
    fun markAllNeedUpdate() {
        if (!isDirty)
            return
        incognitoPortraitNeedsUpdate = true
        portraitNeedsUpdate = true
        incognitoLandscapeNeedsUpdate = true
        landscapeNeedsUpdate = true
    }

    fun diskScreenShotName(isIncognito: Boolean): String {
        val context = applicationContextProvider.context().applicationContext
        val orientation = context.resources.configuration.orientation
        // For example, a landscape incognito call gives speed_dial_landscape_private.jpg: the
        // scheme prefix is stripped and .jpg is appended.
        return (screenShotNames[orientation][(if (isIncognito) 1 else 0)].replace("speedDial://", "") + ".jpg")
    }

    fun getScreenShot(isIncognito: Boolean): Bitmap? {
        // Looks up the same orientation-based key that saveInCache uses, so a bitmap saved in
        // portrait is not returned in landscape.
        return speedDialScreenShotCache.getFromCache(screenShotName(isIncognito))
    }

    fun notifyScreenshotTaken(isIncognito: Boolean, isPortrait: Boolean) {
        if (isIncognito) {
            if (isPortrait) {
                incognitoPortraitNeedsUpdate = false
            } else {
                incognitoLandscapeNeedsUpdate = false
            }
        } else {
            if (isPortrait) {
                portraitNeedsUpdate = false
            } else {
                landscapeNeedsUpdate = false
            }
        }
    }

    fun saveInCache(isIncognito: Boolean, bitmap: Bitmap) {
        speedDialScreenShotCache.putInCache(screenShotName(isIncognito), bitmap)

        // The file name is read before the coroutine starts, so it matches the orientation at call time.
        val fileName = diskScreenShotName(isIncognito)
        // The disk write runs on the IO dispatcher in GlobalScope, so this method returns before
        // the file is written, and the write is not tied to any lifecycle.
        GlobalScope.launch(getIO()) {
            bitmap.replaceBitmapOnDisk(applicationContextProvider.context(),
                "tabs_cache",
                fileName,
                Bitmap.CompressFormat.JPEG)
        }
    }

    fun screenShotName(isIncognito: Boolean): String {
        return (screenShotNames[applicationContextProvider.context().applicationContext.resources
            .configuration.orientation][(if (isIncognito) 1 else 0)])
    }

    /**
     * Unlike the name methods, this one takes the orientation from the caller rather than from the
     * current configuration.
     */
    fun shouldUpdateSpeedDialScreenshot(isIncognito: Boolean, isPortrait: Boolean): Boolean {
        return if (isIncognito) {
            if (isPortrait) incognitoPortraitNeedsUpdate else incognitoLandscapeNeedsUpdate
        } else {
            if (isPortrait) portraitNeedsUpdate else landscapeNeedsUpdate
        }
    }

    @SuppressLint("CheckResult")
    fun subscribeOnSpeedDialThemeChanged(subject: Subject<SpeedDialTheme>) {
        subject.subscribe {
            // The first theme always counts as a change; after that, only a theme not equal to
            // prevTheme sets isDirty, so a repeated theme is ignored.
            if (prevTheme == null || prevTheme != it) {
                prevTheme = it
                isDirty = true
            }
        }
    }

}
