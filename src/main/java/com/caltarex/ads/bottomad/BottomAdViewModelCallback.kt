/*
 * Declares the callbacks for a bottom ad banner: show or hide its layout, run, cancel or reset its
 * translation animations, read its Y translation, and request a new ad.
 */
package com.caltarex.ads.bottomad

interface BottomAdViewModelCallback {
    fun showBottomBannerLayout()
    fun hideBottomBannerLayout()
    fun startShowAdTranslationAnimation()
    fun resetBottomAdTranslation()
    fun startHideAdTranslationAnimation()
    fun cancelShowAdTranslationAnimation()
    fun getBottomAdTranslationY(): Float
    fun requestNewAd()
}
