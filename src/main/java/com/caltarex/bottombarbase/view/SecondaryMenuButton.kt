/*
 * Bottom-bar button made of one centred, single-line text label with its icon drawn above the
 * text. Title, icons and two text color lists come from XML in init, before the label is built,
 * because the label reads them. Once setupWith registers the view as an incognito listener,
 * onIncognitoModeChanged swaps both the top icon and the text color between normal and private
 * values. Detaching unregisters it.
 */
package com.caltarex.bottombarbase.view

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.caltarex.bottombarbase.R
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.settings.incognito.IncognitoModeListener
import com.caltarex.common.settings.incognito.IncognitoModeSettings
import com.caltarex.extensions.density

open class SecondaryMenuButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : BottomBarButton(context, attrs), IncognitoModeListener {

    private val textView: TextView

    @DrawableRes
    private var normalIcon: Int = 0

    @DrawableRes
    private var privateIcon: Int = 0

    private var title: String? = null
    private var normalTextColor: ColorStateList? = null
    private var privateTextColor: ColorStateList? = null

    init {
        // Must run before the TextView is built, since the apply block reads title and both color
        // fields.
        loadAttributes(attrs)
        textView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            text = title
            // Inside apply these names resolve to the button's own fields, since TextView has no
            // such properties; textColors here is the fresh view's default list.
            normalTextColor = normalTextColor ?: textColors
            privateTextColor = privateTextColor ?: textColors
            // No icon is set here; the label shows text only until onIncognitoModeChanged runs.
            setTextColor(normalTextColor)
            gravity = Gravity.CENTER
            // Spacing between the top icon and the text once one is set.
            compoundDrawablePadding = context.density(6)
        }
        addView(textView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    private fun loadAttributes(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SecondaryMenuButton, 0, 0)
        title = typedArray.getString(R.styleable.SecondaryMenuButton_smb_title)
        normalIcon = typedArray.getResourceId(R.styleable.SecondaryMenuButton_smb_icon, 0)
        privateIcon = typedArray.getResourceId(R.styleable.SecondaryMenuButton_smp_icon_private, 0)
        // A missing color attribute yields null here; the init block then falls back to the text
        // view's default colors.
        normalTextColor = typedArray.getColorStateList(R.styleable.SecondaryMenuButton_smb_text_color_normal)
        privateTextColor = typedArray.getColorStateList(R.styleable.SecondaryMenuButton_smb_text_color_private)
        typedArray.recycle()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        incognitoModeSettings.removeIncognitoModeListener(this)
    }

    override fun onIncognitoModeChanged(isInIncognitoMode: Boolean) {
        if (isInIncognitoMode) {
            // Icon goes in the top slot; an id of 0, as when the attribute is missing, leaves no
            // drawable.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, privateIcon, 0, 0)
            textView.setTextColor(privateTextColor)
        } else {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, normalIcon, 0, 0)
            textView.setTextColor(normalTextColor)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Keeps the label's enabled state, and so any state-based text colors, in step with the
        // button.
        textView.isEnabled = enabled
    }

    override fun setupWith(privacySettings: PrivacySettings, incognitoModeSettings: IncognitoModeSettings) {
        super.setupWith(privacySettings, incognitoModeSettings)
        incognitoModeSettings.addIncognitoModeListener(this, this)
    }

}
