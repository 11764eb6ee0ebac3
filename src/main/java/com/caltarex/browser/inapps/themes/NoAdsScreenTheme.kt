/*
 * Holds the resource ids that the purchase screen applies for one look. NoAdsViewModel picks a
 * constant by ordinal from the user's A/B group, so the declaration order is the group mapping:
 * group 0 gets PURPLE and group 3 gets LIGHT. Reordering or inserting constants therefore moves
 * users to other looks.
 */
package com.caltarex.browser.inapps.themes

import com.caltarex.browser.lite.R

/**
 * The looks of the no-ads purchase screen, one per group of the no-ads screen theme A/B test (in
 * group order).
 */
enum class NoAdsScreenTheme(
    val backgroundDrawableResId: Int,
    val dotsOverlayDrawableResId: Int,
    val closeScreenDrawableResId: Int,
    val mainTextColorResId: Int,
    val disclaimerTextColoResIdr: Int,
    val regularButtonDrawableResId: Int,
    val highlightedButtonTextColoResIdr: Int,
    val highlightedButtonDrawableResId: Int,
    val progressBarColorResId: Int
) {
    /**
     * PURPLE, BLUE and DARK differ only in their background drawable. They share light text, a
     * light disclaimer and the light regular button.
     */
    PURPLE(
        R.drawable.no_ads_background_purple, R.drawable.no_ads_dots_overlay, R.drawable.ic_close_rounded,
        R.color.no_ads_text_light, R.color.no_ads_disclaimer_light, R.drawable.no_ads_button_regular_light,
        R.color.no_ads_highlighted_text, R.drawable.no_ads_button_highlighted, R.color.no_ads_progress
    ),
    BLUE(
        R.drawable.no_ads_background_blue, R.drawable.no_ads_dots_overlay, R.drawable.ic_close_rounded,
        R.color.no_ads_text_light, R.color.no_ads_disclaimer_light, R.drawable.no_ads_button_regular_light,
        R.color.no_ads_highlighted_text, R.drawable.no_ads_button_highlighted, R.color.no_ads_progress
    ),
    DARK(
        R.drawable.no_ads_background_dark, R.drawable.no_ads_dots_overlay, R.drawable.ic_close_rounded,
        R.color.no_ads_text_light, R.color.no_ads_disclaimer_light, R.drawable.no_ads_button_regular_light,
        R.color.no_ads_highlighted_text, R.drawable.no_ads_button_highlighted, R.color.no_ads_progress
    ),
    /**
     * LIGHT is the only look with dark text, a dark disclaimer and the dark regular button. All
     * four looks share the overlay, close icon, highlighted button and progress colour.
     */
    LIGHT(
        R.drawable.no_ads_background_light, R.drawable.no_ads_dots_overlay, R.drawable.ic_close_rounded,
        R.color.no_ads_text_dark, R.color.no_ads_disclaimer_dark, R.drawable.no_ads_button_regular_dark,
        R.color.no_ads_highlighted_text, R.drawable.no_ads_button_highlighted, R.color.no_ads_progress
    )
}
