/*
 * Derives a premium star state code from premium status and the show-stars preference, and
 * publishes it through a BehaviorSubject. On construction the object registers for preference
 * changes and pushes the current state, so subscribers always get a value at once. Any later
 * change to a premium-related key or to showPremiumStars recomputes the code and emits it again,
 * even when it is unchanged.
 */
package com.caltarex.common.settings.premium

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.R
import com.caltarex.common.preferences.AlohaBrowserPreferences
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class PremiumSettingsHelperImpl(
    private val preferences: AlohaBrowserPreferences,
    private val premiumInfoProvider: PremiumInfoProvider
) : PremiumSettingsHelper, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Replays the latest code to each new subscriber.
     */
    private val premiumStarsSubject = BehaviorSubject.create<Int>()

    /**
     * The listener is registered before the first emission, so a change that lands just after
     * construction is not lost.
     */
    init {
        preferences.addPrefsListener(this)
        notifyPremiumStarsChanged()
    }

    private fun notifyPremiumStarsChanged() {
        premiumStarsSubject.onNext(getPremiumStarType())
    }

    @DrawableRes
    override fun getPremiumStarIcon(): Int {
        // 0: premium inactive, 1: premium active with stars shown, 2: premium active with stars hidden
        return when (getPremiumStarType()) {
            0 -> R.drawable.ic_premium_star_purple
            1 -> R.drawable.ic_premium_star_yellow
            else -> -1
        }
    }

    override fun getPremiumStarDrawable(
        context: Context,
        premiumStarsState: Int
    ): Drawable? {
        // Uses the state passed in rather than the current one, so an observed value can be
        // rendered directly; 2 or any other code gives null.
        return when (premiumStarsState) {
            0 -> ContextCompat.getDrawable(context, R.drawable.ic_premium_star_purple)
            1 -> ContextCompat.getDrawable(context, R.drawable.ic_premium_star_yellow)
            else -> null
        }
    }

    override fun getPremiumStarType(): Int {
        // Example: premium inactive gives 0 whatever the preference; active with showPremiumStars
        // true gives 1, with false gives 2.
        if (!premiumInfoProvider.isPremiumActive()) {
            return 0
        }

        return if (preferences.getShowPremiumStars()) 1 else 2
    }

    override fun getPremiumStarsObservable(): Observable<Int> = premiumStarsSubject

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (premiumInfoProvider.isPremiumRelatedPefsKey(key) || key == "showPremiumStars") {
            notifyPremiumStarsChanged()
        }
    }
}
