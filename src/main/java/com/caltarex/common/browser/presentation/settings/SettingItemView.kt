/*
 * A settings row built from the setting_item layout, with a primary title, an optional
 * description, an optional switch and a new-feature label. One internal click listener is
 * installed on the frame. It toggles the row's own checked flag when user_obey is set, forwards
 * the click to the listener given through setOnClickListener, and then pushes checked into the
 * switch. Flipping the switch by hand goes through the same listener, but only when the switch
 * disagrees with checked, so syncing the switch from code does not loop. The active flag gates all
 * of this and sets the enabled or greyed look.
 */
package com.caltarex.common.browser.presentation.settings

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.caltarex.common.R
import com.caltarex.common.extensions.setDrawableEnd
import com.caltarex.extensions.density
import com.caltarex.extensions.gone
import com.caltarex.extensions.isRtl
import com.caltarex.extensions.selectableItemBackground
import com.caltarex.extensions.visible
import kotlinx.android.synthetic.main.setting_item.view.*

class SettingItemView : FrameLayout {

    // The inner listener is the one actually installed on the view. The outer listener only
    // receives forwarded clicks.
    private var innerClickListener: View.OnClickListener? = null
    private var outerClickListener: View.OnClickListener? = null

    // This is the state the row keeps, and the switch is made to follow it. It is read back
    // through isEnabled.
    private var checked = false
    private var active = true
    // When false, a click does not flip checked, so syncSwitchState puts the switch back to its
    // previous position.
    private var userObey = true
    private val showSwitcher: Boolean

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.setting_item, this)
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView)

        showSwitcher = styledAttrs.getBoolean(R.styleable.SettingItemView_show_switcher, false)

        userObey = styledAttrs.getBoolean(R.styleable.SettingItemView_user_obey, true)

        styledAttrs.getBoolean(R.styleable.SettingItemView_prefer_state_exists, false)
        styledAttrs.getBoolean(R.styleable.SettingItemView_prefer_state, false)
        styledAttrs?.apply {
            getString(R.styleable.SettingItemView_text_primary)?.also {
                if (!TextUtils.isEmpty(it)) text_primary.text = it
            }
        }
        if (showSwitcher) {
            switch_compat?.visible()

            // innerClickListener is assigned later in this constructor. The lambda reads the field
            // only when it fires, so by then it is set.
            switch_compat?.setOnCheckedChangeListener({ _, checked ->
                if (isActive().not()) return@setOnCheckedChangeListener
                // Example: checked is false and the user flips the switch on, so the values differ
                // and the inner listener runs. With user_obey, checked becomes true and the sync
                // does nothing. Without it, checked stays false and the sync turns the switch back
                // off.
                if (this.checked != checked) innerClickListener?.onClick(this)
            })

        }
        styledAttrs?.apply {
            setTextDescription(getString(R.styleable.SettingItemView_text_description))
        }
        selectableItemBackground()
        styledAttrs.recycle()

        innerClickListener = object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isActive().not()) return

                if (userObey) {
                    checked = !checked
                    outerClickListener?.onClick(this@SettingItemView)
                } else {
                    outerClickListener?.onClick(this@SettingItemView)
                }
                syncSwitchState()
            }
        }
        // super is called directly because the overridden setOnClickListener only stores the outer
        // listener, so calling it here would never install the inner one.
        super.setOnClickListener(innerClickListener)
        applyRtlGravity()
        refreshDescription()
    }

    fun refreshDescription() {

    }

    private fun setShowDescription(value: Boolean) {
        refreshDescription()
    }

    // Inactive rows drop their ripple background, disable the switch and grey the title. The click
    // handlers also return early while inactive.
    fun updateAppearance() {
        if (active) {
            selectableItemBackground()
            switch_compat?.isEnabled = true
            text_primary.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary))
        } else {
            switch_compat?.isEnabled = false
            background = null
            text_primary.setTextColor(ContextCompat.getColor(context, R.color.textColorSecondary))
        }
    }

    fun syncSwitchState() {
        // Setting isChecked to a different value fires the switch listener, which then sees equal
        // values and does nothing.
        if (switch_compat?.isChecked == checked) return
        switch_compat?.isChecked = checked
    }


    fun applyRtlGravity() {
        if (isRtl()) {
            text_primary.gravity = Gravity.RIGHT
            text_description.gravity = Gravity.RIGHT
        }
    }

    fun isActive(): Boolean {
        return active
    }

    // Returns the row's checked flag rather than view enablement. It returns false whenever the
    // switch view is absent.
    override fun isEnabled(): Boolean {
        return switch_compat?.let {
            return checked
        } ?: false
    }

    fun setActive(value: Boolean) {
        active = value
        updateAppearance()
    }

    fun setDrawableEnd(endDrawable: Drawable?) {
        text_primary.setDrawableEnd(endDrawable, density(8))
    }

    // Sets checked and syncs the switch. The active flag and appearance are left as they are.
    override fun setEnabled(value: Boolean) {
        checked = value
        syncSwitchState()
    }

    fun setNewFeatureLabelVisibility(visible: Boolean) {
        if (visible) {
            text_primary.setPaddingRelative(0, 0, density(52), 0)
            new_label.visible()
        } else {
            text_primary.setPaddingRelative(0, 0, 0, 0)
            new_label.gone()
        }
    }

    // Only stores the listener, which the inner listener calls after its active check.
    override fun setOnClickListener(onClickListener: View.OnClickListener?) {
        outerClickListener = onClickListener
    }

    // Null or empty text is ignored, so the description view keeps its current text and
    // visibility.
    fun setTextDescription(description: String?) {
        if (!TextUtils.isEmpty(description)) {
            setShowDescription(true)
            text_description.text = description
            text_description.visible()
        }
    }

    fun setTitle(title: String) {
        text_primary.text = title
    }
}
