/*
 * Builds the speed dial theme list for the settings screen and publishes it, along with the chosen
 * position, through relays observed on the main thread. buildThemeList reads the stored theme id
 * and the ordered themes on io. It marks the matching entry and adds the user theme only when a
 * file named theme_background.webp exists. Picking a custom image saves it under that name, makes
 * the user theme current and reloads, so the user entry then appears.
 */
package com.caltarex.browser.lite.presentation.settings.speed_dial_themes

import android.graphics.Bitmap
import com.caltarex.browser.lite.data.speed_dial_theme.SpeedDialThemeProvider
import com.caltarex.browser.lite.utils.BitmapUtils
import com.caltarex.browser.lite.utils.checkBackgroundThread
import com.caltarex.browser.lite.utils.fs.internalFilesPath
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.KViewModel
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.loggers.log
import com.caltarex.speeddial.SpeedDialSettings
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max

class ThemeViewModel(
    private val preferences: AlohaBrowserPreferences,
    private val speedDialThemeProvider: SpeedDialThemeProvider,
    private val speedDialSettings: SpeedDialSettings,
    private val contextProvider: LocalizedApplicationContextProvider,
) : KViewModel(), ThemeClickListener {

    /**
     * Behavior relays replay their latest value, so a view that subscribes again gets the last
     * list and position without a reload.
     */
    private val themesList = BehaviorRelay.create<List<ThemeWrapper>>()
    private val chosenThemePosition = BehaviorRelay.create<Int>()

    private suspend fun buildThemeList(): MutableList<ThemeWrapper> {
        return withContext(io) {
            // Selection is by id match; if no listed theme has this id, no entry is marked
            // selected.
            val chosenThemeId = preferences.getCurrentPublicSpeedDialThemeId()

            val themeList = speedDialThemeProvider.getOrderedThemes().asSequence()
                .map { theme -> ThemeWrapper(theme, theme.id == chosenThemeId) }
                .toMutableList()

            val userTheme = speedDialThemeProvider.userTheme
            // The user theme is listed only after a custom background has been written, as
            // onCustomImageSelected does below.
            if (contextProvider.context().internalFilesPath("theme_background.webp").exists()) {
                themeList += ThemeWrapper(userTheme, userTheme.id == chosenThemeId)
            }
            themeList
        }
    }

    fun getChosenThemePositionObservable(): Observable<Int> {
        return chosenThemePosition.observeOn(AndroidSchedulers.mainThread())
    }

    fun getThemesListObservable(): Observable<List<ThemeWrapper>> {
        return themesList.observeOn(AndroidSchedulers.mainThread())
    }

    fun loadThemes() = launch {
        log("load themes")

        val list = buildThemeList()
        // Appended after every other entry with isSelected false and isSelector true, so it always
        // ends the list, is never marked selected and renders with the selector view type.
        list += ThemeWrapper(speedDialThemeProvider.privateTheme, false, true)
        themesList.accept(list)
    }

    suspend fun onCustomImageSelected(bitmap: Bitmap) = withContext(io) {
        checkBackgroundThread("onCustomImageSelected")
        var conversionBitmap = bitmap
        // Downscale so that neither side exceeds the threshold
        var conversionFactor = 1.0f
        // The factor is the larger side divided by 1000. A 3000x1500 image gives 3 and becomes
        // 1000x500. An 800x2500 image gives 2.5 and becomes 320x1000. An image within 1000 on both
        // sides keeps factor 1 and is saved unscaled.
        val threshold = 1000
        if (conversionBitmap.width > threshold) {
            conversionFactor = conversionBitmap.width / threshold.toFloat()
        }
        if (conversionBitmap.height > threshold) {
            conversionFactor = max(conversionFactor, conversionBitmap.height / threshold.toFloat())
        }
        if (conversionFactor > 1) {
            val width = conversionBitmap.width / conversionFactor
            val height = conversionBitmap.height / conversionFactor
            conversionBitmap =
                BitmapUtils.getResizedBitmap(
                    conversionBitmap,
                    width.toInt(),
                    height.toInt()
                )
        }
        BitmapUtils.putOnDisk(
            assetFileName = "theme_background.webp",
            bitmap = conversionBitmap,
            format = Bitmap.CompressFormat.WEBP,
            quality = 100
        )
        // The bitmap passed in is recycled here, so the caller must not draw or reuse it after
        // this call returns.
        bitmap.recycle()

        speedDialSettings.setSpeedDialTheme(speedDialThemeProvider.userTheme)
        // Reloading rebuilds the list so the user theme appears and is marked selected once its id
        // matches the stored one.
        loadThemes()
    }

    override fun onThemeClicked(themeWrapper: ThemeWrapper, adapterPosition: Int) {
        speedDialSettings.setSpeedDialTheme(themeWrapper.theme)
        // Only the position is published; the isSelected flags inside the current list are left
        // unchanged here.
        chosenThemePosition.accept(adapterPosition)
    }
}
