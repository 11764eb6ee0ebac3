/*
 * Base bottom-bar cell that gets its privacy and incognito settings through setupWith, not through
 * the constructor. Both fields are lateinit, so reading either one before setupWith throws, and
 * overrides must call super first because they use the fields right after.
 */
package com.caltarex.bottombarbase.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.settings.incognito.IncognitoModeSettings

open class BottomBarButton(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    lateinit var incognitoModeSettings: IncognitoModeSettings
    lateinit var privacySettings: PrivacySettings

    @CallSuper
    open fun setupWith(
        privacySettings: PrivacySettings,
        incognitoModeSettings: IncognitoModeSettings
    ) {
        this.privacySettings = privacySettings
        this.incognitoModeSettings = incognitoModeSettings
    }
}
