/*
 * Shows a warning overlay for one website URL and lets the user proceed, optionally asking to add
 * the site to trusted websites. It also restyles itself for incognito mode and orientation.
 * setupWith must be called before showWarningForWebsite, because the latter reads the lateinit
 * string provider. showWarningForWebsite stores the URL and shows the view, the proceed button
 * hands that URL and the checkbox state to the callback, and hide clears both. Incognito changes
 * arrive through the listener registered in setupWith and are cached so orientation changes can
 * restore the checkbox visibility.
 */
package com.caltarex.privacysetttings.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnClickListener
import android.view.View.OnTouchListener
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.caltarex.common.settings.incognito.IncognitoModeListener
import com.caltarex.common.settings.incognito.IncognitoModeSettings
import com.caltarex.di.StringProvider
import com.caltarex.extensions.gone
import com.caltarex.extensions.toggleVisible
import com.caltarex.extensions.visible
import com.caltarex.privacysetttings.R

class HttpWarningView(context: Context, attributeSet: AttributeSet?) : ConstraintLayout(context, attributeSet), IncognitoModeListener, OnTouchListener, OnClickListener {

    /**
     * Only assigned in setupWith; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var stringsProvider: StringProvider
    private var callback: HttpWarningViewCallback? = null

    /**
     * Non-null only between showWarningForWebsite and hide; proceed clicks while it is null do
     * nothing.
     */
    private var websiteUrl: String? = null
    /**
     * Cached because applying a constraint set in onParentConfigurationChanged overwrites the
     * checkbox visibility, which must then be reapplied from this flag.
     */
    private var incognitoMode: Boolean = false

    private val portraitConstraints = ConstraintSet()
    private val landscapeConstraints = ConstraintSet()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_https_warning, this, true)
        setBackgroundResource(R.drawable.bg_http_warning)
        setOnTouchListener(this)
        findViewById<TextView>(R.id.proceedButton).setOnClickListener(this)
        // Must run after inflation, since the portrait set is copied from the children currently
        // attached to this layout.
        loadConstraintSets()
    }

    private fun loadConstraintSets() {
        // Portrait uses the inflated layout's constraints; landscape is read from the alternate
        // layout resource.
        portraitConstraints.clone(this)
        landscapeConstraints.clone(context, R.layout.view_https_warning_land)
    }

    fun hide() {
        gone()
        websiteUrl = null
        // Unchecked here so the next warning never starts with the trusted-website choice already
        // selected.
        findViewById<CheckBox>(R.id.checkBox).isChecked = false
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.proceedButton -> {
                // The local copy allows a smart cast, which a mutable property does not.
                val websiteUrl = websiteUrl
                if (websiteUrl != null) {
                    val shouldAddToTrustedWebsites = findViewById<CheckBox>(R.id.checkBox).isChecked
                    this.callback?.onProceedButtonClicked(websiteUrl, shouldAddToTrustedWebsites)
                }
            }
        }
    }

    override fun onIncognitoModeChanged(isInIncognitoMode: Boolean) {
        setBackgroundResource(if (isInIncognitoMode) {
            R.drawable.bg_http_warning_private
        } else {
            R.drawable.bg_http_warning
        })
        findViewById<TextView>(R.id.title).setTextColor(ContextCompat.getColor(context,
                if (isInIncognitoMode) R.color.http_warning_title_private else R.color.http_warning_title
        ))
        findViewById<TextView>(R.id.subtitle).setTextColor(ContextCompat.getColor(context,
                if (isInIncognitoMode) R.color.http_warning_subtitle_private else R.color.http_warning_subtitle
        ))
        // Hidden in incognito mode, so the trusted-website option is not offered there.
        findViewById<CheckBox>(R.id.checkBox).toggleVisible(!isInIncognitoMode)
        findViewById<TextView>(R.id.proceedButton).setTextColor(ContextCompat.getColor(context,
                if (isInIncognitoMode) R.color.http_warning_button_text_private else R.color.http_warning_button_text
        ))
        incognitoMode = isInIncognitoMode
    }

    fun onParentConfigurationChanged(newConfig: Configuration) {
        val isLandscapeMode = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        findViewById<TextView?>(R.id.title)?.gravity = if (isLandscapeMode) Gravity.START else Gravity.CENTER
        findViewById<TextView?>(R.id.subtitle)?.gravity = if (isLandscapeMode) Gravity.START else Gravity.CENTER

        val changeBounds: Transition = ChangeBounds().apply {
            // A 1 ms ChangeBounds makes the constraint swap look immediate.
            duration = 1
        }
        TransitionManager.beginDelayedTransition(this, changeBounds)

        (if (isLandscapeMode) landscapeConstraints else portraitConstraints).applyTo(this)
        // applyTo also sets each child's visibility from the constraint set, so the
        // incognito-based checkbox visibility is restored afterwards.
        findViewById<CheckBox>(R.id.checkBox).toggleVisible(!incognitoMode)
    }

    fun setupWith(stringProvider: StringProvider, incognitoModeSettings: IncognitoModeSettings, httpWarningViewCallback: HttpWarningViewCallback) {
        stringsProvider = stringProvider
        callback = httpWarningViewCallback
        incognitoModeSettings.addIncognitoModeListener(this, this)
    }

    fun showWarningForWebsite(url: String, websiteHost: String) {
        websiteUrl = url
        findViewById<CheckBox>(R.id.checkBox).isChecked = false
        // The host, not the full URL, is placed into the warning message.
        findViewById<TextView>(R.id.subtitle).text = stringsProvider.getString(R.string.https_everywhere_warning_message, websiteHost)
        visible()
    }

    // Consumes all touches so they don't reach the views underneath the warning.
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }

    /**
     * Receives the stored URL and the checkbox state when proceed is pressed.
     */
    interface HttpWarningViewCallback {
        fun onProceedButtonClicked(urlToProceed: String, shouldAddToTrustedWebsites: Boolean)
    }
}
