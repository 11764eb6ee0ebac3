/*
 * Bottom-bar button that shows one centred icon and swaps it between a normal and a private
 * drawable as incognito mode changes. Icon ids come from XML attributes in init. setupWith
 * registers the view as an incognito listener, and onDetachedFromWindow removes it again. At
 * runtime the icon is set only by onIncognitoModeChanged, so nothing shows until that callback
 * runs.
 */
package com.caltarex.bottombarbase.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.caltarex.bottombarbase.R
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.settings.incognito.IncognitoModeListener
import com.caltarex.common.settings.incognito.IncognitoModeSettings

open class PrimaryMenuButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : BottomBarButton(context, attrs), IncognitoModeListener {

    @DrawableRes
    var normalIcon: Int = 0

    @DrawableRes
    var privateIcon: Int = 0

    val imageView: ImageView

    init {
        loadAttributes(attrs)
        // Converts dp to pixels: at density 2.0 the image is 64 px square with 12 px padding on
        // each side, leaving 40 px for the drawable.
        val pixel32dp = Math.round(32 * resources.displayMetrics.density)
        val pixel6dp = Math.round(6 * resources.displayMetrics.density)
        imageView = ImageView(context).apply {
            setPadding(pixel6dp, pixel6dp, pixel6dp, pixel6dp)
        }
        addView(imageView, FrameLayout.LayoutParams(pixel32dp, pixel32dp, Gravity.CENTER))

        // Only the layout editor gets a preview icon here; a running view waits for
        // onIncognitoModeChanged.
        if (isInEditMode) {
            imageView.setImageResource(normalIcon)
        }
    }

    private fun loadAttributes(attributeSet: AttributeSet?) {
        // A null attribute set leaves both icon ids at 0.
        if (attributeSet != null) {
            val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PrimaryMenuButton, 0, 0)
            normalIcon = typedArray.getResourceId(R.styleable.PrimaryMenuButton_pmb_icon, 0)
            privateIcon = typedArray.getResourceId(R.styleable.PrimaryMenuButton_pmb_icon_private, 0)

            typedArray.recycle()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        incognitoModeSettings.removeIncognitoModeListener(this)
    }

    override fun onIncognitoModeChanged(isInIncognitoMode: Boolean) {
        imageView.setImageResource(if (isInIncognitoMode) privateIcon else normalIcon)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        imageView.isEnabled = enabled
    }

    override fun setupWith(privacySettings: PrivacySettings, incognitoModeSettings: IncognitoModeSettings) {
        super.setupWith(privacySettings, incognitoModeSettings)
        incognitoModeSettings.addIncognitoModeListener(this, this)
    }
}
