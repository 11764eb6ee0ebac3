/*
 * Contract exposing the premium star state as an int code, its icon, its drawable and a stream of
 * changes.
 */
package com.caltarex.common.settings.premium

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import io.reactivex.Observable

interface PremiumSettingsHelper {

    @DrawableRes
    fun getPremiumStarIcon(): Int

    fun getPremiumStarDrawable(context: Context, premiumStarsState: Int): Drawable?

    fun getPremiumStarType(): Int

    /**
     * Emits the star type code whenever it may have changed.
     */
    fun getPremiumStarsObservable(): Observable<Int>
}
