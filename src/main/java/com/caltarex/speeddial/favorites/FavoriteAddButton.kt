/*
 * Builds an image button with the favorite background and done icon, plus a press animator on
 * newer devices, and starts it fully transparent.
 */
package com.caltarex.speeddial.favorites

import android.animation.AnimatorInflater
import android.content.Context
import android.os.Build
import android.widget.ImageButton
import com.caltarex.speeddial.R

class FavoriteAddButton @JvmOverloads constructor(context: Context?) : ImageButton(context) {
    init {
        // stateListAnimator exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stateListAnimator = AnimatorInflater.loadStateListAnimator(context, R.animator.favorite_button_anim_material)
        }
        setBackgroundResource(R.drawable.favorite_add_button_background)
        setImageResource(R.drawable.ic_action_done)
        // Alpha 0 hides the button but still lets it take touches until something raises its
        // alpha.
        alpha = 0F
    }
}
